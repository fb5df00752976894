package com.dravizo.studentlifemobileapi.resource.request.edit.delete;

import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;

import java.util.List;

/**
 * DELETE param set for UserCalendar: the id of the user calendar in the path.
 */
public class UserCalendarDeleteRequestParamSet extends AbstractDeleteRequestParamSet<UserCalendar> {

	public final HTTPRequestPathIntegerParam calendarId;

	/**
	 * @param calendarId the id of the user calendar to delete
	 */
	public UserCalendarDeleteRequestParamSet(int calendarId) {
		this.calendarId = new HTTPRequestPathIntegerParam();
		this.calendarId.setValue(calendarId);
	}

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> result) {
		result.add(this.calendarId);
	}
}
