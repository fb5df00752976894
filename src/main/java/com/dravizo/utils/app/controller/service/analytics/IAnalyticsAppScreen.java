/*
 * A contract for a screen reported to analytics, giving its numeric id and a readable name.
 */
package com.dravizo.utils.app.controller.service.analytics;

public interface IAnalyticsAppScreen {

	/**
	 * Identifier of the screen as reported to analytics.
	 */
	public int getId();

	/**
	 * Readable name of the screen.
	 */
	public String getFriendlyName();
}
