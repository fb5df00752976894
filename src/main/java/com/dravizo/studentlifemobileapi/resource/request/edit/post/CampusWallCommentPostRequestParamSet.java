/*
 * Describes a POST of a comment on a campus wall thread. The thread id, the comment text and a
 * list of image URLs are public fields left unset at construction. The caller fills them, and
 * fillListWithRequestEditParams hands them in that order to the list it receives.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.post;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.CampusWallComment;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditArrayParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;

import java.util.List;

/**
 * POST param set for CampusWallComment: a comment on a campus wall thread.
 */
public class CampusWallCommentPostRequestParamSet extends AbstractPostRequestParamSet<CampusWallComment> {

	public final HTTPRequestEditIntegerParam thread_id;
	public final HTTPRequestEditStringParam comment;
	public final HTTPRequestEditArrayParam comment_image_url_list;

	/**
	 * Creates the param set, no value set
	 */
	public CampusWallCommentPostRequestParamSet() {
		this.thread_id = new HTTPRequestEditIntegerParam("thread_id");
		this.comment = new HTTPRequestEditStringParam("comment");
		this.comment_image_url_list = new HTTPRequestEditArrayParam("comment_image_url_list");
	}

	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> editParams) {
		// Every field is added whether set or not; an unset thread_id or comment returns null from
		// getPrimitiveObjectValueForJSON instead of a value.
		editParams.add(this.thread_id);
		editParams.add(this.comment);
		editParams.add(this.comment_image_url_list);
	}
}
