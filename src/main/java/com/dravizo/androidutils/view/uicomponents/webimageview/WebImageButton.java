/*
 * Supplies an ImageButton as the inner image of the web image view, and routes click listeners to
 * that button instead of the outer layout.
 */
package com.dravizo.androidutils.view.uicomponents.webimageview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

public class WebImageButton extends AbstractWebImageView<ImageButton> {

	public WebImageButton(Context context) {
		super(context);
	}
	
	public WebImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected ImageButton createImageView(Context context, AttributeSet attrs) {
		// The attribute set is passed on only when one was given.
		return (attrs == null ? new ImageButton(context) : new ImageButton(context, attrs));
	}
	
	@Override
	public void setOnClickListener(View.OnClickListener listener) {
		this.imageView.setOnClickListener(listener);
	}
	
}
