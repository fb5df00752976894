/*
 * Tints a rating bar from two sources: a base control color for the background, and the app's
 * branding color for the border and fill. Each constructor runs the parent constructor first and
 * then init, so getContext() is set before the colors are looked up. refreshBrandingColor can be
 * called again later to re-apply the colors.
 */
package com.dravizo.androidutils.view.uicomponents.ratingbar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.R;
import com.dravizo.androidutils.app.AppBranding;

/**
 * A {@link TintableRatingBar} with a set of default colors
 */
public class OLLRatingBar extends TintableRatingBar {

	
	public OLLRatingBar (Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.init();
	}

	public OLLRatingBar (Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init();
	}

	public OLLRatingBar (Context context) {
		super(context);
		this.init();
	}
	
	/**
	 * Initialize the component
	 */
	private void init() {
		this.refreshBrandingColor();
	}
	
	/**
	 * Refresh the branding color for this component
	 */
	public void refreshBrandingColor() {
		int standardBackgroundColor = AndroidUtils.getColor(this.getContext(), R.color.ui_control_base_color);
		int standardBorderColor = AppBranding.getBrandingColorForUIControl(this.getContext());
		// The fill keeps the border's RGB at alpha 125 of 255, so opaque red 0xFFFF0000 becomes
		// 0x7DFF0000.
		int standardFillColor = Color.argb(125, Color.red(standardBorderColor), Color.green(standardBorderColor), Color.blue(standardBorderColor));
		this.setCustomTintColors(standardBackgroundColor, standardFillColor, standardBorderColor);
	}
	
}
