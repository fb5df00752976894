/*
 * Builds a PUT answering a friend request. AbstractPutByIntIdRequestParamSet puts the request id
 * in the path, and the body is the single integer answer param.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.FriendRequest;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;

import java.util.List;

/**
 * Friend request answer, with the friend request id in the path.
 */
public class FriendRequestPutRequestParamSet extends AbstractPutByIntIdRequestParamSet<FriendRequest> {

	/**
	 * Set by the caller after construction and sent as an integer; this class does not restrict
	 * its values.
	 */
	public final HTTPRequestEditIntegerParam answer;

	/**
	 * @param id of the friend request used in the request path
	 */
	public FriendRequestPutRequestParamSet(int id) {
		// Stores the friend request id as the path param before the answer param is created.
		super(id);
		this.answer = new HTTPRequestEditIntegerParam("answer");
	}

	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> editParams) {
		// The only body param.
		editParams.add(this.answer);
	}
}
