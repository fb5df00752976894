/*
 * Keeps process-wide analytics state in static fields: the current user id and a sorted map of
 * user properties. It turns app and background events into named events with properties, and every
 * path ends in logEvent, which writes one log line. Methods that touch the shared state are static
 * synchronized and share the class lock; the school and configuration setters reach that state
 * only through setUserStringProperty.
 */
package com.dravizo.controller.service;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.controller.service.analytics.AmplitudeEventType;
import com.dravizo.controller.service.analytics.AnalyticsEvent;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLABackgroundEvent;
import com.dravizo.logs.OLLLogsManager;
import com.dravizo.logs.OLLLogsManager.LogCategory;
import com.dravizo.model.SchoolInfoSubModel;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.User;

import java.util.Map;
import java.util.TreeMap;

/**
 * Builds the Amplitude events (see AmplitudeEventType) and the user properties sent along with
 * them. No Amplitude client is part of the app, so each event is written to the ANALYTICS_AMP log
 * and goes nowhere outside the app.
 */
final class AmplitudeAnalyticsManager {

	/**
	 * The id of the current user, null when nobody is logged in. Guarded by the class lock, like
	 * userProperties.
	 */
	@Nullable
	private static String userId = null;

	/**
	 * A TreeMap keeps the keys sorted, so the logged properties always print in key order. Values
	 * are Strings or Integers.
	 */
	private static final Map<String, Object> userProperties = new TreeMap<String, Object>();


	private AmplitudeAnalyticsManager() {
	}

	static synchronized void setCurrentUser(@Nullable User user) {
		// E.g. a user with id 42 is stored as "42"; a null user clears the id.
		userId = (user == null) ? null : Integer.toString(user.id);
		OLLLogsManager.logPrintln(LogCategory.ANALYTICS_AMP, "User id: " + userId);
	}

	static void activityStart(@NonNull Activity activity) {
		logEvent("Session Start", new TreeMap<String, String>());
	}

	/**
	 * Records the event if its action is tracked by Amplitude; the screen it happened on goes into
	 * the app_page property
	 */
	static void recordNewAppEvent(@NonNull Context context, @NonNull AnalyticsEvent analyticsEvent) {
		// Only an OLLAAppAction carries an Amplitude event type. Any other action, or one whose
		// amplitudeEventType is null, logs nothing.
		if (analyticsEvent.action instanceof OLLAAppAction) {
			AmplitudeEventType eventType = ((OLLAAppAction) analyticsEvent.action).amplitudeEventType;
			if (eventType != null) {
				// The caller's properties are copied into a new map, so adding app_page never
				// changes the event's own map. The app_page put comes last, so it replaces any
				// app_page the caller passed.
				Map<String, String> eventProperties = new TreeMap<String, String>();
				if (analyticsEvent.eventProperties != null) {
					eventProperties.putAll(analyticsEvent.eventProperties);
				}
				eventProperties.put(AnalyticsManager.EventProperties.APP_PAGE.friendlyName, analyticsEvent.currentContext.getFriendlyName());
				logEvent(eventType.friendlyName, eventProperties);
			}
		}
	}

	static void recordNewBackgroundEvent(@NonNull OLLABackgroundEvent type) {
		AmplitudeEventType eventType;
		// Only two background events have their own event type; every other value is logged as
		// AUTHENTICATED.
		switch (type) {
			case USER_REGISTRATION_SUCCESSFUL:
				eventType = AmplitudeEventType.REGISTRATION;
				break;
			case USER_ONBOARDING_SETUP_COMPLETED:
				eventType = AmplitudeEventType.ONBOARDING_SETUP_COMPLETE;
				break;
			default:
				eventType = AmplitudeEventType.AUTHENTICATED;
				break;
		}
		logEvent(eventType.friendlyName, new TreeMap<String, String>());
	}

	/**
	 * @param variation the variation the user is in, null if none
	 */
	static void setABTesting(@Nullable String experimentName, @Nullable String variation) {
		// The key is "ab_testing_" followed by the experiment name; a null variation removes the
		// property.
		setUserStringProperty("ab_testing_" + experimentName, variation);
	}

	static void setCurrentAppConfiguration(@NonNull SchoolInfoSubModel schoolInfo, @Nullable AppConfiguration appConfiguration) {
		// The school properties are always updated. has_guide_customization is written only when a
		// configuration is given, so a null configuration leaves its previous value in place.
		setCurrentSchool(schoolInfo.getSchool());
		if (appConfiguration != null) {
			setUserStringProperty("has_guide_customization", Boolean.toString(appConfiguration.has_guide_customization));
		}
	}

	static void setCurrentSchool(@Nullable School school) {
		// A null school removes both school_id and school_name.
		setUserStringProperty("school_id", (school == null) ? null : Integer.toString(school.id));
		setUserStringProperty("school_name", (school == null) ? null : school.name);
	}

	/**
	 * @param value the new value, null removes the property
	 */
	static synchronized void setUserStringProperty(@NonNull String key, @Nullable String value) {
		if (value == null) {
			userProperties.remove(key);
		} else {
			userProperties.put(key, value);
		}
	}

	static synchronized void setUserIntProperty(@NonNull String key, int value) {
		userProperties.put(key, Integer.valueOf(value));
	}

	/**
	 * Synchronized so the user id and the property map are read under the same lock their setters
	 * hold, and the map cannot change while it is turned into text.
	 */
	private static synchronized void logEvent(@NonNull String eventType, @NonNull Map<String, String> eventProperties) {
		OLLLogsManager.logPrintln(LogCategory.ANALYTICS_AMP, "Event: " + eventType + " " + eventProperties + " user id: " + userId + " user properties: " + userProperties);
	}

}
