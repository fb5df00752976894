/*
 * Describes a request that reads campus wall threads. The path list holds the thread id then the
 * range. The query list holds a post types string, a search string and a self-post-only integer.
 * All start with no value. The constructor takes no arguments, so no nsRequest or dev-environment
 * value is set here.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.CampusWallThread;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringStringParam;

import java.util.List;

/**
 * GET param set for CampusWallThread: one thread by id or a range of threads, with filters in the query string.
 */
public class CampusWallThreadGetRequestParamSet extends AbstractGetRequestParamSet<CampusWallThread> {

	public final HTTPRequestPathIntegerParam thread_id;
	public final HTTPRequestPathIntegerRangeParam start_end;
	/**
	 * A single string, so a caller wanting several post types has to put them together in one
	 * value.
	 */
	public final HTTPRequestQueryStringStringParam post_types;
	public final HTTPRequestQueryStringStringParam search_str;
	/**
	 * An integer rather than a boolean, following the integer flags used across these sets.
	 */
	public final HTTPRequestQueryStringIntegerParam self_post_only;

	/**
	 * Creates the param set, no value set
	 */
	public CampusWallThreadGetRequestParamSet() {
		this.thread_id = new HTTPRequestPathIntegerParam();
		this.start_end = new HTTPRequestPathIntegerRangeParam();
		this.post_types = new HTTPRequestQueryStringStringParam("post_types");
		this.search_str = new HTTPRequestQueryStringStringParam("search_str");
		this.self_post_only = new HTTPRequestQueryStringIntegerParam("self_post_only");
	}

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> result) {
		// The thread id comes before the range, and both are always added.
		result.add(this.thread_id);
		result.add(this.start_end);
	}

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> result) {
		// Query params follow declaration order: post types, search string, self-post-only.
		result.add(this.post_types);
		result.add(this.search_str);
		result.add(this.self_post_only);
	}
}
