/*
 * Common base for the PUT param sets, fixing the expected success status so that subclasses only
 * declare their path and body params.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import com.dravizo.studentlifemobileapi.SLMAPIHTTPRequestResponse;
import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.request.edit.AbstractEditRequestParamSet;

/**
 * Parameters of a PUT request, which updates a resource. Succeeds with 200.
 *
 * @param <T> the resource class, which gives the resource path
 */
public abstract class AbstractPutRequestParamSet<T extends AbstractResource> extends AbstractEditRequestParamSet<T> {

	@Override
	public int getExpectedHttpResponseCodeForSuccess() {
		// Subclasses inherit this unless they override it; none of the PUT sets shown here do.
		return SLMAPIHTTPRequestResponse.HTTP_STATUS_CODE_OK;
	}
}
