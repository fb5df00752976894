package com.dravizo.studentlifemobileapi.resource.subresource;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One winner entry of a game; all fields are required in the json.
 */
public final class GameWinner extends AbstractResource.AbstractSubResource {

	
	public final int user_id;
	public final String avatar_thumb_url;
	public final String username;
	public final int prize_rank;
	public final int prize_type;
	public final String prize_name;
	
	
	/**
	 * Constructor of this game winner object
	 * @param json_object the json object from which we create this game winner object
	 */
	public GameWinner(JSONObject json_object) throws JSONException {
		super(json_object);
		
		this.user_id = json_object.getInt("user_id");
		this.avatar_thumb_url = json_object.getString("avatar_thumb_url");
		this.username = json_object.getString("username");
		this.prize_rank = json_object.getInt("prize_rank");
		this.prize_type = json_object.getInt("prize_type");
		this.prize_name = json_object.getString("prize_name");
	}
	
	 
	/**
	 * Method to create a list of game winners from json
	 * @param json_array the json array from which we create the list of game winners
	 * @return the list of game winners
	 * @throws JSONException 
	 */
	public static List<GameWinner> createListFromJSON(JSONArray json_array) throws JSONException {
		List<GameWinner> table = new ArrayList<GameWinner>();
		int length = json_array.length();
		for (int i = 0; i < length; i++) {
			JSONObject json_object = json_array.getJSONObject(i);
			GameWinner resource = new GameWinner(json_object);
			table.add(resource);
		}
		
		return table;
	}
}
