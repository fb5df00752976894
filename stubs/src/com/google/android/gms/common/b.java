/*
 * Stand-in for Google Play services common: the availability check (named "b" as the app code
 * names it). In this build every Google service the app uses (maps, analytics, instance id) is a
 * stand-in too, so nothing needs Play services: the check answers SUCCESS and never shows a dialog.
 */
package com.google.android.gms.common;

import android.content.Context;

/**
 * The Google Play services availability checker.
 */
public class b {

	private static final b INSTANCE = new b();

	/**
	 * @return the checker
	 */
	public static b a() {
		return INSTANCE;
	}

	/**
	 * @param context the context of the app
	 * @return the availability status, a ConnectionResult code
	 */
	public int a(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
