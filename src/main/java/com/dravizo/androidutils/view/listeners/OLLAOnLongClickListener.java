/*
 * Adapts view long clicks to the analytics listener base. Each press builds a callback for the
 * view and lets onLongClickImpl decide whether it is consumed.
 */
package com.dravizo.androidutils.view.listeners;

import android.view.View;

import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;

/**
 * Long click listener whose subclasses get a callback bound to the pressed view, so analytics can
 * be reported once the long click is handled.
 */
public abstract class OLLAOnLongClickListener extends OLLAUIActionListener implements View.OnLongClickListener {
	
	/**
	 * Constructor
	 * @param analyticsAction
	 */
	public OLLAOnLongClickListener(IAnalyticsAppAction analyticsAction) {
		super(analyticsAction);
	}
	
	/**
	 * Implementers should implement this instead of onLongClick(..)
	 * @param v
	 * @param callback
	 * @return true if the long click was consumed
	 */
	public abstract boolean onLongClickImpl(View v, OLLAUIActionListenerCallback callback);
	
	@Override
	public final boolean onLongClick(View v) {
		// The subclass's result is returned as is: true consumes the long press.
		return this.onLongClickImpl(v, this.createCallback(v));
	}
	
}
