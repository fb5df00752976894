/*
 * Lays out the tab views in a horizontal row and draws, in onDraw, a bottom border and an
 * indicator under the selected tab. SlidingTabLayout moves the indicator by calling
 * onViewPagerPageChanged with a position and a 0 to 1 offset, and sets both colours through the
 * package-level setters. The indicator's ends are placed between the current tab and the next, in
 * proportion to the offset.
 */
package com.dravizo.androidutils.view.uicomponents.tabview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

import com.dravizo.androidutils.AndroidUtils;

/**
 * The row of tab views of a {@link SlidingTabLayout}. It draws a thin border along its bottom and,
 * under the selected tab, an indicator that follows the pager while it is swiped.
 */
public class SlidingTabStrip extends LinearLayout {
	
	/**
	 * Paint of the selected indicator; subclasses drawing their own indicator may reuse it
	 */
	protected final Paint mSelectedIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	/**
	 * Fills a strip along the bottom of the whole row.
	 */
	private final Paint bottomBorderPaint = new Paint();
	
	private final int selectedIndicatorThickness;
	private final int bottomBorderThickness;
	
	/**
	 * The page the pager is on (the left one while swiping)
	 */
	protected int mSelectedPosition = 0;
	
	/**
	 * How far the pager is swiped from mSelectedPosition towards the next page, from 0 to 1
	 */
	protected float mSelectionOffset = 0f;
	
	SlidingTabStrip(Context context) {
		super(context);
		// A LinearLayout skips onDraw by default; this turns drawing back on so the border and the
		// indicator appear.
		this.setWillNotDraw(false);
		this.setOrientation(LinearLayout.HORIZONTAL);
		
		this.selectedIndicatorThickness = (int) AndroidUtils.dipToPixels(context, 3);
		// Kept at least 1 px so the border never disappears.
		this.bottomBorderThickness = Math.max(1, (int) AndroidUtils.dipToPixels(context, 1));
		
		this.mSelectedIndicatorPaint.setColor(Color.DKGRAY);
		this.bottomBorderPaint.setColor(Color.LTGRAY);
	}
	
	void setSelectedIndicatorColor(int color) {
		this.mSelectedIndicatorPaint.setColor(color);
		this.invalidate();
	}
	
	void setBottomBorderColor(int color) {
		this.bottomBorderPaint.setColor(color);
		this.invalidate();
	}
	
	/**
	 * Moves the indicator
	 * @param position the page the pager is on
	 * @param positionOffset how far it is swiped towards the next page, from 0 to 1
	 */
	void onViewPagerPageChanged(int position, float positionOffset) {
		this.mSelectedPosition = position;
		this.mSelectionOffset = positionOffset;
		this.invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		final int height = this.getHeight();
		
		// bottom border, over the whole strip
		canvas.drawRect(0, height - this.bottomBorderThickness, this.getWidth(), height, this.bottomBorderPaint);
		
		// No indicator when the position has no tab, e.g. before any tabs exist.
		if (this.mSelectedPosition < 0 || this.mSelectedPosition >= this.getChildCount()) {
			return;
		}
		
		// the indicator slides from the selected tab to the next one as the pager is swiped, e.g.
		// half way between a tab at 0..100 and one at 100..300 it spans 50..200
		View selectedTab = this.getChildAt(this.mSelectedPosition);
		float left = selectedTab.getLeft();
		float right = selectedTab.getRight();
		// The last tab has no next tab, so the indicator stays on it.
		if (this.mSelectionOffset > 0f && this.mSelectedPosition < this.getChildCount() - 1) {
			View nextTab = this.getChildAt(this.mSelectedPosition + 1);
			left = this.mSelectionOffset * nextTab.getLeft() + (1f - this.mSelectionOffset) * left;
			right = this.mSelectionOffset * nextTab.getRight() + (1f - this.mSelectionOffset) * right;
		}
		// Drawn after the border, so it covers the border under the selected tab.
		canvas.drawRect(left, height - this.selectedIndicatorThickness, right, height, this.mSelectedIndicatorPaint);
	}
	
}
