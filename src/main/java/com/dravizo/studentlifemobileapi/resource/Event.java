/*
 * Parses one event from the server's JSON into an immutable value object, and offers display
 * helpers for its location text and images. Each field is read from a fixed key. Plain JSON
 * getters throw JSONException when a key is absent, while the Utils helpers handle optional and
 * array values. A second, lightweight constructor builds an event from just its id, title,
 * description, thumbnail and times, and fills every other field with a zero, empty or null
 * placeholder. The static location formatter and the two image getters only read fields and never
 * change them.
 */
package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.Nullable;

import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The attend verification constants below are the values that can appear in
 * attend_verification_methods.
 */
public class Event extends AbstractResource{

	/**
	 * Verification by having the host scan the user's qr code
	 */
	public final static int ATTEND_VERIFICATION_METHOD_HOST_QR_SCAN = 2;
	
	/**
	 * Verification by having the user scan the host's qr code
	 */
	public final static int ATTEND_VERIFICATION_METHOD_USER_QR_SCAN = 3;
	
	
	public final int id;
	public final int store_id;
	public final String store_name;
	@Deprecated
	public final String store_logo_url;
	public final String title;
	public final String description;
	@Deprecated
	public final String poster_thumb_url;
	@Deprecated
	public final String poster_url;
	public final long start;
	public final long end;
	public final boolean is_repeated;
	/**
	 * Built by Utils from the time_info array; it is null only for events made with the
	 * lightweight constructor.
	 */
	public final List<Tuple2<Long, Long>> time_info;
	public final String room_data;
	public final String location;
	public final double latitude;
	public final double longitude;
	public final int likes;
	public final int dislikes;
	public final int attends;
	public final int checkins;
	
	/**
	 * Held as a plain int, unlike the nullable per-user fields further down.
	 */
	public final int user_attend;
	
	public final boolean is_featured;
	public final int avg_rating_percent;
	public final int rating_scale_maximum;
	@Nullable
	public final String custom_basic_feedback_label;
	
	/**
	 * Holds the ATTEND_VERIFICATION_METHOD_ constants; it is null for events from the lightweight
	 * constructor, so callers must check before iterating.
	 */
	public final List<Integer> attend_verification_methods;
	
	
	@Nullable
	public final String address;
	@Nullable
	public final String city;
	@Nullable
	public final String province;
	@Nullable
	public final String country;
	@Nullable
	public final String postal_code;
	
	/**
	 * The nullable per-user fields are filled only through the Utils optional readers.
	 */
	@Nullable
	public final Integer user_like;
	@Nullable
	public final Integer user_checkin;
	@Nullable
	public final Integer user_rating_percent;
	
	@Nullable
	public final String user_feedback_text;
	
	@Nullable
	public final Boolean user_attend_verified;
	
	
	/**
	 * Builds a partial event without JSON. Strings default to "", numbers to 0, booleans to false,
	 * and every nullable field plus time_info and attend_verification_methods to null. Code that
	 * reads a list from such an event must handle null.
	 */
	public Event(int id, String poster_thumb_url, String title, String description, long start, long end){
		this.id = id;
		this.store_id = 0;
		this.store_name = "";
		this.poster_url = "";
		this.title = title;
		this.description = description;
		this.poster_thumb_url = poster_thumb_url;
		this.store_logo_url = "";
		this.start = start;
		this.end = end;
		this.is_repeated = false;
		this.time_info = null;
		this.room_data = "";
		this.location = "";
		this.latitude = 0;
		this.longitude = 0;
		this.likes = 0;
		this.dislikes = 0;
		this.attends = 0;
		this.checkins = 0;
		this.user_attend = 0;
		this.is_featured = false;
		this.avg_rating_percent = 0;
		this.rating_scale_maximum = 0;
		this.custom_basic_feedback_label = null;
		this.attend_verification_methods = null;
		this.address = null;
		this.city = null;
		this.province = null;
		this.country = null;
		this.postal_code = null;
		this.user_like = null;
		this.user_checkin = null;
		this.user_rating_percent = null;
		this.user_feedback_text = null;
		this.user_attend_verified = null;
	}
	
	public Event(String json_string) throws JSONException {
		// Parses the text first; malformed JSON throws JSONException before any field is set.
		this(new JSONObject(json_string));
	}
	
