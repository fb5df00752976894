/*
 * Process-wide singleton that holds the Android Context given on the first getInstance call and
 * supplies AppBranding as its branding implementation.
 */
package com.dravizo.androidutils.app;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.utils.app.AbstractAppBranding;
import com.dravizo.utils.app.AbstractAppContext;

public class AppContext extends AbstractAppContext<Context> {
	
	@Nullable
	private static volatile AppContext currentInstance = null;
	
	/**
	 * Private constructor to enforce singleton
	 */
	private AppContext(@NonNull Context context) {
		super(context);
	}
	
	
	/**
	 * Returns the context object for this application,
	 * it will always be non null
	 */
	@NonNull
	public static AppContext getInstance(Context context) {
		// Double-checked locking on the volatile field: only the first caller's context is kept,
		// and later arguments are ignored.
		if (currentInstance == null) {
			synchronized (AppContext.class) {
				if (currentInstance == null) {
					currentInstance = new AppContext(context);
				}
			}
		}
		return currentInstance;
	}
	
	
	@Override
	@NonNull
	protected AbstractAppBranding<AppContext> createAppBranding() {
		return new AppBranding();
	}
	
}
