/*
 * Describes a request that reads job listings. One listing id or an integer range goes in the
 * path, and eight filters go in the query string: seven integer job-type flags and a search
 * string. Every param starts with no value. The constructor takes no arguments, so no nsRequest or
 * dev-environment value is set. Adding a filter means declaring the field, creating it in the
 * constructor and appending it in the query override, or it never reaches the list.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.JobListing;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringStringParam;

import java.util.List;

/**
 * GET param set for JobListing: one job listing by id or a range of them, with the filters in the query string.
 */
public class JobListingGetRequestParamSet extends AbstractGetRequestParamSet<JobListing> {

	public final HTTPRequestPathIntegerParam job_listing_id;
	public final HTTPRequestPathIntegerRangeParam start_end;
	/**
	 * The seven job-type filters are integers rather than booleans, so callers set numbers, not
	 * true or false.
	 */
	public final HTTPRequestQueryStringIntegerParam is_full_time;
	public final HTTPRequestQueryStringIntegerParam is_part_time;
	public final HTTPRequestQueryStringIntegerParam is_summer;
	public final HTTPRequestQueryStringIntegerParam is_internship;
	public final HTTPRequestQueryStringIntegerParam is_credited;
	public final HTTPRequestQueryStringIntegerParam is_volunteer;
	public final HTTPRequestQueryStringIntegerParam is_oncampus;
	/**
	 * The only string filter here; it is appended after all the integer flags.
	 */
	public final HTTPRequestQueryStringStringParam search_str;

	/**
	 * Creates the param set, no value set
	 */
	public JobListingGetRequestParamSet() {
		this.job_listing_id = new HTTPRequestPathIntegerParam();
		this.start_end = new HTTPRequestPathIntegerRangeParam();
		this.is_full_time = new HTTPRequestQueryStringIntegerParam("is_full_time");
		this.is_part_time = new HTTPRequestQueryStringIntegerParam("is_part_time");
		this.is_summer = new HTTPRequestQueryStringIntegerParam("is_summer");
		this.is_internship = new HTTPRequestQueryStringIntegerParam("is_internship");
		this.is_credited = new HTTPRequestQueryStringIntegerParam("is_credited");
		this.is_volunteer = new HTTPRequestQueryStringIntegerParam("is_volunteer");
		this.is_oncampus = new HTTPRequestQueryStringIntegerParam("is_oncampus");
		this.search_str = new HTTPRequestQueryStringStringParam("search_str");
	}

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> result) {
		// The id comes before the range, as in the other id-or-range sets.
		result.add(this.job_listing_id);
		result.add(this.start_end);
	}

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> result) {
		// The order follows the field declarations: full time, part time, summer, internship,
		// credited, volunteer, on campus.
		result.add(this.is_full_time);
		result.add(this.is_part_time);
		result.add(this.is_summer);
		result.add(this.is_internship);
		result.add(this.is_credited);
		result.add(this.is_volunteer);
		result.add(this.is_oncampus);
		// Appended last, so the query list always holds nine entries, with the search string at
		// the end.
		result.add(this.search_str);
	}
}
