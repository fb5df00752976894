package com.dravizo.studentlifemobileapi.resource.subresource;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class containing information about prize (as a location) in the campus game
 */
public class PrizeInformation extends AbstractResource.AbstractSubResource {

	
	/**
	 * Latitude position of the prize
	 */
	public final double latitude;
	
	/**
	 * Longitude position of the prize
	 */
	public final double longitude;
	
	
	public final int owner_id;
	
	
	/**
	 * Constructor of this prize information object
	 * @param json_object the json object from which we create this prize information object
	 * @throws JSONException 
	 */
	public PrizeInformation(JSONObject json_object)  throws JSONException {
		// All three keys are required.
		super(json_object);
		
		this.latitude = json_object.getDouble("latitude");
		this.longitude = json_object.getDouble("longitude");
		this.owner_id = json_object.getInt("owner_id");
	}
	
	 
}
