/*
 * Defines integer style codes for touch-feedback backgrounds and an Attrs holder that reads a
 * style plus optional custom background and border colors from XML. Attrs then installs the
 * matching OLLRFBGDrawable background on a view. Views build Attrs with their own default style
 * and call assignBackgroundDrawable, and call it again whenever colors must be refreshed. Codes 0
 * to 9 select fixed drawables, some tinted with the app branding color, while codes 11 to 16 also
 * pass the custom colors.
 */
package com.dravizo.androidutils.view.uicomponents;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.dravizo.androidutils.R;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;

public interface OLLRippleTouchFeedbackView {
	
	/**
	 * Newer style codes; only these forward customBackgroundColor and customBorderColor to the
	 * drawable factory.
	 */
	int STYLE_SQUARE_LIGHT = 14;
	int STYLE_SQUARE_DARK = 13;
	int STYLE_ROUND_LIGHT = 12;
	int STYLE_ROUND_DARK = 11;
	int STYLE_OVAL_DARK = 15;
	int STYLE_OVAL_LIGHT = 16;
	
	//old values
	//these should be deprecated
	int SQUARE_LIGHT_BG_NO_BORDER = 1;
	int SQUARE_DARK_BG_NO_BORDER  = 2;
	int ROUND_DARK_BG_NO_BORDER   = 0;
	int SQUARE_LIGHT_BG_BORDER    = 3;
	int ROUND_LIGHT_BG_NO_BORDER  = 4;
	int ROUND_LIGHT_BG_BORDER     = 5;
	int OVAL_GRAY_BG_NO_BORDER    = 6;
	int OVAL_TRANSPARENT_BG_GRAY_BORDER = 7;
	int OVAL_RED_BG_NO_BORDER	  = 9;
	/**
	 * Every code in both groups must stay distinct, because assignBackgroundDrawable picks the
	 * drawable by comparing the style against them one by one.
	 */
	int ROUND_LIGHT_BG_BBORDER    = 8;
	
	/**
	 * Immutable once built; a null color means the attribute was not set.
	 */
	public static class Attrs {
		
		public final int style;
		public final Integer customBackgroundColor;
		public final Integer customBorderColor;
		
		public Attrs(@NonNull Context context, @Nullable AttributeSet attrs, int defaultStyle) {
			// With no AttributeSet, as when a view is built in code, Attrs takes the default style
			// and no custom colors.
			if(attrs == null) {
				this.style = defaultStyle;
				this.customBackgroundColor = null;
				this.customBorderColor = null;
			}
			else {
				TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.OLLRippleTouchFeedbackView, 0, 0);
				
				int styleTmp;
				Integer customBackgroundColorTmp;
				Integer customBorderColorTmp;
				
				try {
					styleTmp = a.getInteger(R.styleable.OLLRippleTouchFeedbackView_ollRTFVStyle, defaultStyle);
					
					//a color is only missing when both defaults are returned
					customBackgroundColorTmp = a.getColor(R.styleable.OLLRippleTouchFeedbackView_ollRTFVBackgroundColor, 0);
					// getColor cannot signal absence, so a second read with a different default
					// separates the cases. An absent color returns 0 then -1 and becomes null. An
					// explicit transparent 0 returns 0 both times and is kept. Any other color,
					// including -1 (opaque white), is kept from the first read.
					if(customBackgroundColorTmp == 0) {
						customBackgroundColorTmp = a.getColor(R.styleable.OLLRippleTouchFeedbackView_ollRTFVBackgroundColor, -1);
						if(customBackgroundColorTmp == -1) {
							customBackgroundColorTmp = null;
						}
					}
					
					
					customBorderColorTmp = a.getColor(R.styleable.OLLRippleTouchFeedbackView_ollRTFVBorderColor, 0);
					if(customBorderColorTmp == 0) {
						customBorderColorTmp = a.getColor(R.styleable.OLLRippleTouchFeedbackView_ollRTFVBorderColor, -1);
						if(customBorderColorTmp == -1) {
							customBorderColorTmp = null;
						}
					}
				}
				finally {
					// The values go through temporaries so the final fields are assigned exactly
					// once, and the array is recycled even if a read throws.
					a.recycle();
				}
				
				this.style = styleTmp;
				this.customBackgroundColor = customBackgroundColorTmp;
				this.customBorderColor = customBorderColorTmp;
			}
		}
		
		
		public void assignBackgroundDrawable(@NonNull Context context, @NonNull View viewWithRippleTouchFeedback) {
			this.assignBackgroundDrawable(context, viewWithRippleTouchFeedback, true);
		}
		
