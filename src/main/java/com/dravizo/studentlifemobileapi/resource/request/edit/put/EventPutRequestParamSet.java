/*
 * Builds a PUT on an event for attendance, verification, rating and feedback. The event id is a
 * private path param, set by the int constructor and left without a value by the other. It is
 * added to the path in both cases. The body params are all public and set by callers.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.Event;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;

import java.util.List;

/**
 * PUT param set for Event: attendance and feedback, the event id in the path when known.
 */
public class EventPutRequestParamSet extends AbstractPutRequestParamSet<Event> {

	/**
	 * Private, so the only way to give it a value is the int constructor.
	 */
	private final HTTPRequestPathIntegerParam event_id;
	public final HTTPRequestEditIntegerParam attend;
	/**
	 * attend_verification_method and attend_verification_data are separate params; nothing here
	 * checks that both are set.
	 */
	public final HTTPRequestEditIntegerParam attend_verification_method;
	public final HTTPRequestEditStringParam attend_verification_data;
	/**
	 * An integer percentage param with no range check here, as in
	 * CampusServiceProviderPutRequestParamSet.
	 */
	public final HTTPRequestEditIntegerParam user_rating_percent;
	public final HTTPRequestEditStringParam user_feedback_text;

	/**
	 * No event id: the event is found from the verification data
	 */
	public EventPutRequestParamSet() {
		this.event_id = new HTTPRequestPathIntegerParam();
		this.attend = new HTTPRequestEditIntegerParam("attend");
		this.attend_verification_method = new HTTPRequestEditIntegerParam("attend_verification_method");
		this.attend_verification_data = new HTTPRequestEditStringParam("attend_verification_data");
		this.user_rating_percent = new HTTPRequestEditIntegerParam("user_rating_percent");
		this.user_feedback_text = new HTTPRequestEditStringParam("user_feedback_text");
	}

	/**
	 * @param eventId the id of the event used in the request path
	 */
	public EventPutRequestParamSet(int eventId) {
		// Chains so all params exist before the id value is set.
		this();
		this.event_id.setValue(eventId);
	}

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> result) {
		// Added even when no event id was given, in which case the param carries no value.
		result.add(this.event_id);
	}

	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> editParams) {
		// All five body params are added on each call, in declaration order.
		editParams.add(this.attend);
		editParams.add(this.attend_verification_method);
		editParams.add(this.attend_verification_data);
		editParams.add(this.user_rating_percent);
		editParams.add(this.user_feedback_text);
	}
}
