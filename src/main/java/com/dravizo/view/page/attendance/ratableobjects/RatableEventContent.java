/*
 * Adapts an Event to the rating page's content contract by reading each display field straight
 * from the event. Only the thumbnail choice and the hint flag add any logic.
 */
package com.dravizo.view.page.attendance.ratableobjects;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.Event;
import com.dravizo.utils.Utils;

/**
 * Display data for rating an event: its poster, title, host and the user's current rating.
 */
public final class RatableEventContent extends RatableItemContent<Event> {

	public RatableEventContent(@NonNull Event sourceObject) {
		super(sourceObject);
	}

	/**
	 * Falls back to the host's logo when the event has no poster.
	 */
	@Override
	public String getThumbImageUrl() {
		// A null poster url and an empty one both fall back to the host's logo url, which may
		// itself be null, as the nullable contract allows.
		return !Utils.isStringNullOrEmpty(this.sourceObject.poster_thumb_url)? this.sourceObject.poster_thumb_url : this.sourceObject.store_logo_url;
	}

	@Override
	public String getTitle() {
		return this.sourceObject.title;
	}

	@Override
	public String getSubTitle() {
		return this.sourceObject.store_name;
	}

	@Override
	public String getQuestionText() {
		return this.sourceObject.custom_basic_feedback_label;
	}

	@Override
	public String getUserFeedbackText() {
		return this.sourceObject.user_feedback_text;
	}

	@Override
	public Integer getUserRatingPercent() {
		// The event's rating value is returned unchanged. Under the base contract, null or -1
		// means the event has not been rated.
		return this.sourceObject.user_rating_percent;
	}

	/**
	 * A hint is needed only when the event has no custom question label.
	 */
	@Override
	public boolean hasFeedbackHintText() {
		// This is the exact inverse of the question label having content: a null or empty label
		// turns the hint on, and any text turns it off.
		return Utils.isStringNullOrEmpty(this.sourceObject.custom_basic_feedback_label);
	}
}
