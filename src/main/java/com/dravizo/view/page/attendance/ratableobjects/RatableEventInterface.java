/*
 * Wraps one event, known only by its id, so the attendance rating flow can load, rate and match
 * it. fetchContent gets the event from the web service, and putRating sends the rating and
 * feedback text. Both wrap the returned event in a RatableEventContent, or pass null to the
 * callback when the request yields no event. Incoming push notifications are matched against the
 * same id, and the flag passed at construction decides whether the rating screen may be closed
 * without a rating.
 */
package com.dravizo.view.page.attendance.ratableobjects;

import android.support.annotation.Nullable;

import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.pushnotification.PushNotification;
import com.dravizo.studentlifemobileapi.resource.Event;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;

public final class RatableEventInterface extends RatableItemInterface<Event> {

	/**
	 * Server id of the event; every request and the push notification match use it.
	 */
	private final int eventId;
	private boolean eventAlreadyRated = false;
	
	/**
	 * userRatingPercent may be null and goes to the superclass unchanged; eventAlreadyRated is
	 * kept for canCloseWithoutRating.
	 */
	public RatableEventInterface(OLLController controller, int eventId, @Nullable Integer userRatingPercent, boolean eventAlreadyRated) {
		super(controller, userRatingPercent);
		this.eventId = eventId;
		this.eventAlreadyRated = eventAlreadyRated;
	}

	@Override
	public OLLAAppContext getAnalyticsContext() {
		return OLLAAppContext.EVENT_RATING;
	}

	@Override
	public void fetchContent(final Callback<RatableItemContent<Event>> _callback) {
		// The event is fetched again on every call, so the content shown reflects the server and
		// not a cached copy.
		this.controller.getWebserviceAPISubController().getEvent(this.eventId, new GetRequestCallBack<Event>() {
			@Override
			protected void requestResult(@Nullable Event sourceObject) {
				if (sourceObject == null) {
					_callback.result(null);
				}
				else {
					_callback.result(new RatableEventContent(sourceObject));
				}
			}
		});
	}

	@Override
	public void putRating(int ratingPercent, String feedbackText, final Callback<RatableItemContent<Event>> _callback) {
		// The server's reply to the rating replaces the content, so the caller sees the rating as
		// the server saved it.
		this.controller.getWebserviceAPISubController().putEventBasicFeedback(this.eventId, ratingPercent, feedbackText, new PutRequestCallBack<Event>() {
			@Override
			protected void requestResult(@Nullable Event sourceObject) {
				if (sourceObject == null) {
					_callback.result(null);
				}
				else {
					_callback.result(new RatableEventContent(sourceObject));
				}
			}
		});
	}

	@Override
	public boolean onPushNotificationIntercepted(PushNotification pushNotification) {
		// 403: event feedback notification type
		return pushNotification.type == 403 && 
				pushNotification.related_obj_id != null && pushNotification.related_obj_id.intValue() == this.eventId;
	}
	
	@Override
	public int getSubmitFeedbackExtraInt() {
		return 0;
	}

	@Override
	public boolean canCloseWithoutRating() {
		// Closing without rating is only allowed when the caller said at construction that the
		// event was already rated.
		return this.eventAlreadyRated;
	}
	
}
