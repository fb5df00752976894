/*
 * Stand-in for Google Play services analytics (not served by any registry here): GoogleAnalytics,
 * the analytics entry point. Nothing is sent anywhere: trackers only write their hits to the
 * Android log.
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The analytics instance of the app: it makes trackers and is told when activities start and stop.
 */
public class GoogleAnalytics {

	private static GoogleAnalytics instance = null;

	private final Map<String, Tracker> trackers = new HashMap<String, Tracker>();

	private GoogleAnalytics() {
	}

	/**
	 * @return the analytics instance of the app
	 */
	public static synchronized GoogleAnalytics getInstance(Context context) {
		// The context is ignored here, whereas the real getInstance builds its instance from it.
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	/**
	 * @param trackingId the property the tracker reports to
	 * @return the tracker of that property, the same one on every call
	 */
	public synchronized Tracker newTracker(String trackingId) {
		Tracker tracker = this.trackers.get(trackingId);
		if (tracker == null) {
			tracker = new Tracker(trackingId);
			this.trackers.put(trackingId, tracker);
		}
		return tracker;
	}

	/**
	 * Reports the start of an activity
	 */
	public synchronized void reportActivityStart(Activity activity) {
		for (Tracker tracker : this.trackers.values()) {
			tracker.activityStarted(activity);
		}
	}

	/**
	 * Reports the stop of an activity; the stand-in has no session to close
	 */
	public void reportActivityStop(Activity activity) {
	}
}
