/*
 * Base for every GET param set below. Subclasses supply their path and query-string params, and
 * this class fixes the success status. It returns the OK constant for every GET, so a subclass
 * doesn't set it unless it overrides this method.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.SLMAPIHTTPRequestResponse;
import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.request.AbstractHTTPRequestParamSet;

/**
 * Parameters of a GET request: path params (the id of the resource or the range of the list to
 * read) and query string params (the filters). Succeeds with 200.
 *
 * @param <T> the resource class, which gives the resource path
 */
public abstract class AbstractGetRequestParamSet<T extends AbstractResource> extends AbstractHTTPRequestParamSet<T> {

	/**
	 * Always returns the shared OK constant from the response class; no GET subclass shown here
	 * overrides it.
	 */
	@Override
	public int getExpectedHttpResponseCodeForSuccess() {
		return SLMAPIHTTPRequestResponse.HTTP_STATUS_CODE_OK;
	}
}
