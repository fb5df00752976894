/*
 * Reads a single required course_sync_status integer from JSON, without passing the object to the
 * AbstractResource constructor.
 */
package com.dravizo.studentlifemobileapi.resource;

import org.json.JSONException;
import org.json.JSONObject;

public class SchoolCourseSync extends AbstractResource{

	public final int course_sync_status;
	
	
	public SchoolCourseSync(JSONObject json_object) throws JSONException {
		this.course_sync_status = json_object.getInt("course_sync_status");
	}
	
}
