/*
 * Base class for DELETE param sets. Success is a 204 No Content response, and the query string
 * list stays empty unless a subclass fills it. Subclasses supply the path params, usually the id
 * of the resource to delete.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.delete;

import com.dravizo.studentlifemobileapi.SLMAPIHTTPRequestResponse;
import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.request.AbstractHTTPRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;

import java.util.List;

/**
 * Parameters of a DELETE request: the id of the resource to delete in the path, other params in
 * the query string (a DELETE has no body). Succeeds with 204.
 *
 * @param <T> the resource class, which gives the resource path
 */
public abstract class AbstractDeleteRequestParamSet<T extends AbstractResource> extends AbstractHTTPRequestParamSet<T> {

	@Override
	public int getExpectedHttpResponseCodeForSuccess() {
		// This is the expected success code for every DELETE built from this base, unless a
		// subclass overrides it.
		return SLMAPIHTTPRequestResponse.HTTP_STATUS_CODE_NO_CONTENT;
	}

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> queryStringParams) {
		// no query string params by default
	}
}
