/*
 * Names three background events as plain enum constants with no id or name of their own.
 */
package com.dravizo.controller.service.analytics;

public enum OLLABackgroundEvent {
	
    USER_REGISTRATION_SUCCESSFUL,
    USER_ONBOARDING_SETUP_COMPLETED,
	USER_AUTHENTICATION_SUCCESSFUL,
}
