/*
 * Builds one sub POI of a campus POI from a JSON object. The id, name and poi_type fields are
 * required, and the rest take defaults. The result is exposed through ICampusPOI, so map code can
 * treat it like a campus POI. createListFromJSON applies the same constructor to each element of
 * an array. The extra_info field arrives as JSON text, which the constructor parses into its own
 * object.
 */
package com.dravizo.studentlifemobileapi.resource.subresource;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A point of interest inside a campus POI: a room on a floor plan (offsets are fractions of the
 * plan image size), a floor container, a bus stop or a bus of a bus route.
 */
public final class CampusPOISubPOI extends AbstractResource.AbstractSubResource implements ICampusPOI {

	/**
	 * poi_type values
	 */
	public static final int POI_TYPE_CONTAINER = 1;
	public static final int POI_TYPE_BUS_STOP = 2;
	public static final int POI_TYPE_BUS = 3;

	public final int id;
	public final String name;
	public final int poi_type;
	public final double latitude;
	public final double longitude;
	public final int floor_num;
	public final String plan_img_url;
	public final double plan_x_offset;
	public final double plan_y_offset;
	public final String search_text;
	/**
	 * epoch seconds, the last position update of a bus
	 */
	public final long last_updated_time;
	public final CampusPOISubPOIExtraInfo extra_info;

	public CampusPOISubPOI(JSONObject json) throws JSONException {
		super(json);
		this.id = json.getInt("id");
		this.name = json.getString("name");
		this.poi_type = json.getInt("poi_type");
		// Coordinates default to 0 when absent, as do the plan offsets below.
		this.latitude = json.optDouble("latitude", 0);
		this.longitude = json.optDouble("longitude", 0);
		this.floor_num = Utils.getJSONOptionalInteger(json, "floor_num", 0);
		this.plan_img_url = Utils.getJSONOptionalString(json, "plan_img_url");
		this.plan_x_offset = json.optDouble("plan_x_offset", 0);
		this.plan_y_offset = json.optDouble("plan_y_offset", 0);
		// Falls back to the name when no search_text is given.
		this.search_text = Utils.getJSONOptionalString(json, "search_text", this.name);
		this.last_updated_time = Utils.getJSONOptionalLong(json, "last_updated_time", 0L);
		// like the extra info of a campus POI, it comes as a JSON encoded string
		String extraInfoString = Utils.getJSONOptionalString(json, "extra_info");
		// An absent or empty string gives an empty JSONObject, so extra_info is never null. A
		// non-empty string that is not valid JSON makes the JSONObject constructor throw
		// JSONException.
		this.extra_info = new CampusPOISubPOIExtraInfo(Utils.isStringNullOrEmpty(extraInfoString) ? new JSONObject() : new JSONObject(extraInfoString));
	}

	/**
	 * @return the sub POIs read from the JSON array
	 */
	public static List<CampusPOISubPOI> createListFromJSON(JSONArray json_array) throws JSONException {
		List<CampusPOISubPOI> list = new ArrayList<>();
		for (int i = 0; i < json_array.length(); i++) {
			// An element that is not an object, or that lacks id, name or poi_type, throws
			// JSONException, and no list is returned.
			list.add(new CampusPOISubPOI(json_array.getJSONObject(i)));
		}
		return list;
	}

	/**
	 * @return true if this sub POI only holds the others of its floor (and names the floor)
	 */
	public boolean isJustContainer() {
		return this.poi_type == POI_TYPE_CONTAINER;
	}

	@Override
	public int getId() {
		return this.id;
	}

	@Override
	public double getLatitude() {
		return this.latitude;
	}

	@Override
	public double getLongitude() {
		return this.longitude;
	}

	@Override
	public String getName() {
		return this.name;
	}

	/**
	 * A sub POI has no separate short name, so both name getters return name.
	 */
	@Override
	public String getShortName() {
		return this.name;
	}

	@Override
	public CampusTourData getTourData() {
		// A sub POI never carries tour data, so this always returns null.
		return null;
	}
}
