/*
 * Holds the parameters for a GET request for UserEvent resources. An event id and a start/end
 * range are path parameters, and eleven named query-string parameters cover start and end as
 * longs, user, calendar, types, event identifier, hangout filters and user data. The no-argument
 * constructor delegates with nsRequest false, and the other creates every parameter and stores the
 * flag in the inherited field. The two overrides then give AbstractGetRequestParamSet separate
 * path and query lists.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringLongParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringStringParam;

import java.util.List;

public class UserEventGetRequestParamSet extends AbstractGetRequestParamSet<UserEvent> {

	public final HTTPRequestPathIntegerParam event_id;
	public final HTTPRequestPathIntegerRangeParam start_end;

	/**
	 * Long-typed, unlike the integer start_end range path parameter. The two pairs are built and
	 * listed separately, one in the query list and one in the path list.
	 */
	public final HTTPRequestQueryStringLongParam start;
	public final HTTPRequestQueryStringLongParam end;
	public final HTTPRequestQueryStringIntegerParam user_id;
	public final HTTPRequestQueryStringStringParam types;
	public final HTTPRequestQueryStringIntegerParam calendar_id;
	public final HTTPRequestQueryStringStringParam event_identifier;
	public final HTTPRequestQueryStringIntegerParam available_hangouts;
	public final HTTPRequestQueryStringIntegerParam accepted_hangouts;
	public final HTTPRequestQueryStringIntegerParam with_user_data;
	//NS Additional params
	public final HTTPRequestQueryStringStringParam academic_status;
	/**
	 * academic_status and year_of_graduation are created and listed whatever nsRequest is. The
	 * flag does not decide here which parameters are included.
	 */
	public final HTTPRequestQueryStringIntegerParam year_of_graduation;


	/**
	 * Instantiates a new user event get request param set.
	 */
	//non-ns request by default
	public UserEventGetRequestParamSet() {
		this(false);
	}

	/**
	 * Instantiates a new user event get request param set.
	 *
	 * @param nsRequest the ns request
	 */
	public UserEventGetRequestParamSet(boolean nsRequest) {
		this.event_id = new HTTPRequestPathIntegerParam();
		this.start_end = new HTTPRequestPathIntegerRangeParam();

		this.start = new HTTPRequestQueryStringLongParam("start");
		this.end = new HTTPRequestQueryStringLongParam("end");
		this.user_id = new HTTPRequestQueryStringIntegerParam("user_id");
		this.types = new HTTPRequestQueryStringStringParam("types");
		this.calendar_id = new HTTPRequestQueryStringIntegerParam("calendar_id");
		this.event_identifier = new HTTPRequestQueryStringStringParam("event_identifier");
		this.available_hangouts = new HTTPRequestQueryStringIntegerParam("available_hangouts");
		this.accepted_hangouts = new HTTPRequestQueryStringIntegerParam("accepted_hangouts");
		this.with_user_data = new HTTPRequestQueryStringIntegerParam("with_user_data");

		//ns addition
		this.academic_status = new HTTPRequestQueryStringStringParam("academic_status");
		this.year_of_graduation = new HTTPRequestQueryStringIntegerParam("year_of_graduation");

		// Only stored in the inherited nsRequest field; nothing in this class reads it.
		this.nsRequest = nsRequest;
	}

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> result) {
		// The path list gets two entries, event_id first and then start_end.
		result.add(this.event_id);
		result.add(this.start_end);
	}

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> result) {
		// All eleven query parameters are added in declaration order, including the two additional
		// ones at the end.
		result.add(this.start);
		result.add(this.end);
		result.add(this.user_id);
		result.add(this.types);
		result.add(this.calendar_id);
		result.add(this.event_identifier);
		result.add(this.available_hangouts);
		result.add(this.accepted_hangouts);
		result.add(this.with_user_data);
		//NS Additional QueryParam
		result.add(this.academic_status);
		result.add(this.year_of_graduation);
	}
}
