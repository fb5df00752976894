/*
 * Holds one request from another user, read from JSON after AbstractResource processes the same
 * object; the nested other_user is parsed only when its key exists and is otherwise null.
 */
package com.dravizo.studentlifemobileapi.resource;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserRequest extends AbstractResource {
	
	/**
	 * The only request_type value named in this class.
	 */
	public static final int USER_REQUEST_TYPE_SCHEDULE_REQUEST = 1;
	
	public final int id;
	public final int requesting_user_id;
	public final int request_type;
	public final String message;
	public final int time;
	
	public final User other_user;
	
	public UserRequest(String jsonData) throws JSONException {
		this(new JSONObject(jsonData));
	}
    
	public UserRequest(JSONObject json) throws JSONException {
		super(json);
		
		this.id = json.getInt("id");
		
		this.requesting_user_id = json.getInt("requesting_user_id");
		this.request_type = json.getInt("request_type");
		this.message = json.getString("message");
		this.time = json.getInt("time");
		
		if (json.has("other_user")) {
			this.other_user = new User(json.getJSONObject("other_user"));
		} else {
			this.other_user = null;
		}
	}
	
}
