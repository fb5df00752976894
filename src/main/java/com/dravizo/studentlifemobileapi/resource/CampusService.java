/*
 * Holds one campus service listing parsed from a server JSON object, including contact, category,
 * address and coordinates. It also offers two helpers: one formats the location into display text
 * and one picks a display name. Most fields are read with the strict JSONObject getters, so a
 * missing key aborts construction with JSONException.
 */
package com.dravizo.studentlifemobileapi.resource;

import com.dravizo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class CampusService extends AbstractResource {

	public final int id;
	public final int store_id;
	public final int school_id;

	public final String name;
	public final String description;
	@Deprecated
	public final String secondary_name; // if empty, use name
	public final boolean is_featured;

	public final int category_id;
	public final String category_name;

	public final String email;
	public final String website;
	public final String phone;
	public final String logo_url;

	public final String address;
	public final String city;
	public final String province;
	public final String country;
	public final String postal_code;

	public final double latitude;
	public final double longitude;

	public final String location;
	public final String room_info;

	public CampusService(String json) throws JSONException{
		this(new JSONObject(json));
	}

	public CampusService(JSONObject data) throws JSONException {
		this.id = data.getInt("id");
		this.store_id = data.getInt("store_id");
		this.school_id = data.getInt("school_id");

		this.name = data.getString("name");
		this.description = data.getString("description");
		this.secondary_name = data.getString("secondary_name");
		this.is_featured = Utils.getJSONBoolean(data, "is_featured");

		this.category_id = data.getInt("category_id");
		this.category_name = data.getString("category_name");

		this.email = data.getString("email");
		this.website = data.getString("website");
		this.phone = data.getString("phone");
		this.logo_url = data.getString("logo_url");

		this.address = data.getString("address");
		this.city = data.getString("city");
		this.province = data.getString("province");
		this.country = data.getString("country");
		this.postal_code = data.getString("postal_code");

		this.latitude = data.getDouble("latitude");
		this.longitude = data.getDouble("longitude");

		this.location = data.getString("location");
		this.room_info = data.getString("room_info");
	}

	//////////////////////////////////////////////////////////////
	/////////////////////////// Utils ///////////////////////////
	//////////////////////////////////////////////////////////////
	public static String getLocationString(CampusService campusService){
		// A null service gives an empty string. Otherwise the result has a first line of location
		// and room_info, then a newline, then the address. For example, location "Hall A",
		// room_info "201" and address "1 Main St" give "Hall A 201\n1 Main St". With only an
		// address, the result is just the address with no leading newline.
		if(campusService == null){
			return "";
		}
		
		StringBuilder locationString = new StringBuilder();
		if(!Utils.isStringNullOrEmpty(campusService.location)){
			locationString.append(campusService.location);
		}
		// The space is added only when both parts are present, so a lone location or room has no
		// stray space.
		if(!Utils.isStringNullOrEmpty(campusService.location) && !Utils.isStringNullOrEmpty(campusService.room_info)){
			locationString.append(" ");
		}
		if(!Utils.isStringNullOrEmpty(campusService.room_info)){
			locationString.append(campusService.room_info);
		}
		// The newline is added whenever the first line has content, even if address is empty,
		// which leaves a trailing newline.
		if(!Utils.isStringNullOrEmpty(campusService.location) || !Utils.isStringNullOrEmpty(campusService.room_info)){
			locationString.append("\n");
		}
		if(!Utils.isStringNullOrEmpty(campusService.address)){
			locationString.append(campusService.address);
		}
		return locationString.toString();
	}
	
	/**
	 * Reads the deprecated field, so the warning is suppressed here. Callers get name whenever
	 * secondary_name is null or empty, so they need not test the field themselves.
	 */
	@SuppressWarnings("deprecation")
	public String getSecondaryName() {
		if(Utils.isStringNullOrEmpty(this.secondary_name)){
			return this.name;
		}
		return this.secondary_name;
	}
}
