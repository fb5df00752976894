/*
 * Parses a school course from JSON, or builds a new one locally, with time slots and extra info as
 * lists that are always non-null. Unlike id, local_id is mutable, so a course created on the
 * device can be tracked before it has a server id. When parsed from JSON without a local_id, the
 * course uses its server id as local_id.
 */
package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseExtraInfo;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.dravizo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class SchoolCourse extends AbstractResource{

	public final static int MIN_COURSE_CODE_CHAR_COUNT = 3;
	
	public final int id;
	/**
	 * Not final, so it can be reassigned after construction.
	 */
	public int local_id;
	public final String course_name;
	public final String course_code;
	public final int status;
	@Nullable
	public final String course_description;
	/**
	 * -1 marks that no adding user is known, in both constructors.
	 */
	public final int added_user_id;
	
	@NonNull
	public final List<SchoolCourseTime> time_info;
	
	public final List<SchoolCourseExtraInfo> extra_info;
	
	
	/**
	 * Use when creating a new SchoolCourse locally
	 */
	public SchoolCourse(int local_id, String course_name, String course_code, @Nullable String course_description){
		this.id = 0;
		this.local_id = local_id;
		this.course_name = course_name;
		this.course_code = course_code;
		this.status = 0;
		this.course_description = course_description;
		this.added_user_id = -1;
		this.time_info = new ArrayList<>();
		this.extra_info = new ArrayList<SchoolCourseExtraInfo>();
	}
	
	public SchoolCourse(String json_string) throws JSONException {
		this(new JSONObject(json_string));
	}
	
	public SchoolCourse(JSONObject json_object) throws JSONException{
		super(json_object);
		this.id = json_object.getInt("id");
		// local_id falls back to id when absent. For example, {"id": 42} with no local_id gives
		// local_id 42. id has to be assigned on the line above for this to work.
		this.local_id = Utils.getJSONOptionalInteger(json_object, "local_id", this.id);
		this.course_name = json_object.getString("course_name");
		this.course_code = json_object.getString("course_code");
		this.status = json_object.getInt("status");
		this.course_description = Utils.getJSONOptionalString(json_object, "course_description");
		// A missing added_user_id becomes -1, matching the local constructor.
		this.added_user_id = Utils.getJSONOptionalInteger(json_object, "added_user_id", -1);
		
		// Each list is empty when its key is absent. Otherwise ResourceFactory builds it from the
		// array.
		if(json_object.has("time_info")){
			this.time_info = ResourceFactory.createResourcesListFromJSON(SchoolCourseTime.class, json_object.getJSONArray("time_info"));
		}
		else{
			this.time_info = new ArrayList<>();
		}
		
		if(json_object.has("extra_info")){
            this.extra_info = ResourceFactory.createResourcesListFromJSON(SchoolCourseExtraInfo.class, json_object.getJSONArray("extra_info"));
        }
        else{
            this.extra_info = new ArrayList<>();
        }
	}
	
}
