package com.dravizo.androidutils.app.controller;

import android.app.Service;
import android.support.annotation.Nullable;

/**
 * The app's long-running service, which knows the main activity currently bound to it (if any),
 * so that changes made from the service can reach the screen.
 *
 * @param <T> the main activity type of the app
 */
public abstract class AbstractMainService<T extends AbstractMainActivity> extends Service {
	
	/**
	 * @return the main activity currently bound to this service, or null
	 */
	@Nullable
	public abstract T getCurrentActivity();
	
}
