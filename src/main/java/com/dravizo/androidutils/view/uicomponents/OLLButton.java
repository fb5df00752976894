package com.dravizo.androidutils.view.uicomponents;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Button;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;

/**
 * Round button by default.<br/>
 * Dark background with white text.<br/>
 * Supports branding.<br/>
 * Ripple feedback by default.
 */
public class OLLButton extends Button implements OLLRippleTouchFeedbackView {
	
	/**
	 * Read by refreshBrandingColor, which runs from init, so it must be set before that call.
	 */
	private OLLRippleTouchFeedbackView.Attrs ollStyle;
	
	/**
	 * Whether this view is using the app branding color
	 * or not.<br/>
	 * We cannot depend on <code>{@link #getTextColors()}.{@link ColorStateList#getColorForState(int[], int)}</code>
	 * because the text color ca be affected by disable/selected states.
	 */
	private boolean usingBrandingColor = false;
	
	private int initialTextColor;
	
	public OLLButton(Context context) {
		super(context);
		this.init(context, null);
	}
	
	public OLLButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context, attrs);
	}
	
	public OLLButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init(context, attrs);
	}
	
	@TargetApi (Build.VERSION_CODES.LOLLIPOP)
	public OLLButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		this.init(context, attrs);
	}
	
	private void init(Context context, AttributeSet attrs) {
		//default min height in material design
		this.setMinimumHeight((int)AndroidUtils.dipToPixels(this.getContext(), 48));
		//we want as little vertical padding as we can
		this.setPadding(this.getPaddingLeft(), 0, this.getPaddingRight(), 0);
		
		// Captured before the style is read and before any setTextColor call, so it holds the XML
		// or theme color. Light styles restore it later.
		this.initialTextColor = this.getTextColors().getDefaultColor();
		this.ollStyle = new OLLRippleTouchFeedbackView.Attrs(context, attrs, ROUND_DARK_BG_NO_BORDER);
		
		//handle the case where we want to use the branding color
		//
		//it is possible to specify the branding color
		//we verify it by  getting the default text color
		//and checking if it is 0 (since the XML colors are unlike to be this color)
		this.usingBrandingColor = this.initialTextColor == 0;
		this.refreshBrandingColor();
	}
	
	/**
	 * This call can be used to refresh a button
	 * when the app branding color has changed
	 * to ensure the proper color gets rendered
	 */
	public void refreshBrandingColor() {
		// Branding overrides the style's text color for every style.
		if(this.usingBrandingColor) {
			this.setTextColor(AppBranding.getBrandingColorForUIControl(this.getContext()));
		}
		else {
			// Styles not named in either branch leave the current text color untouched.
			if(this.ollStyle.style == OLLRippleTouchFeedbackView.SQUARE_LIGHT_BG_NO_BORDER || this.ollStyle.style == OLLRippleTouchFeedbackView.SQUARE_LIGHT_BG_BORDER) {
				this.setTextColor(this.initialTextColor);
			}
			else if(this.ollStyle.style == OLLRippleTouchFeedbackView.SQUARE_DARK_BG_NO_BORDER || this.ollStyle.style == OLLRippleTouchFeedbackView.ROUND_DARK_BG_NO_BORDER) {
				this.setTextColor(Color.WHITE);
			}
		}
		// The background is rebuilt on every refresh, so a branding change also reaches round dark
		// backgrounds that embed the branding color.
		this.ollStyle.assignBackgroundDrawable(this.getContext(), this);
	}
	
	public void setOllStyle(OLLRippleTouchFeedbackView.Attrs ollStyle){
		// Replacing the style re-applies both the text color and the background immediately.
		this.ollStyle = ollStyle;
		this.refreshBrandingColor();
	}
	
	/**
	 * Sets whether this view is using the branding color or not.
	 * This field is set by the init method based on the XML attributes
	 * but it can be overridden.
	 * @param usingBrandingColor
	 */
	public void setUsingBrandingColor(boolean usingBrandingColor) {
		// Only stores the flag; the color changes on the next refreshBrandingColor call.
		this.usingBrandingColor = usingBrandingColor;
	}
	
}
