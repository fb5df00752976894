/*
 * Supplies the text and image a rating screen shows for a campus service provider. Most of it is
 * read straight from provider fields. The user's current feedback text and rating come from the
 * provider's oldest unrated verified check-in, with "" and -1 standing in when there is no such
 * check-in.
 */
package com.dravizo.view.page.attendance.ratableobjects;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.CampusServiceProvider;
import com.dravizo.studentlifemobileapi.resource.subresource.UserVerifiedCheckin;
import com.dravizo.utils.Utils;

public final class RatableServiceProviderContent extends RatableItemContent<CampusServiceProvider> {

	public RatableServiceProviderContent(@NonNull CampusServiceProvider sourceObject) {
		super(sourceObject);
	}
	
	/**
	 * A null or empty img_url both count as absent, so either one switches to the logo URL.
	 */
	@Override
	public String getThumbImageUrl() {
		// Falls back to the service logo when the provider has no image
		return !Utils.isStringNullOrEmpty(this.sourceObject.img_url)? this.sourceObject.img_url : this.sourceObject.campus_service_logo_url;
	}
	
	@Override
	public String getTitle() {
		return this.sourceObject.campus_service_name;
	}
	
	@Override
	public String getSubTitle() {
		return this.sourceObject.provider_name;
	}
	
	@Override
	public String getQuestionText() {
		return this.sourceObject.custom_basic_feedback_label;
	}
	
	@Override
	public String getUserFeedbackText() {
		// The feedback shown is tied to the same check-in that putRating in
		// RatableServiceProviderInterface rates: the oldest one not yet rated.
		UserVerifiedCheckin verifiedCheckin = this.sourceObject.getOldestUnratedUserVerifiedCheckin();
		return verifiedCheckin == null? "" : verifiedCheckin.user_feedback_text;
	}
	
	@Override
	public Integer getUserRatingPercent() {
		UserVerifiedCheckin verifiedCheckin = this.sourceObject.getOldestUnratedUserVerifiedCheckin();
		// -1 is returned instead of null when no unrated check-in exists. The rating is boxed from
		// the check-in's int field.
		return verifiedCheckin == null? Integer.valueOf(-1) : Integer.valueOf(verifiedCheckin.user_rating_percent);
	}
	
	@Override
	public boolean hasFeedbackHintText() {
		// Returns true only when the provider has no custom question label, that is, when the
		// label is null or empty.
		return Utils.isStringNullOrEmpty(this.sourceObject.custom_basic_feedback_label);
	}

	
	
}
