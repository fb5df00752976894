/*
 * Turns a view's layout-change callbacks into size-change callbacks. The constructor registers a
 * listener on the view that is never removed, and that listener compares the width and height of
 * the new bounds with those of the old bounds.
 */
package com.dravizo.androidutils.view.uicomponents;

import android.support.annotation.NonNull;
import android.view.View;

/**
 * Watches the size of a view from its creation on: {@link #viewSizeChanged(int, int)} is called
 * after each layout that gives the view a new size, the first one included.
 */
public abstract class OnViewSizeChangedListener {
	
	/**
	 * Starts watching the view
	 * @param view
	 */
	public OnViewSizeChangedListener(@NonNull View view) {
		view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				int width = right - left;
				int height = bottom - top;
				// A move that keeps the same size calls nothing. For example, bounds going from
				// 0,0,100,50 to 20,0,120,50 keep a size of 100x50.
				if (width != oldRight - oldLeft || height != oldBottom - oldTop) {
					OnViewSizeChangedListener.this.viewSizeChanged(width, height);
				}
			}
		});
	}
	
	/**
	 * @param newWidth
	 * @param newHeight
	 */
	protected abstract void viewSizeChanged(int newWidth, int newHeight);
	
}
