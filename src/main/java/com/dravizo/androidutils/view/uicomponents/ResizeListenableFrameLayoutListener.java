package com.dravizo.androidutils.view.uicomponents;

/**
 * Listener of the size changes of a {@link ResizeListenableFrameLayout}
 */
public interface ResizeListenableFrameLayoutListener {
	
	/**
	 * @param w new width
	 * @param h new height
	 * @param oldw old width, 0 at the first layout
	 * @param oldh old height, 0 at the first layout
	 */
	void sizeChanged(int w, int h, int oldw, int oldh);
	
}
