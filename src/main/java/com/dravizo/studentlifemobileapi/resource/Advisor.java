/*
 * Reads an advisor from a JSON object without throwing. A missing id becomes 0 and a missing name
 * becomes an empty string.
 */
package com.dravizo.studentlifemobileapi.resource;

import com.dravizo.utils.Utils;

import org.json.JSONObject;

/**
 * Advisor of the school, with the contacts that are given (phone and email can be empty)
 */
public final class Advisor extends AbstractResource {

	public final int id;
	public final String name;
	public final String phone;
	public final String email;

	public Advisor(JSONObject json) {
		super(json);
		this.id = json.optInt("id");
		this.name = json.optString("name");
		// Missing contacts become empty strings, never null.
		this.phone = Utils.getJSONOptionalString(json, "phone", "");
		this.email = Utils.getJSONOptionalString(json, "email", "");
	}
}
