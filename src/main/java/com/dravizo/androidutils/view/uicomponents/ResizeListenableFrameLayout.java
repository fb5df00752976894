/*
 * Forwards each size change of this layout, with the new and old sizes, to a single listener;
 * setting a listener replaces the previous one.
 */
package com.dravizo.androidutils.view.uicomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout telling a listener of its size changes (e.g. when the soft keyboard shrinks the
 * window).
 */
public class ResizeListenableFrameLayout extends FrameLayout {
	
	private ResizeListenableFrameLayoutListener onResizeListener = null;
	
	public ResizeListenableFrameLayout(Context context) {
		super(context);
	}
	
	public ResizeListenableFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * @param listener the listener, or null to remove it
	 */
	public void setOnResizeListener(ResizeListenableFrameLayoutListener listener) {
		this.onResizeListener = listener;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// super runs first, so the FrameLayout's own handling is done before the listener hears of
		// the change.
		if (this.onResizeListener != null) {
			this.onResizeListener.sizeChanged(w, h, oldw, oldh);
		}
	}
	
}
