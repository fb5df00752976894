/*
 * A lighter thread form that keeps only id, author name, message, thumbnail, comment count and
 * avatar. id is the only required key; a missing comment_count becomes 0 through the helper's
 * default.
 */
package com.dravizo.studentlifemobileapi.resource;

import com.dravizo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public final class CampusWallThreadBasicRecommendation extends AbstractResource implements FeedPostThread {

	public final int id;
	public final String display_name;
	public final String message;
	
	public final String image_thumb_url;
	
	public final int comment_count;
	
	public final String avatar_thumb;
	
	public CampusWallThreadBasicRecommendation(String json) throws JSONException {
		this(new JSONObject(json));
	}

	public CampusWallThreadBasicRecommendation(JSONObject data) throws JSONException {
		super(data);

		id = data.getInt("id");
		display_name = Utils.getJSONOptionalString(data, "display_name");
		
		message = Utils.getJSONOptionalString(data, "message");
		
		image_thumb_url = Utils.getJSONOptionalString(data, "image_thumb_url");
		
		comment_count = Utils.getJSONOptionalInteger(data, "comment_count", 0);

		avatar_thumb = Utils.getJSONOptionalString(data, "avatar_thumb");
	}

}
