/*
 * Describes the body of a request that records a user's vote on a piece of content. All three
 * values are plain integer edit params, created with no value. The override exposes them to the
 * list it is handed, in the order content id, content type, vote type. Unlike the calendar set,
 * nothing here goes into the request path.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.UserContentVote;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;

import java.util.List;

/**
 * PUT param set for UserContentVote: the vote of the user on a content.
 */
public class UserContentVotePutRequestParamSet extends AbstractPutRequestParamSet<UserContentVote> {

	/**
	 * All three are integers and get no value in the constructor, so callers must set each one
	 * they need before the request is built.
	 */
	public final HTTPRequestEditIntegerParam content_id;
	public final HTTPRequestEditIntegerParam content_type;
	public final HTTPRequestEditIntegerParam vote_type;

	/**
	 * Creates the param set, no value set
	 */
	public UserContentVotePutRequestParamSet() {
		this.content_id = new HTTPRequestEditIntegerParam("content_id");
		this.content_type = new HTTPRequestEditIntegerParam("content_type");
		this.vote_type = new HTTPRequestEditIntegerParam("vote_type");
	}

	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> editParams) {
		// The three objects are appended as they are, so later setValue calls on the fields still
		// show through the list entries.
		editParams.add(this.content_id);
		editParams.add(this.content_type);
		editParams.add(this.vote_type);
	}
}
