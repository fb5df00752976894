/*
 * Wraps an OLLAListView, made in code to fill the layout, in a SwipeRefreshLayout. The pull
 * gesture itself comes from the base layout; this class adds a record of when a pull last began,
 * taken from its touch interception, so callers can tell a pull from a tap.
 */
package com.dravizo.androidutils.view.uicomponents.listview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * An {@link OLLAListView} that is refreshed by pulling it down from its top. The refresh listener
 * starts the refresh and {@link #onRefreshComplete()} ends it.
 */
public class PullToRefreshListViewContainer extends SwipeRefreshLayout {
	
	private final OLLAListView listView;
	
	/**
	 * System time when the user last started pulling the list, 0 if never
	 */
	private long lastPullToRefreshStartTime = 0;
	
	public PullToRefreshListViewContainer(Context context) {
		this(context, null);
	}
	
	public PullToRefreshListViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.listView = new OLLAListView(context);
		this.addView(this.listView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	/**
	 * @return the list view
	 */
	public OLLAListView getListView() {
		return this.listView;
	}
	
	/**
	 * Sets the adapter of the list view
	 * @param adapter
	 */
	public void setAdapter(ListAdapter adapter) {
		this.listView.setAdapter(adapter);
	}
	
	/**
	 * @param enabled false to stop pulling the list from starting a refresh
	 */
	public void setPullToRefreshMotionEnabled(boolean enabled) {
		// A disabled SwipeRefreshLayout does not intercept touches, so the list still scrolls but
		// no pull can start.
		this.setEnabled(enabled);
	}
	
	/**
	 * Ends the refresh started by a pull: the progress indicator goes away
	 */
	public void onRefreshComplete() {
		// Needed after every refresh; otherwise the progress indicator stays shown.
		this.setRefreshing(false);
	}
	
	/**
	 * @return the system time when the user last started pulling the list, 0 if never; a touch
	 * that started before it became a pull, not a tap
	 */
	public long getLastPullToRefreshStartTime() {
		return this.lastPullToRefreshStartTime;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean pulling = super.onInterceptTouchEvent(ev);
		// the layout takes the touch from the list once the drag is a pull from the top
		if (pulling) {
			// Wall-clock milliseconds, set when the base layout starts taking the touch as a pull.
			this.lastPullToRefreshStartTime = System.currentTimeMillis();
		}
		return pulling;
	}
	
}
