/*
 * Puts a SchoolCourseMaterial GET request entirely in the query string: a school_id scope and two
 * string filters, by course ids and by course codes. Unlike the sets built from a nullable school
 * id, this one takes the ns flag as a boolean and leaves school_id for the caller to set.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.SchoolCourseMaterial;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringStringParam;

import java.util.List;

/**
 * GET param set for SchoolCourseMaterial, filtered by course ids or codes.
 */
public class SchoolCourseMaterialGetRequestParamSet extends AbstractGetRequestParamSet<SchoolCourseMaterial> {

	/**
	 * Public and left empty by the constructor; nothing here links its value to nsRequest.
	 */
	public final HTTPRequestQueryStringIntegerParam school_id;
	public final HTTPRequestQueryStringStringParam school_course_ids;
	public final HTTPRequestQueryStringStringParam school_course_codes;

	/**
	 * @param nsRequest whether this is a ns request (token authentication)
	 */
	public SchoolCourseMaterialGetRequestParamSet(boolean nsRequest) {
		this.school_id = new HTTPRequestQueryStringIntegerParam("school_id");
		this.school_course_ids = new HTTPRequestQueryStringStringParam("school_course_ids");
		this.school_course_codes = new HTTPRequestQueryStringStringParam("school_course_codes");
		this.nsRequest = nsRequest;
	}

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> result) {
		// no path params
	}

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> result) {
		// All three are appended regardless of value, so the query list always gains three
		// entries.
		result.add(this.school_id);
		result.add(this.school_course_ids);
		result.add(this.school_course_codes);
	}
}
