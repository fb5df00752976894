/*
 * Describes the POST that registers the device. os_ver and device_model are public string fields
 * the caller fills after construction, and both are handed to the list given to
 * fillListWithRequestEditParams. getAuthenticationType is overridden to require token
 * authentication.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.post;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.DeviceIdentifier;
import com.dravizo.studentlifemobileapi.resource.request.AbstractHTTPRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;

import java.util.List;

/**
 * POST param set for DeviceIdentifier: registers the device, with token authentication.
 */
public class DeviceIdentifierPostRequestParamSet extends AbstractPostRequestParamSet<DeviceIdentifier> {

	public final HTTPRequestEditStringParam os_ver;
	public final HTTPRequestEditStringParam device_model;

	/**
	 * Creates the param set, no value set
	 */
	public DeviceIdentifierPostRequestParamSet() {
		this.os_ver = new HTTPRequestEditStringParam("os_ver");
		this.device_model = new HTTPRequestEditStringParam("device_model");
	}

	@Override
	public AbstractHTTPRequestParamSet.RequiredAuthenticationType getAuthenticationType() {
		// Returns TOKEN whatever the field values; this override is the only place in this set
		// that picks how the request is authenticated.
		return AbstractHTTPRequestParamSet.RequiredAuthenticationType.TOKEN;
	}

	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> editParams) {
		// Both are added whether set or not; an unset one returns null from
		// getPrimitiveObjectValueForJSON.
		editParams.add(this.os_ver);
		editParams.add(this.device_model);
	}
}
