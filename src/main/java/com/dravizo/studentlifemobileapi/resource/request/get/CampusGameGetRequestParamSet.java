/*
 * Holds the parameters for a GET request for CampusGame resources. There are two path parameters,
 * a single game id and a start/end integer range, plus the current_only and school_id query-string
 * parameters. The constructor creates all four and records nsRequest in the inherited field.
 * Callers then set values on the public fields, and the two overrides list the path and query
 * parameters for AbstractGetRequestParamSet.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.CampusGame;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;

import java.util.List;

public class CampusGameGetRequestParamSet extends AbstractGetRequestParamSet<CampusGame> {

	public final HTTPRequestPathIntegerParam game_id;
	public final HTTPRequestPathIntegerRangeParam start_end;
	public final HTTPRequestQueryStringIntegerParam current_only;
	public final HTTPRequestQueryStringIntegerParam school_id;

	/**
	 * @param nsRequest whether this is a ns request
	 */
	public CampusGameGetRequestParamSet(boolean nsRequest) {
		this.game_id = new HTTPRequestPathIntegerParam();
		this.start_end = new HTTPRequestPathIntegerRangeParam();

		this.current_only = new HTTPRequestQueryStringIntegerParam("current_only");
		this.school_id = new HTTPRequestQueryStringIntegerParam("school_id");

		this.nsRequest = nsRequest;
	}

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> result) {
		result.add(this.current_only);
		result.add(this.school_id);
	}

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> result) {
		// game_id is added before start_end, which fixes their order in the path list.
		result.add(this.game_id);
		result.add(this.start_end);
	}
}
