/*
 * A bottom-bar tab that inflates its own layout, reads a title and optional active and inactive
 * icon backgrounds from XML attributes, and switches between selected and unselected looks.
 * Selected uses the app's branding color for the icon paint and title, unselected uses gray, and
 * the pressed color is always the branding color. The last state is remembered so
 * refreshBrandingColor can re-apply it when branding changes.
 */
package com.dravizo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;
import com.dravizo.androidutils.view.uicomponents.ViewWithFlatScaledBackground;

public class MainViewBottomTab extends FrameLayout {
	
	private ViewWithFlatScaledBackground tabIconView;
	private TextView titleTextView;
	private TextView counterTextView;
	private View progressBar;

	/**
	 * Last value passed to setSelectedRendering; it starts false, so a new tab renders unselected.
	 */
	private boolean currentlySelectedState = false;
	
	/*
	 * The background drawable when the tab is currently selected
	 * 
	 * Null if the attribute was not assigned when setting up the element
	 */
	@Nullable
	private Drawable activeBackgroundDrawable = null;
	
	/**
	 * Background used when not selected; null when the attribute was not set.
	 */
	@Nullable
	private Drawable inactiveBackgroundDrawable = null;
	
	/**
	 * Every constructor goes through init; without attributes the tab has no title and no icon
	 * backgrounds.
	 */
	public MainViewBottomTab(Context _context) {
		super(_context);
		this.init(_context, null);
	}

	public MainViewBottomTab(Context _context, AttributeSet _attrs) {
		super(_context, _attrs);
		this.init(_context, _attrs);
	}

	public MainViewBottomTab(Context _context, AttributeSet _attrs, int _defStyleAttr) {
		super(_context, _attrs, _defStyleAttr);
		this.init(_context, _attrs);
	}
	
	private void init(Context _context, AttributeSet _attrs) {
		// Attributes are read before the layout is inflated, and the array is recycled in finally
		// even if a read fails.
		TypedArray typedArray = _context.getTheme().obtainStyledAttributes(_attrs, R.styleable.MainViewBottomTab, 0, 0);

		CharSequence title_charseq;
		int activeBgResId;
		int inactiveBgResId;
		try {
			title_charseq = typedArray.getText(R.styleable.MainViewBottomTab_text);
			// A resource id of 0 is the default, meaning not set; the checks below require a
			// positive id.
			activeBgResId = typedArray.getResourceId(R.styleable.MainViewBottomTab_activeBackgroundId, 0);
			inactiveBgResId = typedArray.getResourceId(R.styleable.MainViewBottomTab_inactiveBackgroundId, 0);
		}
		finally {
			// release the TypedArray so that it can be reused.
			typedArray.recycle(); // IMPORTANT
		}

		AndroidUtils.getLayoutInflaterFromContext(this.getContext()).inflate(R.layout.component_main_view_tab, this, true);
		
		this.tabIconView = (ViewWithFlatScaledBackground) this.findViewById(R.id.main_view_bottom_tab_icon);
		this.titleTextView = (TextView) this.findViewById(R.id.main_view_bottom_tab_title_textview);
		this.counterTextView = (TextView) this.findViewById(R.id.main_view_bottom_tab_counter_textview);
		this.progressBar = this.findViewById(R.id.main_view_bottom_tab_progressbar);
		
		if (title_charseq != null) {
			this.titleTextView.setText(title_charseq);
		}
		
		// setBackgroundResource turns each id into a drawable, which is then captured. If both ids
		// are set, the inactive one is left applied, but setSelectedRendering at the end of init
		// replaces it anyway.
		if(activeBgResId > 0) {
			this.tabIconView.setBackgroundResource(activeBgResId);
			this.activeBackgroundDrawable = this.tabIconView.getBackground();
		}
		if(inactiveBgResId > 0) {
			this.tabIconView.setBackgroundResource(inactiveBgResId);
			this.inactiveBackgroundDrawable = this.tabIconView.getBackground();
		}


		OLLRFBGDrawable.createSquareLightBgNoBorder(this);
		// Applies the unselected rendering, since the stored state is still false.
		this.refreshBrandingColor();
		
	}
	
	public TextView getCounterTextView() {
		return this.counterTextView;
	}
	
	/**
	 * Re-renders the stored state so that a changed branding color takes effect.
	 */
	public void refreshBrandingColor() {
		this.setSelectedRendering(this.currentlySelectedState);
	}
	
	public void setProgressBarVisible(boolean visible) {
		this.progressBar.setVisibility((visible) ? View.VISIBLE : View.GONE);
	}
	
	public void setSelectedRendering(boolean selected) {
		// Passes null when the matching background attribute was not set.
		AndroidUtils.setBackgroundDrawable(this.tabIconView, selected ? this.activeBackgroundDrawable : this.inactiveBackgroundDrawable);
		
		int branding_color = AppBranding.getBrandingColorForUIControl(this.getContext());
		int color = selected ? branding_color : AndroidUtils.getColor(this.getContext(), R.color.gray);
		this.tabIconView.setPaintColor(color);
		this.tabIconView.setPaintPressedColor(branding_color);
		
		this.titleTextView.setTextColor(color);
		
		
		// Stored last, so refreshBrandingColor reproduces this state.
		this.currentlySelectedState = selected;
	}

}
