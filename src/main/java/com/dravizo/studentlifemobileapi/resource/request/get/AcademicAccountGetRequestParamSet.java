/*
 * Describes a request that reads academic accounts. One account id can go in the path, and an
 * integration data id can go in the query string. Both params start with no value, and the
 * dev-environment flag passes to the inherited setter.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.AcademicAccount;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;

import java.util.List;

/**
 * GET param set for AcademicAccount: the account id in the path, or the integration data id as a filter.
 */
public class AcademicAccountGetRequestParamSet extends AbstractGetRequestParamSet<AcademicAccount> {

	/**
	 * The path param takes no name, unlike the query-string param; only the query-string
	 * constructor is given one.
	 */
	public final HTTPRequestPathIntegerParam account_id;
	public final HTTPRequestQueryStringIntegerParam integration_data_id;

	/**
	 * @param isIntegrationDevEnv whether the integration targets the development environment
	 */
	public AcademicAccountGetRequestParamSet(boolean isIntegrationDevEnv) {
		this.account_id = new HTTPRequestPathIntegerParam();
		this.integration_data_id = new HTTPRequestQueryStringIntegerParam("integration_data_id");
		// The flag goes through the inherited setter, while the campus sets below assign an
		// inherited nsRequest field directly.
		this.setIntegrationDevEnv(isIntegrationDevEnv);
	}

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> result) {
		result.add(this.account_id);
	}

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> result) {
		result.add(this.integration_data_id);
	}
}
