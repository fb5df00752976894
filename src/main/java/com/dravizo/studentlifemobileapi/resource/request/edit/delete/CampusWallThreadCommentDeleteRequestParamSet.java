package com.dravizo.studentlifemobileapi.resource.request.edit.delete;

import com.dravizo.studentlifemobileapi.resource.CampusWallComment;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;

import java.util.List;

/**
 * DELETE param set for CampusWallComment: the id of the campus wall comment in the path.
 */
public class CampusWallThreadCommentDeleteRequestParamSet extends AbstractDeleteRequestParamSet<CampusWallComment> {

	public final HTTPRequestPathIntegerParam commentId;

	/**
	 * @param commentId the id of the campus wall comment to delete
	 */
	public CampusWallThreadCommentDeleteRequestParamSet(int commentId) {
		this.commentId = new HTTPRequestPathIntegerParam();
		this.commentId.setValue(commentId);
	}

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> result) {
		result.add(this.commentId);
	}
}
