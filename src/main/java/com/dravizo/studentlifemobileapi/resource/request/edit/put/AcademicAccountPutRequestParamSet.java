/*
 * Builds a PUT on an academic account. One constructor leaves the account id path param without a
 * value, the other sets it, and both pass the dev-environment flag up. The path param is added in
 * both cases. Callers fill school, username and password through the public fields.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.AcademicAccount;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;

import java.util.List;

/**
 * PUT param set for AcademicAccount: the account id in the path, or none to authenticate with a school.
 */
public class AcademicAccountPutRequestParamSet extends AbstractPutRequestParamSet<AcademicAccount> {

	/**
	 * Private, so the id can be given only through the two-argument constructor.
	 */
	private final HTTPRequestPathIntegerParam account_id;
	public final HTTPRequestEditIntegerParam school_id;
	public final HTTPRequestEditStringParam account_username;
	public final HTTPRequestEditStringParam account_password;

	/**
	 * @param isIntegrationDevEnv whether the integration targets the development environment
	 */
	public AcademicAccountPutRequestParamSet(boolean isIntegrationDevEnv) {
		this.account_id = new HTTPRequestPathIntegerParam();
		this.school_id = new HTTPRequestEditIntegerParam("school_id");
		this.account_username = new HTTPRequestEditStringParam("account_username");
		this.account_password = new HTTPRequestEditStringParam("account_password");
		// Forwards the flag to the inherited setIntegrationDevEnv, as
		// UserEventIntegrationSyncPostRequestParamSet also does.
		this.setIntegrationDevEnv(isIntegrationDevEnv);
	}

	/**
	 * @param isIntegrationDevEnv whether the integration targets the development environment
	 * @param accountId the id of the account to edit
	 */
	public AcademicAccountPutRequestParamSet(boolean isIntegrationDevEnv, int accountId) {
		// Chains so every param exists and the flag is set before the id gets its value.
		this(isIntegrationDevEnv);
		this.account_id.setValue(accountId);
	}

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> result) {
		// Added in both constructor cases; after the one-argument constructor it carries no value.
		result.add(this.account_id);
	}

	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> editParams) {
		// All three edit params are added whether or not a value was set on them.
		editParams.add(this.school_id);
		editParams.add(this.account_username);
		editParams.add(this.account_password);
	}
}
