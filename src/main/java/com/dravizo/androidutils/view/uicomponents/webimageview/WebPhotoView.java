/*
 * Supplies a PhotoView, giving zoom and pan, as the view AbstractWebImageView loads images into.
 */
package com.dravizo.androidutils.view.uicomponents.webimageview;

import android.content.Context;
import android.util.AttributeSet;

import uk.co.senab.photoview.PhotoView;

/**
 * Shows a web image that can be zoomed and panned (PhotoView).
 */
public class WebPhotoView extends AbstractWebImageView<PhotoView> {
	
	public WebPhotoView(Context context) {
		super(context);
	}
	
	public WebPhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected PhotoView createImageView(Context context, AttributeSet attrs) {
		// The XML attributes are not passed to the PhotoView.
		return new PhotoView(context);
	}
	
}
