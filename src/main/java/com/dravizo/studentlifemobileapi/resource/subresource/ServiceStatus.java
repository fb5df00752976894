/*
 * Reads eleven optional counts from JSON, each through the same Utils call with a default of 0. An
 * answer that omits any count still parses, and a reader of that field sees 0 for that content.
 */
package com.dravizo.studentlifemobileapi.resource.subresource;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * How many of each content the school has, which tells the app which features to show (0 when
 * not given)
 */
public final class ServiceStatus extends AbstractResource.AbstractSubResource {

	/**
	 * All fields are final and set once in the constructor, so an instance never changes after
	 * parsing.
	 */
	public final int num_campus_events;
	public final int num_campus_pois;
	public final int num_campus_clubs;
	public final int num_campus_games;
	public final int num_campus_tours;
	public final int num_stores_with_deals;
	public final int num_school_campaigns;
	public final int num_school_tracks;
	public final int num_campus_services;
	public final int num_job_listings;
	public final int num_campus_links;

	public ServiceStatus(JSONObject json) throws JSONException {
		super(json);
		// Each key matches its field name exactly. Adding a count means adding a final field and
		// one line here with the same key.
		this.num_campus_events = Utils.getJSONOptionalInteger(json, "num_campus_events", 0);
		this.num_campus_pois = Utils.getJSONOptionalInteger(json, "num_campus_pois", 0);
		this.num_campus_clubs = Utils.getJSONOptionalInteger(json, "num_campus_clubs", 0);
		this.num_campus_games = Utils.getJSONOptionalInteger(json, "num_campus_games", 0);
		this.num_campus_tours = Utils.getJSONOptionalInteger(json, "num_campus_tours", 0);
		this.num_stores_with_deals = Utils.getJSONOptionalInteger(json, "num_stores_with_deals", 0);
		this.num_school_campaigns = Utils.getJSONOptionalInteger(json, "num_school_campaigns", 0);
		this.num_school_tracks = Utils.getJSONOptionalInteger(json, "num_school_tracks", 0);
		this.num_campus_services = Utils.getJSONOptionalInteger(json, "num_campus_services", 0);
		this.num_job_listings = Utils.getJSONOptionalInteger(json, "num_job_listings", 0);
		this.num_campus_links = Utils.getJSONOptionalInteger(json, "num_campus_links", 0);
	}
}
