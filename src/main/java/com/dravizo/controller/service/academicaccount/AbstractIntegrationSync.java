/*
 * Holds the academic account a sync reports to and declares performSync, the single entry point
 * each concrete sync implements. The account reference is final and set once in the constructor,
 * so one sync object always reports to the same account.
 */
package com.dravizo.controller.service.academicaccount;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Base of the integration syncs run for an academic account, one per kind of integration data
 * (user, courses, events).
 */
abstract class AbstractIntegrationSync {

    /**
     * The account the sync runs for; it receives the resulting statuses
     */
    @NonNull
    final AcademicAccountInfo academicAccountInfo;

    AbstractIntegrationSync(@NonNull AcademicAccountInfo _academicAccountInfo){
        this.academicAccountInfo = _academicAccountInfo;
    }

    /**
     * Runs the sync on the calling thread, waiting for its requests
     *
     * @param _authData the credentials, null if none were given
     * @param _academicAccountLastSyncTimeMillis the last sync time the server reports for the account
     * @param _initialAccountStatus the account status before the sync started
     */
    public abstract void performSync(@Nullable IntegrationAuthData _authData,
                                     long _academicAccountLastSyncTimeMillis,
                                     int _initialAccountStatus);
}
