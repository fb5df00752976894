package com.dravizo.studentlifemobileapi.resource.subresource;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.utils.tuple.Tuple2NN;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Game state snapshot; all keys are required.
 */
public class Gameplay12 extends AbstractResource.AbstractSubResource {

	
	/**
	 * List of nearby players, as lat/long coordinates pairs
	 */
	public final List<Tuple2NN<Double, Double>> nearby_players;
	
	/**
	 * Prize information
	 */
	public final PrizeInformation prize_info;
	
	/**
	 * Last time the game was modified
	 */
	public final int game_last_modified;
	
	/**
	 * Amount of time left on the timer before the user can steal again
	 */
	public final int user_steal_time_out;
	
	/**
	 * Server time
	 */
	public final long server_time;
	
	/**
	 * Minimum distance that the phone must have compared to the prize location for the user choose to steal
	 * If the phone location distance is greater than this value, we cannot allow the user to steal!
	 */
	public final int minimum_distance_to_steal;
	
	/**
	 * Constructor of this game playing object
	 * @param json_object the json object from which we create this game playing object
	 * @throws JSONException 
	 */
	public Gameplay12(JSONObject json_object) throws JSONException {
		super(json_object);
		
		this.nearby_players = new ArrayList<Tuple2NN<Double, Double>>();
		// Each nearby player is a two-element array read as (index 0, index 1), e.g. [45.5,
		// -73.6]; a shorter array throws.
		JSONArray nearby_players_array = json_object.getJSONArray("nearby_players");
		for (int i = 0; i < nearby_players_array.length(); i++) {
			JSONArray player_loc = nearby_players_array.getJSONArray(i);
			this.nearby_players.add(new Tuple2NN<Double, Double>(Double.valueOf(player_loc.getDouble(0)), Double.valueOf(player_loc.getDouble(1))));
		}
		
		// Nested object parsed by PrizeInformation, so its own keys are required too.
		this.prize_info = new PrizeInformation(json_object.getJSONObject("prize_info"));
		this.game_last_modified = json_object.getInt("game_last_modified");
		this.user_steal_time_out = json_object.getInt("user_steal_time_out");
		// Read as long, unlike the other time fields, which are int.
		this.server_time = json_object.getLong("server_time");
		
		this.minimum_distance_to_steal = json_object.getInt("minimum_distance_to_steal");
	}
	
 
}
