/*
 * Describes the POST that registers the device's push registration id. gcm_reg_id and school_id
 * are fixed by the constructor, os_ver and device_model are public for the caller to fill, and all
 * four go in that order to the list given to fillListWithRequestEditParams. The constructor also
 * sets the inherited nsRequest flag from whether a school id was given.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.post;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.GCMRegistrationID;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;

import java.util.List;

/**
 * POST param set for GCMRegistrationID: registers the push notifications registration id of the device.
 */
public class GCMRegistrationIDPostRequestParamSet extends AbstractPostRequestParamSet<GCMRegistrationID> {

	private final HTTPRequestEditStringParam gcm_reg_id;
	private final HTTPRequestEditIntegerParam school_id;
	public final HTTPRequestEditStringParam os_ver;
	public final HTTPRequestEditStringParam device_model;

	/**
	 * @param schoolId the school id for the request scope, can be null: a ns request (token authentication) if set
	 * @param gcmRegistrationId the push notifications registration id
	 */
	public GCMRegistrationIDPostRequestParamSet(Integer schoolId, String gcmRegistrationId) {
		this.gcm_reg_id = new HTTPRequestEditStringParam("gcm_reg_id");
		this.school_id = new HTTPRequestEditIntegerParam("school_id");
		this.os_ver = new HTTPRequestEditStringParam("os_ver");
		this.device_model = new HTTPRequestEditStringParam("device_model");
		// A null schoolId leaves nsRequest false; schoolId 12, for example, sets it true and also
		// puts 12 in the school_id field.
		this.nsRequest = schoolId != null;
		// With a null schoolId this field stays unset, so its getPrimitiveObjectValueForJSON gives
		// null rather than a value.
		this.school_id.setValue(schoolId);
		this.gcm_reg_id.setValue(gcmRegistrationId);
	}

	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> editParams) {
		editParams.add(this.gcm_reg_id);
		editParams.add(this.school_id);
		editParams.add(this.os_ver);
		editParams.add(this.device_model);
	}
}
