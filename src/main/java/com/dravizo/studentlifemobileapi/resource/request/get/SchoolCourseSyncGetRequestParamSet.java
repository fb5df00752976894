/*
 * Builds a SchoolCourseSync GET request with a single query param, integration_data_id, fixed when
 * the set is built. The constructor also passes the dev-environment flag to the inherited setter,
 * and there are no path params.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.SchoolCourseSync;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;

import java.util.List;

/**
 * GET param set for SchoolCourseSync: the sync state of the courses of an integration.
 */
public class SchoolCourseSyncGetRequestParamSet extends AbstractGetRequestParamSet<SchoolCourseSync> {

	/**
	 * Private and set only once; the id is a primitive int, so the param always receives a value.
	 */
	private final HTTPRequestQueryStringIntegerParam integration_data_id;

	/**
	 * @param isIntegrationDevEnv whether the integration targets the development environment
	 * @param integrationDataId the integration data id
	 */
	public SchoolCourseSyncGetRequestParamSet(boolean isIntegrationDevEnv, int integrationDataId) {
		this.integration_data_id = new HTTPRequestQueryStringIntegerParam("integration_data_id");
		// Must follow the creation above, because the field is null until then.
		this.integration_data_id.setValue(integrationDataId);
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
