/*
 * Defines how one kind of rated item plugs into the rating page. Subclasses fetch the display
 * content, submit a rating with feedback text, say which push notifications concern the item, and
 * decide whether the page may close unrated. The base class holds the controller and an optional
 * rating to preset, and decides when submitting is allowed. Both fetching and submitting report
 * through a Callback, where a null result means failure.
 */
package com.dravizo.view.page.attendance.ratableobjects;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.pushnotification.PushNotification;
import com.dravizo.utils.Callback;

/**
 * Source of an item the user rates in RatingSubPage: fetches its content and submits the rating.
 *
 * @param <T> the rated resource
 */
public abstract class RatableItemInterface<T> {

	/**
	 * Shared with subclasses so they can reach the app's services when they fetch content and
	 * submit ratings.
	 */
	@NonNull
	protected final OLLController controller;

	/**
	 * Rating percent to show when the page opens, null to keep the rating of the content.
	 */
	@Nullable
	private final Integer initialRatingAssignment;

	/**
	 * @param controller
	 * @param initialRatingAssignment rating percent to preset on the rating bar, null for none
	 */
	public RatableItemInterface(@NonNull OLLController controller, @Nullable Integer initialRatingAssignment) {
		this.controller = controller;
		this.initialRatingAssignment = initialRatingAssignment;
	}

	/**
	 * @return the analytics context of the rating page for this item
	 */
	public abstract OLLAAppContext getAnalyticsContext();

	/**
	 * Fetches the content to display; the callback receives null when it could not be fetched.
	 */
	public abstract void fetchContent(Callback<RatableItemContent<T>> _callback);

	/**
	 * Submits the rating; the callback receives the updated content, or null on failure.
	 */
	public abstract void putRating(int ratingPercent, String feedbackText, Callback<RatableItemContent<T>> _callback);

	/**
	 * @return true when the push notification is about this item and is consumed by the rating page
	 */
	public abstract boolean onPushNotificationIntercepted(PushNotification pushNotification);

	/**
	 * @return the extra integer recorded with the submit analytics action
	 */
	public abstract int getSubmitFeedbackExtraInt();

	/**
	 * @return true when the rating page may be closed without rating
	 */
	public abstract boolean canCloseWithoutRating();

	/**
	 * @return the rating percent to preset on the rating bar, null for none
	 */
	@Nullable
	public Integer getInitialRatingAssignment() {
		return this.initialRatingAssignment;
	}

	/**
	 * A rating can be submitted once at least one star is selected.
	 *
	 * @param ratingPercent the rating currently selected, in percent
	 */
	public boolean isSubmitButtonEnabled(int ratingPercent) {
		// Any positive percent enables submitting. For example, 0 and the unrated value -1 both
		// leave the button disabled, while 20 enables it. A subclass can override this to ask for
		// more.
		return ratingPercent > 0;
	}
}
