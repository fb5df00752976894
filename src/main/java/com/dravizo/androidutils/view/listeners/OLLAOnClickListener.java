/*
 * Adapts view clicks to the analytics listener base. Each click builds a fresh callback for the
 * clicked view and passes both to onClickImpl.
 */
package com.dravizo.androidutils.view.listeners;

import android.view.View;

import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;

/**
 * Click listener whose subclasses get a callback bound to the clicked view, so analytics can be
 * reported once the click is handled.
 */
public abstract class OLLAOnClickListener extends OLLAUIActionListener implements View.OnClickListener {
	
	/**
	 * Constructor
	 * @param analyticsAction
	 */
	public OLLAOnClickListener(IAnalyticsAppAction analyticsAction) {
		super(analyticsAction);
	}
	
	/**
	 * Implementers should implement this instead of onClick(..)
	 * @param v
	 * @param callback
	 */
	public abstract void onClickImpl(View v, OLLAUIActionListenerCallback callback);
	
	@Override
	public final void onClick(View v) {
		// Final, so every click goes through createCallback before reaching the subclass.
		this.onClickImpl(v, this.createCallback(v));
	}
	
}
