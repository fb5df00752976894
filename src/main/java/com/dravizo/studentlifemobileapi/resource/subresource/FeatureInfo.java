package com.dravizo.studentlifemobileapi.resource.subresource;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.CampusLink;
import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;
import com.dravizo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that models which features are enabled, along with the date of birth
 * requirement level and the feedback link
 */
public final class FeatureInfo extends AbstractResource.AbstractSubResource {

	
	/**
	 * Int indicating the level of requirement for the date of birth of the user 
	 * to proceed (when the screen calls it)
	 */
	public final int dob_requirement_level;
	
	/**
	 * boolean of the feature
	 */
	public final boolean campus_wall_enabled;
	
	/**
	 * boolean of the feature
	 */
	public final boolean group_wall_enabled;
	
	/**
	 * boolean of the feature
	 */
	public final boolean campus_events_enabled;
	
	/**
	 * boolean of the feature
	 */
	public final boolean deals_enabled;
	
	/**
	 * boolean of the feature
	 */
	public final boolean campus_game_enabled;
	
	/**
	 * boolean of the feature
	 */
	public final boolean campus_tour_enabled;
	
	/**
	 * boolean of the feature
	 */
	public final boolean campus_map_enabled;
	
	/**
	 * boolean of the feature
	 */
	public final boolean nearby_users_enabled;
	
	/**
	 * boolean of the feature
	 */
	public final boolean user_events_enabled;
	
	/**
	 * boolean of the feature
	 */
	public final boolean school_campaign_enabled;
	
	/**
	 * boolean of the feature
	 */
	public final boolean campus_services_enabled;
	
    public final boolean campus_guide_weather_enabled;
    
    public final boolean attendance_verification_enabled;
    
    public final CampusLink feedback_link_data;

	
	
	/**
	 * Constructor of this feature info object
	 * @param json_object the json object from which we create this feature info object
	 * @throws JSONException 
	 */
	public FeatureInfo(JSONObject json_object) throws JSONException {
		// Keys read with getJSONBoolean are required, while the optional ones fall back to the
		// defaults given here.
		super(json_object);
		
		// A missing level defaults to 2.
		this.dob_requirement_level = Utils.getJSONOptionalInteger(json_object, "dob_requirement_level", Integer.valueOf(2));
		this.campus_wall_enabled = Utils.getJSONBoolean(json_object, "campus_wall_enabled");
		// Group wall and campus guide weather default to enabled, attendance verification to
		// disabled.
		this.group_wall_enabled = Utils.getJSONOptionalBoolean(json_object, "group_wall_enabled", Boolean.valueOf(true));
		this.campus_events_enabled = Utils.getJSONBoolean(json_object, "campus_events_enabled");
		this.deals_enabled = Utils.getJSONBoolean(json_object, "deals_enabled");
		this.campus_game_enabled = Utils.getJSONBoolean(json_object, "campus_game_enabled");
		this.campus_tour_enabled = Utils.getJSONBoolean(json_object, "campus_tour_enabled");
		this.campus_map_enabled = Utils.getJSONBoolean(json_object, "campus_map_enabled");
		this.nearby_users_enabled = Utils.getJSONBoolean(json_object, "nearby_users_enabled");
		this.user_events_enabled = Utils.getJSONBoolean(json_object, "user_events_enabled");
		this.school_campaign_enabled = Utils.getJSONBoolean(json_object, "school_campaign_enabled");
		this.campus_services_enabled = Utils.getJSONBoolean(json_object, "campus_services_enabled");
		this.campus_guide_weather_enabled = Utils.getJSONOptionalBoolean(json_object, "campus_guide_weather_enabled", Boolean.valueOf(true));
		this.attendance_verification_enabled = Utils.getJSONOptionalBoolean(json_object, "attendance_verification_enabled", Boolean.valueOf(false));
		
		// feedback_link_data is a json string that is parsed separately.
		String feedback_link_data_string = Utils.getJSONOptionalString(json_object, "feedback_link_data");
		if (Utils.isStringNullOrEmpty(feedback_link_data_string)) {
			// Missing or empty link data gives a CampusLink built from two empty strings, so this
			// field is never null on that path.
			feedback_link_data = new CampusLink("", "");
		}
		else {
			feedback_link_data = ResourceFactory.createResourceFromJSON(CampusLink.class, feedback_link_data_string);
		}
	}

	 

}
