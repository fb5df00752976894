/*
 * Describes a DELETE of one user calendar. The constructor fixes the calendar id, and
 * fillListWithRequestPathParams hands that single path param to the list it receives, so the id is
 * set once and never changes.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.delete;

import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;

import java.util.List;

/**
 * DELETE param set for UserCalendar: the id of the user calendar in the path.
 */
public class UserCalendarDeleteRequestParamSet extends AbstractDeleteRequestParamSet<UserCalendar> {

	/**
	 * Private and set only in the constructor, so callers cannot change the id after creation.
	 */
	private final HTTPRequestPathIntegerParam calendar_id;

	/**
	 * @param _calendarId the id of the user calendar to delete
	 */
	public UserCalendarDeleteRequestParamSet(int _calendarId) {
		this.calendar_id = new HTTPRequestPathIntegerParam();
		this.calendar_id.setValue(_calendarId);
	}

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> result) {
		result.add(this.calendar_id);
	}
}
