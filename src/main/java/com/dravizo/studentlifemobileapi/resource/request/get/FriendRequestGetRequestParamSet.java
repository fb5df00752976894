/*
 * Describes a request that reads friend requests. It uses only an integer range in the path. Two
 * integer params go in the query string: another user's id and a flag about including that user's
 * resource. All start with no value, and no nsRequest or dev-environment state is set.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.FriendRequest;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;

import java.util.List;

/**
 * GET param set for FriendRequest: a range of the incoming friend requests.
 */
public class FriendRequestGetRequestParamSet extends AbstractGetRequestParamSet<FriendRequest> {

	/**
	 * There is no single-id path param, so this set can only ask for a slice, never one friend
	 * request by id.
	 */
	public final HTTPRequestPathIntegerRangeParam start_end;
	public final HTTPRequestQueryStringIntegerParam other_user_id;
	/**
	 * An integer flag, like the other boolean-style filters in these sets.
	 */
	public final HTTPRequestQueryStringIntegerParam with_other_user_resource;

	/**
	 * Creates the param set, no value set
	 */
	public FriendRequestGetRequestParamSet() {
		this.start_end = new HTTPRequestPathIntegerRangeParam();
		this.other_user_id = new HTTPRequestQueryStringIntegerParam("other_user_id");
		this.with_other_user_resource = new HTTPRequestQueryStringIntegerParam("with_other_user_resource");
	}

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> result) {
		// The path list always holds exactly this one range entry.
		result.add(this.start_end);
	}

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> result) {
		result.add(this.other_user_id);
		result.add(this.with_other_user_resource);
	}
}
