/*
 * Parses a school from JSON: its identity, its location and branding, flags for features such as
 * the wall unlock, a premium level, optional counts and colours, its campuses, and the email
 * suffixes it accepts. Required keys throw JSONException when missing. The optional ones go
 * through Utils readers and may end up null, while the list fields are built from arrays.
 */
package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCampus;
import com.dravizo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class School extends AbstractResource{

	/**
	 * These are the values expected in premium_level.
	 */
	public static final int SCHOOL_PREMIUM_LEVEL_DEFAULT = 0;
	public static final int SCHOOL_PREMIUM_LEVEL_PAID_GENERIC = 1;
	public static final int SCHOOL_PREMIUM_LEVEL_PAID_WHITE_LABEL_OPTIONAL = 2;
	public static final int SCHOOL_PREMIUM_LEVEL_PAID_WHITE_LABEL_ENFORCED = 3;
	
	
	
	public final int id;
	public final String name;
	public final String short_name;
	public final boolean is_verified;
	public final double latitude;
	public final double longitude;
	public final String logo_url;
	public final int main_union_store_id;
	public final boolean wall_unlocked;
	public final int wall_unlock_num;
	public final int premium_level;
	public final String app_url_ios;
	public final String app_url_android;
	public final boolean has_multi_campus;
	public final String promo_site_url;
	
	/**
	 * user_num and both branding colours stay null when their keys are absent.
	 */
	@Nullable
	public final Integer user_num; // Optional
	@Nullable
	public final String branding_color; //Optional
	@Nullable
	public final String ui_branding_color; //Optional
	
	public final List<SchoolCampus> campuses;
	
	public final List<String> allowed_email_suffixes;
	public final List<String> official_email_suffixes;
	
	public School(String json_string) throws JSONException {
		this(new JSONObject(json_string));
	}
	
	public School(JSONObject json_object) throws JSONException{
		super(json_object);
		this.id = json_object.getInt("id");
		this.name = json_object.getString("name");
		this.short_name = json_object.getString("short_name");
		// Booleans here go through Utils.getJSONBoolean rather than JSONObject.getBoolean.
		this.is_verified = Utils.getJSONBoolean(json_object, "is_verified");
		this.latitude = json_object.getDouble("latitude");
		this.longitude = json_object.getDouble("longitude");
		this.logo_url = json_object.getString("logo_url");
		this.main_union_store_id = json_object.getInt("main_union_store_id");
		this.wall_unlocked = Utils.getJSONBoolean(json_object, "wall_unlocked");
		this.wall_unlock_num = json_object.getInt("wall_unlock_num");
		this.premium_level = json_object.getInt("premium_level");
		this.app_url_ios = json_object.getString("app_url_ios");
		this.app_url_android = json_object.getString("app_url_android");
		this.has_multi_campus = Utils.getJSONBoolean(json_object, "has_multi_campus");
		// promo_site_url gets "" as its default, so unlike the other optional strings it is
		// non-null.
		this.promo_site_url = Utils.getJSONOptionalString(json_object, "promo_site_url", "");
		this.user_num = Utils.getJSONOptionalInteger(json_object, "user_num");
		this.branding_color = Utils.getJSONOptionalString(json_object, "branding_color");
		this.ui_branding_color = Utils.getJSONOptionalString(json_object, "ui_branding_color");
		
		
		// An absent key gives an empty list, never null. Otherwise each element is built as a
		// SchoolCampus through ResourceFactory.
		if(json_object.has("campuses")){
			this.campuses = ResourceFactory.createResourcesListFromJSON(SchoolCampus.class, json_object.getJSONArray("campuses"));
		}
		else{
			this.campuses = new ArrayList<>();
		}
		
		// Both suffix lists come from Utils.getJSONStringArray.
		this.allowed_email_suffixes = Utils.getJSONStringArray(json_object, "allowed_email_suffixes");
		this.official_email_suffixes = Utils.getJSONStringArray(json_object, "official_email_suffixes");
	}
	
}
