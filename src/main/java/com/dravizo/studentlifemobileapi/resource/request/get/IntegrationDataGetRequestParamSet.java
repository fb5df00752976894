/*
 * Describes a request that reads integration data. It takes an integer range in the path and a
 * fixed integration id in the query string. The integration id is set from the constructor
 * argument and kept private, so every request from this set is scoped to it. The dev-environment
 * flag passes to the inherited setter.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;

import java.util.List;

/**
 * GET param set for IntegrationData: a range of the integrations of an integration id.
 */
public class IntegrationDataGetRequestParamSet extends AbstractGetRequestParamSet<IntegrationData> {

	public final HTTPRequestPathIntegerRangeParam start_end;
	/**
	 * Private and preset, so it can't be changed or left empty after construction.
	 */
	private final HTTPRequestQueryStringIntegerParam integration_id;

	/**
	 * @param integrationId the integration id
	 * @param isIntegrationDevEnv whether the integration targets the development environment
	 */
	public IntegrationDataGetRequestParamSet(int integrationId, boolean isIntegrationDevEnv) {
		this.start_end = new HTTPRequestPathIntegerRangeParam();
		this.integration_id = new HTTPRequestQueryStringIntegerParam("integration_id");
		// Runs after the param is created on the line before; reversing the two would dereference
		// a null field.
		this.integration_id.setValue(integrationId);
		this.setIntegrationDevEnv(isIntegrationDevEnv);
	}

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> result) {
		// Only the range goes in the path, so this set can't address one record by id.
		result.add(this.start_end);
	}

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> result) {
		result.add(this.integration_id);
	}
}
