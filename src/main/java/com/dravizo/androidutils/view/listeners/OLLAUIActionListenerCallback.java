package com.dravizo.androidutils.view.listeners;

import android.support.annotation.NonNull;
import android.view.View;

import com.dravizo.androidutils.app.controller.service.analytics.AnalyticsHandler;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppScreen;

import java.util.Map;

/**
 * Binds one view and its analytics context so a listener can report a completed UI action later.
 */
public final class OLLAUIActionListenerCallback {
	
	private final View view;
	private final IAnalyticsAppScreen currentContext;
	private final IAnalyticsAppAction action;
	private final Integer extraInt;
	
	/**
	 * Constructor
	 * @param view
	 * @param action
	 */
	public OLLAUIActionListenerCallback(@NonNull View view, IAnalyticsAppAction action) {
		this(view, action, null);
	}
	
	/**
	 * Constructor
	 * @param view
	 * @param action
	 * @param extraInt
	 */
	public OLLAUIActionListenerCallback(@NonNull View view, IAnalyticsAppAction action, Integer extraInt) {
		this.view = view;
		// The analytics context is captured when the callback is built, not when the action
		// completes, so a screen change in between does not alter it.
		this.currentContext = AnalyticsHandler.getCurrentAnalyticsContext(view);
		this.action = action;
		this.extraInt = extraInt;
	}
	
	/*
	 * onUIActionCompleted methods
	 * Simple facade to the AnalyticsHandler.onUIActionCompleted(..) method 
	 */

	/**
	 * @param action
	 * @param screen
	 */
	private void onUIActionCompleted(IAnalyticsAppAction action, IAnalyticsAppScreen screen) {
		// Every shorthand overload ends up at the four-argument method, so overriding that one
		// covers all of them.
		this.onUIActionCompleted(action, screen, null, null);
	}
	
	/**
	 * Notifies the AndroidUtils library, analytics handler and the host application that an UI component has been activated (ie: clicked, ...)
	 */
	public final void onUIActionCompleted() {
		// Reports with the action given at construction, no target screen and the stored extra
		// integer.
		this.onUIActionCompleted(this.action, null);
	}
	
	/**
	 * Notifies the AndroidUtils library, analytics handler and the host application that an UI component has been activated (ie: clicked, ...)
	 * @param action
	 */
	public final void onUIActionCompleted(IAnalyticsAppAction action) {
		this.onUIActionCompleted(action, null);
	}
	
	/**
	 * Notifies the AndroidUtils library, analytics handler and the host application that an UI component has been activated (ie: clicked, ...)
	 * @param action
	 * @param screen
	 * @param overrideExtraInt
	 * @param extras
	 */
	public void onUIActionCompleted(IAnalyticsAppAction action, IAnalyticsAppScreen screen, Integer overrideExtraInt, Map<String, String> extras) {
		// A null override falls back to the integer given at construction; a stored null is passed
		// on as null.
		AnalyticsHandler.onUIActionCompleted(this.view, this.currentContext, action, screen, overrideExtraInt == null ? this.extraInt : overrideExtraInt, extras);
	}
	
	/**
	 * Notifies the AndroidUtils library, analytics handler and the host application that an UI component has been activated (ie: clicked, ...)
	 * @param integer
	 */
	public final void onUIActionCompleted(Integer integer) {
		// Null here also falls back to the constructor's integer, so passing null cannot clear it.
		this.onUIActionCompleted(this.action, null, integer, null);
	}
	
	/**
	 * Notifies the AndroidUtils library, analytics handler and the host application that an UI component has been activated (ie: clicked, ...)
	 * @param integer
	 * @param extras
	 */
	public final void onUIActionCompleted(Integer integer, Map<String, String> extras) {
		this.onUIActionCompleted(this.action, null, integer, extras);
	}
}
