package com.dravizo.studentlifemobileapi.resource.subresource;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class containing the info used for sharing a game
 */
public final class GameSharingInfo extends AbstractResource.AbstractSubResource {

	public final String message;
	public final String pregame_message;
	public final String prize_taken_message;
	public final String caption;
	public final String description;
	public final String url_name;
	public final String url;
	public final String icon_url;
	
	/**
	 * Constructor of this game sharing info object
	 * @param json_object the json object from which we create this object
	 */
	public GameSharingInfo(JSONObject json_object) throws JSONException {
		super(json_object);
		
		this.message = json_object.getString("message");
		this.pregame_message = json_object.getString("pregame_message");
		this.prize_taken_message = json_object.getString("prize_taken_message");
		this.caption = json_object.getString("caption");
		this.description = json_object.getString("description");
		this.url_name = json_object.getString("url_name");
		this.url = json_object.getString("url");
		this.icon_url = json_object.getString("icon_url");
		
	}
}
