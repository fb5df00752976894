/*
 * Builds the body of a new user event. The constructor only creates seventeen named params with no
 * values, so every value comes from callers writing to the public fields.
 * fillListWithRequestEditParams then adds all of them. Flags are integer params, times are long
 * params, coordinates are doubles and times_to_add is an array param. The success code and
 * authentication type are not overridden, so both come from AbstractPostRequestParamSet.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.post;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditArrayParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditDoubleParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditLongParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;

import java.util.List;

/**
 * POST param set for UserEvent: a new event in a calendar of the user, recurring times as [day of week, start, end] arrays.
 */
public class UserEventPostRequestParamSet extends AbstractPostRequestParamSet<UserEvent> {

	/**
	 * Unlike in UserCalendarPostRequestParamSet, every field here is public and nothing is set at
	 * construction, so the target calendar is chosen only by a caller setting this field.
	 */
	public final HTTPRequestEditIntegerParam calendar_id;
	public final HTTPRequestEditIntegerParam type;
	public final HTTPRequestEditStringParam title;
	public final HTTPRequestEditStringParam description;
	public final HTTPRequestEditStringParam image_url;
	/**
	 * An integer param rather than a boolean, so callers pass a number for this flag; the same
	 * holds for is_recurring.
	 */
	public final HTTPRequestEditIntegerParam is_all_day;
	/**
	 * start, end and alert_time are long params; this class fixes no unit for them.
	 */
	public final HTTPRequestEditLongParam start;
	public final HTTPRequestEditLongParam end;
	public final HTTPRequestEditLongParam alert_time;
	public final HTTPRequestEditIntegerParam is_recurring;
	/**
	 * Holds the recurring times as one array param; the layout of each entry is not checked here.
	 */
	public final HTTPRequestEditArrayParam times_to_add;
	public final HTTPRequestEditStringParam location;
	/**
	 * latitude and longitude are set independently of each other and of the location string;
	 * nothing here requires them together.
	 */
	public final HTTPRequestEditDoubleParam latitude;
	public final HTTPRequestEditDoubleParam longitude;
	/**
	 * extra_id, ref_id and extra_status are plain integer params with no checks or relations
	 * enforced by this class.
	 */
	public final HTTPRequestEditIntegerParam extra_id;
	public final HTTPRequestEditIntegerParam ref_id;
	public final HTTPRequestEditIntegerParam extra_status;

	/**
	 * Creates the param set, no value set
	 */
	public UserEventPostRequestParamSet() {
		// Each param is named by the key string it is sent under; renaming a field leaves the key
		// unchanged, while changing the string changes it.
		this.calendar_id = new HTTPRequestEditIntegerParam("calendar_id");
		this.type = new HTTPRequestEditIntegerParam("type");
		this.title = new HTTPRequestEditStringParam("title");
		this.description = new HTTPRequestEditStringParam("description");
		this.image_url = new HTTPRequestEditStringParam("image_url");
		this.is_all_day = new HTTPRequestEditIntegerParam("is_all_day");
		this.start = new HTTPRequestEditLongParam("start");
		this.end = new HTTPRequestEditLongParam("end");
		this.alert_time = new HTTPRequestEditLongParam("alert_time");
		this.is_recurring = new HTTPRequestEditIntegerParam("is_recurring");
		this.times_to_add = new HTTPRequestEditArrayParam("times_to_add");
		this.location = new HTTPRequestEditStringParam("location");
		this.latitude = new HTTPRequestEditDoubleParam("latitude");
		this.longitude = new HTTPRequestEditDoubleParam("longitude");
		this.extra_id = new HTTPRequestEditIntegerParam("extra_id");
		this.ref_id = new HTTPRequestEditIntegerParam("ref_id");
		this.extra_status = new HTTPRequestEditIntegerParam("extra_status");
	}

	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> editParams) {
		// Adds all seventeen params on every call, in declaration order, including those never
		// given a value.
		editParams.add(this.calendar_id);
		editParams.add(this.type);
		editParams.add(this.title);
		editParams.add(this.description);
		editParams.add(this.image_url);
		editParams.add(this.is_all_day);
		editParams.add(this.start);
		editParams.add(this.end);
		editParams.add(this.alert_time);
		editParams.add(this.is_recurring);
		editParams.add(this.times_to_add);
		editParams.add(this.location);
		editParams.add(this.latitude);
		editParams.add(this.longitude);
		editParams.add(this.extra_id);
		editParams.add(this.ref_id);
		editParams.add(this.extra_status);
	}
}
