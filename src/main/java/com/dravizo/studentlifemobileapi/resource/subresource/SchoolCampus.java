/*
 * Reads a campus from JSON. All four fields are required, so a missing one makes the constructor
 * throw JSONException.
 */
package com.dravizo.studentlifemobileapi.resource.subresource;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Campus of a school, with the position the map is centered on
 */
public final class SchoolCampus extends AbstractResource.AbstractSubResource {

	public final int id;
	public final String name;
	public final double latitude;
	public final double longitude;

	public SchoolCampus(JSONObject json) throws JSONException {
		super(json);
		this.id = json.getInt("id");
		this.name = json.getString("name");
		// The coordinates are read as doubles with no default, unlike the optional ones of
		// CampusPOISubPOI.
		this.latitude = json.getDouble("latitude");
		this.longitude = json.getDouble("longitude");
	}
}
