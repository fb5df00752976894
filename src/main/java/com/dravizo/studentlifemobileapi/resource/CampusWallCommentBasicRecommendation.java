/*
 * A lighter comment form that keeps only id, thread id, author name, text, thumbnail and avatar.
 * Only id is required; the other values go through the optional helpers, and a missing thread id
 * becomes 0.
 */
package com.dravizo.studentlifemobileapi.resource;

import com.dravizo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public final class CampusWallCommentBasicRecommendation extends AbstractResource implements FeedPostComment {

	public final int id;
	public final int campus_thread_id;
	public final String display_name;
	
	public final String comment;
	
	public final String image_thumb_url;
	
	/**
	 * The constructor never sets these counters, so they start at 0 and keep that value until a
	 * caller assigns them.
	 */
	public int likes;
	public int dislikes;
	public int user_like;
	
	public final String avatar_thumb;
	
	
	public CampusWallCommentBasicRecommendation(String json) throws JSONException {
		this(new JSONObject(json));
	}
	
	public CampusWallCommentBasicRecommendation(JSONObject data) throws JSONException {
		super(data);

		id = data.getInt("id");
		// The helper returns null when the key is absent; an absent thread id is stored as 0.
		Integer threadId = Utils.getJSONOptionalInteger(data, "campus_thread_id");
		campus_thread_id = threadId != null ? threadId : 0;
		display_name = Utils.getJSONOptionalString(data, "display_name");
		
		comment = Utils.getJSONOptionalString(data, "comment");
		
		image_thumb_url = Utils.getJSONOptionalString(data, "image_thumb_url");
		
		avatar_thumb = Utils.getJSONOptionalString(data, "avatar_thumb");
		
	}

}
