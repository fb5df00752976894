/*
 * Builds a UserChatMessage GET request with an integer range in the path and a user_id integer in
 * the query string. Both params are created empty and public for the caller to set.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.UserChatMessage;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;

import java.util.List;

/**
 * GET param set for UserChatMessage: a range of the messages with another user.
 */
public class UserChatMessageGetRequestParamSet extends AbstractGetRequestParamSet<UserChatMessage> {

	public final HTTPRequestPathIntegerRangeParam start_end;
	/**
	 * Query key "user_id"; it is the only query param and is appended even when unset.
	 */
	public final HTTPRequestQueryStringIntegerParam user_id;

	/**
	 * Creates the param set, no value set
	 */
	public UserChatMessageGetRequestParamSet() {
		// Both final fields are assigned here, before the hooks can read them.
		this.start_end = new HTTPRequestPathIntegerRangeParam();
		this.user_id = new HTTPRequestQueryStringIntegerParam("user_id");
	}

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> result) {
		// The range is the only path param.
		result.add(this.start_end);
	}

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> result) {
		result.add(this.user_id);
	}
}
