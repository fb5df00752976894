/*
 * Describes a request that reads campus service providers, filtered by one integer flag in the
 * query string. It has no path params at all. The flag starts with no value, and no nsRequest or
 * dev-environment state is set.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.CampusServiceProvider;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;

import java.util.List;

/**
 * GET param set for CampusServiceProvider.
 */
public class CampusServiceProviderGetRequestParamSet extends AbstractGetRequestParamSet<CampusServiceProvider> {

	public final HTTPRequestQueryStringIntegerParam need_feedback_only;

	/**
	 * Creates the param set, no value set
	 */
	public CampusServiceProviderGetRequestParamSet() {
		this.need_feedback_only = new HTTPRequestQueryStringIntegerParam("need_feedback_only");
	}

	/**
	 * Left empty on purpose but still overridden, since the base class declares it; the list it
	 * receives stays unchanged.
	 */
	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> result) {
		// no path params
	}

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> result) {
		result.add(this.need_feedback_only);
	}
}
