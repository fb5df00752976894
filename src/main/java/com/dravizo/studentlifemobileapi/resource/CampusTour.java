/*
 * Holds a campus tour and the points of interest it visits, parsed from JSON. The school_locations
 * value is handed to ResourceFactory as CampusPOI resources, and a missing key gives an empty
 * list.
 */
package com.dravizo.studentlifemobileapi.resource;

import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class CampusTour extends AbstractResource {

	public final int id;
	public final int store_id;
	
	public final String name;
	public final String description;
	public final String img_url;
	public final int num_locations;
	public final List<CampusPOI> school_locations;
	
	public CampusTour(String json) throws JSONException {
		this(new JSONObject(json));
	}
	
	public CampusTour(JSONObject data) throws JSONException {
		super(data);
		
		this.id = data.getInt("id");
		this.name = data.getString("name");
		this.description = data.getString("description");
		this.img_url = data.getString("img_url");
		this.num_locations = data.getInt("num_locations");
		this.store_id = data.getInt("store_id");
		
		if(data.has("school_locations")){
			// The value is passed as its JSON text rather than as a JSONArray. Because the list
			// can be empty while num_locations comes from its own key, the two need not agree.
			this.school_locations = ResourceFactory.createResourcesListFromJSON(CampusPOI.class, data.getString("school_locations"));
		}
		else{
			this.school_locations = new ArrayList<CampusPOI>();
		}
		
	}

}
