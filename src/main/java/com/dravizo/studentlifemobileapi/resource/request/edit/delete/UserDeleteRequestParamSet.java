/*
 * Describes deleting the current user's account. Its only input is an optional reason, sent as the
 * query string param named reason, which callers set through the public field after construction.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.delete;

import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringStringParam;

import java.util.List;

/**
 * DELETE param set for User: deletes the account of the current user.
 */
public class UserDeleteRequestParamSet extends AbstractDeleteRequestParamSet<User> {

	public final HTTPRequestQueryStringStringParam reason;

	/**
	 * Creates the param set, no value set
	 */
	public UserDeleteRequestParamSet() {
		this.reason = new HTTPRequestQueryStringStringParam("reason");
	}

	/**
	 * Adds nothing, because the account is not picked by an id in the path.
	 */
	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> result) {
		// no path params
	}

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> result) {
		result.add(this.reason);
	}
}
