/*
 * Extends DrawerLayout in two ways. After inflation it takes the first ListView child as the
 * drawer and sets its width to 90% of this layout's width, clamped between 240dp and 320dp, and it
 * does this again on every size change. It also lazily creates one white DrawerArrowDrawable whose
 * progress follows the drawer's slide, through a listener registered when the drawable is first
 * requested.
 */
package com.dravizo.androidutils.view.uicomponents;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dravizo.androidutils.AndroidUtils;

public class OLLDrawerLayout extends DrawerLayout {
	
	public OLLDrawerLayout(Context context) {
		super(context);
	}
	
	public OLLDrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public OLLDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	// resize the child list view to be within the required 240 to 320dp
	private View childListView = null;
	
	private void updateChildListViewWidthRun() {
		if (this.childListView != null) {
			ViewGroup.LayoutParams p = this.childListView.getLayoutParams();
			if (p != null) {
				// Example at 2 pixels per dp, where 240dp is 480px and 320dp is 640px: a 1000px
				// layout gives max(480, min(640, 900)) = 640, while a 400px layout gives max(480,
				// 360) = 480. So on narrow screens the drawer can be wider than 90% of the layout.
				p.width = (int)Math.max(AndroidUtils.dipToPixels(this.getContext(), 240), Math.min(AndroidUtils.dipToPixels(this.getContext(), 320), this.getWidth() * .9f));
				this.childListView.setLayoutParams(p);
			}
		}
	}
	
	private DrawerArrowDrawable associatedDrawerDrawable;
	
	/**
	 * Builds the drawable and its listener only on the first call, so the listener is added once
	 * and later calls return the same instance. Progress runs from 0 when closed to 1 when open.
	 */
	public synchronized Drawable getAssociatedDrawerDrawable() {
		if (this.associatedDrawerDrawable == null) {
			this.associatedDrawerDrawable = new DrawerArrowDrawable(this.getContext());
			this.associatedDrawerDrawable.setColor(Color.WHITE);
			
			this.addDrawerListener(new DrawerLayout.DrawerListener() {
				
				@Override
				public void onDrawerSlide(View drawerView, float slideOffset) {
					OLLDrawerLayout.this.associatedDrawerDrawable.setProgress(slideOffset);
				}
				
				@Override
				public void onDrawerOpened(View drawerView) {
					OLLDrawerLayout.this.associatedDrawerDrawable.setProgress(1f);
				}
				
				@Override
				public void onDrawerClosed(View drawerView) {
					OLLDrawerLayout.this.associatedDrawerDrawable.setProgress(0f);
				}
				
				@Override
				public void onDrawerStateChanged(int newState) {
					//nop
				}
				
			});
		}
		return this.associatedDrawerDrawable;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < this.getChildCount(); ++ i) {
			View child = this.getChildAt(i);
			if (child instanceof ListView) {
				this.childListView = child;
				break;
			}
		}
		
		// Before the first layout getWidth() is 0, so this first pass always yields the 240dp
		// minimum; onSizeChanged then applies the real width.
		this.updateChildListViewWidthRun();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.updateChildListViewWidthRun();
	}
}
