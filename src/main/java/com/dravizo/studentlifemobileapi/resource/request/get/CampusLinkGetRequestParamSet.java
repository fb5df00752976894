/*
 * Describes a request that reads campus links. The path list always holds two params, the link id
 * then the range. The query list holds the school id, a list-of-ids string and a search string.
 * Every param starts with no value. The constructor copies its boolean into the inherited
 * nsRequest field.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.CampusLink;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringStringParam;

import java.util.List;

/**
 * GET param set for CampusLink: one link by id or a range of links, with filters in the query string.
 */
public class CampusLinkGetRequestParamSet extends AbstractGetRequestParamSet<CampusLink> {

	/**
	 * Both a single-id path param and a range path param exist; which one a caller fills decides
	 * whether one link or a slice of links is asked for.
	 */
	public final HTTPRequestPathIntegerParam campus_link_id;
	public final HTTPRequestPathIntegerRangeParam start_end;
	public final HTTPRequestQueryStringIntegerParam school_id;
	/**
	 * Typed as a string even though it holds ids, so the caller builds the whole value itself.
	 */
	public final HTTPRequestQueryStringStringParam campus_link_ids;
	public final HTTPRequestQueryStringStringParam search_str;

	/**
	 * @param nsRequest whether this is a ns request (token authentication)
	 */
	public CampusLinkGetRequestParamSet(boolean nsRequest) {
		this.campus_link_id = new HTTPRequestPathIntegerParam();
		this.start_end = new HTTPRequestPathIntegerRangeParam();
		this.school_id = new HTTPRequestQueryStringIntegerParam("school_id");
		this.campus_link_ids = new HTTPRequestQueryStringStringParam("campus_link_ids");
		this.search_str = new HTTPRequestQueryStringStringParam("search_str");
		// Written straight into the inherited field after the params are built; no setter is used,
		// unlike the dev-environment flag in other sets.
		this.nsRequest = nsRequest;
	}

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> result) {
		// The id comes before the range in the list, and both are always added whether or not they
		// have a value.
		result.add(this.campus_link_id);
		result.add(this.start_end);
	}

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> result) {
		result.add(this.school_id);
		result.add(this.campus_link_ids);
		result.add(this.search_str);
	}
}
