package com.dravizo.studentlifemobileapi.resource.subresource;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extra info of a campus POI; only the fields present in the json are filled,
 * the others keep their default value.
 */

public class CampusPOISubPOIExtraInfo extends AbstractResource.AbstractSubResource {

	
	/**
	 * Schedule listed as long timestamps, null when not given
	 * ([type day][stops][time])
	 */
	public final long[/*day*/][/*stop*/][/*time*/] schedule;
	
	/**
	 * Id of the stop before it, 0 when not given
	 */
	public final int prev_stop_id;
	
	/**
	 * Id of the stop after it, 0 when not given
	 */
	public final int next_stop_id;
	
	/**
	 * Speed, 0 when not given
	 */
	public final int speed;
	
	/**
	 * Constructor of the campus POI sub POI extra info object
	 * @param json_object the json object used to create the resource
	 * @throws JSONException
	 */
	public CampusPOISubPOIExtraInfo(JSONObject json_object) throws JSONException {
		// Each field is read only when present, so missing keys fall back to null or 0 instead of
		// throwing.
		super();
		if (json_object.has("schedule")) {
			JSONArray schedule_json = json_object.getJSONArray("schedule");
			// Rows may be ragged: each day and each stop gets an array sized to its own json
			// length.
			this.schedule = new long[schedule_json.length()][][];
			for (int i = 0; i < schedule_json.length(); i++) {
				JSONArray schedule_type_json = schedule_json.getJSONArray(i);
				this.schedule[i] = new long[schedule_type_json.length()][];
				for (int j = 0; j < schedule_type_json.length(); j++) {
					JSONArray schedule_per_stop_array = schedule_type_json.getJSONArray(j);
					this.schedule[i][j] = new long[schedule_per_stop_array.length()];
					for (int k = 0; k < schedule_per_stop_array.length(); k++) {
						this.schedule[i][j][k] = schedule_per_stop_array.getLong(k);
					}
				}
			}
		}
		else {
			this.schedule = null;
		}
		
		if (json_object.has("next_stop_id")) {
			this.next_stop_id = json_object.getInt("next_stop_id");
		}
		else {
			this.next_stop_id = 0;
		}
		
		if (json_object.has("prev_stop_id")) {
			this.prev_stop_id = json_object.getInt("prev_stop_id");
		}
		else {
			this.prev_stop_id = 0;
		}
		
		if (json_object.has("speed")) {
			this.speed = json_object.getInt("speed");
		}
		else {
			this.speed = 0;
		}
	}
	
}
