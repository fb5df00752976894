/*
 * Keeps the analytics action of one UI listener and, for each event, creates an
 * OLLAUIActionListenerCallback pairing the event's view with that action. The listener subclasses
 * call createCallback from their final platform callbacks and pass the result to their Impl
 * methods.
 */
package com.dravizo.androidutils.view.listeners;

import android.support.annotation.NonNull;
import android.view.View;

import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;

/**
 * Base of the UI listeners that report their action to analytics: each event handed to a subclass
 * comes with a callback bound to the view, which the subclass calls once the action is done.
 */
public abstract class OLLAUIActionListener {
	
	/**
	 * The analytics action reported when the UI action completes
	 */
	private final IAnalyticsAppAction analyticsAction;
	
	/**
	 * Constructor
	 * @param analyticsAction
	 */
	protected OLLAUIActionListener(IAnalyticsAppAction analyticsAction) {
		this.analyticsAction = analyticsAction;
	}
	
	/**
	 * @return the analytics action of this listener
	 */
	public IAnalyticsAppAction getAnalyticsAction() {
		return this.analyticsAction;
	}
	
	/**
	 * Creates the callback for an event on the given view; the analytics context is captured now.
	 * @param view
	 * @return the callback handed to the implementation
	 */
	protected final OLLAUIActionListenerCallback createCallback(@NonNull View view) {
		// A new callback per event, so callbacks of separate events never share an instance.
		return new OLLAUIActionListenerCallback(view, this.analyticsAction);
	}
	
}
