/*
 * Carries a SchoolCourseExamTime GET request entirely in the query string: a school scope fixed at
 * construction and two string filters the caller sets. The nullable school id both fills school_id
 * and decides the inherited nsRequest flag, so the two always agree.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.SchoolCourseExamTime;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringStringParam;

import java.util.List;

/**
 * GET param set for SchoolCourseExamTime, filtered by courses or names.
 */
public class SchoolCourseExamTimeGetRequestParamSet extends AbstractGetRequestParamSet<SchoolCourseExamTime> {

	/**
	 * Private, so it keeps the constructor's value; no caller can change the scope without
	 * nsRequest following.
	 */
	private final HTTPRequestQueryStringIntegerParam school_id;
	public final HTTPRequestQueryStringStringParam school_course_ids;
	public final HTTPRequestQueryStringStringParam name;

	/**
	 * @param schoolId the school id for the request scope, can be null: a ns request (token authentication) if set
	 */
	public SchoolCourseExamTimeGetRequestParamSet(Integer schoolId) {
		this.school_id = new HTTPRequestQueryStringIntegerParam("school_id");
		this.school_course_ids = new HTTPRequestQueryStringStringParam("school_course_ids");
		this.name = new HTTPRequestQueryStringStringParam("name");
		// A school id of 12 gives nsRequest true and school_id 12, while null gives false and a
		// school_id set to null.
		this.nsRequest = schoolId != null;
		this.school_id.setValue(schoolId);
	}

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> result) {
		// no path params
	}

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> result) {
		result.add(this.school_id);
		result.add(this.school_course_ids);
		result.add(this.name);
	}
}
