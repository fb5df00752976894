/*
 * Adapts CompoundButton checked changes to the analytics listener base. The final onCheckedChanged
 * builds a callback for the button and hands the event, with that callback, to
 * onCheckedChangedImpl.
 */
package com.dravizo.androidutils.view.listeners;

import android.widget.CompoundButton;

import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;

/**
 * Checked state listener whose subclasses get a callback bound to the button, so analytics can be
 * reported once the change is handled.
 */
public abstract class OLLAOnCheckListener extends OLLAUIActionListener implements CompoundButton.OnCheckedChangeListener {
	
	/**
	 * Constructor
	 * @param analyticsAction
	 */
	public OLLAOnCheckListener(IAnalyticsAppAction analyticsAction) {
		super(analyticsAction);
	}
	
	/**
	 * Implementers should implement this instead of onCheckedChanged(..)
	 * @param buttonView
	 * @param isChecked
	 * @param callback
	 */
	protected abstract void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, OLLAUIActionListenerCallback callback);
	
	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Final, so a subclass can't bypass callback creation; a new callback is made for every
		// change.
		this.onCheckedChangedImpl(buttonView, isChecked, this.createCallback(buttonView));
	}
	
}
