/*
 * Parses a job listing tag, made of its name and a count of job listings, on top of the
 * AbstractSubResource base, which receives the JSON first.
 */
package com.dravizo.studentlifemobileapi.resource;

import org.json.JSONException;
import org.json.JSONObject;

public class JobListingTag extends AbstractResource.AbstractSubResource{

	public final String name;
	/**
	 * Read with getInt; a missing key throws JSONException.
	 */
	public final int job_listing_count;
	
	public JobListingTag(JSONObject json_object) throws JSONException {
		super(json_object);
		this.name = json_object.getString("name");
		this.job_listing_count = json_object.getInt("job_listing_count");
	}

}
