/*
 * Reads the tour data of a tour stop from JSON. Only rank is required; description, texts, images
 * and videos are optional.
 */
package com.dravizo.studentlifemobileapi.resource.subresource;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tour data of a campus POI that is a stop of a campus tour: its rank in the tour, its texts,
 * images ([url, description]) and videos (urls)
 */
public final class CampusTourData extends AbstractResource.AbstractSubResource {

	public final int rank;
	public final String description;
	public final List<String> txt_data;
	public final int img_count;
	public final List<Tuple2<String, String>> img_data;
	public final int vid_count;
	public final List<String> vid_data;

	public CampusTourData(JSONObject json) throws JSONException {
		super(json);
		this.rank = json.getInt("rank");
		this.description = Utils.getJSONOptionalString(json, "description", "");
		this.txt_data = Utils.getJSONStringArray(json, "txt_data");
		this.img_data = Utils.getJSONStringCoupleArray(json, "img_data");
		// When img_count is absent, it falls back to the number of images read, so three img_data
		// pairs give 3. This is why img_data must be read before this line.
		this.img_count = Utils.getJSONOptionalInteger(json, "img_count", this.img_data.size());
		this.vid_data = Utils.getJSONStringArray(json, "vid_data");
		// vid_count follows the same rule, falling back to the size of vid_data, which is read
		// just before it.
		this.vid_count = Utils.getJSONOptionalInteger(json, "vid_count", this.vid_data.size());
	}
}
