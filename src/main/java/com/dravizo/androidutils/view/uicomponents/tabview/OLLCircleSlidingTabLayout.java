/*
 * Turns the sliding tab layout into a row of dots: each tab is an empty view of fixed size, and
 * the strip draws one circle centered on each tab. Every dot is first filled in the unselected
 * color; then, in the selected color, the selected dot gets a ring that thins as the selection
 * offset grows while the next dot's ring thickens by the same amount, so the highlight slides
 * between dots during a swipe. Both colors stay 0 until their setters are called.
 */
package com.dravizo.androidutils.view.uicomponents.tabview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;

import com.dravizo.androidutils.R;

public class OLLCircleSlidingTabLayout extends SlidingTabLayout {

	private int selectorSelectedColor;
	private int selectorUnselectedColor;
	
	public OLLCircleSlidingTabLayout(Context context) {
		super(context);
	}

	public OLLCircleSlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OLLCircleSlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected SlidingTabStrip createSlidingTabStrip(Context context){
		// Read once here and captured by the anonymous strip, so each draw uses the same diameter.
		final int circleDiameter = this.getContext().getResources().getDimensionPixelSize(R.dimen.oll_view_pager_bottom_tabs_circles_diameter);
		return new SlidingTabStrip(context){
			/**
			 * Draws the fill percentage of the circle at position
			 */
			private void drawCircleAtPosWithPercentage(Canvas canvas, Paint mSelectedIndicatorPaint, int position, float percentage) {
				// A stroke width of 0 would put the paint into hairline mode and draw a thin
				// outline, so a zero share draws nothing.
				if (percentage == 0f){
					return;
				}
				int tabCount = this.getChildCount();
				// Guards the selected position + 1 call, which runs past the last tab.
				if (position < 0 || position >= tabCount){
					return;
				}
				int height = this.getHeight();
				View tab_view = this.getChildAt(position);
				int leftMost = tab_view.getLeft();
				int rightMost = tab_view.getRight();
				// The ring grows inward from the dot's edge: with a 20 px diameter, percentage 1
				// gives stroke 10 and radius 5, covering the whole dot, while 0.5 gives stroke 5
				// and radius 7.5, a ring from 5 to 10 px out.
				float strokeWidth = circleDiameter * percentage / 2f;
				mSelectedIndicatorPaint.setStrokeWidth(strokeWidth);
				canvas.drawCircle(leftMost + (rightMost - leftMost)/2, height/2, (circleDiameter/2)-(strokeWidth/2f), mSelectedIndicatorPaint);
			}
			
			
			@Override
			protected void onDraw(Canvas canvas) {
				int tabCount = this.getChildCount();

				if (tabCount > 0) {
					int height = this.getHeight();
					
					
					//draw unselected circles
					mSelectedIndicatorPaint.setColor(selectorUnselectedColor);
					// Fill style paints the solid background dots; the stroke style set below is
					// what lets the percentage rings grow inward.
					mSelectedIndicatorPaint.setStyle(Paint.Style.FILL);
					for (int i = 0; i < tabCount; i++){
						View tab_view = this.getChildAt(i);
						int leftMost = tab_view.getLeft();
						int rightMost = tab_view.getRight();
						canvas.drawCircle(leftMost + (rightMost - leftMost)/2, height/2, circleDiameter/2, mSelectedIndicatorPaint);
					}
					
					mSelectedIndicatorPaint.setColor(selectorSelectedColor);
					mSelectedIndicatorPaint.setStyle(Paint.Style.STROKE);
					
					//draw circle for the selected position
					drawCircleAtPosWithPercentage(canvas, mSelectedIndicatorPaint, this.mSelectedPosition, 1f - this.mSelectionOffset);
					
					//draw circle for the position at the right
					drawCircleAtPosWithPercentage(canvas, mSelectedIndicatorPaint, this.mSelectedPosition+1, this.mSelectionOffset);
					
				}
				
			}
			
		};
	}

	@Override
	protected View createTabView(PagerAdapter adapter, View.OnClickListener listener, int position){
		final int tab_height = this.getContext().getResources().getDimensionPixelSize(R.dimen.oll_view_pager_bottom_tabs_height);
		final int circle_diameter = this.getContext().getResources().getDimensionPixelSize(R.dimen.oll_view_pager_bottom_tabs_circles_diameter);
		final int circles_padding = this.getContext().getResources().getDimensionPixelSize(R.dimen.oll_view_pager_bottom_tabs_circles_padding);
		
		View tab_view = new View(this.getContext()){
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				// Ignores the parent's measure specs so every tab is exactly one dot plus padding
				// wide and the bottom-tab height tall.
				this.setMeasuredDimension(circle_diameter+circles_padding, tab_height);
			}
		};
		// The tab view has no content of its own; the click listener from the base layout is its
		// only behavior.
		tab_view.setOnClickListener(listener);
		return tab_view;
	}
	
	

	/**
	 * @param selectorSelectedColor the selectorSelectedColor to set
	 */
	public void setSelectorSelectedColor(int selectorSelectedColor) {
		this.selectorSelectedColor = selectorSelectedColor;
	}

	/**
	 * @param selectorUnselectedColor the selectorUnselectedColor to set
	 */
	public void setSelectorUnselectedColor(int selectorUnselectedColor) {
		this.selectorUnselectedColor = selectorUnselectedColor;
	}


}
