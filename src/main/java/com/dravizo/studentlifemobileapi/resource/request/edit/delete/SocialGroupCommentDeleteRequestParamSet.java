/*
 * Builds the DELETE for one social group comment. The comment id is set once in the constructor
 * and is the only path param. There are no query string params, so the id alone picks the comment
 * to delete.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.delete;

import com.dravizo.studentlifemobileapi.resource.SocialGroupComment;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;

import java.util.List;

/**
 * DELETE param set for SocialGroupComment: the id of the social group comment in the path.
 */
public class SocialGroupCommentDeleteRequestParamSet extends AbstractDeleteRequestParamSet<SocialGroupComment> {

	private final HTTPRequestPathIntegerParam comment_id;

	/**
	 * @param _commentId the id of the social group comment to delete
	 */
	public SocialGroupCommentDeleteRequestParamSet(int _commentId) {
		this.comment_id = new HTTPRequestPathIntegerParam();
		// The id is set once here, so this param set always deletes the same comment.
		this.comment_id.setValue(_commentId);
	}

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> result) {
		// It is added on every call, so each build of the path includes the id.
		result.add(this.comment_id);
	}
}
