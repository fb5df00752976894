/*
 * Reads a campaign from a JSON object. Links, images and videos are each read as an array plus a
 * count. id and name are required, the description defaults to empty, and the image URL stays null
 * when absent.
 */
package com.dravizo.studentlifemobileapi.resource;

import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Campaign of the school, with its links ([title, campus link id]), images ([url, description])
 * and videos (urls)
 */
public final class SchoolCampaign extends AbstractResource {

	public final int id;
	public final String name;
	public final String description;
	public final String campaign_image_url;

	public final int link_count;
	public final List<Tuple2<String, Integer>> link_data;
	public final int img_count;
	public final List<Tuple2<String, String>> img_data;
	public final int vid_count;
	public final List<String> vid_data;

	public SchoolCampaign(JSONObject json) throws JSONException {
		super(json);
		this.id = json.getInt("id");
		this.name = json.getString("name");
		this.description = Utils.getJSONOptionalString(json, "description", "");
		this.campaign_image_url = Utils.getJSONOptionalString(json, "campaign_image_url");
		this.link_data = Utils.getJSONStringAndIntegerArray(json, "link_data");
		// Each count is read after its array so that the array's size can serve as the default.
		// For example, with link_count missing and three entries in link_data, the count is 3. An
		// explicit count is kept even when it differs from the size.
		this.link_count = Utils.getJSONOptionalInteger(json, "link_count", this.link_data.size());
		this.img_data = Utils.getJSONStringCoupleArray(json, "img_data");
		this.img_count = Utils.getJSONOptionalInteger(json, "img_count", this.img_data.size());
		this.vid_data = Utils.getJSONStringArray(json, "vid_data");
		this.vid_count = Utils.getJSONOptionalInteger(json, "vid_count", this.vid_data.size());
	}
}
