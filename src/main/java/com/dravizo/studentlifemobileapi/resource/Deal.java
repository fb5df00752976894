/*
 * Reads a deal from a JSON object. id, title, start and expiration are required, and a missing one
 * throws JSONException.
 */
package com.dravizo.studentlifemobileapi.resource;

import com.dravizo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deal of a store, valid from start to expiration (epoch seconds)
 */
public final class Deal extends AbstractResource {

	public final int id;
	public final String title;
	public final String description;
	public final String image_url;
	public final String image_thumb_url;
	public final long start;
	public final long expiration;

	public Deal(JSONObject json) throws JSONException {
		super(json);
		this.id = json.getInt("id");
		this.title = json.getString("title");
		// A missing description falls back to an empty string, while the two image URLs stay null
		// when absent.
		this.description = Utils.getJSONOptionalString(json, "description", "");
		this.image_url = Utils.getJSONOptionalString(json, "image_url");
		this.image_thumb_url = Utils.getJSONOptionalString(json, "image_thumb_url");
		this.start = json.getLong("start");
		this.expiration = json.getLong("expiration");
	}
}
