/*
 * Pairs a service category's numeric id with its name, both required keys of one JSON object.
 */
package com.dravizo.studentlifemobileapi.resource;

import org.json.JSONException;
import org.json.JSONObject;

public class CampusServiceCategory extends AbstractResource {
	public final int id;
	public final String name;

	public CampusServiceCategory(JSONObject data) throws JSONException {
		this.id = data.getInt("id");
		this.name = data.getString("name");
	}
}
