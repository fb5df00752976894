/*
 * Stand-in for Google Play services common: the result codes of the availability check that
 * MainActivity makes before it starts. Only the code the app reads.
 */
package com.google.android.gms.common;

/**
 * Result codes of the Google Play services availability check.
 */
public final class ConnectionResult {

	/**
	 * Google Play services are available
	 */
	public static final int SUCCESS = 0;

	/**
	 * The real class has public constructors that take a status code, but no instance can be made
	 * of this one.
	 */
	private ConnectionResult() {
	}
}
