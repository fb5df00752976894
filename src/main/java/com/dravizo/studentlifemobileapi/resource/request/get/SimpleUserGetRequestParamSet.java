/*
 * Builds a SimpleUser GET request with an integer range in the path and two integer query params
 * that name a liked content object by type and by id. The constructor creates them empty and
 * forwards the dev-environment flag to the inherited setter.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.SimpleUser;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;

import java.util.List;

/**
 * GET param set for SimpleUser: a range of the users who liked a content object.
 */
public class SimpleUserGetRequestParamSet extends AbstractGetRequestParamSet<SimpleUser> {

	public final HTTPRequestPathIntegerRangeParam start_end;
	/**
	 * An integer type code and an integer id are set separately, and both keys are appended even
	 * if only one of them holds a value.
	 */
	public final HTTPRequestQueryStringIntegerParam liked_content_obj_type;
	public final HTTPRequestQueryStringIntegerParam liked_content_obj_id;

	/**
	 * @param isIntegrationDevEnv whether the integration targets the development environment
	 */
	public SimpleUserGetRequestParamSet(boolean isIntegrationDevEnv) {
		this.start_end = new HTTPRequestPathIntegerRangeParam();
		this.liked_content_obj_type = new HTTPRequestQueryStringIntegerParam("liked_content_obj_type");
		this.liked_content_obj_id = new HTTPRequestQueryStringIntegerParam("liked_content_obj_id");
		// Runs after all params exist, so the flag is applied to a fully built set.
		this.setIntegrationDevEnv(isIntegrationDevEnv);
	}

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> result) {
		// start_end is the only path param.
		result.add(this.start_end);
	}

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> result) {
		result.add(this.liked_content_obj_type);
		result.add(this.liked_content_obj_id);
	}
}
