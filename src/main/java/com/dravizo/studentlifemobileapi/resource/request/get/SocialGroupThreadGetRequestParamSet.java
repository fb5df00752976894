/*
 * Builds a SocialGroupThread GET request with a thread id and an integer range in the path, and a
 * group_id integer and a search_str string in the query string. All four params are public and
 * created empty by the constructor. The fill hooks append them to the lists they receive, keeping
 * path and query apart.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.SocialGroupThread;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringStringParam;

import java.util.List;

/**
 * GET param set for SocialGroupThread: one thread by id or a range of the threads of a group.
 */
public class SocialGroupThreadGetRequestParamSet extends AbstractGetRequestParamSet<SocialGroupThread> {

	/**
	 * Path id, appended before start_end; both are listed whichever of them is set.
	 */
	public final HTTPRequestPathIntegerParam thread_id;
	public final HTTPRequestPathIntegerRangeParam start_end;
	public final HTTPRequestQueryStringIntegerParam group_id;
	/**
	 * A string query param, unlike group_id, which is an integer param.
	 */
	public final HTTPRequestQueryStringStringParam search_str;

	/**
	 * Creates the param set, no value set
	 */
	public SocialGroupThreadGetRequestParamSet() {
		this.thread_id = new HTTPRequestPathIntegerParam();
		this.start_end = new HTTPRequestPathIntegerRangeParam();
		this.group_id = new HTTPRequestQueryStringIntegerParam("group_id");
		this.search_str = new HTTPRequestQueryStringStringParam("search_str");
	}

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> result) {
		result.add(this.thread_id);
		result.add(this.start_end);
	}

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> result) {
		// group_id comes before search_str in the query list.
		result.add(this.group_id);
		result.add(this.search_str);
	}
}
