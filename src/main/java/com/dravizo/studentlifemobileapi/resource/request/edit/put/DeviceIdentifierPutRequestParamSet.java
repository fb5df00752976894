/*
 * Describes a token-authenticated PUT that updates one device identifier. Unlike the by-id sets,
 * it builds its own integer path param from the constructor argument. Its two fill methods split
 * the params: the id goes to the path list and os_ver to the body list.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.DeviceIdentifier;
import com.dravizo.studentlifemobileapi.resource.request.AbstractHTTPRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;

import java.util.List;

public class DeviceIdentifierPutRequestParamSet extends AbstractPutRequestParamSet<DeviceIdentifier> {
	
	/**
	 * Built without a field name, unlike the edit params; its value is set in the constructor.
	 */
	public final HTTPRequestPathIntegerParam device_identifier_id;
	
	public final HTTPRequestEditStringParam os_ver;
	
	
	/**
	 * @param deviceIdentifierId the id of the device identifier used in the request path
	 */
	public DeviceIdentifierPutRequestParamSet(int deviceIdentifierId) {
		super();
		
		this.device_identifier_id = new HTTPRequestPathIntegerParam();
		// The id is stored right away, so the path param already holds its value before
		// fillListWithRequestPathParams hands it out.
		this.device_identifier_id.setValue(deviceIdentifierId);
		
		this.os_ver = new HTTPRequestEditStringParam("os_ver");
	}
	
	
	
	
	
	/**
	 * Requests built from this set ask for token authentication.
	 */
	@Override
	public AbstractHTTPRequestParamSet.RequiredAuthenticationType getAuthenticationType() {
		return AbstractHTTPRequestParamSet.RequiredAuthenticationType.TOKEN;
	}
	
	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> editParams) {
		editParams.add(this.os_ver);
	}
	
	/**
	 * Adds the single path param; within this class the id goes only to the path and never to the
	 * body list.
	 */
	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> pathParams) {
		pathParams.add(this.device_identifier_id);
	}
}
