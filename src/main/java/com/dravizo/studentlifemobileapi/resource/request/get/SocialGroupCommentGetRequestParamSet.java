/*
 * Builds a SocialGroupComment GET request with a comment id and an integer range in the path and a
 * thread_id filter in the query string. All three params are public and start empty. The fill
 * hooks append every one of them to the lists they receive, so which ones take effect depends on
 * the values the caller sets.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.SocialGroupComment;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;

import java.util.List;

/**
 * GET param set for SocialGroupComment: one comment by id or a range of the comments of a thread.
 */
public class SocialGroupCommentGetRequestParamSet extends AbstractGetRequestParamSet<SocialGroupComment> {

	/**
	 * Path id, appended ahead of start_end in the path list.
	 */
	public final HTTPRequestPathIntegerParam comment_id;
	public final HTTPRequestPathIntegerRangeParam start_end;
	public final HTTPRequestQueryStringIntegerParam thread_id;

	/**
	 * Creates the param set, no value set
	 */
	public SocialGroupCommentGetRequestParamSet() {
		this.comment_id = new HTTPRequestPathIntegerParam();
		this.start_end = new HTTPRequestPathIntegerRangeParam();
		this.thread_id = new HTTPRequestQueryStringIntegerParam("thread_id");
	}

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> result) {
		result.add(this.comment_id);
		result.add(this.start_end);
	}

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> result) {
		// Appended even when it holds no value, like the other params.
		result.add(this.thread_id);
	}
}
