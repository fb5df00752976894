/*
 * Builds a School GET request with an id and an integer range in the path, and name, latitude and
 * longitude in the query string, the two coordinates as doubles. The constructor creates all five
 * params empty and passes the dev-environment flag to the inherited setter. It also overrides the
 * authentication type so that the token is always required, whatever flag is passed.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.request.AbstractHTTPRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringDoubleParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringStringParam;

import java.util.List;

/**
 * GET param set for School: one school by id or a range of schools, found by name or location.
 */
public class SchoolGetRequestParamSet extends AbstractGetRequestParamSet<School> {

	public final HTTPRequestPathIntegerParam school_id;
	public final HTTPRequestPathIntegerRangeParam start_end;
	public final HTTPRequestQueryStringStringParam name;
	public final HTTPRequestQueryStringDoubleParam latitude;
	public final HTTPRequestQueryStringDoubleParam longitude;

	/**
	 * @param isIntegrationDevEnv whether the integration targets the development environment
	 */
	public SchoolGetRequestParamSet(boolean isIntegrationDevEnv) {
		this.school_id = new HTTPRequestPathIntegerParam();
		this.start_end = new HTTPRequestPathIntegerRangeParam();
		this.name = new HTTPRequestQueryStringStringParam("name");
		this.latitude = new HTTPRequestQueryStringDoubleParam("latitude");
		this.longitude = new HTTPRequestQueryStringDoubleParam("longitude");
		// Called last, after every final field has been assigned.
		this.setIntegrationDevEnv(isIntegrationDevEnv);
	}

	/**
	 * A school is found before any session exists (the school selection of the sign up, the
	 * school of the onboarding), so the request uses the token
	 */
	@Override
	public AbstractHTTPRequestParamSet.RequiredAuthenticationType getAuthenticationType() {
		// Returns TOKEN for every instance, independent of isIntegrationDevEnv and of which params
		// hold values.
		return AbstractHTTPRequestParamSet.RequiredAuthenticationType.TOKEN;
	}

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> result) {
		// Both path params are appended, the id before the range.
		result.add(this.school_id);
		result.add(this.start_end);
	}

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> result) {
		// The three search params are appended whether set or not; the caller chooses which ones
		// get values.
		result.add(this.name);
		result.add(this.latitude);
		result.add(this.longitude);
	}
}
