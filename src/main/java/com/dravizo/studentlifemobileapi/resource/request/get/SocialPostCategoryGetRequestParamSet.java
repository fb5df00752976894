/*
 * Builds a SocialPostCategory GET request with an integer range in the path and a types filter in
 * the query string, both created empty.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.SocialPostCategory;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;

import java.util.List;

/**
 * GET param set for SocialPostCategory: a range of categories of the given types.
 */
public class SocialPostCategoryGetRequestParamSet extends AbstractGetRequestParamSet<SocialPostCategory> {

	public final HTTPRequestPathIntegerRangeParam start_end;
	/**
	 * Built as an integer param under the key "types", while the types param of UserCalendar is a
	 * string param.
	 */
	public final HTTPRequestQueryStringIntegerParam types;

	/**
	 * Creates the param set, no value set
	 */
	public SocialPostCategoryGetRequestParamSet() {
		this.start_end = new HTTPRequestPathIntegerRangeParam();
		this.types = new HTTPRequestQueryStringIntegerParam("types");
	}

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> result) {
		// start_end is the only path param and is appended even when unset.
		result.add(this.start_end);
	}

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> result) {
		result.add(this.types);
	}
}
