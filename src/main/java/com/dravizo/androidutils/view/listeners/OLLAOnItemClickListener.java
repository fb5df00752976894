/*
 * Adapts adapter item clicks to the analytics listener base. Parent, position and id are passed on
 * unchanged, together with a callback bound to the row.
 */
package com.dravizo.androidutils.view.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;

/**
 * Item click listener whose subclasses get a callback bound to the clicked row, so analytics can
 * be reported once the click is handled.
 */
public abstract class OLLAOnItemClickListener extends OLLAUIActionListener implements AdapterView.OnItemClickListener {
	
	/**
	 * Constructor
	 * @param analyticsAction
	 */
	public OLLAOnItemClickListener(IAnalyticsAppAction analyticsAction) {
		super(analyticsAction);
	}
	
	/**
	 * Implementers should implement this instead of onItemClick(..)
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 * @param callback
	 */
	protected abstract void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, OLLAUIActionListenerCallback callback);
	
	/**
	 * Final, so subclasses handle clicks only through onItemClickImpl and always receive a
	 * callback. createCallback needs a non-null view, which is why a missing row view is replaced
	 * first.
	 */
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A row may be recycled without a view; the list itself then stands for the clicked view.
		this.onItemClickImpl(parent, view, position, id, this.createCallback(view == null ? parent : view));
	}
	
}
