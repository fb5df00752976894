/*
 * Parses a friend request from JSON into immutable fields, with an optional nested User for the
 * other side of the request.
 */
package com.dravizo.studentlifemobileapi.resource;

import org.json.JSONException;
import org.json.JSONObject;

public final class FriendRequest extends AbstractResource{

	public final int id;
	public final int user_id;
	public final int recipient_user_id;
	public final String message;
	/**
	 * Stored as an int read with getInt.
	 */
	public final int time_sent;
	
	public final User other_user;
	
	public FriendRequest(String json_string) throws JSONException {
		this(new JSONObject(json_string));
	}
	
	public FriendRequest(JSONObject json_object) throws JSONException{
		super(json_object);
		id = json_object.getInt("id");
		user_id = json_object.getInt("user_id");
		recipient_user_id = json_object.getInt("recipient_user_id");
		message = json_object.getString("message");
		time_sent = json_object.getInt("time_sent");
		
		// The nested user is built only when the key exists; otherwise other_user is null, so
		// callers must check it. If the value exists but is not an object, getJSONObject throws.
		if(json_object.has("other_user")){
			other_user = new User(json_object.getJSONObject("other_user"));
		}
		else{
			other_user = null;
		}
	}
}
