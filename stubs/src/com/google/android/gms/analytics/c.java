/*
 * Stand-in for Google Play services analytics (the analytics entry point, named "c" as the app
 * code names it). Nothing is sent anywhere: trackers only write their hits to the Android log.
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The analytics instance of the app: it makes trackers and is told when activities start and stop.
 */
public class c {

	private static c instance = null;

	private final Map<String, g> trackers = new HashMap<String, g>();

	private c() {
	}

	/**
	 * @return the analytics instance of the app
	 */
	public static synchronized c a(Context context) {
		if (instance == null) {
			instance = new c();
		}
		return instance;
	}

	/**
	 * @param trackingId the property the tracker reports to
	 * @return the tracker of that property, the same one on every call
	 */
	public synchronized g a(String trackingId) {
		g tracker = this.trackers.get(trackingId);
		if (tracker == null) {
			tracker = new g(trackingId);
			this.trackers.put(trackingId, tracker);
		}
		return tracker;
	}

	/**
	 * Reports the start of an activity
	 */
	public synchronized void a(Activity activity) {
		for (g tracker : this.trackers.values()) {
			tracker.activityStarted(activity);
		}
	}

	/**
	 * Reports the stop of an activity; the stand-in has no session to close
	 */
	public void c(Activity activity) {
	}
}
