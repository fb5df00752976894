/*
 * Wraps a full-size ViewWithFlatScaledBackground icon in a FrameLayout and gives the frame a
 * touch-feedback background chosen through OLLRippleTouchFeedbackView.Attrs, with
 * SQUARE_DARK_BG_NO_BORDER as the default. The icon's paint color attribute decides whether the
 * icon follows the app branding color. Enabled and visibility changes on the frame are forwarded
 * to the icon.
 */
package com.dravizo.androidutils.view.uicomponents;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dravizo.androidutils.R;
import com.dravizo.androidutils.app.AppBranding;

/**
 * A Frame Layout with a ViewWithFlatScaledBackground child
 * with ripple touch feedback
 */
public class OLLIconButton extends FrameLayout implements OLLRippleTouchFeedbackView {
	
	private ViewWithFlatScaledBackground iconImageView;
	
	
	/**
	 * indicate whether the control is using the branding color
	 */
	private boolean usingBrandingColor;
	
	private OLLRippleTouchFeedbackView.Attrs ollStyle;
	
	
	public OLLIconButton(Context context) {
		super(context);
		this.init(context, null);
	}
	
	public OLLIconButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context, attrs);
	}
	
	public OLLIconButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init(context, attrs);
	}
	
	private void init(Context context, AttributeSet attrs) {
		
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ViewWithFlatScaledBackground, 0, 0);
		
		try {
			this.usingBrandingColor = false;
			// Because the default is black, an absent attribute never turns branding on; only a
			// paint color explicitly set to 0 (fully transparent) does.
			int iconPaintColorBeforeBranding = a.getColor(R.styleable.ViewWithFlatScaledBackground_paintColor, Color.BLACK);
			if(iconPaintColorBeforeBranding == 0) {
				this.usingBrandingColor = true;
			}
		}
		finally {
			a.recycle();
		}
		
		// The child receives the same AttributeSet, so it reads its own paint attributes from this
		// frame's XML.
		this.iconImageView = new ViewWithFlatScaledBackground(this.getContext(), attrs);
		this.addView(this.iconImageView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		this.ollStyle = new OLLRippleTouchFeedbackView.Attrs(context, attrs, SQUARE_DARK_BG_NO_BORDER);
		
		// Must run last, because it uses both iconImageView and ollStyle.
		this.refreshBrandingColor();
	}
	
	public void refreshBrandingColor() {
		if(this.usingBrandingColor) {
			int brandingColor = AppBranding.getBrandingColorForUIControl(this.getContext());
			this.iconImageView.setPaintColor(brandingColor);
			this.iconImageView.setPaintPressedColor(brandingColor);
		}
		// Passes isRipple false, unlike the two-argument overload. The background is reassigned
		// even when branding is off.
		this.ollStyle.assignBackgroundDrawable(this.getContext(), this, false);
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		this.iconImageView.setEnabled(enabled);
	}
	
	/* (non-Javadoc)
	 * @see android.view.View#setVisibility(int)
	 */
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		this.iconImageView.setVisibility(visibility);
	}
	
	public ViewWithFlatScaledBackground getIconImageView() {
		return this.iconImageView;
	}
	
}