		/**
		 * If the style matches no branch, this call leaves the view's background unchanged.
		 * isRipple reaches only ROUND_DARK_BG_NO_BORDER and the six newer styles.
		 */
		public void assignBackgroundDrawable(@NonNull Context context, @NonNull View viewWithRippleTouchFeedback, boolean isRipple) {
			//assign the background drawable matching the style
			
			if (this.style == SQUARE_LIGHT_BG_NO_BORDER) {
				OLLRFBGDrawable.createSquareLightBgNoBorder(viewWithRippleTouchFeedback);
			}
			else if (this.style == ROUND_DARK_BG_NO_BORDER) {
				// The branding color is read on each call, so calling this again after a branding
				// change passes the new color.
				OLLRFBGDrawable.createRoundDarkBgNoBorder(viewWithRippleTouchFeedback, isRipple, Integer.valueOf(AppBranding.getBrandingColorForUIControl(context)));
			}
			else if (this.style == SQUARE_DARK_BG_NO_BORDER) {
				OLLRFBGDrawable.createSquareDarkBgNoBorder(viewWithRippleTouchFeedback);
			}
			else if (this.style == SQUARE_LIGHT_BG_BORDER) {
				OLLRFBGDrawable.createSquareLightBgBorder(viewWithRippleTouchFeedback);
			}
			else if (this.style == ROUND_LIGHT_BG_NO_BORDER) {
				OLLRFBGDrawable.createRoundLightBgNoBorder(viewWithRippleTouchFeedback);
			}
			else if (this.style == ROUND_LIGHT_BG_BORDER) {
				OLLRFBGDrawable.createRoundLightBgBorder(viewWithRippleTouchFeedback);
			}
			else if (this.style == ROUND_LIGHT_BG_BBORDER) {
				OLLRFBGDrawable.createRoundLightBgBorder(viewWithRippleTouchFeedback, Integer.valueOf(AppBranding.getBrandingColorForUIControl(context)));
			}
			else if (this.style == OVAL_GRAY_BG_NO_BORDER) {
				OLLRFBGDrawable.createOvalGrayBgNoBorder(viewWithRippleTouchFeedback);
			}
			else if (this.style == OVAL_TRANSPARENT_BG_GRAY_BORDER) {
				OLLRFBGDrawable.createOvalTransparentBgGrayBorder(viewWithRippleTouchFeedback);
			}
			else if (this.style == OVAL_RED_BG_NO_BORDER) {
				OLLRFBGDrawable.createOvalRedBgNoBorder(viewWithRippleTouchFeedback);
			}
			else if(this.style == STYLE_ROUND_DARK) {
				// The custom colors may be null when the XML left them unset.
				OLLRFBGDrawable.createRoundDarkBg(viewWithRippleTouchFeedback, isRipple, this.customBackgroundColor, this.customBorderColor);
			}
			else if(this.style == STYLE_ROUND_LIGHT) {
				OLLRFBGDrawable.createRoundLightBg(viewWithRippleTouchFeedback, isRipple, this.customBackgroundColor, this.customBorderColor);
			}
			else if(this.style == STYLE_SQUARE_DARK) {
				OLLRFBGDrawable.createSquareDarkBg(viewWithRippleTouchFeedback, isRipple, this.customBackgroundColor, this.customBorderColor);
			}
			else if(this.style == STYLE_SQUARE_LIGHT) {
				OLLRFBGDrawable.createSquareLightBg(viewWithRippleTouchFeedback, isRipple, this.customBackgroundColor, this.customBorderColor);
			}
			else if(this.style == STYLE_OVAL_DARK) {
				OLLRFBGDrawable.createOvalDarkBg(viewWithRippleTouchFeedback, isRipple, this.customBackgroundColor, this.customBorderColor);
			}
			else if(this.style == STYLE_OVAL_LIGHT) {
				OLLRFBGDrawable.createOvalLightBg(viewWithRippleTouchFeedback, isRipple, this.customBackgroundColor, this.customBorderColor);
			}
		}
	}
	
}
