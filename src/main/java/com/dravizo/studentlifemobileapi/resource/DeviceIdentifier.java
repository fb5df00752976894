/*
 * Records a device entry's id, OS version string and model. All three are required keys, so a
 * missing one throws JSONException.
 */
package com.dravizo.studentlifemobileapi.resource;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceIdentifier extends AbstractResource {

	public final int id;
	public final String os_ver;
	public final String device_model;
	
	public DeviceIdentifier(JSONObject data) throws JSONException {
		this.id = data.getInt("id");
		this.os_ver = data.getString("os_ver");
		this.device_model = data.getString("device_model");
	}

}
