/*
 * Supplies the plain ImageView that AbstractWebImageView shows and loads images into; when the
 * view comes from XML, that ImageView is built from the same attributes.
 */
package com.dravizo.androidutils.view.uicomponents.webimageview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows an image loaded from the web (or an app drawable) in a plain ImageView.
 */
public class WebImageView extends AbstractWebImageView<ImageView> {
	
	public WebImageView(Context context) {
		super(context);
	}
	
	public WebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected ImageView createImageView(Context context, AttributeSet attrs) {
		// Built in code, the view has no attributes to pass on.
		if (attrs == null) {
			return new ImageView(context);
		}
		// The XML attributes give the inner view its scale type; the id, background and padding
		// stay with this layout.
		ImageView imageView = new ImageView(context, attrs);
		imageView.setId(View.NO_ID);
		imageView.setBackgroundDrawable(null);
		imageView.setPadding(0, 0, 0, 0);
		return imageView;
	}
	
}
