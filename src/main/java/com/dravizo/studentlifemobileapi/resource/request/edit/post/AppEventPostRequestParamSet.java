/*
 * Describes a POST of a batch of app events. device_identifier, user_id and the app_events array
 * are public and unset at construction, and fillListWithRequestEditParams hands all three, in that
 * order, to the list it receives.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.post;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.AppEvent;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditArrayParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;

import java.util.List;

/**
 * POST param set for AppEvent: a batch of app events of a device.
 */
public class AppEventPostRequestParamSet extends AbstractPostRequestParamSet<AppEvent> {

	public final HTTPRequestEditIntegerParam device_identifier;
	public final HTTPRequestEditIntegerParam user_id;
	public final HTTPRequestEditArrayParam app_events;

	/**
	 * Creates the param set, no value set
	 */
	public AppEventPostRequestParamSet() {
		this.device_identifier = new HTTPRequestEditIntegerParam("device_identifier");
		this.user_id = new HTTPRequestEditIntegerParam("user_id");
		// The whole batch travels as this one param named app_events rather than as one param per
		// event.
		this.app_events = new HTTPRequestEditArrayParam("app_events");
	}

	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> editParams) {
		// All three are added whether set or not, and an unset integer field returns null from
		// getPrimitiveObjectValueForJSON.
		editParams.add(this.device_identifier);
		editParams.add(this.user_id);
		editParams.add(this.app_events);
	}
}
