/*
 * Describes the GET request for a user's inboxes. The path takes either one inbox_id or a
 * start_end range, and two integer query string params, blocked_only and with_other_user_resource,
 * shape the answer. The constructor creates all four params with no value set. The fill methods
 * pass the path pair and the query pair to the base class in the lists it provides.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.UserInbox;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;

import java.util.List;

/**
 * GET param set for UserInbox: one inbox by id or a range of inboxes.
 */
public class UserInboxGetRequestParamSet extends AbstractGetRequestParamSet<UserInbox> {

	public final HTTPRequestPathIntegerParam inbox_id;
	public final HTTPRequestPathIntegerRangeParam start_end;
	public final HTTPRequestQueryStringIntegerParam blocked_only;
	public final HTTPRequestQueryStringIntegerParam with_other_user_resource;

	/**
	 * Creates the param set, no value set
	 */
	public UserInboxGetRequestParamSet() {
		this.inbox_id = new HTTPRequestPathIntegerParam();
		this.start_end = new HTTPRequestPathIntegerRangeParam();
		// These strings are the query string keys, so they must match the server's names exactly.
		this.blocked_only = new HTTPRequestQueryStringIntegerParam("blocked_only");
		this.with_other_user_resource = new HTTPRequestQueryStringIntegerParam("with_other_user_resource");
	}

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> result) {
		// inbox_id is listed before start_end, the same order UserGetRequestParamSet uses for
		// user_id.
		result.add(this.inbox_id);
		result.add(this.start_end);
	}

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> result) {
		result.add(this.blocked_only);
		result.add(this.with_other_user_resource);
	}
}
