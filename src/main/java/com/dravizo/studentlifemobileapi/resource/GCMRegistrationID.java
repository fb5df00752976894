/*
 * Reads the push registration id from a JSON object, throwing JSONException when gcm_reg_id is
 * missing.
 */
package com.dravizo.studentlifemobileapi.resource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push notifications registration of the device
 */
public final class GCMRegistrationID extends AbstractResource {

	public final String gcm_reg_id;

	public GCMRegistrationID(JSONObject json) throws JSONException {
		super(json);
		this.gcm_reg_id = json.getString("gcm_reg_id");
	}
}
