/*
 * Builds the DELETE for the user's academic account. The integration data id goes in the query
 * string instead of the path, and the development environment flag is set on the parent. The value
 * is set once in the constructor and never changes.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.delete;

import com.dravizo.studentlifemobileapi.resource.AcademicAccount;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;

import java.util.List;

/**
 * DELETE param set for AcademicAccount: the account of the user for the given integration data id.
 */
public class AcademicAccountDeleteRequestParamSet extends AbstractDeleteRequestParamSet<AcademicAccount> {

	private final HTTPRequestQueryStringIntegerParam integration_data_id;

	/**
	 * @param isIntegrationDevEnv whether the integration targets the development environment
	 * @param integrationDataId the integration data id of the account to delete
	 */
	public AcademicAccountDeleteRequestParamSet(boolean isIntegrationDevEnv, int integrationDataId) {
		// The name given here becomes the query string key. For example, an id of 42 is sent as
		// integration_data_id=42.
		this.integration_data_id = new HTTPRequestQueryStringIntegerParam("integration_data_id");
		this.integration_data_id.setValue(integrationDataId);
		// The flag is stored on the parent param set, which applies it when the request is built.
		this.setIntegrationDevEnv(isIntegrationDevEnv);
	}

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> result) {
		// no path params
	}

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> result) {
		result.add(this.integration_data_id);
	}
}
