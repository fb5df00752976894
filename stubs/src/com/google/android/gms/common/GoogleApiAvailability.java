/*
 * Stand-in for Google Play services common (not served by any registry here):
 * GoogleApiAvailability, the availability check. In this build every Google service the app uses
 * (maps, analytics, instance id) is a stand-in too, so nothing needs Play services: the check
 * answers SUCCESS and never shows a dialog.
 */
package com.google.android.gms.common;

import android.content.Context;

/**
 * The Google Play services availability checker.
 */
public class GoogleApiAvailability {

	private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

	/**
	 * @return the checker
	 */
	public static GoogleApiAvailability getInstance() {
		return INSTANCE;
	}

	/**
	 * @param context the context of the app
	 * @return the availability status, a ConnectionResult code
	 */
	public int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
