/*
 * Common base of the POST param sets, adding only the success status 201 Created on top of
 * AbstractEditRequestParamSet. Subclasses whose request answers with another code override
 * getExpectedHttpResponseCodeForSuccess, as the course sync set does with 200.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.post;

import com.dravizo.studentlifemobileapi.SLMAPIHTTPRequestResponse;
import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.request.edit.AbstractEditRequestParamSet;

/**
 * Parameters of a POST request, which creates a resource. Succeeds with 201.
 *
 * @param <T> the resource class, which gives the resource path
 */
public abstract class AbstractPostRequestParamSet<T extends AbstractResource> extends AbstractEditRequestParamSet<T> {

	@Override
	public int getExpectedHttpResponseCodeForSuccess() {
		return SLMAPIHTTPRequestResponse.HTTP_STATUS_CODE_CREATED;
	}
}
