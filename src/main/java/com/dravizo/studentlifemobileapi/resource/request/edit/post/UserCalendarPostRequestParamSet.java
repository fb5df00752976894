/*
 * Builds the body params for creating a user calendar. The constructor creates five named edit
 * params and gives a value only to the name. Callers may set type, active range and color through
 * the public fields. fillListWithRequestEditParams then adds all five to the list it is given,
 * while the success code is left to AbstractPostRequestParamSet.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.post;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditLongParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;

import java.util.List;

/**
 * POST param set for UserCalendar: a new calendar of the user.
 */
public class UserCalendarPostRequestParamSet extends AbstractPostRequestParamSet<UserCalendar> {

	/**
	 * Private and set only in the constructor, so the name cannot be changed after construction,
	 * unlike the other four params.
	 */
	private final HTTPRequestEditStringParam name;
	public final HTTPRequestEditIntegerParam type;
	public final HTTPRequestEditLongParam active_from;
	public final HTTPRequestEditLongParam active_until;
	public final HTTPRequestEditStringParam color;

	/**
	 * @param name the name of the calendar (what the callers of SLMAPIBridge.postUserCalendar pass)
	 */
	public UserCalendarPostRequestParamSet(String name) {
		this.name = new HTTPRequestEditStringParam("name");
		this.type = new HTTPRequestEditIntegerParam("type");
		this.active_from = new HTTPRequestEditLongParam("active_from");
		this.active_until = new HTTPRequestEditLongParam("active_until");
		this.color = new HTTPRequestEditStringParam("color");
		// The name is the only value given here; type, active_from, active_until and color have no
		// value until a caller sets them.
		this.name.setValue(name);
	}

	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> editParams) {
		// Adds all five params on every call, in declaration order, whether or not a value was set
		// on them.
		editParams.add(this.name);
		editParams.add(this.type);
		editParams.add(this.active_from);
		editParams.add(this.active_until);
		editParams.add(this.color);
	}
}
