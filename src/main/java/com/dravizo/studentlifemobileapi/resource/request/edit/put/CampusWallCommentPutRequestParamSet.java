/*
 * Builds a PUT on a campus wall comment. AbstractPutByIntIdRequestParamSet puts the comment id in
 * the path, and the body is a single integer like param.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.CampusWallComment;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;

import java.util.List;

/**
 * Campus wall comment update, with the comment id in the path.
 */
public class CampusWallCommentPutRequestParamSet extends AbstractPutByIntIdRequestParamSet<CampusWallComment> {

	/**
	 * The only body param; the caller sets its integer value after construction.
	 */
	public final HTTPRequestEditIntegerParam like;

	/**
	 * @param id of the campus wall comment used in the request path
	 */
	public CampusWallCommentPutRequestParamSet(int id) {
		// Comes first, so the path id is stored before the like param is created.
		super(id);
		this.like = new HTTPRequestEditIntegerParam("like");
	}

	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> editParams) {
		// Adds just like, so the body never holds any other field.
		editParams.add(this.like);
	}
}
