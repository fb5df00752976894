/*
 * Describes a POST opening a campus wall thread. post_type, the message text and
 * message_image_url_list are public and unset at construction, and fillListWithRequestEditParams
 * hands them in that order to the list it receives.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.post;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.CampusWallThread;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditArrayParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;

import java.util.List;

/**
 * POST param set for CampusWallThread: a new campus wall thread.
 */
public class CampusWallThreadPostRequestParamSet extends AbstractPostRequestParamSet<CampusWallThread> {

	public final HTTPRequestEditIntegerParam post_type;
	public final HTTPRequestEditStringParam message;
	public final HTTPRequestEditArrayParam message_image_url_list;

	/**
	 * Creates the param set, no value set
	 */
	public CampusWallThreadPostRequestParamSet() {
		// No default post type is given, so the value is entirely up to the caller.
		this.post_type = new HTTPRequestEditIntegerParam("post_type");
		this.message = new HTTPRequestEditStringParam("message");
		this.message_image_url_list = new HTTPRequestEditArrayParam("message_image_url_list");
	}

	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> editParams) {
		// Added whether set or not; an unset post_type or message gives null from
		// getPrimitiveObjectValueForJSON rather than a value.
		editParams.add(this.post_type);
		editParams.add(this.message);
		editParams.add(this.message_image_url_list);
	}
}
