/*
 * Stand-in for Google Play services analytics (not served by any registry here): Tracker, which
 * sends the hits of one analytics property. Hits are written to the Android log and sent nowhere.
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.util.Log;

import java.util.Map;

/**
 * Tracker of one analytics property, made by GoogleAnalytics.newTracker(String)
 */
public class Tracker {

	private static final String LOG_TAG = "AnalyticsStandIn";

	private final String trackingId;

	private boolean autoActivityTracking = false;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	/**
	 * Turns the automatic screen hit on each activity start on or off
	 */
	public void enableAutoActivityTracking(boolean enabled) {
		this.autoActivityTracking = enabled;
	}

	/**
	 * Turns the tracker's own reporting of uncaught exceptions on or off; the stand-in reports
	 * only the hits it is sent, so there is nothing to switch
	 */
	public void enableExceptionReporting(boolean enabled) {
	}

	/**
	 * Sends a hit made by one of the HitBuilders builders
	 */
	public void send(Map<String, String> hit) {
		Log.i(LOG_TAG, this.trackingId + " hit: " + hit);
	}

	void activityStarted(Activity activity) {
		if (this.autoActivityTracking) {
			Log.i(LOG_TAG, this.trackingId + " screen: " + activity.getClass().getName());
		}
	}
}
