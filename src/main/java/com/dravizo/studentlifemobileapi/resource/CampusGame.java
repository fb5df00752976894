/*
 * Immutable model of a campus game built from a server JSON object. Core fields are read with
 * throwing getters, so any missing one fails construction with a JSONException. Type-specific
 * values, such as steal limits, submission caps, invite counts and player counts, use the optional
 * helpers and may be null. The boundary polygon and winner list are set to empty lists when their
 * keys are absent.
 */
package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.subresource.GameSharingInfo;
import com.dravizo.studentlifemobileapi.resource.subresource.GameWinner;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2NN;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CampusGame extends AbstractResource {
	/**
	 * Values compared against game_type.
	 */
	public static final int CAMPUS_GAME_TYPE_TREASURE = 1;
    public static final int CAMPUS_GAME_TYPE_TREASURE_AND_POWERUPS = 2;
    public static final int CAMPUS_GAME_TYPE_PHOTO_CONTEST = 3;
    public static final int CAMPUS_GAME_TYPE_FACEBOOK_INVITE = 4;

	public final int id;
	public final String name;
	public final String description;
	public final int game_type;
	public final String game_rules;
	public final long start;
	public final long end;
	public final long last_modified_time;
	public final String game_image_url;
	public final String game_video_url;
	public final String game_icon_url;
	public final String game_url;
	public final int extra_obj_id;
	public final GameSharingInfo sharing_info;
	public final boolean user_shared;
	public final int server_time;
	
	@Nullable
	public final Integer steal_timeout;
	@Nullable
	public final Integer steal_distance;
	/**
	 * Boundary points in the order the server lists them. Each point is the pair of the first and
	 * second numbers of one coordinate array.
	 */
	public final List<Tuple2NN<Double, Double>> area_boundary_coord_array;
	@Nullable
	public final Integer max_submissions;
	@Nullable
	public final Integer invites_required;
	
	public final List<GameWinner> winner_info;
	
	@Nullable
	public final Integer player_count;
	@Nullable
	public final Integer user_submissions;

	public CampusGame(String jsonString) throws JSONException {
		this(new JSONObject(jsonString));
	}

	public CampusGame(JSONObject json) throws JSONException {
		super(json);
		this.id = json.getInt("id");
		this.name = json.getString("name");
		this.description = json.getString("description");
		this.game_type = json.getInt("game_type");
		this.game_rules = json.getString("game_rules");
		this.start = json.getLong("start");
		this.end = json.getLong("end");
		this.last_modified_time = json.getLong("last_modified_time");
		this.game_image_url = json.getString("game_image_url");
		this.game_video_url = json.getString("game_video_url");
		this.game_icon_url = json.getString("game_icon_url");
		this.game_url = json.getString("game_url");
		this.extra_obj_id = json.getInt("extra_obj_id");
		this.sharing_info = new GameSharingInfo(json.getJSONObject("sharing_info"));
		this.user_shared = Utils.getJSONBoolean(json, "user_shared");
		this.server_time = json.getInt("server_time");
		this.steal_timeout = Utils.getJSONOptionalInteger(json, "steal_timeout");
		this.steal_distance = Utils.getJSONOptionalInteger(json, "steal_distance");
		
		this.area_boundary_coord_array = new ArrayList<>();
		if (json.has("area_boundary_coord_array")) {
			// Each entry must be an array of at least two numbers, so [[45.5, -73.6]] yields one
			// Tuple2NN of 45.5 and -73.6. A shorter or non-numeric entry throws and aborts the
			// whole constructor.
			JSONArray coordArray = json.getJSONArray("area_boundary_coord_array");
			for (int i = 0; i < coordArray.length(); i ++) {
				JSONArray coordPair = coordArray.getJSONArray(i);
				this.area_boundary_coord_array.add(new Tuple2NN<Double, Double>(coordPair.getDouble(0), coordPair.getDouble(1)));
			}
		}
		
		this.max_submissions = Utils.getJSONOptionalInteger(json, "max_submissions");
		this.invites_required = Utils.getJSONOptionalInteger(json, "invites_required");
		
		// An absent winner_info gives an empty list, so callers can iterate without a null check.
		if (json.has("winner_info")) {
            this.winner_info = GameWinner.createListFromJSON(json.getJSONArray("winner_info"));
        } else {
            this.winner_info = new ArrayList<>();
        }
		
		
		this.player_count = Utils.getJSONOptionalInteger(json, "player_count");
		this.user_submissions = Utils.getJSONOptionalInteger(json, "user_submissions");
	}

}
