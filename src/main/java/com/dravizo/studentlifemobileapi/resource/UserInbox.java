/*
 * Holds the summary of one conversation between the user and another user, read from JSON. The
 * constructor first hands the object to AbstractResource. It then reads each listed key with
 * throwing getters, so a missing key raises JSONException.
 */
package com.dravizo.studentlifemobileapi.resource;

import com.dravizo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserInbox extends AbstractResource {
	
	public final int id;
	
	public final int user_id;
	public final int other_user_id;
	public final String other_user_jid;
	public final boolean is_friend;
	public final int friend_since;
	public final long last_message_time;
	public final String last_message;
	public final boolean last_message_is_image;
	public final int num_unread;
	public final boolean last_message_was_received;
	public final boolean is_blocked;
	
	public final User other_user;
	
	public UserInbox(String jsonData) throws JSONException {
		this(new JSONObject(jsonData));
	}
    
	public UserInbox(JSONObject json) throws JSONException {
		super(json);
		
		this.id = json.getInt("id");
		
		this.user_id = json.getInt("user_id");
		this.other_user_id = json.getInt("other_user_id");
		this.other_user_jid = json.getString("other_user_jid");
		this.is_friend = Utils.getJSONBoolean(json, "is_friend");
		this.friend_since = json.getInt("friend_since");
		this.last_message_time = json.getInt("last_message_time");
		this.last_message = json.getString("last_message");
		this.last_message_is_image = Utils.getJSONBoolean(json, "last_message_is_image");
		this.num_unread = json.getInt("num_unread");
		this.last_message_was_received = Utils.getJSONBoolean(json, "last_message_was_received");
		this.is_blocked = Utils.getJSONBoolean(json, "is_blocked");
		
		// The embedded other_user object is optional; without it the field is null, so callers
		// must check before using it.
		if (json.has("other_user")) {
			this.other_user = new User(json.getJSONObject("other_user"));
		} else {
			this.other_user = null;
		}
	}
	
}
