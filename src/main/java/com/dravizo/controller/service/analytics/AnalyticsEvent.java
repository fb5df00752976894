/*
 * Immutable record of one app event that the analytics managers read; AmplitudeAnalyticsManager
 * uses its action, currentContext and eventProperties. The four-argument constructor delegates to
 * the five-argument one, passing no properties.
 */
package com.dravizo.controller.service.analytics;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppScreen;

import java.util.Map;

/**
 * One app event handed to the AnalyticsManager: an action performed on a screen, the screen it
 * led to, and its optional extras.
 */
public final class AnalyticsEvent {

	/**
	 * The screen the action was performed on
	 */
	@NonNull
	public final IAnalyticsAppScreen currentContext;

	/**
	 * The action performed. AmplitudeAnalyticsManager logs it only when it is an OLLAAppAction
	 * with an Amplitude event type.
	 */
	@NonNull
	public final IAnalyticsAppAction action;

	/**
	 * The screen the action led to, null when it stays on the current screen
	 */
	@Nullable
	public final IAnalyticsAppScreen nextContext;

	/**
	 * An optional value related to the action, such as the id of the object acted on
	 */
	@Nullable
	public final Integer extraInt;

	/**
	 * Optional properties of the event (see AnalyticsManager.EventProperties)
	 */
	@Nullable
	public final Map<String, String> eventProperties;


	public AnalyticsEvent(@NonNull IAnalyticsAppScreen currentContext, @NonNull IAnalyticsAppAction action, @Nullable IAnalyticsAppScreen nextContext, @Nullable Integer extraInt) {
		this(currentContext, action, nextContext, extraInt, null);
	}

	public AnalyticsEvent(@NonNull IAnalyticsAppScreen currentContext, @NonNull IAnalyticsAppAction action, @Nullable IAnalyticsAppScreen nextContext, @Nullable Integer extraInt, @Nullable Map<String, String> eventProperties) {
		this.currentContext = currentContext;
		this.action = action;
		this.nextContext = nextContext;
		this.extraInt = extraInt;
		// The map is stored as given, not copied. AmplitudeAnalyticsManager copies it before
		// adding app_page, so that path leaves it unchanged.
		this.eventProperties = eventProperties;
	}

}
