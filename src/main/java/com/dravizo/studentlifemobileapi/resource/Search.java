/*
 * Parses one search result from JSON: its object type, names, description, image, coordinates, a
 * start/end pair and a category. It also defines the obj_type strings and two combined type
 * strings built from them when the class loads. getName picks between the two stored names.
 */
package com.dravizo.studentlifemobileapi.resource;

import com.dravizo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public final class Search extends AbstractResource{

	/**
	 * These are the strings expected in obj_type.
	 */
	public static final String OBJ_TYPE_STORE = "store";
	public static final String OBJ_TYPE_EVENT = "event";
	public static final String OBJ_TYPE_POI = "campus_poi";
	public static final String OBJ_TYPE_CAMPUS_SERVICE = "campus_service";
	public static final String OBJ_TYPE_CAMPUS_LINK = "campus_link";
	public static final String OBJ_TYPE_CWT = "campus_thread";
	public static final String OBJ_TYPE_CWC = "campus_comment";
	public static final String OBJ_TYPE_GWT = "group_thread";
	public static final String OBJ_TYPE_GWC = "group_comment";
	public static final String OBJ_TYPE_JOB = "job_listing";
	public static final String OBJ_TYPE_USER = "user";
	
	
	/**
	 * Built once, during class initialisation, from every type constant except OBJ_TYPE_USER.
	 */
	public static final String ALL_OBJ_TYPES_EXCEPT_USERS = Utils.objectCollectionToString(
            new String[]{
                    OBJ_TYPE_CAMPUS_SERVICE,
                    OBJ_TYPE_EVENT,
                    OBJ_TYPE_JOB,
                    OBJ_TYPE_CAMPUS_LINK,
                    OBJ_TYPE_STORE,
                    OBJ_TYPE_POI,
                    OBJ_TYPE_CWT,
                    OBJ_TYPE_CWC,
                    OBJ_TYPE_GWT,
                    OBJ_TYPE_GWC,
			}
    );
	
	/**
	 * Appends a comma and "user" to the other types, so the combined list covers all eleven
	 * constants.
	 */
	public static final String ALL_OBJ_TYPES = ALL_OBJ_TYPES_EXCEPT_USERS + "," + OBJ_TYPE_USER;
	
	
	
	public final int id;
	public final String obj_type;
	@Deprecated
	public final String name;
	@Deprecated
	public final String secondary_name;
	public final String description;
	public final String img_url;
	public final double latitude;
	public final double longitude;
	
	/**
	 * start and end are ints here, unlike the long fields in Event.
	 */
	public final int start;
	public final int end;
	
	public final int category;
	
	public Search(JSONObject json_object) throws JSONException{
		super(json_object);
		this.id = json_object.getInt("id");
		this.obj_type = json_object.getString("obj_type");
		// name and secondary_name are both required keys, even though getName may use only one of
		// them.
		this.name = json_object.getString("name");
		this.secondary_name = json_object.getString("secondary_name");
		this.description = json_object.getString("description");
		this.img_url = json_object.getString("img_url");
		this.latitude = json_object.getDouble("latitude");
		this.longitude = json_object.getDouble("longitude");
		
		this.start = json_object.getInt("start");
		this.end = json_object.getInt("end");
		
		this.category = json_object.getInt("category");
	}
	
	
	public final String getName(){
		// Returns secondary_name when it is non-empty, and name otherwise. For example,
		// secondary_name "" and name "Library" return "Library".
		return Utils.isStringNullOrEmpty(this.secondary_name) ? this.name : this.secondary_name;
	}
	
	
}
