/*
 * Builds a UserCalendar GET request with a calendar id and an integer range in the path, and a
 * school scope, a types string and two integer params in the query string. The no-arg constructor
 * delegates with a null school id, so it builds a non-ns set, while the other constructor takes
 * the school id that decides nsRequest. Unlike the other sets here that are built from a nullable
 * school id, this one makes school_id public.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringStringParam;

import java.util.List;

/**
 * GET param set for UserCalendar: one calendar by id or a range of calendars, with filters in the query string.
 */
public class UserCalendarGetRequestParamSet extends AbstractGetRequestParamSet<UserCalendar> {

	public final HTTPRequestPathIntegerParam calendar_id;
	public final HTTPRequestPathIntegerRangeParam start_end;
	/**
	 * Public, so a caller can change it after construction without nsRequest changing with it.
	 */
	public final HTTPRequestQueryStringIntegerParam school_id;
	public final HTTPRequestQueryStringStringParam types;
	public final HTTPRequestQueryStringIntegerParam browse_calendars;
	public final HTTPRequestQueryStringIntegerParam get_all_calendars;

	/**
	 * Calendars of the current user
	 */
	public UserCalendarGetRequestParamSet() {
		// Same as passing null: nsRequest is false and school_id is set to null.
		this(null);
	}

	/**
	 * @param schoolId the school id for the request scope, can be null: a ns request (token authentication) if set
	 */
	public UserCalendarGetRequestParamSet(Integer schoolId) {
		this.calendar_id = new HTTPRequestPathIntegerParam();
		this.start_end = new HTTPRequestPathIntegerRangeParam();
		this.school_id = new HTTPRequestQueryStringIntegerParam("school_id");
		this.types = new HTTPRequestQueryStringStringParam("types");
		this.browse_calendars = new HTTPRequestQueryStringIntegerParam("browse_calendars");
		this.get_all_calendars = new HTTPRequestQueryStringIntegerParam("get_all_calendars");
		// A schoolId of 7 gives nsRequest true and school_id 7.
		this.nsRequest = schoolId != null;
		this.school_id.setValue(schoolId);
	}

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> result) {
		result.add(this.calendar_id);
		result.add(this.start_end);
	}

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> result) {
		// school_id goes first, followed by the three filters, each appended whether or not it is
		// set.
		result.add(this.school_id);
		result.add(this.types);
		result.add(this.browse_calendars);
		result.add(this.get_all_calendars);
	}
}
