/*
 * Rating adapter for a campus service provider that the caller already holds in memory.
 * fetchContent returns content at once, with no request. putRating rates the provider's oldest
 * unrated verified check-in, and the initial rating comes from the check-in given to the
 * constructor. The callback gets fresh content from the server reply, the locally held provider,
 * or null, depending on the outcome.
 */
package com.dravizo.view.page.attendance.ratableobjects;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.pushnotification.PushNotification;
import com.dravizo.studentlifemobileapi.resource.CampusServiceProvider;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.UserVerifiedCheckin;
import com.dravizo.utils.Callback;

public final class RatableServiceProviderInterface extends RatableItemInterface<CampusServiceProvider> {

	/**
	 * The provider object is never refreshed here; content built from it reflects its state when
	 * this interface was created.
	 */
	private final CampusServiceProvider campusServiceProvider;
	
	public RatableServiceProviderInterface(@NonNull OLLController controller, @NonNull CampusServiceProvider campusServiceProvider, @NonNull UserVerifiedCheckin verifiedCheckin) {
		// The check-in is only read for its rating percent and is not kept.
		super(controller, verifiedCheckin.user_rating_percent);
		this.campusServiceProvider = campusServiceProvider;
	}

	@Override
	public OLLAAppContext getAnalyticsContext() {
		return OLLAAppContext.SERVICE_PROVIDER_RATING;
	}

	/**
	 * Calls back synchronously on the caller's thread, since no request is made.
	 */
	@Override
	public void fetchContent(Callback<RatableItemContent<CampusServiceProvider>> _callback) {
		_callback.result(new RatableServiceProviderContent(this.campusServiceProvider));
	}

	@Override
	public void putRating(int ratingPercent, String feedbackText, final Callback<RatableItemContent<CampusServiceProvider>> _callback) {
		
		final UserVerifiedCheckin uvc = this.campusServiceProvider.getOldestUnratedUserVerifiedCheckin();
		// With no unrated check-in there is nothing to attach a rating to, so no request is sent
		// and the current provider content is returned.
		if (uvc == null) {
			_callback.result(new RatableServiceProviderContent(this.campusServiceProvider));
			return;
		}
		
		// The rating is sent against both the provider id and the chosen check-in id.
		this.controller.getWebserviceAPISubController().putCampusServiceProviderFeedback(this.campusServiceProvider.id, uvc.verified_checkin_id, ratingPercent, feedbackText, new PutRequestCallBack<CampusServiceProvider>() {

			@Override
			protected void requestResult(@Nullable CampusServiceProvider sourceObject, int errorCode, String errorMessage) {
				if (sourceObject == null) {
					
					// An error code of -1 yields null. Any other failure falls back to the
					// provider as held locally, so the caller still gets content.
					if (errorCode == -1) {
						_callback.result(null);
					}
					else {
						_callback.result(new RatableServiceProviderContent(RatableServiceProviderInterface.this.campusServiceProvider));
					}
				}
				else {
					_callback.result(new RatableServiceProviderContent(sourceObject));
				}
			}
			
		});
	}

	@Override
	public boolean onPushNotificationIntercepted(PushNotification pushNotification) {
		// 601: service provider feedback notification type
		return pushNotification.type == 601 && 
				pushNotification.related_obj_id != null && pushNotification.related_obj_id.intValue() == this.campusServiceProvider.id;
	}
	
	@Override
	public int getSubmitFeedbackExtraInt() {
		return 1;
	}

	@Override
	public boolean canCloseWithoutRating() {
		// Unlike the event variant, this can never be closed without a rating.
		return false;
	}

}
