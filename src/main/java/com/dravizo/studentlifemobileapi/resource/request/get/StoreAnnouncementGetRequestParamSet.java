/*
 * Builds a StoreAnnouncement GET request with an integer range in the path and a school_id scope
 * in the query string fixed at construction. A non-null school id makes the request an ns request
 * and fills school_id; with null, nsRequest is false and school_id is set to null.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.StoreAnnouncement;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;

import java.util.List;

/**
 * GET param set for StoreAnnouncement: a range of announcements.
 */
public class StoreAnnouncementGetRequestParamSet extends AbstractGetRequestParamSet<StoreAnnouncement> {

	public final HTTPRequestPathIntegerRangeParam start_end;
	/**
	 * Private and set only in the constructor, so it cannot drift from nsRequest.
	 */
	private final HTTPRequestQueryStringIntegerParam school_id;

	/**
	 * @param schoolId the school id for the request scope, can be null: a ns request (token authentication) if set
	 */
	public StoreAnnouncementGetRequestParamSet(Integer schoolId) {
		this.start_end = new HTTPRequestPathIntegerRangeParam();
		this.school_id = new HTTPRequestQueryStringIntegerParam("school_id");
		this.nsRequest = schoolId != null;
		this.school_id.setValue(schoolId);
	}

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> result) {
		// The range is the only path param, added whether or not it holds a value.
		result.add(this.start_end);
	}

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> result) {
		result.add(this.school_id);
	}
}
