/*
 * Stand-in for Google Play services analytics (the hit builders, named "d" as the app code names
 * them). A built hit is a plain map of hit parameters.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Builders of the hits a tracker (g) sends
 */
public class d {

	private d() {
	}

	/**
	 * Builder of an event hit: a category and an action
	 */
	public static class a_2 {

		private final Map<String, String> hit = new HashMap<String, String>();

		public a_2(String category, String action) {
			this.hit.put("type", "event");
			this.hit.put("category", category);
			this.hit.put("action", action);
		}

		/**
		 * @return the hit
		 */
		public Map<String, String> a() {
			return new HashMap<String, String>(this.hit);
		}
	}

	/**
	 * Builder of an exception hit: a description and whether the exception was fatal
	 */
	public static class b {

		private final Map<String, String> hit = new HashMap<String, String>();

		public b() {
			this.hit.put("type", "exception");
		}

		/**
		 * Sets the description of the exception
		 */
		public b a(String description) {
			this.hit.put("description", description);
			return this;
		}

		/**
		 * Sets whether the exception was fatal
		 */
		public b a(boolean fatal) {
			this.hit.put("fatal", Boolean.toString(fatal));
			return this;
		}

		/**
		 * @return the hit
		 */
		public Map<String, String> a() {
			return new HashMap<String, String>(this.hit);
		}
	}
}
