/*
 * Describes a DELETE of one user event. The constructor stores the event id in a path param, and
 * fillListWithRequestPathParams hands that one param to the list it receives.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.delete;

import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;

import java.util.List;

/**
 * DELETE param set for UserEvent: the id of the user event in the path.
 */
public class UserEventDeleteRequestParamSet extends AbstractDeleteRequestParamSet<UserEvent> {

	/**
	 * Private and set once in the constructor, so the id cannot change after creation.
	 */
	private final HTTPRequestPathIntegerParam event_id;

	/**
	 * @param _eventId the id of the user event to delete
	 */
	public UserEventDeleteRequestParamSet(int _eventId) {
		this.event_id = new HTTPRequestPathIntegerParam();
		this.event_id.setValue(_eventId);
	}

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> result) {
		result.add(this.event_id);
	}
}
