/*
 * Lets the swipe gestures of a ViewPager be turned off through a flag that both touch handlers
 * check before passing the event to ViewPager.
 */
package com.dravizo.androidutils.view.uicomponents.tabview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping between pages can be turned off; pages can then only be changed from
 * the code or the tabs.
 */
public class OLLViewPager extends ViewPager {
	
	private boolean swipeable = true;
	
	public OLLViewPager(Context context) {
		super(context);
	}
	
	public OLLViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * @param swipeable true to allow swiping between pages
	 */
	public void setSwipeable(boolean swipeable) {
		this.swipeable = swipeable;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When swiping is off, touches are never taken from the child views, so the pages stay
		// interactive.
		return this.swipeable && super.onInterceptTouchEvent(ev);
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// When swiping is off, touches are not consumed, so a drag never moves the pager.
		return this.swipeable && super.onTouchEvent(ev);
	}
	
}
