/*
 * Reads a course's calendar id, grading mode text and final grade from required JSON keys; a
 * missing key or a non-integer calendar_id makes the constructor throw JSONException.
 */
package com.dravizo.studentlifemobileapi.resource.subresource;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;

import org.json.JSONException;
import org.json.JSONObject;

public class SchoolCourseExtraInfo extends AbstractResource.AbstractSubResource {

	public final int calendar_id;
	public final String grading_mode_str;
	public final String final_grade;
	
	
	public SchoolCourseExtraInfo(JSONObject json_object) throws JSONException {
		super();
		
		this.calendar_id = json_object.getInt("calendar_id");
		this.grading_mode_str= json_object.getString("grading_mode_str");
		this.final_grade= json_object.getString("final_grade");
	}
}
