/*
 * Describes the GET request for users. The path can name one user_id or a start_end range. Six
 * query string params filter or extend the result, such as friends_only, name or group_id, while
 * start and end page the friends list that with_friends adds. The constructor builds every param
 * empty and passes the dev environment flag to setIntegrationDevEnv. The two fill methods give
 * those params to the base class in a fixed order. isNotMemberErrorResponse lets a caller tell the
 * forbidden answer for a members-only social group apart from other failures.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.SLMAPIHTTPRequestResponse;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringStringParam;

import java.util.List;

/**
 * GET param set for User: one user by id or a range of users, with filters in the query string.
 * Without any path param, the current user.
 */
public class UserGetRequestParamSet extends AbstractGetRequestParamSet<User> {

	/**
	 * Server message body when the members of a social group are only visible to its members
	 */
	public static final String MESSAGE_BODY_NOT_MEMBER = "not member";

	/**
	 * Both path params are offered. Per the class comment, leaving both unset asks for the current
	 * user.
	 */
	public final HTTPRequestPathIntegerParam user_id;
	public final HTTPRequestPathIntegerRangeParam start_end;
	public final HTTPRequestQueryStringIntegerParam friends_only;
	public final HTTPRequestQueryStringIntegerParam with_friends;
	/**
	 * range of the friends list, when with_friends is set
	 */
	public final HTTPRequestQueryStringIntegerParam start;
	public final HTTPRequestQueryStringIntegerParam end;
	public final HTTPRequestQueryStringStringParam name;
	public final HTTPRequestQueryStringIntegerParam group_id;

	/**
	 * @param isIntegrationDevEnv whether the integration targets the development environment
	 */
	public UserGetRequestParamSet(boolean isIntegrationDevEnv) {
		this.user_id = new HTTPRequestPathIntegerParam();
		this.start_end = new HTTPRequestPathIntegerRangeParam();
		this.friends_only = new HTTPRequestQueryStringIntegerParam("friends_only");
		this.with_friends = new HTTPRequestQueryStringIntegerParam("with_friends");
		this.start = new HTTPRequestQueryStringIntegerParam("start");
		this.end = new HTTPRequestQueryStringIntegerParam("end");
		this.name = new HTTPRequestQueryStringStringParam("name");
		this.group_id = new HTTPRequestQueryStringIntegerParam("group_id");
		// Called last, once every param field has been built.
		this.setIntegrationDevEnv(isIntegrationDevEnv);
	}

	/**
	 * @param responseCode the HTTP response code
	 * @param responseBody the HTTP response body
	 * @return true if the response tells that the members of the social group are only visible to its members
	 */
	public static boolean isNotMemberErrorResponse(int responseCode, String responseBody) {
		// Both conditions must hold. The forbidden code alone, or the body text with another code,
		// is not this case: (HTTP_STATUS_CODE_FORBIDDEN, "not member") gives true. A null body
		// gives false, because equals is called on the constant.
		return responseCode == SLMAPIHTTPRequestResponse.HTTP_STATUS_CODE_FORBIDDEN && MESSAGE_BODY_NOT_MEMBER.equals(responseBody);
	}

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> result) {
		result.add(this.user_id);
		result.add(this.start_end);
	}

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> result) {
		result.add(this.friends_only);
		result.add(this.with_friends);
		result.add(this.start);
		result.add(this.end);
		result.add(this.name);
		result.add(this.group_id);
	}
}
