/*
 * Builds a PUT on the app configuration with five body params, and overrides the authentication
 * type to TOKEN. The constructor sets no values. Callers set the school, the email and the integer
 * flags through the public fields.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.request.AbstractHTTPRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;

import java.util.List;

/**
 * PUT param set for AppConfiguration: password reset and verification email requests, made before any login (token authentication).
 */
public class AppConfigurationPutRequestParamSet extends AbstractPutRequestParamSet<AppConfiguration> {

	public final HTTPRequestEditIntegerParam school_id;
	public final HTTPRequestEditStringParam email;
	/**
	 * reset_password, force_reset_password and request_verification_email are integer params, so
	 * callers set them with numbers rather than booleans.
	 */
	public final HTTPRequestEditIntegerParam reset_password;
	public final HTTPRequestEditIntegerParam force_reset_password;
	public final HTTPRequestEditIntegerParam request_verification_email;

	/**
	 * Creates the param set, no value set
	 */
	public AppConfigurationPutRequestParamSet() {
		this.school_id = new HTTPRequestEditIntegerParam("school_id");
		this.email = new HTTPRequestEditStringParam("email");
		this.reset_password = new HTTPRequestEditIntegerParam("reset_password");
		this.force_reset_password = new HTTPRequestEditIntegerParam("force_reset_password");
		this.request_verification_email = new HTTPRequestEditIntegerParam("request_verification_email");
	}

	/**
	 * The only param set shown that overrides getAuthenticationType.
	 */
	@Override
	public AbstractHTTPRequestParamSet.RequiredAuthenticationType getAuthenticationType() {
		// Returns a constant, so every instance asks for token authentication no matter which
		// params are set.
		return AbstractHTTPRequestParamSet.RequiredAuthenticationType.TOKEN;
	}

	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> editParams) {
		// fillListWithRequestPathParams is not overridden here, so this method contributes only
		// body params, all five on every call, in declaration order.
		editParams.add(this.school_id);
		editParams.add(this.email);
		editParams.add(this.reset_password);
		editParams.add(this.force_reset_password);
		editParams.add(this.request_verification_email);
	}
}
