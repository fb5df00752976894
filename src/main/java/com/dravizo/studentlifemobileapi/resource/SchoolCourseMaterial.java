/*
 * Reads one course material from a JSON object. id, school_course_code, title and requirement_type
 * are required. The descriptive strings default to empty, and the two URLs stay null when absent.
 */
package com.dravizo.studentlifemobileapi.resource;

import com.dravizo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Material (book...) of a school course section, required (requirement_type 1) or recommended.
 * The price is in cents of price_currency.
 */
public final class SchoolCourseMaterial extends AbstractResource {

	public final int id;
	public final String school_course_code;
	public final String title;
	public final String author_name;
	public final String edition;
	public final String description;
	public final String instructor_name;
	public final String section_name;
	public final int requirement_type;
	public final int price_cts;
	public final String price_currency;
	public final String cover_img_url;
	public final String purchase_url;

	public SchoolCourseMaterial(JSONObject json) throws JSONException {
		super(json);
		this.id = json.getInt("id");
		this.school_course_code = json.getString("school_course_code");
		this.title = json.getString("title");
		this.author_name = Utils.getJSONOptionalString(json, "author_name", "");
		this.edition = Utils.getJSONOptionalString(json, "edition", "");
		this.description = Utils.getJSONOptionalString(json, "description", "");
		this.instructor_name = Utils.getJSONOptionalString(json, "instructor_name", "");
		this.section_name = Utils.getJSONOptionalString(json, "section_name", "");
		// This field is read with getInt, so a missing requirement type throws instead of silently
		// becoming recommended.
		this.requirement_type = json.getInt("requirement_type");
		// The price is in cents. For example, 2499 with a currency means 24.99 of that currency. A
		// missing price reads as 0, and a missing currency as an empty string.
		this.price_cts = Utils.getJSONOptionalInteger(json, "price_cts", 0);
		this.price_currency = Utils.getJSONOptionalString(json, "price_currency", "");
		this.cover_img_url = Utils.getJSONOptionalString(json, "cover_img_url");
		this.purchase_url = Utils.getJSONOptionalString(json, "purchase_url");
	}
}
