package com.dravizo.androidutils.view.uicomponents;

import android.view.View;
import android.widget.AbsListView;

/**
 * This {@link AbsListView.OnScrollListener} that provides extra callback methods
 * to see what differences there are from a scroll to another
 *
 */
public abstract class OLLListOnScrollDiffListener implements AbsListView.OnScrollListener {
	
	private boolean scrolling = false;       // whether user actively scrolling
	private int firstVisibleItem = 0;        // the position of top view vertically (from top to bottom)
	private int firstChildTop = 0;           // the location of the top view vertically
	
	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
		// Any non-idle state, including fling, counts as scrolling.
		this.scrolling = (scrollState != SCROLL_STATE_IDLE);
		if (scrollState == SCROLL_STATE_IDLE) { // just stopped scrolling
			// On becoming idle, one more detection runs with scrolling false, which reports a top
			// offset change.
			this.detectScrollChanges(view, view.getFirstVisiblePosition());
		}
	}
	
	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.detectScrollChanges(view, firstVisibleItem);
	}
	
	private void detectScrollChanges(AbsListView view, int firstVisibleItem) {
		
		View topChild = view.getChildAt(0);
		// A list with no children yields no deltas, and the stored state is left unchanged.
		if (topChild == null) {
			//this can happen for instance if the list is hidden
			return;
		}
		
		int deltaFirsts = firstVisibleItem - this.firstVisibleItem;
		int deltaTops = topChild.getTop() - this.firstChildTop;
		
		// State is updated before the callbacks, so a callback that triggers another scroll event
		// sees fresh values.
		this.firstVisibleItem = firstVisibleItem;
		this.firstChildTop = topChild.getTop();
		
		if (this.scrolling) {
			/*
			 * top element added deltaFirsts > 0, topped removed deltaFirsts < 0
			 * scroll down deltaFirsts = 0, deltaTops < 0
			 * scroll up deltaFirsts = 0, deltaTops > 0
			 * removing top element or adding back top element deltaFirsts != 0 && deltaTops > 1
			 * and deltaTops == z * count deltaFirsts (can be negative to)
			 */
			if (deltaFirsts == 0) {
				// Same first item: the pixel movement of its top, negated so a downward scroll is
				// positive.
				this.onScrollChangedBy(-deltaTops);
			}
			else if (deltaFirsts > 0) { // top removed --> which means scrolling downward
				// When the first item changes, pixel deltas across different children are
				// meaningless, so only a direction of +1 or -1 is reported.
				this.onScrollChangedBy(1);
			}
			else { // top was added --> which means scrolling upward
				this.onScrollChangedBy(-1);
			}
		}
		else {
			// When idle, the top offset is reported only while the first item is at the top of the
			// list, for example after a padding change.
			if (this.firstVisibleItem == 0 && deltaTops != 0) {
				this.onScrollFromTopChanged(-this.firstChildTop);
			}
		}
	}
	
	/**
	 * When the top of the list is changed on scrolling
	 * This includes when the padding at the top of the list is changed
	 * @param firstChildTop the new value of the x first pixels of the list's first child
	 * which are hidden when scrolling.<br/>
	 * This is a negative value unless the top padding is negative.
	 */
	public abstract void onScrollFromTopChanged(int firstChildTop);
	
	/**
	 * When the scroll position changed while the user is scrolling
	 * @param amount the scrolled pixels when the first visible item is unchanged,
	 * otherwise +1 when scrolling downward, -1 when scrolling upward
	 */
	public abstract void onScrollChangedBy(int amount);
	
	
}
