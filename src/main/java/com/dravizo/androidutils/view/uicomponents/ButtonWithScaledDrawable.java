/*
 * Fixes the base button's icon view type to ViewWithFlatScaledBackground, so an icon resource
 * given to the button is set as that view's background rather than as image content.
 */
package com.dravizo.androidutils.view.uicomponents;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A text with a scaled icon on one side, the icon being a {@link ViewWithFlatScaledBackground} that
 * can be tinted flat in one colour.
 */
public class ButtonWithScaledDrawable extends AbstractButtonWithScaledDrawable<ViewWithFlatScaledBackground> {
	
	public ButtonWithScaledDrawable(Context context) {
		super(context);
	}
	
	public ButtonWithScaledDrawable(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected ViewWithFlatScaledBackground createImageView(Context context) {
		return new ViewWithFlatScaledBackground(context);
	}
	
	@Override
	protected void setImageResourceResId(ViewWithFlatScaledBackground imageView, int drawableResId) {
		// the icon is the view's background, which the view scales and tints
		imageView.setBackgroundResource(drawableResId);
	}
	
}
