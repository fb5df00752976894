/*
 * Represents a provider under a campus service, parsed from JSON with its rating summary and the
 * user's verified check-ins. The check-in list comes from ResourceFactory reading the
 * user_verified_checkins key. getOldestUnratedUserVerifiedCheckin searches that list for an entry
 * whose rating is still -1.
 */
package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;
import com.dravizo.studentlifemobileapi.resource.subresource.UserVerifiedCheckin;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CampusServiceProvider extends AbstractResource {

	public final int id;
	public final int campus_service_id;
	public final String campus_service_name;
	public final String campus_service_logo_url;
	public final int provider_type;
	public final String provider_name;
	public final String email;
	public final String phone;

	public final String custom_basic_feedback_label;
	public final String img_url;
	public final int avg_rating_percent;
	public final int rating_scale_maximum;
	public final int num_ratings;
	
	public final @NonNull List<UserVerifiedCheckin> user_verified_checkins;

	public CampusServiceProvider(JSONObject data) throws JSONException {
		super(data);

		id = data.getInt("id");
		campus_service_id = data.getInt("campus_service_id");
		campus_service_name = data.getString("campus_service_name");
		campus_service_logo_url = data.getString("campus_service_logo_url");
		provider_type = data.getInt("provider_type");
		provider_name = data.getString("provider_name");
		email = data.getString("email");
		phone = data.getString("phone");
		
		custom_basic_feedback_label = data.getString("custom_basic_feedback_label");
		img_url = data.getString("img_url");
		avg_rating_percent = data.getInt("avg_rating_percent");
		rating_scale_maximum = data.getInt("rating_scale_maximum");
		num_ratings = data.getInt("num_ratings");
		// ResourceFactory builds the list from the array under this key. The search below relies
		// on the NonNull field to call size() without a null check.
		user_verified_checkins = ResourceFactory.createResourcesListFromJSON(UserVerifiedCheckin.class, data, "user_verified_checkins");
	}
	
	public @Nullable UserVerifiedCheckin getOldestUnratedUserVerifiedCheckin(){
		// Walks from the last index to the first and returns the first entry with rating -1. When
		// several entries are unrated, the one at the highest index wins: ratings [-1, 80, -1]
		// return index 2. Returns null for an empty list or when every entry is rated.
		for (int i = this.user_verified_checkins.size() - 1; i >= 0; i--) {
			UserVerifiedCheckin current = this.user_verified_checkins.get(i);
			if (current.user_rating_percent == -1) {
				//One that has not been rated yet, so we can give a feedback
				return current;
			}
		}
		return null;
	}
	
}
