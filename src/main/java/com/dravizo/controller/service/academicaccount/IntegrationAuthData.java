/*
 * Immutable pair of a user name and a password for AbstractIntegrationSync.performSync. The
 * constructor stores whatever it is given, including null.
 */
package com.dravizo.controller.service.academicaccount;

/**
 * The credentials given to an integration: a user name and a password (plain, or the stored
 * cipher password).
 */
public final class IntegrationAuthData {

    public final String username;
    public final String password;

    public IntegrationAuthData(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
