/*
 * Wraps one recommendation feed item. It reads its id, object type and vote type, and keeps the
 * whole source JSONObject so the rest of the payload can still be read later.
 */
package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendationFeed extends AbstractResource{

	/**
	 * These are the possible values of obj_type.
	 */
	public static final int RECOMMENDATION_FEED_TYPE_CAMPUS_WALL_THREAD = 1;
	public static final int RECOMMENDATION_FEED_TYPE_CAMPUS_WALL_COMMENT = 2;
	public static final int RECOMMENDATION_FEED_TYPE_CAMPUS_EVENT = 3;
	public static final int RECOMMENDATION_FEED_TYPE_CAMPUS_SERVICE = 4;
	
	
	public final int id;
	public final int obj_type;
	public final int vote_type;
	
	@NonNull
	public final JSONObject rawJSONObject;
	
	
	public RecommendationFeed(@NonNull JSONObject json_object) throws JSONException {
		this.id = json_object.getInt("id");
		this.obj_type = json_object.getInt("obj_type");
		this.vote_type = json_object.getInt("vote_type");
		
		// Stores a reference to the caller's object, not a copy, so later changes to that
		// JSONObject show through here.
		this.rawJSONObject = json_object;
	}
	
}
