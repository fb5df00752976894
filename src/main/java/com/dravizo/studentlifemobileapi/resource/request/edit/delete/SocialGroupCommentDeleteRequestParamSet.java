package com.dravizo.studentlifemobileapi.resource.request.edit.delete;

import com.dravizo.studentlifemobileapi.resource.SocialGroupComment;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;

import java.util.List;

/**
 * DELETE param set for SocialGroupComment: the id of the social group comment in the path.
 */
public class SocialGroupCommentDeleteRequestParamSet extends AbstractDeleteRequestParamSet<SocialGroupComment> {

	public final HTTPRequestPathIntegerParam commentId;

	/**
	 * @param commentId the id of the social group comment to delete
	 */
	public SocialGroupCommentDeleteRequestParamSet(int commentId) {
		this.commentId = new HTTPRequestPathIntegerParam();
		this.commentId.setValue(commentId);
	}

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> result) {
		result.add(this.commentId);
	}
}
