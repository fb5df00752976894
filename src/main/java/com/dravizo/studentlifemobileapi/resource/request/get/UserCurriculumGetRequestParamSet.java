/*
 * Describes the GET request for a user's curriculums. A path range picks which elements to read,
 * and a calendar_id query string parameter narrows them to one calendar. The constructor creates
 * both params with no value set. The two fill methods add them to the lists that the base class
 * passes in.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.UserCurriculum;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;

import java.util.List;

/**
 * GET param set for UserCurriculum: a range of curriculums of a calendar.
 */
public class UserCurriculumGetRequestParamSet extends AbstractGetRequestParamSet<UserCurriculum> {

	/**
	 * Sent in the path as start-end, for example "1-20".
	 */
	public final HTTPRequestPathIntegerRangeParam start_end;
	public final HTTPRequestQueryStringIntegerParam calendar_id;

	/**
	 * Creates the param set, no value set
	 */
	public UserCurriculumGetRequestParamSet() {
		this.start_end = new HTTPRequestPathIntegerRangeParam();
		// The name given here is the key used in the query string, so it must match the server's
		// parameter name.
		this.calendar_id = new HTTPRequestQueryStringIntegerParam("calendar_id");
	}

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> result) {
		result.add(this.start_end);
	}

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> result) {
		result.add(this.calendar_id);
	}
}
