/*
 * Describes a request that reads campus points of interest. A building id and an integer range go
 * in the path. A tour id, a school id and a location type string go in the query string. Every
 * param starts with no value, and the constructor copies its boolean into the inherited nsRequest
 * field.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.CampusPOI;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringStringParam;

import java.util.List;

/**
 * GET param set for CampusPOI: one point of interest by building id or a range of them, with filters in the query string.
 */
public class CampusPOIGetRequestParamSet extends AbstractGetRequestParamSet<CampusPOI> {

	/**
	 * The single-item path param here is named for a building rather than for the point itself.
	 */
	public final HTTPRequestPathIntegerParam building_id;
	public final HTTPRequestPathIntegerRangeParam start_end;
	public final HTTPRequestQueryStringIntegerParam campus_tour_id;
	public final HTTPRequestQueryStringIntegerParam school_id;
	public final HTTPRequestQueryStringStringParam location_type;

	/**
	 * @param nsRequest whether this is a ns request (token authentication)
	 */
	public CampusPOIGetRequestParamSet(boolean nsRequest) {
		this.building_id = new HTTPRequestPathIntegerParam();
		this.start_end = new HTTPRequestPathIntegerRangeParam();
		this.campus_tour_id = new HTTPRequestQueryStringIntegerParam("campus_tour_id");
		this.school_id = new HTTPRequestQueryStringIntegerParam("school_id");
		this.location_type = new HTTPRequestQueryStringStringParam("location_type");
		// Set last, after all params exist; its order relative to the param creation does not
		// matter since nothing here reads it.
		this.nsRequest = nsRequest;
	}

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> result) {
		// Appends building id then range, so the path list always holds these two entries in this
		// order.
		result.add(this.building_id);
		result.add(this.start_end);
	}

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> result) {
		// The query list keeps the order tour id, school id, location type.
		result.add(this.campus_tour_id);
		result.add(this.school_id);
		result.add(this.location_type);
	}
}
