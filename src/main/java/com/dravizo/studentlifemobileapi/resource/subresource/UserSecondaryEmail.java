/*
 * Reads a user's secondary email from a JSON object: it keeps the address and a status that falls
 * back to 0 when the key is missing.
 */
package com.dravizo.studentlifemobileapi.resource.subresource;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.utils.Utils;

import org.json.JSONObject;

/**
 * Secondary email of the user, status 1 once verified
 */
public final class UserSecondaryEmail extends AbstractResource.AbstractSubResource {

	public final String secondary_email;
	public final int status;

	public UserSecondaryEmail(JSONObject json) {
		super(json);
		this.secondary_email = Utils.getJSONOptionalString(json, "secondary_email");
		// A missing status reads as 0, not 1, so an entry without one counts as not yet verified.
		this.status = Utils.getJSONOptionalInteger(json, "status", 0);
	}
}
