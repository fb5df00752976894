/*
 * Reads one exam slot of a course section from a JSON object. id, school_course_id, course_name,
 * course_code and start_time are required and throw JSONException when missing. The other text
 * fields default to empty strings.
 */
package com.dravizo.studentlifemobileapi.resource;

import com.dravizo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Exam time of a school course section, for the students whose names go from name_start to
 * name_end. Times in epoch seconds, end_time -1 when unknown.
 */
public final class SchoolCourseExamTime extends AbstractResource {

	public final int id;
	public final int school_course_id;
	public final String course_name;
	public final String course_code;
	public final String section_name;
	public final String instructor_name;
	public final String name_start;
	public final String name_end;
	public final long start_time;
	public final long end_time;
	public final String location;
	public final double latitude;
	public final double longitude;

	public SchoolCourseExamTime(JSONObject json) throws JSONException {
		super(json);
		this.id = json.getInt("id");
		this.school_course_id = json.getInt("school_course_id");
		this.course_name = json.getString("course_name");
		this.course_code = json.getString("course_code");
		this.section_name = Utils.getJSONOptionalString(json, "section_name", "");
		this.instructor_name = Utils.getJSONOptionalString(json, "instructor_name", "");
		// Missing name bounds become empty strings rather than null.
		this.name_start = Utils.getJSONOptionalString(json, "name_start", "");
		this.name_end = Utils.getJSONOptionalString(json, "name_end", "");
		this.start_time = json.getLong("start_time");
		// -1 marks an unknown end, so a caller must check for it before computing a duration such
		// as end_time - start_time.
		this.end_time = Utils.getJSONOptionalLong(json, "end_time", -1L);
		this.location = Utils.getJSONOptionalString(json, "location", "");
		// Coordinates default to 0 when absent, so a stored 0,0 cannot be told apart from missing
		// coordinates by these fields alone.
		this.latitude = json.optDouble("latitude", 0);
		this.longitude = json.optDouble("longitude", 0);
	}
}
