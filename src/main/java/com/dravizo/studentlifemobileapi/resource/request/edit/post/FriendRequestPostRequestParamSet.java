/*
 * Describes a POST sending a friend request. The target user id passed to the constructor is the
 * only body field, stored in a private param named user_id and handed to the list given to
 * fillListWithRequestEditParams.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.post;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.FriendRequest;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;

import java.util.List;

/**
 * POST param set for FriendRequest: a friend request to the given user.
 */
public class FriendRequestPostRequestParamSet extends AbstractPostRequestParamSet<FriendRequest> {

	/**
	 * Private and set once, so the target user cannot change after creation.
	 */
	private final HTTPRequestEditIntegerParam user_id;

	/**
	 * @param userId the id of the user to send the friend request to
	 */
	public FriendRequestPostRequestParamSet(int userId) {
		this.user_id = new HTTPRequestEditIntegerParam("user_id");
		this.user_id.setValue(userId);
	}

	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> editParams) {
		editParams.add(this.user_id);
	}
}
