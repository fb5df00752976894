/*
 * Adapts adapter item long clicks to the analytics listener base. The subclass's answer is
 * returned, so the subclass decides whether the press is consumed.
 */
package com.dravizo.androidutils.view.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;

/**
 * Item long click listener whose subclasses get a callback bound to the pressed row, so analytics
 * can be reported once the long click is handled.
 */
public abstract class OLLAOnItemLongClickListener extends OLLAUIActionListener implements AdapterView.OnItemLongClickListener {
	
	/**
	 * Constructor
	 * @param analyticsAction
	 */
	public OLLAOnItemLongClickListener(IAnalyticsAppAction analyticsAction) {
		super(analyticsAction);
	}
	
	/**
	 * Implementers should implement this instead of onItemLongClick(..)
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 * @param callback
	 * @return true if the long click was consumed
	 */
	protected abstract boolean onItemLongClickImpl(AdapterView<?> parent, View view, int position, long id, OLLAUIActionListenerCallback callback);
	
	@Override
	public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// With a null row view the callback binds to the list itself, as in the item click
		// listener. The boolean tells the list whether the long press was consumed.
		return this.onItemLongClickImpl(parent, view, position, id, this.createCallback(view == null ? parent : view));
	}
	
}
