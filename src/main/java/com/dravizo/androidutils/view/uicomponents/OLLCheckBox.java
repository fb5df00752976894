/*
 * Colours an AppCompat check box from two sources: the control base colour resource for the
 * unchecked state and the branding colour for the checked one. Every constructor applies them, so
 * the box is coloured as soon as it exists, whether it is made in code or inflated from XML.
 */
package com.dravizo.androidutils.view.uicomponents;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.R;
import com.dravizo.androidutils.app.AppBranding;

/**
 * A check box in the app's colours: the control colour unchecked, the branding colour checked.
 */
public class OLLCheckBox extends AppCompatCheckBox {
	
	public OLLCheckBox(Context context) {
		super(context);
		this.refreshBrandingColor();
	}
	
	public OLLCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.refreshBrandingColor();
	}
	
	public OLLCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.refreshBrandingColor();
	}
	
	/**
	 * Applies the current branding colour
	 */
	public void refreshBrandingColor() {
		// Both colours are read at each call, so calling this again after a branding change
		// recolours the box.
		AndroidUtils.setAppCompatCheckBoxColors(this, AndroidUtils.getColor(this.getContext(), R.color.ui_control_base_color), AppBranding.getBrandingColorForUIControl(this.getContext()));
	}
	
}
