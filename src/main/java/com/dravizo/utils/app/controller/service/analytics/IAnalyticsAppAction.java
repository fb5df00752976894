/*
 * Defines an action type whose only contract is exposing an integer identifier.
 */
package com.dravizo.utils.app.controller.service.analytics;

public interface IAnalyticsAppAction {

	public int getId();
}
