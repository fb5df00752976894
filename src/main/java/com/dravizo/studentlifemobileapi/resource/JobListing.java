/*
 * Reads a job listing from a JSON object into final fields, keeping the listing's own contacts
 * apart from the store's. id, title, contract_start, application_deadline and store_name are
 * required and throw JSONException when missing. The text and contact fields default to empty
 * strings, and only store_logo_url stays null when absent. tags and year_of_study are read as JSON
 * arrays through Utils.
 */
package com.dravizo.studentlifemobileapi.resource;

import com.dravizo.utils.Utils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Job listing of a store, with its own contacts and those of the store (the page uses the store
 * ones when the own ones are empty)
 */
public final class JobListing extends AbstractResource {

	public final int id;
	public final String title;
	public final String description;
	public final String how_to_apply;
	public final String phone;
	public final String email;
	/**
	 * epoch seconds
	 */
	public final long contract_start;
	public final long application_deadline;
	public final List<String> tags;
	public final List<Integer> year_of_study;

	public final String store_name;
	public final String store_logo_url;
	public final String store_phone;
	public final String store_email;
	public final String store_website;

	public JobListing(JSONObject json) throws JSONException {
		super(json);
		this.id = json.getInt("id");
		this.title = json.getString("title");
		this.description = Utils.getJSONOptionalString(json, "description", "");
		this.how_to_apply = Utils.getJSONOptionalString(json, "how_to_apply", "");
		// Empty defaults, rather than null, let the page test isEmpty before falling back to
		// store_phone and store_email.
		this.phone = Utils.getJSONOptionalString(json, "phone", "");
		this.email = Utils.getJSONOptionalString(json, "email", "");
		this.contract_start = json.getLong("contract_start");
		this.application_deadline = json.getLong("application_deadline");
		this.tags = Utils.getJSONStringArray(json, "tags");
		this.year_of_study = Utils.getJSONIntegerArray(json, "year_of_study");
		this.store_name = json.getString("store_name");
		// The logo URL is the only store field left null when its key is missing; the other store
		// contacts become empty strings.
		this.store_logo_url = Utils.getJSONOptionalString(json, "store_logo_url");
		this.store_phone = Utils.getJSONOptionalString(json, "store_phone", "");
		this.store_email = Utils.getJSONOptionalString(json, "store_email", "");
		this.store_website = Utils.getJSONOptionalString(json, "store_website", "");
	}
}
