/*
 * Replaces the plain title tab with a horizontal row that holds the title at child 0 and a red
 * counter badge at child 1. setTabCounter and setTabText find a tab through getTabView and rely on
 * that child order. Both take an activity so that the change is made on its UI thread.
 */
package com.dravizo.androidutils.view.uicomponents.tabview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravizo.androidutils.AndroidUtils;

/**
 * Text tabs that can show a counter badge next to their title (e.g. unread items) and have their
 * title changed.
 */
public class OLLSlidingTabLayout extends SlidingTabLayout {
	
	public OLLSlidingTabLayout(Context context) {
		super(context);
	}
	
	public OLLSlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public OLLSlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * The tab is a row holding the title and, after it, the counter badge (hidden while 0)
	 */
	@Override
	protected View createTabView(PagerAdapter adapter, View.OnClickListener listener, int position) {
		Context context = this.getContext();
		
		// The row, not the title, takes the click listener, so tapping the badge also selects the
		// tab.
		LinearLayout tabView = new LinearLayout(context);
		tabView.setOrientation(LinearLayout.HORIZONTAL);
		tabView.setGravity(Gravity.CENTER);
		int padding = (int) AndroidUtils.dipToPixels(context, 16);
		tabView.setPadding(padding, 0, padding, 0);
		tabView.setOnClickListener(listener);
		
		TextView titleView = new TextView(context);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		titleView.setAllCaps(true);
		CharSequence title = adapter.getPageTitle(position);
		// A null page title shows as empty text.
		titleView.setText(title == null ? "" : title);
		tabView.addView(titleView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		TextView counterView = new TextView(context);
		counterView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		counterView.setTextColor(Color.WHITE);
		counterView.setGravity(Gravity.CENTER);
		// The badge is at least as wide as it is high, and its corner radius is half its height,
		// so a single digit sits in a circle and longer numbers in a pill.
		int counterSize = (int) AndroidUtils.dipToPixels(context, 18);
		counterView.setMinWidth(counterSize);
		GradientDrawable badge = new GradientDrawable();
		badge.setColor(Color.RED);
		badge.setCornerRadius(counterSize / 2f);
		AndroidUtils.setBackgroundDrawable(counterView, badge);
		// Invisible rather than gone, so the badge keeps its space and the tab width doesn't
		// change when a count appears.
		counterView.setVisibility(View.INVISIBLE);
		LinearLayout.LayoutParams counterLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, counterSize);
		counterLP.leftMargin = (int) AndroidUtils.dipToPixels(context, 4);
		tabView.addView(counterView, counterLP);
		
		return tabView;
	}
	
	/**
	 * Shows the counter on the tab, or hides it for 0
	 * @param ownerActivity the activity whose UI thread updates the tab
	 * @param tabIndex
	 * @param counterValue
	 */
	public void setTabCounter(Activity ownerActivity, int tabIndex, int counterValue) {
		// Null for an index without a tab; the instanceof check also skips tabs not built by this
		// class.
		View tabView = this.getTabView(tabIndex);
		if (tabView instanceof LinearLayout) {
			// Child 1 is the counter view added second in createTabView.
			AndroidUtils.updateTextViewWithNumber(ownerActivity, (TextView) ((LinearLayout) tabView).getChildAt(1), counterValue);
		}
	}
	
	/**
	 * Changes the title of the tab
	 * @param ownerActivity the activity whose UI thread updates the tab
	 * @param tabIndex
	 * @param newText
	 */
	public void setTabText(Activity ownerActivity, int tabIndex, final String newText) {
		final View tabView = this.getTabView(tabIndex);
		if (tabView instanceof LinearLayout) {
			// Posting to the activity's UI thread lets the title be changed from any thread; child
			// 0 is the title view.
			ownerActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					((TextView) ((LinearLayout) tabView).getChildAt(0)).setText(newText);
				}
			});
		}
	}
	
}
