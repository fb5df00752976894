/*
 * Reads an executive's profile from JSON. firstname and lastname are required and throw
 * JSONException when missing, while the other fields have defaults.
 */
package com.dravizo.studentlifemobileapi.resource.subresource;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Executive (leader) of a store or club; exec_user_id is 0 when the executive has no app user
 */
public final class ExecutiveProfile extends AbstractResource.AbstractSubResource {

	public final int exec_user_id;
	public final String firstname;
	public final String lastname;
	public final String position;
	public final String email;
	public final String description;
	public final String profile_pic_url;

	public ExecutiveProfile(JSONObject json) throws JSONException {
		super(json);
		// 0 marks an executive with no app user, including when the field is absent.
		this.exec_user_id = Utils.getJSONOptionalInteger(json, "exec_user_id", 0);
		this.firstname = json.getString("firstname");
		this.lastname = json.getString("lastname");
		// A missing position, email or description becomes an empty string. profile_pic_url uses
		// the overload with no default.
		this.position = Utils.getJSONOptionalString(json, "position", "");
		this.email = Utils.getJSONOptionalString(json, "email", "");
		this.description = Utils.getJSONOptionalString(json, "description", "");
		this.profile_pic_url = Utils.getJSONOptionalString(json, "profile_pic_url");
	}
}
