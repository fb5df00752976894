/*
 * Builds a SchoolCourse GET request with a course id in the path and user_id and name filters in
 * the query string. All three are public and created empty, so the caller sets whichever apply.
 * The hooks append them to the lists they receive, keeping path and query apart.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringStringParam;

import java.util.List;

/**
 * GET param set for SchoolCourse: one course by id or the courses of a user, with filters in the query string.
 */
public class SchoolCourseGetRequestParamSet extends AbstractGetRequestParamSet<SchoolCourse> {

	/**
	 * Path param built without a key name, unlike the query params, which are built with their
	 * key.
	 */
	public final HTTPRequestPathIntegerParam course_id;
	public final HTTPRequestQueryStringIntegerParam user_id;
	public final HTTPRequestQueryStringStringParam name;

	/**
	 * Creates the param set, no value set
	 */
	public SchoolCourseGetRequestParamSet() {
		this.course_id = new HTTPRequestPathIntegerParam();
		this.user_id = new HTTPRequestQueryStringIntegerParam("user_id");
		this.name = new HTTPRequestQueryStringStringParam("name");
	}

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> result) {
		result.add(this.course_id);
	}

	/**
	 * Appends user_id before name; both go in even when they hold no value.
	 */
	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> result) {
		result.add(this.user_id);
		result.add(this.name);
	}
}
