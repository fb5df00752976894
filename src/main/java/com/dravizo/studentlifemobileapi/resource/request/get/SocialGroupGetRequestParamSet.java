/*
 * Builds a SocialGroup GET request with a group id and an integer range in the path and three
 * integer filters in the query string, for group type, calendar and store. The constructor creates
 * all five params empty, so a fresh set carries no values, and callers fill them through the
 * public final fields.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;

import java.util.List;

/**
 * GET param set for SocialGroup: one group by id or a range of groups, with filters in the query string.
 */
public class SocialGroupGetRequestParamSet extends AbstractGetRequestParamSet<SocialGroup> {

	public final HTTPRequestPathIntegerParam group_id;
	public final HTTPRequestPathIntegerRangeParam start_end;
	/**
	 * Each filter is independent of the others, and any mix of them may be given a value.
	 */
	public final HTTPRequestQueryStringIntegerParam group_type;
	public final HTTPRequestQueryStringIntegerParam calendar_id;
	public final HTTPRequestQueryStringIntegerParam store_id;

	/**
	 * Creates the param set, no value set
	 */
	public SocialGroupGetRequestParamSet() {
		this.group_id = new HTTPRequestPathIntegerParam();
		this.start_end = new HTTPRequestPathIntegerRangeParam();
		this.group_type = new HTTPRequestQueryStringIntegerParam("group_type");
		this.calendar_id = new HTTPRequestQueryStringIntegerParam("calendar_id");
		this.store_id = new HTTPRequestQueryStringIntegerParam("store_id");
	}

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> result) {
		result.add(this.group_id);
		result.add(this.start_end);
	}

	/**
	 * The three filters are appended in declaration order, each whether or not it has a value.
	 */
	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> result) {
		result.add(this.group_type);
		result.add(this.calendar_id);
		result.add(this.store_id);
	}
}
