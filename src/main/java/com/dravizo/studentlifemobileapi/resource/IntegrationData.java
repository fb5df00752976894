/*
 * Parses the settings of one integration from JSON: an auth method, permission and feature flags,
 * prompt texts shown in the app, an image URL and a list of client-side auth request cycles. Every
 * scalar key is required, and a missing one throws JSONException from the getters. client_auth is
 * the only optional key, and it always ends up as a list, never null. isNoAuth checks the stored
 * auth method against the first constant.
 */
package com.dravizo.studentlifemobileapi.resource;

import com.dravizo.studentlifemobileapi.resource.subresource.RequestCycle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IntegrationData extends AbstractResource{

	/**
	 * These three values are the ones isNoAuth and the auth_method doc refer to.
	 */
	public static final int AUTH_METHOD_NO_AUTH = 0;
	public static final int AUTH_METHOD_CLIENT_SIDE = 1;
	public static final int AUTH_METHOD_SERVER_SIDE = 2;
	
	public final int id;
	public final String integration_name;
	public final String integration_short_name;
	/**
	 * One of AUTH_METHOD_NO_AUTH, AUTH_METHOD_CLIENT_SIDE or AUTH_METHOD_SERVER_SIDE
	 */
	public final int auth_method;
	public final boolean app_academic_account_required;
	/**
	 * Held as a raw int with no constants defined in this class.
	 */
	public final int app_acad_acc_username_restriction;
	public final boolean allow_registration;
	public final boolean allow_app_auth;
	public final boolean has_user_data;
	public final boolean has_course_data;
	public final boolean has_user_event_data;
	public final boolean has_payment;
	public final String app_credential_prompt_text;
	public final String app_username_prompt;
	public final String app_password_prompt;
	public final String app_forgot_password_text;
	public final String app_add_account_prompt_text;
	public final String app_register_prompt_text;
	public final String app_sync_prompt_text;
	public final String app_add_password_text;
	public final String img_url;
	
	public final List<RequestCycle> client_auth;
	
	public IntegrationData(JSONObject json_object) throws JSONException {
		super(json_object);
		this.id = json_object.getInt("id");
		this.integration_name = json_object.getString("integration_name");
		this.integration_short_name = json_object.getString("integration_short_name");
		this.auth_method = json_object.getInt("auth_method");
		// The flags here use JSONObject.getBoolean, which accepts a JSON boolean or the strings
		// "true" and "false" and throws on anything else.
		this.app_academic_account_required = json_object.getBoolean("app_academic_account_required");
		this.app_acad_acc_username_restriction = json_object.getInt("app_acad_acc_username_restriction");
		this.allow_registration = json_object.getBoolean("allow_registration");
		this.allow_app_auth = json_object.getBoolean("allow_app_auth");
		this.has_user_data = json_object.getBoolean("has_user_data");
		this.has_course_data = json_object.getBoolean("has_course_data");
		this.has_user_event_data = json_object.getBoolean("has_user_event_data");
		this.has_payment = json_object.getBoolean("has_payment");
		// The prompt and label texts are all required strings.
		this.app_credential_prompt_text = json_object.getString("app_credential_prompt_text");
		this.app_username_prompt = json_object.getString("app_username_prompt");
		this.app_password_prompt = json_object.getString("app_password_prompt");
		this.app_forgot_password_text = json_object.getString("app_forgot_password_text");
		this.app_add_account_prompt_text = json_object.getString("app_add_account_prompt_text");
		this.app_register_prompt_text = json_object.getString("app_register_prompt_text");
		this.app_sync_prompt_text = json_object.getString("app_sync_prompt_text");
		this.app_add_password_text = json_object.getString("app_add_password_text");
		this.img_url = json_object.getString("img_url");
		
		// When the key is absent the list is empty rather than null, so callers can iterate
		// without a check. When it is present, RequestCycle.createListFromJSON builds the list.
		if(json_object.has("client_auth")){
			this.client_auth = RequestCycle.createListFromJSON(json_object.getJSONArray("client_auth"));
		}
		else{
			this.client_auth = new ArrayList<>();
		}
	}

	
	
	public boolean isNoAuth(){
		// Returns true only when auth_method is 0. Any other value, including one outside the
		// three constants, returns false.
		return this.auth_method == AUTH_METHOD_NO_AUTH;
	}
}
