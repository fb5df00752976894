/*
 * Reads a session from a JSON string or a parsed object. The string constructor parses the text
 * and delegates, and a missing id throws JSONException.
 */
package com.dravizo.studentlifemobileapi.resource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Session API Resource: the session created by a login, its id is sent with the requests that
 * need a session
 */
public final class Session extends AbstractResource {

	public final String id;

	public Session(String json) throws JSONException {
		this(new JSONObject(json));
	}

	public Session(JSONObject json) throws JSONException {
		super(json);
		this.id = json.getString("id");
	}
}
