/*
 * Builds a GET request for RecommendationFeed that contributes no parameters at all. Both hooks
 * leave the lists they receive unchanged, so the request targets the bare resource.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.RecommendationFeed;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;

import java.util.List;

/**
 * GET param set for RecommendationFeed, without params.
 */
public class RecommendationFeedGetRequestParamSet extends AbstractGetRequestParamSet<RecommendationFeed> {

	/**
	 * Creates the param set, no value set
	 */
	public RecommendationFeedGetRequestParamSet() {
	}

	/**
	 * Appends nothing, so the path list stays as it was received.
	 */
	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> result) {
		// no path params
	}

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> result) {
		// no query string params
	}
}
