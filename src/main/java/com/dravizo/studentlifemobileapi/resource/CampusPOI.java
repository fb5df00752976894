/*
 * Builds a campus point of interest, with final fields, from a server JSON object given directly
 * or as a JSON string. Required keys use the strict JSONObject getters, which throw JSONException
 * when a key is missing. Sub-POIs, tour data and the user tour check-in are optional and fall back
 * to an empty list or null. The extra_info key holds a second JSON document encoded as a string,
 * which is parsed separately. The ICampusPOI getters expose the id, position, names and tour data.
 */
package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.subresource.CampusPOIExtraInfo;
import com.dravizo.studentlifemobileapi.resource.subresource.CampusPOISubPOI;
import com.dravizo.studentlifemobileapi.resource.subresource.CampusTourData;
import com.dravizo.studentlifemobileapi.resource.subresource.ICampusPOI;
import com.dravizo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class CampusPOI extends AbstractResource implements ICampusPOI {
	
	/**
	 * These codes are 0, 2 and 3, with no 1, and stay below the shared-type range that starts at
	 * 100.
	 */
	public static final int CAMPUS_POI_TYPE_BUILDING = 0;
	public static final int CAMPUS_POI_TYPE_TOUR_POI = 2;
	public static final int CAMPUS_POI_TYPE_BUS_ROUTE = 3;
	
	/**
	 * The shared-type codes run consecutively from 100 to 113.
	 */
	public static final int CAMPUS_POI_SHARED_TYPE_MICROWAVE = 100;
	public static final int CAMPUS_POI_SHARED_TYPE_VENDING_MACHINE = 101;
	public static final int CAMPUS_POI_SHARED_TYPE_ATM = 102;
	public static final int CAMPUS_POI_SHARED_TYPE_CAFETERIA = 103;
	public static final int CAMPUS_POI_SHARED_TYPE_LIBRARY = 104;
	public static final int CAMPUS_POI_SHARED_TYPE_PRINTER = 105;
	public static final int CAMPUS_POI_SHARED_TYPE_WASHROOM = 106;
	public static final int CAMPUS_POI_SHARED_TYPE_LOUNGE_STUDY_AREA = 107;
	public static final int CAMPUS_POI_SHARED_TYPE_FACULTY_DEPARTMENT_SCHOOL_OFFICE = 108;
	public static final int CAMPUS_POI_SHARED_TYPE_ASSOCIATION_OFFICE = 109;
	public static final int CAMPUS_POI_SHARED_TYPE_MUSEUM = 110;
	public static final int CAMPUS_POI_SHARED_TYPE_PARKING_LOT = 111;
	public static final int CAMPUS_POI_SHARED_TYPE_ACCESSIBILITY_ENTRANCE = 112;
	public static final int CAMPUS_POI_SHARED_TYPE_BIKE_RACK = 113;
	
	
	public final int id;
	
	public final double latitude;
	public final double longitude;
	public final String name;
	public final String short_name;
	
	public final String description;
	public final int location_type;
	
	public final int school_campus_id;
	public final List<String> img_urls;
	public final String address;
	/**
	 * Read from its own key rather than counted from sub_pois, so it can differ from
	 * sub_pois.size(), for example when the sub_pois key is absent and the list is empty.
	 */
	public final int num_sub_pois;
	
	public final List<CampusPOISubPOI> sub_pois;
	public final CampusTourData tour_data; // will be NULL if not associated with a tour
	public final @Nullable Integer user_tour_checkin; // will be NULL if there is no User Tour Checkin associated with this POI.
		
	public final CampusPOIExtraInfo extra_info;

	public CampusPOI(String json) throws JSONException {
		this(new JSONObject(json));
	}
	
	public CampusPOI(JSONObject data) throws JSONException {
		super(data);
		
		this.id = data.getInt("id");
		this.name = data.getString("name");
		this.short_name = data.getString("short_name");
		// Description is optional and defaults to an empty string, while name and short_name throw
		// if missing.
		this.description = Utils.getJSONOptionalString(data, "description", "");
		this.latitude = data.getDouble("latitude");
		this.longitude = data.getDouble("longitude");
		this.location_type = data.getInt("location_type");
		this.school_campus_id = data.getInt("school_campus_id");
		this.img_urls = Utils.getJSONStringArray(data, "img_urls");
		this.address = data.getString("address");
		this.num_sub_pois = data.getInt("num_sub_pois");
		
		// A missing sub_pois key gives an empty list, so callers can iterate without a null check.
		if(data.has("sub_pois")){
			this.sub_pois = CampusPOISubPOI.createListFromJSON(data.getJSONArray("sub_pois"));
		}
		else{
			this.sub_pois = new ArrayList<CampusPOISubPOI>();
		}
		
		if(data.has("tour_data")){
			this.tour_data = new CampusTourData(data.getJSONObject("tour_data"));
		}
		else{
			this.tour_data = null;
		}
		

		this.user_tour_checkin = Utils.getJSONOptionalInteger(data, "user_tour_checkin");
		
		// extra_info is required and arrives as a string holding JSON, so it is parsed a second
		// time. A null or empty string yields an empty JSONObject, so CampusPOIExtraInfo always
		// receives an object instead of a parse error.
		String extraInfoString = data.getString("extra_info");
		if(Utils.isStringNullOrEmpty(extraInfoString)){
			this.extra_info = new CampusPOIExtraInfo(new JSONObject());
		}
		else{
			this.extra_info = new CampusPOIExtraInfo(new JSONObject(extraInfoString));
		}
		
	}

	//////////////////////////////////////////////////////////////
	//////////////////// ICAMPUSPOI METHODS //////////////////////
	//////////////////////////////////////////////////////////////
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

	@Override
	public String getShortName() {
		return this.short_name;
	}

	@Override
	public CampusTourData getTourData() {
		return this.tour_data;
	}

}
