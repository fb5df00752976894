/*
 * Describes a request that reads events. One event id or an integer range goes in the path. Five
 * filters go in the query string: school id, store id, search string, verified-attended-only and
 * no-feedback-only. All params start with no value. The no-argument constructor delegates to the
 * boolean one, so both build the same params and differ only in the nsRequest value.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.Event;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringStringParam;

import java.util.List;

/**
 * GET param set for Event: one event by id or a range of events, with filters in the query string.
 */
public class EventGetRequestParamSet extends AbstractGetRequestParamSet<Event> {

	public final HTTPRequestPathIntegerParam event_id;
	public final HTTPRequestPathIntegerRangeParam start_end;
	public final HTTPRequestQueryStringIntegerParam school_id;
	public final HTTPRequestQueryStringIntegerParam store_id;
	public final HTTPRequestQueryStringStringParam search_str;
	public final HTTPRequestQueryStringIntegerParam verified_attended_only;
	public final HTTPRequestQueryStringIntegerParam no_feedback_only;

	/**
	 * Non ns request
	 */
	public EventGetRequestParamSet() {
		// Delegates rather than copying the setup, so any param added to the boolean constructor
		// is also built for no-argument callers; this path always gives nsRequest false.
		this(false);
	}

	/**
	 * @param nsRequest whether this is a ns request (token authentication)
	 */
	public EventGetRequestParamSet(boolean nsRequest) {
		// Every final field must be assigned here, since the other constructor relies on this one
		// for all of them.
		this.event_id = new HTTPRequestPathIntegerParam();
		this.start_end = new HTTPRequestPathIntegerRangeParam();
		this.school_id = new HTTPRequestQueryStringIntegerParam("school_id");
		this.store_id = new HTTPRequestQueryStringIntegerParam("store_id");
		this.search_str = new HTTPRequestQueryStringStringParam("search_str");
		this.verified_attended_only = new HTTPRequestQueryStringIntegerParam("verified_attended_only");
		this.no_feedback_only = new HTTPRequestQueryStringIntegerParam("no_feedback_only");
		// Copied into the inherited field last, after all params exist.
		this.nsRequest = nsRequest;
	}

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> result) {
		// The id comes before the range, and both are always added.
		result.add(this.event_id);
		result.add(this.start_end);
	}

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> result) {
		// The two integer scope ids come first, then the search string, then the two integer
		// flags.
		result.add(this.school_id);
		result.add(this.store_id);
		result.add(this.search_str);
		result.add(this.verified_attended_only);
		result.add(this.no_feedback_only);
	}
}