	public Event(JSONObject json_object) throws JSONException{
		// The object goes to the AbstractResource constructor before any field here is read.
		super(json_object);
		this.id = json_object.getInt("id");
		this.store_id = json_object.getInt("store_id");
		this.store_name = json_object.getString("store_name");
		this.store_logo_url = json_object.getString("store_logo_url");
		
		this.title = json_object.getString("title");
		this.description = json_object.getString("description");
		
		this.poster_thumb_url = json_object.getString("poster_thumb_url");
		this.poster_url = json_object.getString("poster_url");
		
		// start and end are read with getInt and then widened into the long fields.
		this.start = json_object.getInt("start");
		this.end = json_object.getInt("end");
		
		
		{
			// Booleans here use Utils.getJSONBoolean rather than JSONObject.getBoolean.
			this.is_repeated = Utils.getJSONBoolean(json_object, "is_repeated");
			this.time_info = Utils.getJSONLongCoupleArray(json_object, "time_info");
			
			this.room_data = json_object.getString("room_data");
			this.location = json_object.getString("location");
			this.latitude = json_object.getDouble("latitude");
			this.longitude = json_object.getDouble("longitude");
			
			this.likes = json_object.getInt("likes");
			this.dislikes = json_object.getInt("dislikes");
			this.attends = json_object.getInt("attends");
			this.checkins = json_object.getInt("checkins");
			this.user_attend = json_object.getInt("user_attend");
			this.is_featured = Utils.getJSONBoolean(json_object, "is_featured");
			this.avg_rating_percent = json_object.getInt("avg_rating_percent");
			this.rating_scale_maximum = json_object.getInt("rating_scale_maximum");
			// Passes an explicit null as the default value, while the address fields below use the
			// two-argument form.
			this.custom_basic_feedback_label = Utils.getJSONOptionalString(json_object, "custom_basic_feedback_label", null);
			
			this.attend_verification_methods = Utils.getJSONIntegerArray(json_object, "attend_verification_methods");
			
			this.address = Utils.getJSONOptionalString(json_object, "address");
			this.city = Utils.getJSONOptionalString(json_object, "city");
			this.province = Utils.getJSONOptionalString(json_object, "province");
			this.country = Utils.getJSONOptionalString(json_object, "country");
			this.postal_code = Utils.getJSONOptionalString(json_object, "postal_code");
			
			this.user_like = Utils.getJSONOptionalInteger(json_object, "user_like");
			this.user_checkin = Utils.getJSONOptionalInteger(json_object, "user_checkin");
			this.user_rating_percent = Utils.getJSONOptionalInteger(json_object, "user_rating_percent");
			
			this.user_feedback_text = Utils.getJSONOptionalString(json_object, "user_feedback_text");
			
			this.user_attend_verified = Utils.getJSONOptionalBoolean(json_object, "user_attend_verified");
		}
	}
	
	
	/**
	 * @return The location, room_data if there is any, and address. Or an empty string if there is no location info.
	 */
	public static String getLocationString(Event event){
		// Starts as "" so that a null event yields an empty string. Example: location "Hall A",
		// room_data "101" and address "1 Main St" give "Hall A 101\n1 Main St". With only an
		// address the result is "1 Main St" with no newline. With a location but no address the
		// result is "Hall A\n", with a trailing newline.
		String ret = "";
		if(event != null){
			StringBuilder builder = new StringBuilder();
			if(!Utils.isStringNullOrEmpty(event.location)){
				builder.append(event.location);
			}
			// Adds the space only when both parts are present, so there is never a leading or
			// trailing space.
			if(!Utils.isStringNullOrEmpty(event.location) && !Utils.isStringNullOrEmpty(event.room_data)){
				builder.append(" ");
			}
			if(!Utils.isStringNullOrEmpty(event.room_data)){
				builder.append(event.room_data);
			}
			// The newline goes after the first line whenever location or room_data was written,
			// even if the address is empty.
			if(!Utils.isStringNullOrEmpty(event.location) || !Utils.isStringNullOrEmpty(event.room_data)){
				builder.append("\n");
			}
			if(!Utils.isStringNullOrEmpty(event.address)){
				builder.append(event.address);
			}
			ret = builder.toString();
		}
		return ret;
	}
	
	public String getImageUrl(){
		// An empty or null poster_url falls back to store_logo_url. For example, poster_url ""
		// returns the logo URL.
		return Utils.isStringNullOrEmpty(this.poster_url) ? this.store_logo_url : this.poster_url;
	}
	
	public String getThumbImageUrl(){
		// Same fallback as getImageUrl, but for the thumbnail.
		return Utils.isStringNullOrEmpty(this.poster_thumb_url) ? this.store_logo_url : this.poster_thumb_url;
	}
	
}
