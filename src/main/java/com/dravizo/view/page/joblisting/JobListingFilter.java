/*
 * Holds the job search criteria: seven listing-type flags and a free-text search. equals lets the
 * filter page skip applying an unchanged filter, and toGetRequestParamSet turns the criteria into
 * request parameters, where an unchecked flag or an empty search becomes null rather than 0 or "".
 */
package com.dravizo.view.page.joblisting;

import com.dravizo.studentlifemobileapi.resource.request.get.JobListingGetRequestParamSet;

/**
 * Object representing a filter set of the job listing module
 */
public class JobListingFilter {

	public boolean fullTime = false;
	public boolean partTime = false;
	public boolean summer = false;
	public boolean internship = false;
	public boolean credited = false;
	public boolean volunteer = false;
	public boolean onCampus = false;
	public String searchStr = "";
	
	/**
	 * Maps true to 1 and false or null to null, so an unchecked flag never produces 0; callers
	 * here pass autoboxed primitives, so b itself is never null.
	 */
	private Integer booleanObjectToInteger(Boolean b) {
		return ((b != null) && (b.booleanValue())) ? 1 : null;
	}
	
	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if (obj instanceof JobListingFilter) {
			JobListingFilter otherObj = (JobListingFilter) obj;
			// All seven flags and the search text must match exactly for two filters to be equal.
			result = 
				this.fullTime == otherObj.fullTime &&
				this.partTime == otherObj.partTime &&
				this.summer == otherObj.summer &&
				this.internship == otherObj.internship &&
				this.credited == otherObj.credited &&
				this.volunteer == otherObj.volunteer &&
				this.onCampus == otherObj.onCampus &&
				this.searchStr.equals(otherObj.searchStr);
		}
		return result;
	}
	
	public JobListingGetRequestParamSet toGetRequestParamSet() {
		JobListingGetRequestParamSet param_set = new JobListingGetRequestParamSet();
		param_set.is_full_time.setValue(this.booleanObjectToInteger(this.fullTime));
		param_set.is_part_time.setValue(this.booleanObjectToInteger(this.partTime));
		param_set.is_summer.setValue(this.booleanObjectToInteger(this.summer));
		param_set.is_internship.setValue(this.booleanObjectToInteger(this.internship));
		
		param_set.is_credited.setValue(this.booleanObjectToInteger(this.credited));
		param_set.is_volunteer.setValue(this.booleanObjectToInteger(this.volunteer));
		param_set.is_oncampus.setValue(this.booleanObjectToInteger(this.onCampus));
		
		// An empty search is sent as null, in line with the unchecked flags.
		param_set.search_str.setValue("".equals(this.searchStr) ? null : this.searchStr);
		
		return param_set;
	}
}
