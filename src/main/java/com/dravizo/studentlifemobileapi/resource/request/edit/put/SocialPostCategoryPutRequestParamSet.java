/*
 * Builds a PUT on a social post category. The category id goes in the path through
 * AbstractPutByIntIdRequestParamSet, and the body is the single integer receive_notification
 * param.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.SocialPostCategory;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;

import java.util.List;

/**
 * Social post category notifications update, with the category id in the path.
 */
public class SocialPostCategoryPutRequestParamSet extends AbstractPutByIntIdRequestParamSet<SocialPostCategory> {

	/**
	 * Sent under the same key as the matching param in SocialGroupPutRequestParamSet; the caller
	 * sets its integer value after construction.
	 */
	public final HTTPRequestEditIntegerParam receive_notification;

	/**
	 * @param id of the social post category used in the request path
	 */
	public SocialPostCategoryPutRequestParamSet(int id) {
		// Stores the category id as the path param before the body param is created.
		super(id);
		this.receive_notification = new HTTPRequestEditIntegerParam("receive_notification");
	}

	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> editParams) {
		// The only body param.
		editParams.add(this.receive_notification);
	}
}
