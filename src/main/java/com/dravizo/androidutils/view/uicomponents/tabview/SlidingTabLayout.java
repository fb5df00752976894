/*
 * Keeps a row of tabs in step with a ViewPager. setViewPager builds one tab per adapter page in
 * the SlidingTabStrip and installs an internal page listener. On each scroll or page selection,
 * that listener moves the strip's indicator, scrolls this view to the tab, recolours the titles
 * and then forwards the event to the listener set through setOnPageChangeListener. Subclasses
 * change how tabs look through createTabView and createSlidingTabStrip.
 */
package com.dravizo.androidutils.view.uicomponents.tabview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravizo.androidutils.AndroidUtils;

/**
 * A horizontal row of tabs, one per page of a {@link ViewPager}, that scrolls to keep the selected
 * tab in view. A tap on a tab shows its page. With fillViewport set, the tabs share the whole
 * width.
 */
public class SlidingTabLayout extends HorizontalScrollView {
	
	/**
	 * The only child of this scroll view; every tab view is a child of the strip, so tab indexes
	 * match page positions.
	 */
	private final SlidingTabStrip tabStrip;
	
	private ViewPager viewPager;
	
	/**
	 * Told of each page event after the tabs have been updated.
	 */
	private ViewPager.OnPageChangeListener viewPagerPageChangeListener;
	
	private int selectedTabTextColor = Color.DKGRAY;
	private int unselectedTabTextColor = Color.GRAY;
	
	public SlidingTabLayout(Context context) {
		this(context, null);
	}
	
	public SlidingTabLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// The row scrolls through scrollToTab only.
		this.setHorizontalScrollBarEnabled(false);
		
		// Called from the constructor, before any subclass constructor has run.
		this.tabStrip = this.createSlidingTabStrip(context);
		this.addView(this.tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
	
	/**
	 * Creates the row holding the tab views; override to draw another indicator
	 * @param context
	 * @return the tab strip
	 */
	protected SlidingTabStrip createSlidingTabStrip(Context context) {
		return new SlidingTabStrip(context);
	}
	
	/**
	 * Creates the view of one tab: its page title
	 * @param adapter
	 * @param listener the listener showing the tab's page when clicked
	 * @param position
	 * @return the tab view
	 */
	protected View createTabView(PagerAdapter adapter, View.OnClickListener listener, int position) {
		TextView textView = new TextView(this.getContext());
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		textView.setTypeface(Typeface.DEFAULT_BOLD);
		textView.setAllCaps(true);
		int padding = (int) AndroidUtils.dipToPixels(this.getContext(), 16);
		textView.setPadding(padding, 0, padding, 0);
		CharSequence title = adapter.getPageTitle(position);
		textView.setText(title == null ? "" : title);
		textView.setOnClickListener(listener);
		return textView;
	}
	
	/**
	 * Colours the tabs
	 * @param top the colour of the selected tab (title and indicator)
	 * @param bottom the colour of the border under the tabs and of the other titles
	 */
	public void setTabsColors(int top, int bottom) {
		this.selectedTabTextColor = top;
		this.unselectedTabTextColor = bottom;
		this.tabStrip.setSelectedIndicatorColor(top);
		this.tabStrip.setBottomBorderColor(bottom);
		this.updateTabsTextColors();
	}
	
	/**
	 * The listener is told of the pager's page changes after the tabs are updated
	 * @param listener
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.viewPagerPageChangeListener = listener;
	}
	
	/**
	 * Builds one tab per page of the pager's adapter and follows the pager's page changes; call it
	 * again when the pages change.
	 * @param viewPager
	 */
	public void setViewPager(ViewPager viewPager) {
		// Clearing first lets this be called again without duplicating tabs.
		this.tabStrip.removeAllViews();
		this.viewPager = viewPager;
		if (viewPager != null) {
			// The pager's listener is replaced; a listener the app needs must be set with
			// setOnPageChangeListener instead.
			viewPager.setOnPageChangeListener(new InternalViewPagerListener());
			this.populateTabStrip();
			// Places the indicator on the current page before any page event comes in.
			this.tabStrip.onViewPagerPageChanged(viewPager.getCurrentItem(), 0f);
			this.updateTabsTextColors();
		}
	}
	
	/**
	 * Removes the tab at the index, if there is one
	 * @param index
	 */
	public void removeTabViewByIndex(int index) {
		// Out-of-range indexes are ignored.
		if (index >= 0 && index < this.tabStrip.getChildCount()) {
			this.tabStrip.removeViewAt(index);
		}
	}
	
	/**
	 * @param index
	 * @return the view of the tab at the index, null if there is none
	 */
	View getTabView(int index) {
		// ViewGroup.getChildAt returns null for an index outside its children.
		return this.tabStrip.getChildAt(index);
	}
	
	private void populateTabStrip() {
		final PagerAdapter adapter = this.viewPager.getAdapter();
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			// A final copy for the anonymous listener, which shows this tab's page when clicked.
			final int position = i;
			View tabView = this.createTabView(adapter, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SlidingTabLayout.this.viewPager.setCurrentItem(position);
				}
			}, position);
			
