/*
 * Carries a Search GET request entirely in the query string: a school scope fixed at construction,
 * the object types and the search string. A non-null school id makes the request an ns request and
 * fills school_id with the same value.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.Search;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringStringParam;

import java.util.List;

/**
 * GET param set for Search: the objects of the given types matching the search string.
 */
public class SearchGetRequestParamSet extends AbstractGetRequestParamSet<Search> {

	/**
	 * Private, so its value can only come from the constructor, which keeps it in step with
	 * nsRequest.
	 */
	private final HTTPRequestQueryStringIntegerParam school_id;
	public final HTTPRequestQueryStringStringParam obj_types;
	public final HTTPRequestQueryStringStringParam search_str;

	/**
	 * @param schoolId the school id for the request scope, can be null: a ns request (token authentication) if set
	 */
	public SearchGetRequestParamSet(Integer schoolId) {
		this.school_id = new HTTPRequestQueryStringIntegerParam("school_id");
		this.obj_types = new HTTPRequestQueryStringStringParam("obj_types");
		this.search_str = new HTTPRequestQueryStringStringParam("search_str");
		// For a null schoolId the flag is false and school_id is set to null; for 5 the flag is
		// true and school_id holds 5.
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
		result.add(this.obj_types);
		result.add(this.search_str);
	}
}
