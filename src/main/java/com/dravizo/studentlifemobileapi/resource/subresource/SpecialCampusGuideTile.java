/*
 * A CampusGuideTile subclass that adds nothing. Its constructor passes the JSON straight to
 * CampusGuideTile, so it differs only by its type.
 */
package com.dravizo.studentlifemobileapi.resource.subresource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A campus guide tile of its own kind, read like the other tiles
 */
public final class SpecialCampusGuideTile extends CampusGuideTile {

	public SpecialCampusGuideTile(JSONObject json) throws JSONException {
		super(json);
	}
}
