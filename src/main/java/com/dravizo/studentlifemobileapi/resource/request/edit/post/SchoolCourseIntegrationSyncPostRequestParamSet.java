/*
 * Describes the POST that starts a course sync for one integration. The integration id and the
 * dev-environment flag are fixed by the constructor, three password-related string fields are
 * public for the caller to fill, and all four body fields go in order to the list given to
 * fillListWithRequestEditParams. Unlike the other POST sets, this one succeeds with 200 rather
 * than 201.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.post;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.SLMAPIHTTPRequestResponse;
import com.dravizo.studentlifemobileapi.resource.SchoolCourseSync;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;

import java.util.List;

/**
 * POST param set starting the sync of the courses of an integration. Succeeds with 200.
 */
public class SchoolCourseIntegrationSyncPostRequestParamSet extends AbstractPostRequestParamSet<SchoolCourseSync> {

	/**
	 * Private and set in the constructor, so the integration being synced cannot change after
	 * creation.
	 */
	private final HTTPRequestEditIntegerParam integration_id;
	public final HTTPRequestEditStringParam account_password;
	public final HTTPRequestEditStringParam temp_password;
	public final HTTPRequestEditStringParam password_ciphertext;

	/**
	 * @param isIntegrationDevEnv whether the integration targets the development environment
	 * @param integrationId the id of the integration to sync
	 */
	public SchoolCourseIntegrationSyncPostRequestParamSet(boolean isIntegrationDevEnv, int integrationId) {
		this.integration_id = new HTTPRequestEditIntegerParam("integration_id");
		this.account_password = new HTTPRequestEditStringParam("account_password");
		this.temp_password = new HTTPRequestEditStringParam("temp_password");
		this.password_ciphertext = new HTTPRequestEditStringParam("password_ciphertext");
		this.integration_id.setValue(integrationId);
		this.setIntegrationDevEnv(isIntegrationDevEnv);
	}

	@Override
	public int getExpectedHttpResponseCodeForSuccess() {
		// Replaces the 201 from AbstractPostRequestParamSet, so a 201 reply would not match the
		// expected success code.
		return SLMAPIHTTPRequestResponse.HTTP_STATUS_CODE_OK;
	}

	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> editParams) {
		// Unset password fields are still added, and each gives null from
		// getPrimitiveObjectValueForJSON.
		editParams.add(this.integration_id);
		editParams.add(this.account_password);
		editParams.add(this.temp_password);
		editParams.add(this.password_ciphertext);
	}
}
