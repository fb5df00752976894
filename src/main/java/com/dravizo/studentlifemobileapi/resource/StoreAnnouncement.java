/*
 * Reads an announcement from a JSON object in which all four fields are required. Any missing key
 * throws JSONException and no announcement is built.
 */
package com.dravizo.studentlifemobileapi.resource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Announcement sent by a store (or the school) to the students, sent_time in epoch seconds
 */
public final class StoreAnnouncement extends AbstractResource {

	public final int id;
	public final String subject;
	public final String message;
	public final long sent_time;

	public StoreAnnouncement(JSONObject json) throws JSONException {
		super(json);
		this.id = json.getInt("id");
		this.subject = json.getString("subject");
		this.message = json.getString("message");
		this.sent_time = json.getLong("sent_time");
	}
}
