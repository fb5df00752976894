/*
 * Describes a DELETE on chat messages with two optional inputs that callers fill through the
 * public fields after construction. message_id goes out as a path param, and other_user_id goes
 * out as the query string param named other_user_id. Neither value is set here, so which one the
 * caller fills decides what the request targets.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.delete;

import com.dravizo.studentlifemobileapi.resource.UserChatMessage;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;

import java.util.List;

/**
 * DELETE param set for UserChatMessage: one message by id, or all the messages with another user.
 */
public class UserChatMessageDeleteRequestParamSet extends AbstractDeleteRequestParamSet<UserChatMessage> {

	public final HTTPRequestPathIntegerParam message_id;
	public final HTTPRequestQueryStringIntegerParam other_user_id;

	/**
	 * Creates the param set, no value set
	 */
	public UserChatMessageDeleteRequestParamSet() {
		// Both params start with no value, and the caller sets them before the request is built.
		this.message_id = new HTTPRequestPathIntegerParam();
		this.other_user_id = new HTTPRequestQueryStringIntegerParam("other_user_id");
	}

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> result) {
		result.add(this.message_id);
	}

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> result) {
		result.add(this.other_user_id);
	}
}
