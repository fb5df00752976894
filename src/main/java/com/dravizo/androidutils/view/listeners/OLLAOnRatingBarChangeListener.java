package com.dravizo.androidutils.view.listeners;

import android.widget.RatingBar;

import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;

/**
 * Base for rating listeners whose subclasses get a callback bound to the rating bar, so analytics
 * can be reported once the change is handled.
 */
public abstract class OLLAOnRatingBarChangeListener extends OLLAUIActionListener implements RatingBar.OnRatingBarChangeListener {
	
	/**
	 * Constructor
	 * @param analyticsAction
	 */
	protected OLLAOnRatingBarChangeListener(IAnalyticsAppAction analyticsAction) {
		super(analyticsAction);
	}
	
	/**
	 * Implementers should implement this instead of onRatingChanged(..)
	 * @param ratingBar
	 * @param rating
	 * @param fromUser
	 * @param callback
	 */
	protected abstract void onRatingChangedImpl(RatingBar ratingBar, float rating, boolean fromUser, OLLAUIActionListenerCallback callback);

	/* (non-Javadoc)
	 * @see android.widget.RatingBar.OnRatingBarChangeListener#onRatingChanged(android.widget.RatingBar, float, boolean)
	 */
	@Override
	public final void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
		// Final, so every rating change goes through createCallback; a new callback is built on
		// each change.
		this.onRatingChangedImpl(ratingBar, rating, fromUser, this.createCallback(ratingBar));
	}
	
}
