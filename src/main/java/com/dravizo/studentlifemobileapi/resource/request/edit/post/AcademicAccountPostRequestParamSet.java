/*
 * Describes the POST that links academic credentials to an integration. The three public fields
 * are filled by the caller after construction, and fillListWithRequestEditParams hands them in
 * declaration order to the list it receives. The constructor passes the dev-environment flag to
 * setIntegrationDevEnv.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.post;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.AcademicAccount;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;

import java.util.List;

/**
 * POST param set for AcademicAccount: links the academic credentials of the user to an integration.
 */
public class AcademicAccountPostRequestParamSet extends AbstractPostRequestParamSet<AcademicAccount> {

	public final HTTPRequestEditIntegerParam integration_data_id;
	public final HTTPRequestEditStringParam account_username;
	public final HTTPRequestEditStringParam account_password;

	/**
	 * @param isIntegrationDevEnv whether the integration targets the development environment
	 */
	public AcademicAccountPostRequestParamSet(boolean isIntegrationDevEnv) {
		this.integration_data_id = new HTTPRequestEditIntegerParam("integration_data_id");
		this.account_username = new HTTPRequestEditStringParam("account_username");
		this.account_password = new HTTPRequestEditStringParam("account_password");
		// The flag is the only value fixed here; integration_data_id, account_username and
		// account_password stay unset until the caller fills them.
		this.setIntegrationDevEnv(isIntegrationDevEnv);
	}

	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> editParams) {
		// All three are added whether set or not, and an unset one returns null from
		// getPrimitiveObjectValueForJSON instead of a value.
		editParams.add(this.integration_data_id);
		editParams.add(this.account_username);
		editParams.add(this.account_password);
	}
}
