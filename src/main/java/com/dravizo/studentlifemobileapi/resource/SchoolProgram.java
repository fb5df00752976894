/*
 * Parses a school program from JSON into an id, a name, a status and an optional description. The
 * JSON object is first passed to AbstractResource.
 */
package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.Nullable;

import com.dravizo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public final class SchoolProgram extends AbstractResource{

	public final int id;
	public final String program_name;
	public final int status;
	
	@Nullable
	public final String program_description;
	
	/**
	 * Parses the text first; malformed input throws JSONException.
	 */
	public SchoolProgram(String json_string) throws JSONException {
		this(new JSONObject(json_string));
	}
	
	public SchoolProgram(JSONObject json_object) throws JSONException {
		super(json_object);
		this.id = json_object.getInt("id");
		this.program_name = json_object.getString("program_name");
		this.status = json_object.getInt("status");
		// The description is the only optional field and may be null. The other three keys throw
		// JSONException when missing.
		this.program_description = Utils.getJSONOptionalString(json_object, "program_description");
	}
	
}
