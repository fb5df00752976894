/*
 * Holds a minimal user record of id, username and avatar thumbnail URL. It can be built directly,
 * from one JSON object, or as a list from a JSON array.
 */
package com.dravizo.studentlifemobileapi.resource;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SimpleUser extends AbstractResource{

	public final int id;
	public final String username;
	public final String avatar_thumb_url;
	
	
	/**
	 * Builds a user without JSON, storing the three values as given.
	 */
	public SimpleUser(int id, String username, String avatar_thumb_url){
		this.id = id;
		this.username = username;
		this.avatar_thumb_url = avatar_thumb_url;
	}

	/**
	 * All three keys are required; a missing one throws JSONException.
	 */
	public SimpleUser(JSONObject json_object) throws JSONException {
		this.id = json_object.getInt("id");
		this.username = json_object.getString("username");
		this.avatar_thumb_url = json_object.getString("avatar_thumb_url");
	}
	
	/**
	 * Keeps the array's order. An empty array gives an empty list. An element that is not an
	 * object, or lacks a key, throws JSONException and no list is returned.
	 */
	public static List<SimpleUser> createListFromJSON(JSONArray json_array) throws JSONException {
		List<SimpleUser> list = new ArrayList<>();
		for(int i = 0; i < json_array.length(); i++){
			JSONObject json_object = json_array.getJSONObject(i);
			SimpleUser object = new SimpleUser(json_object);
			list.add(object);
		}
		return list;
	}
}
