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

	private final HTTPRequestEditStringParam timezone;
	public final HTTPRequestEditIntegerParam type;
	public final HTTPRequestEditLongParam active_from;
	public final HTTPRequestEditLongParam active_until;
	public final HTTPRequestEditStringParam color;

	/**
	 * @param timezone the time zone id of the user
	 */
	public UserCalendarPostRequestParamSet(String timezone) {
		this.timezone = new HTTPRequestEditStringParam("timezone");
		this.type = new HTTPRequestEditIntegerParam("type");
		this.active_from = new HTTPRequestEditLongParam("active_from");
		this.active_until = new HTTPRequestEditLongParam("active_until");
		this.color = new HTTPRequestEditStringParam("color");
		this.timezone.setValue(timezone);
	}

	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> editParams) {
		editParams.add(this.timezone);
		editParams.add(this.type);
		editParams.add(this.active_from);
		editParams.add(this.active_until);
		editParams.add(this.color);
	}
}
