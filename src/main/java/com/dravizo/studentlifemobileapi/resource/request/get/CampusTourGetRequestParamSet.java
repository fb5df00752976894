/*
 * Describes a request that reads campus tours. The path list always holds the tour id then the
 * range, and the query list holds the school id. All three start with no value. The constructor
 * copies its boolean into the inherited nsRequest field.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.CampusTour;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;

import java.util.List;

/**
 * GET param set for CampusTour: one tour by id or a range of tours.
 */
public class CampusTourGetRequestParamSet extends AbstractGetRequestParamSet<CampusTour> {

	public final HTTPRequestPathIntegerParam campus_tour_id;
	public final HTTPRequestPathIntegerRangeParam start_end;
	/**
	 * Unlike in the campus service set, this school id is public and not preset, so callers choose
	 * whether to fill it.
	 */
	public final HTTPRequestQueryStringIntegerParam school_id;

	/**
	 * @param nsRequest whether this is a ns request (token authentication)
	 */
	public CampusTourGetRequestParamSet(boolean nsRequest) {
		this.campus_tour_id = new HTTPRequestPathIntegerParam();
		this.start_end = new HTTPRequestPathIntegerRangeParam();
		this.school_id = new HTTPRequestQueryStringIntegerParam("school_id");
		// Copied as given; this constructor takes a primitive boolean, so there is no null case to
		// handle.
		this.nsRequest = nsRequest;
	}

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> result) {
		// The id comes before the range, as in the other campus sets.
		result.add(this.campus_tour_id);
		result.add(this.start_end);
	}

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> result) {
		result.add(this.school_id);
	}
}
