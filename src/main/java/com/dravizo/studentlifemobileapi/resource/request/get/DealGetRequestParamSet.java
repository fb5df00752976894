/*
 * Describes a request that reads deals. One deal id or an integer range goes in the path, and a
 * store id goes in the query string. All start with no value. The constructor copies its boolean
 * into the inherited nsRequest field.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.Deal;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;

import java.util.List;

/**
 * GET param set for Deal: one deal by id or a range of the deals of a store.
 */
public class DealGetRequestParamSet extends AbstractGetRequestParamSet<Deal> {

	/**
	 * The id path param selects one deal, while the range selects several; store_id narrows the
	 * results to one store.
	 */
	public final HTTPRequestPathIntegerParam deal_id;
	public final HTTPRequestPathIntegerRangeParam start_end;
	public final HTTPRequestQueryStringIntegerParam store_id;

	/**
	 * @param nsRequest whether this is a ns request (token authentication)
	 */
	public DealGetRequestParamSet(boolean nsRequest) {
		this.deal_id = new HTTPRequestPathIntegerParam();
		this.start_end = new HTTPRequestPathIntegerRangeParam();
		this.store_id = new HTTPRequestQueryStringIntegerParam("store_id");
		// Assigned directly to the inherited field; the constructor has no overload, so callers
		// must always choose the value.
		this.nsRequest = nsRequest;
	}

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> result) {
		// Appends id then range, matching the order in every other id-or-range set here.
		result.add(this.deal_id);
		result.add(this.start_end);
	}

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> result) {
		// The store id is the only query param.
		result.add(this.store_id);
	}
}
