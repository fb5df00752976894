/*
 * Stand-in for Google Play services analytics (the tracker, named "g" as the app code names it).
 * Hits are written to the Android log and sent nowhere.
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.util.Log;

import java.util.Map;

/**
 * Tracker of one analytics property, made by c.a(String)
 */
public class g {

	private static final String LOG_TAG = "AnalyticsStandIn";

	private final String trackingId;

	private boolean autoActivityTracking = false;

	g(String trackingId) {
		this.trackingId = trackingId;
	}

	/**
	 * Turns the automatic screen hit on each activity start on or off
	 */
	public void a(boolean enabled) {
		this.autoActivityTracking = enabled;
	}

	/**
	 * Turns the tracker's own reporting of uncaught exceptions on or off; the stand-in reports
	 * only the hits it is sent, so there is nothing to switch
	 */
	public void b(boolean enabled) {
	}

	/**
	 * Sends a hit made by one of the d builders
	 */
	public void a(Map<String, String> hit) {
		Log.i(LOG_TAG, this.trackingId + " hit: " + hit);
	}

	void activityStarted(Activity activity) {
		if (this.autoActivityTracking) {
			Log.i(LOG_TAG, this.trackingId + " screen: " + activity.getClass().getName());
		}
	}
}
