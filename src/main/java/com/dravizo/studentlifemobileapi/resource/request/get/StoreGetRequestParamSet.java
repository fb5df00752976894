/*
 * Builds a Store GET request with a store id and an integer range in the path, and a school scope,
 * a category, a latitude and longitude pair and a search string in the query string. The school
 * scope comes only from the constructor's nullable school id, which also sets the inherited
 * nsRequest flag. Every other param is public and starts empty for the caller to fill. The fill
 * hooks append all seven params to the lists they receive, regardless of which ones hold values.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.Store;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringDoubleParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringStringParam;

import java.util.List;

/**
 * GET param set for Store: one store by id or a range of stores, with filters in the query string.
 */
public class StoreGetRequestParamSet extends AbstractGetRequestParamSet<Store> {

	public final HTTPRequestPathIntegerParam store_id;
	public final HTTPRequestPathIntegerRangeParam start_end;
	/**
	 * Private, unlike the other params, so it keeps the constructor's value and stays consistent
	 * with nsRequest.
	 */
	private final HTTPRequestQueryStringIntegerParam school_id;
	public final HTTPRequestQueryStringIntegerParam category_id;
	/**
	 * Coordinates are double params, so a value such as 52.37 keeps its fraction.
	 */
	public final HTTPRequestQueryStringDoubleParam latitude;
	public final HTTPRequestQueryStringDoubleParam longitude;
	public final HTTPRequestQueryStringStringParam search_str;

	/**
	 * @param schoolId the school id for the request scope, can be null: a ns request (token authentication) if set
	 */
	public StoreGetRequestParamSet(Integer schoolId) {
		this.store_id = new HTTPRequestPathIntegerParam();
		this.start_end = new HTTPRequestPathIntegerRangeParam();
		this.school_id = new HTTPRequestQueryStringIntegerParam("school_id");
		this.category_id = new HTTPRequestQueryStringIntegerParam("category_id");
		this.latitude = new HTTPRequestQueryStringDoubleParam("latitude");
		this.longitude = new HTTPRequestQueryStringDoubleParam("longitude");
		this.search_str = new HTTPRequestQueryStringStringParam("search_str");
		// A schoolId of 3 gives nsRequest true and school_id 3, while null gives false.
		this.nsRequest = schoolId != null;
		this.school_id.setValue(schoolId);
	}

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> result) {
		result.add(this.store_id);
		result.add(this.start_end);
	}

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> result) {
		result.add(this.school_id);
		result.add(this.category_id);
		result.add(this.latitude);
		result.add(this.longitude);
		result.add(this.search_str);
	}
}
