/*
 * Stand-in for Google Play services analytics (not served by any registry here): HitBuilders, the
 * builders of the hits a Tracker sends. A built hit is a plain map of hit parameters.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Builders of the hits a tracker sends
 */
public class HitBuilders {

	private HitBuilders() {
	}

	/**
	 * Builder of an event hit: a category and an action
	 */
	public static class EventBuilder {

		private final Map<String, String> hit = new HashMap<String, String>();

		public EventBuilder(String category, String action) {
			// The keys are plain names such as type, category and action, not the
			// ampersand-prefixed Measurement Protocol parameters that the real builders put in the
			// map.
			this.hit.put("type", "event");
			this.hit.put("category", category);
			this.hit.put("action", action);
		}

		/**
		 * @return the hit
		 */
		public Map<String, String> build() {
			return new HashMap<String, String>(this.hit);
		}
	}

	/**
	 * Builder of an exception hit: a description and whether the exception was fatal
	 */
	public static class ExceptionBuilder {

		private final Map<String, String> hit = new HashMap<String, String>();

		public ExceptionBuilder() {
			this.hit.put("type", "exception");
		}

		/**
		 * Sets the description of the exception
		 */
		public ExceptionBuilder setDescription(String description) {
			this.hit.put("description", description);
			return this;
		}

		/**
		 * Sets whether the exception was fatal
		 */
		public ExceptionBuilder setFatal(boolean fatal) {
			this.hit.put("fatal", Boolean.toString(fatal));
			return this;
		}

		/**
		 * @return the hit
		 */
		public Map<String, String> build() {
			return new HashMap<String, String>(this.hit);
		}
	}
}
