/*
 * Supplies the pieces the base floating menu overlay asks for through its abstract getters: the
 * analytics actions for opening with the button, closing with the close button and closing by a
 * tap outside, plus the string and drawable resource ids for the open button's icon and its
 * accessibility descriptions. It keeps no state of its own.
 */
package com.dravizo.view.uicomponents;

import android.content.Context;
import android.util.AttributeSet;

import com.dravizo.R;
import com.dravizo.androidutils.view.uicomponents.fabmenuoverlay.AbstractFABMenuOverlay;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;

/**
 * The app's floating action button menu: a "+" button that opens a list of options, with the app's
 * analytics actions and texts.
 */
public class OLLFABMenuOverlay extends AbstractFABMenuOverlay {

	/**
	 * The three constructors are the standard View ones, passed straight to the base class so the
	 * overlay can be built in code or inflated from a layout.
	 */
	public OLLFABMenuOverlay(Context context) {
		super(context);
	}

	public OLLFABMenuOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OLLFABMenuOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected IAnalyticsAppAction getAnalyticsAppActionCloseButton() {
		return OLLAAppAction.BACK_CLOSE_BUTTON;
	}

	@Override
	protected IAnalyticsAppAction getAnalyticsAppActionCloseClickOutside() {
		return OLLAAppAction.CLICK_OUTSIDE_TO_CLOSE;
	}

	@Override
	protected IAnalyticsAppAction getAnalyticsAppActionOpenButton() {
		return OLLAAppAction.ADD_BUTTON;
	}

	@Override
	protected int getContentDescriptionCloseTextResId() {
		return R.string.close_menu;
	}

	@Override
	protected int getContentDescriptionOpenTextResId() {
		return R.string.add;
	}

	@Override
	protected int getOpenButtonDrawableResId() {
		return R.drawable.ic_add;
	}
}
