/*
 * Reads an academic account from the SLM API's JSON, either from the raw response string or from
 * an already parsed object, into final public fields. id and username are required: if either is
 * missing, a JSONException is thrown and no account is built.
 */
package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.Nullable;

import com.dravizo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Academic account of the user, linked to an integration of the school. The ciphertext and the
 * temporary password are only sent back when the account is created or edited.
 */
public final class AcademicAccount extends AbstractResource {

	public final int id;
	public final String username;
	public final @Nullable String password_ciphertext;
	public final @Nullable String temp_password;
	public final @Nullable String app_account_email;
	/**
	 * epoch seconds
	 */
	public final long last_successful_sync_time;
	public final int auto_auth_status;

	public AcademicAccount(String json) throws JSONException {
		this(new JSONObject(json));
	}

	public AcademicAccount(JSONObject json) throws JSONException {
		super(json);
		this.id = json.getInt("id");
		this.username = json.getString("username");
		// These three fields are null, not empty, when their key is absent, which is why they are
		// @Nullable.
		this.password_ciphertext = Utils.getJSONOptionalString(json, "password_ciphertext");
		this.temp_password = Utils.getJSONOptionalString(json, "temp_password");
		this.app_account_email = Utils.getJSONOptionalString(json, "app_account_email");
		// Both fields read as 0 when their key is missing.
		this.last_successful_sync_time = Utils.getJSONOptionalLong(json, "last_successful_sync_time", 0L);
		this.auto_auth_status = Utils.getJSONOptionalInteger(json, "auto_auth_status", 0);
	}
}
