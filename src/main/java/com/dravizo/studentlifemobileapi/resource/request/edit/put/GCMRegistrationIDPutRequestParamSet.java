/*
 * Builds a PUT on a push registration whose string id goes in the path, with school_id and
 * is_activated in the body. The constructor sets nsRequest exactly when a school id is given and
 * stores both ids. Only is_activated is left public for callers to set.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.GCMRegistrationID;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathStringParam;

import java.util.List;

/**
 * PUT param set for GCMRegistrationID: the registration id in the path.
 */
public class GCMRegistrationIDPutRequestParamSet extends AbstractPutRequestParamSet<GCMRegistrationID> {

	/**
	 * A string path param, unlike the integer ids used by the other PUT sets here.
	 */
	private final HTTPRequestPathStringParam gcm_reg_id;
	/**
	 * Private, so its value comes only from the constructor argument.
	 */
	private final HTTPRequestEditIntegerParam school_id;
	public final HTTPRequestEditIntegerParam is_activated;

	/**
	 * @param schoolId the school id for the request scope, can be null: a ns request (token authentication) if set
	 * @param gcmRegistrationId the push notifications registration id
	 */
	public GCMRegistrationIDPutRequestParamSet(Integer schoolId, String gcmRegistrationId) {
		this.gcm_reg_id = new HTTPRequestPathStringParam();
		this.school_id = new HTTPRequestEditIntegerParam("school_id");
		this.is_activated = new HTTPRequestEditIntegerParam("is_activated");
		// Sets the inherited nsRequest flag: true for a schoolId of 5, false for null.
		this.nsRequest = schoolId != null;
		// Stored even when schoolId is null, and school_id is added to the body either way.
		this.school_id.setValue(schoolId);
		this.gcm_reg_id.setValue(gcmRegistrationId);
	}

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> result) {
		// The registration id is the only path param.
		result.add(this.gcm_reg_id);
	}

	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> editParams) {
		// Both params are added on every call, in declaration order.
		editParams.add(this.school_id);
		editParams.add(this.is_activated);
	}
}
