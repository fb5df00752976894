/*
 * Describes a POST opening a thread in a social group. group_id, the message text and
 * message_image_url_list are public and unset at construction. The caller fills them, and
 * fillListWithRequestEditParams hands them in that order to the list it receives.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.post;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.SocialGroupThread;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditArrayParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;

import java.util.List;

/**
 * POST param set for SocialGroupThread: a new thread in a social group.
 */
public class SocialGroupThreadPostRequestParamSet extends AbstractPostRequestParamSet<SocialGroupThread> {

	public final HTTPRequestEditIntegerParam group_id;
	public final HTTPRequestEditStringParam message;
	public final HTTPRequestEditArrayParam message_image_url_list;

	/**
	 * Creates the param set, no value set
	 */
	public SocialGroupThreadPostRequestParamSet() {
		this.group_id = new HTTPRequestEditIntegerParam("group_id");
		this.message = new HTTPRequestEditStringParam("message");
		this.message_image_url_list = new HTTPRequestEditArrayParam("message_image_url_list");
	}

	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> editParams) {
		// Every field is added whether set or not; an unset group_id or message returns null from
		// getPrimitiveObjectValueForJSON instead of a value.
		editParams.add(this.group_id);
		editParams.add(this.message);
		editParams.add(this.message_image_url_list);
	}
}