			LinearLayout.LayoutParams lp;
			// With fillViewport, each tab gets an equal weight and a width of 0, so they split the
			// whole width evenly; otherwise each tab is as wide as its content.
			if (this.isFillViewport()) {
				lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
			} else {
				lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
			}
			this.tabStrip.addView(tabView, lp);
		}
	}
	
	/**
	 * The selected tab's title takes the selected colour, the others the unselected one
	 */
	private void updateTabsTextColors() {
		// Without a pager, -1 matches no tab, so every title gets the unselected colour.
		int selected = this.viewPager == null ? -1 : this.viewPager.getCurrentItem();
		for (int i = 0; i < this.tabStrip.getChildCount(); i++) {
			View tabView = this.tabStrip.getChildAt(i);
			TextView titleView = (tabView instanceof TextView) ? (TextView) tabView : null;
			// The title is either the tab itself or, as in OLLSlidingTabLayout's rows, the first
			// child of a group; other tabs are left uncoloured.
			if (titleView == null && tabView instanceof ViewGroup && ((ViewGroup) tabView).getChildAt(0) instanceof TextView) {
				titleView = (TextView) ((ViewGroup) tabView).getChildAt(0);
			}
			if (titleView != null) {
				titleView.setTextColor(i == selected ? this.selectedTabTextColor : this.unselectedTabTextColor);
			}
		}
	}
	
	/**
	 * Scrolls so that the tab, moved by the offset in pixels, is near the left edge
	 */
	private void scrollToTab(int tabIndex, int positionOffset) {
		View selectedChild = this.tabStrip.getChildAt(tabIndex);
		if (selectedChild != null) {
			// e.g. a tab whose left edge is at 300, swiped by 60 px, scrolls to 360 less the
			// margin below.
			int targetScrollX = selectedChild.getLeft() + positionOffset;
			// The first tab, when not swiped, scrolls to 0 with no margin.
			if (tabIndex > 0 || positionOffset > 0) {
				// keep a part of the previous tab visible
				targetScrollX -= (int) AndroidUtils.dipToPixels(this.getContext(), 24);
			}
			this.scrollTo(targetScrollX, 0);
		}
	}
	
	private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
		
		/**
		 * Tells onPageSelected whether the change comes from a swipe (not idle) or from code
		 * (idle).
		 */
		private int scrollState = ViewPager.SCROLL_STATE_IDLE;
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			int tabStripChildCount = SlidingTabLayout.this.tabStrip.getChildCount();
			// Positions without a tab are skipped, e.g. after removeTabViewByIndex, but the event
			// is still forwarded.
			if (position >= 0 && position < tabStripChildCount) {
				SlidingTabLayout.this.tabStrip.onViewPagerPageChanged(position, positionOffset);
				View selectedTitle = SlidingTabLayout.this.tabStrip.getChildAt(position);
				// The swiped fraction turned into pixels of the current tab; e.g. half way across
				// a 120 px tab gives 60.
				int extraOffset = (selectedTitle != null) ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
				SlidingTabLayout.this.scrollToTab(position, extraOffset);
			}
			if (SlidingTabLayout.this.viewPagerPageChangeListener != null) {
				SlidingTabLayout.this.viewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
			this.scrollState = state;
			if (SlidingTabLayout.this.viewPagerPageChangeListener != null) {
				SlidingTabLayout.this.viewPagerPageChangeListener.onPageScrollStateChanged(state);
			}
		}
		
		@Override
		public void onPageSelected(int position) {
			// a page set from the code comes without scrolling: the indicator jumps to it
			if (this.scrollState == ViewPager.SCROLL_STATE_IDLE) {
				SlidingTabLayout.this.tabStrip.onViewPagerPageChanged(position, 0f);
				SlidingTabLayout.this.scrollToTab(position, 0);
			}
			// Titles are recoloured on every selection, whether it comes from a swipe or from
			// code.
			SlidingTabLayout.this.updateTabsTextColors();
			if (SlidingTabLayout.this.viewPagerPageChangeListener != null) {
				SlidingTabLayout.this.viewPagerPageChangeListener.onPageSelected(position);
			}
		}
	}
	
}
