/*
 * Builds a verified check-in from JSON. The id and check-in time are required, while the rating
 * and the feedback text fall back to defaults when they are absent.
 */
package com.dravizo.studentlifemobileapi.resource.subresource;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Verified check-in of the user at a service provider, user_rating_percent -1 until rated
 */
public final class UserVerifiedCheckin extends AbstractResource.AbstractSubResource {

	public final int verified_checkin_id;
	/**
	 * epoch seconds
	 */
	public final long checkin_time;
	public final int user_rating_percent;
	public final String user_feedback_text;

	public UserVerifiedCheckin(JSONObject json) throws JSONException {
		super(json);
		// getInt and getLong throw JSONException when the key is missing or not numeric, so a
		// check-in without an id or a time cannot be built.
		this.verified_checkin_id = json.getInt("verified_checkin_id");
		this.checkin_time = json.getLong("checkin_time");
		this.user_rating_percent = Utils.getJSONOptionalInteger(json, "user_rating_percent", -1);
		// Missing feedback becomes an empty string rather than null.
		this.user_feedback_text = Utils.getJSONOptionalString(json, "user_feedback_text", "");
	}
}
