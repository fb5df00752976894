/*
 * Reads the extra info of a campus POI from its JSON object, keeping only the polyline_segs string
 * array.
 */
package com.dravizo.studentlifemobileapi.resource.subresource;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.utils.Utils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extra info of a campus POI: the encoded polylines of its segments (a bus route), empty when
 * not given
 */
public final class CampusPOIExtraInfo extends AbstractResource.AbstractSubResource {

	public final List<String> polyline_segs;

	public CampusPOIExtraInfo(JSONObject json) throws JSONException {
		super(json);
		// Read through Utils.getJSONStringArray; each entry is one encoded polyline segment.
		this.polyline_segs = Utils.getJSONStringArray(json, "polyline_segs");
	}
}
