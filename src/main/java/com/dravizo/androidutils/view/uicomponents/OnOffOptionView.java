/*
 * Builds a horizontal row in code: a label that takes all the width left over, and a SwitchCompat
 * at the right edge, both vertically centred. The class mostly forwards to these two children:
 * text calls go to the label, and the checked state and its listener go to the switch. The enabled
 * state goes to the row and both children. The switch's colours come from the control base colour
 * and the branding colour, and are applied once when the row is built.
 */
package com.dravizo.androidutils.view.uicomponents;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.R;
import com.dravizo.androidutils.app.AppBranding;

/**
 * A settings row: an option name and, at its right, an on/off switch in the app's colours. The
 * name can be given in XML with android:text.
 */
public class OnOffOptionView extends LinearLayout {
	
	/**
	 * Both children are created in init, which every constructor calls, and are never replaced, so
	 * the getters and forwarders never see null.
	 */
	private TextView textView;
	private SwitchCompat switchView;
	
	public OnOffOptionView(Context context) {
		super(context);
		this.init(context, null);
	}
	
	public OnOffOptionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context, attrs);
	}
	
	private void init(Context context, AttributeSet attrs) {
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setGravity(Gravity.CENTER_VERTICAL);
		// The row is at least as tall as a default square button, whatever the text size.
		this.setMinimumHeight(context.getResources().getDimensionPixelSize(R.dimen.default_square_button_size));
		int padding = (int) AndroidUtils.dipToPixels(context, 16);
		this.setPadding(padding, 0, padding, 0);
		
		this.textView = new TextView(context);
		this.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		this.textView.setTextColor(AndroidUtils.getColor(context, R.color.default_text_color));
		// attrs is null when the row is built from code, and the label then starts empty. The
		// one-entry array makes index 0 the android:text attribute. The TypedArray must be
		// recycled even if reading fails, hence the finally.
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.text });
			try {
				this.textView.setText(a.getText(0));
			} finally {
				a.recycle();
			}
		}
		// A width of 0 with weight 1 makes the label fill the space the switch leaves, which
		// pushes the switch against the right padding.
		this.addView(this.textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		
		this.switchView = new SwitchCompat(context);
		this.addView(this.switchView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		this.refreshBrandingColor();
	}
	
	/**
	 * Applies the current branding colour to the switch
	 */
	public void refreshBrandingColor() {
		int baseColor = AndroidUtils.getColor(this.getContext(), R.color.ui_control_base_color);
		int brandingColor = AppBranding.getBrandingColorForUIControl(this.getContext());
		// The base colour and the branding colour are each passed as they are and also through
		// colorToAlpha, with factors 0.3 and 0.5 respectively.
		AndroidUtils.setSwitchCompatColors(this.switchView, AndroidUtils.colorToAlpha(baseColor, 0.3f), baseColor, AndroidUtils.colorToAlpha(brandingColor, 0.5f), brandingColor);
	}
	
	public TextView getTextView() {
		return this.textView;
	}
	
	public void setText(CharSequence text) {
		this.textView.setText(text);
	}
	
	public void setText(int textResId) {
		this.textView.setText(textResId);
	}
	
	public boolean isChecked() {
		return this.switchView.isChecked();
	}
	
	public void setChecked(boolean checked) {
		this.switchView.setChecked(checked);
	}
	
	/**
	 * @param listener told when the switch is turned on or off, by the user or the code
	 */
	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
		this.switchView.setOnCheckedChangeListener(listener);
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		// ViewGroup.setEnabled does not reach the children, so the label and the switch are set
		// here too; otherwise the switch could still be toggled.
		super.setEnabled(enabled);
		this.textView.setEnabled(enabled);
		this.switchView.setEnabled(enabled);
	}
	
}
