/*
 * Describes a request that reads campus services within one school. The school id is set in the
 * constructor and kept private, so every request from this set carries it. The other filters are
 * public and start with no value: category ids, excluded category ids, a name and a category-only
 * integer. A nullable Boolean is turned into the inherited nsRequest flag.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.CampusService;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringStringParam;

import java.util.List;

/**
 * GET param set for CampusService: one service by id or a range of services, with filters in the query string.
 */
public class CampusServiceGetRequestParamSet extends AbstractGetRequestParamSet<CampusService> {

	public final HTTPRequestPathIntegerParam campus_service_id;
	public final HTTPRequestPathIntegerRangeParam start_end;
	/**
	 * Private and filled at construction, so callers can't clear or change the school scope later.
	 */
	private final HTTPRequestQueryStringIntegerParam school_id;
	public final HTTPRequestQueryStringStringParam category_ids;
	public final HTTPRequestQueryStringStringParam x_category_ids;
	public final HTTPRequestQueryStringStringParam name;
	public final HTTPRequestQueryStringIntegerParam category_only;

	/**
	 * @param schoolId the school id for the request scope
	 * @param nsRequest whether this is a ns request (token authentication), null for no
	 */
	public CampusServiceGetRequestParamSet(int schoolId, Boolean nsRequest) {
		this.campus_service_id = new HTTPRequestPathIntegerParam();
		this.start_end = new HTTPRequestPathIntegerRangeParam();
		this.school_id = new HTTPRequestQueryStringIntegerParam("school_id");
		this.category_ids = new HTTPRequestQueryStringStringParam("category_ids");
		this.x_category_ids = new HTTPRequestQueryStringStringParam("x_category_ids");
		this.name = new HTTPRequestQueryStringStringParam("name");
		this.category_only = new HTTPRequestQueryStringIntegerParam("category_only");
		// A null argument becomes false: Boolean.TRUE.equals(null) is false, so passing null,
		// Boolean.FALSE or false all give a non-ns request, and only Boolean.TRUE gives true.
		this.nsRequest = Boolean.TRUE.equals(nsRequest);
		// Runs after the param is created on the line that builds it, so it never hits a null
		// field.
		this.school_id.setValue(schoolId);
	}

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> result) {
		result.add(this.campus_service_id);
		result.add(this.start_end);
	}

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> result) {
		// The fixed school id comes first, followed by the optional filters in declaration order.
		result.add(this.school_id);
		result.add(this.category_ids);
		result.add(this.x_category_ids);
		result.add(this.name);
		result.add(this.category_only);
	}
}
