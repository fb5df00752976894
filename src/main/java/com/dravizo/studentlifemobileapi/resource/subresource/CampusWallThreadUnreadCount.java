package com.dravizo.studentlifemobileapi.resource.subresource;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class containing the number of unread campus wall threads
 */
public final class CampusWallThreadUnreadCount extends AbstractResource.AbstractSubResource {

	/**
	 * The number of unread threads
	 */
	public final int num_unread_threads;
	
	/**
	 * Constructor of this campus wall unread count result
	 * @param json the json string from which we create it
	 * @throws JSONException
	 */
	public CampusWallThreadUnreadCount(String json) throws JSONException {
		// Throws JSONException if the string is not a json object.
		this(new JSONObject(json));
	}
	
	/**
	 * Constructor of this campus wall unread count result
	 * @param json_object the json object from which we create it
	 */
	public CampusWallThreadUnreadCount(JSONObject json_object) throws JSONException {
		super(json_object);
		
		// Required key; a missing value throws.
		this.num_unread_threads = json_object.getInt("num_unread_threads");
	}
	
	 

}
