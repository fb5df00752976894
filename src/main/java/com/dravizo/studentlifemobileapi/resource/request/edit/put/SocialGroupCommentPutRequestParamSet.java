/*
 * Builds a PUT on a social group comment. The comment id goes in the path through
 * AbstractPutByIntIdRequestParamSet, and the body holds one integer like param.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.SocialGroupComment;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;

import java.util.List;

/**
 * Social group comment update, with the comment id in the path.
 */
public class SocialGroupCommentPutRequestParamSet extends AbstractPutByIntIdRequestParamSet<SocialGroupComment> {

	/**
	 * The same single param as in CampusWallCommentPutRequestParamSet; callers set its integer
	 * value after construction.
	 */
	public final HTTPRequestEditIntegerParam like;

	/**
	 * @param id of the social group comment used in the request path
	 */
	public SocialGroupCommentPutRequestParamSet(int id) {
		// Stores the comment id as the path param before like is created.
		super(id);
		this.like = new HTTPRequestEditIntegerParam("like");
	}

	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> editParams) {
		// The only body param.
		editParams.add(this.like);
	}
}
