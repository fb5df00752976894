/*
 * Tracks which page of an OLLViewPagerWrapper is shown and turns each page selection into one
 * analytics event. On selection it stores the new index, then asks getContextFromPageIndex for the
 * old and new pages' screens. If the old page has none, the view's current analytics context is
 * used. It records the event and only then calls onPageChangedImpl. Subclasses map pages to
 * screens and actions through the protected hooks; by default no page has a screen of its own.
 * Scroll progress and scroll state changes are ignored.
 */
package com.dravizo.androidutils.view.listeners;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;

import com.dravizo.androidutils.app.controller.service.analytics.AnalyticsHandler;
import com.dravizo.androidutils.view.uicomponents.tabview.OLLViewPagerWrapper;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppScreen;

/**
 * Page change listener of an {@link OLLViewPagerWrapper}: keeps the current page index and records
 * each page selection, from the screen of the page left to the screen of the page selected.
 */
public class OLLAOnPageChangeListener implements ViewPager.OnPageChangeListener {
	
	@NonNull
	private final OLLViewPagerWrapper viewPagerWrapper;
	
	/**
	 * Index of the page currently displayed
	 */
	private Integer currentPageIndex;
	
	/**
	 * Constructor, the current page of the wrapper is the starting page
	 * @param viewPagerWrapper
	 */
	public OLLAOnPageChangeListener(@NonNull OLLViewPagerWrapper viewPagerWrapper) {
		this(viewPagerWrapper, null);
	}
	
	/**
	 * Constructor
	 * @param viewPagerWrapper
	 * @param initialPageIndex the page displayed first, null for the current page of the wrapper
	 */
	public OLLAOnPageChangeListener(@NonNull OLLViewPagerWrapper viewPagerWrapper, @Nullable Integer initialPageIndex) {
		this.viewPagerWrapper = viewPagerWrapper;
		// Never null after construction: a null initial index is replaced by the wrapper's current
		// page.
		this.currentPageIndex = initialPageIndex == null ? Integer.valueOf(viewPagerWrapper.getCurrentPageByIndex()) : initialPageIndex;
	}
	
	/**
	 * @return the index of the page currently displayed
	 */
	public Integer getCurrentPageIndex() {
		return this.currentPageIndex;
	}
	
	/**
	 * @param pageIndex
	 * @return the action recorded when the page is selected
	 */
	protected IAnalyticsAppAction getActionForPageSelect(Integer pageIndex) {
		return AnalyticsHandler.getActionForPageSelect();
	}
	
	/**
	 * @param pageIndex
	 * @return the analytics screen of the page, null for the current context of the view
	 */
	@Nullable
	protected IAnalyticsAppScreen getContextFromPageIndex(Integer pageIndex) {
		return null;
	}
	
	/**
	 * Called after a new page was selected and recorded, override to react to it
	 * @param position
	 */
	protected void onPageChangedImpl(int position) {
		//override in subclass
	}
	
	@Override
	public void onPageSelected(int position) {
		Integer previousPageIndex = this.currentPageIndex;
		this.currentPageIndex = position;
		
		// The screen left is taken from the previous page; without one, the view's current
		// context stands in.
		IAnalyticsAppScreen fromScreen = this.getContextFromPageIndex(previousPageIndex);
		if (fromScreen == null) {
			fromScreen = AnalyticsHandler.getCurrentAnalyticsContext(this.viewPagerWrapper);
		}
		// The to-screen is passed as getContextFromPageIndex gives it, so with the default hooks
		// it is null. For example, moving from page 0 to 2 records from page 0's screen, or the
		// current context, to page 2's screen.
		AnalyticsHandler.recordNewAppEvent(this.viewPagerWrapper, fromScreen, this.getActionForPageSelect(position), this.getContextFromPageIndex(position), null);
		
		// Called last, so an override sees the new index in getCurrentPageIndex and runs after the
		// event is recorded.
		this.onPageChangedImpl(position);
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
	}
	
}
