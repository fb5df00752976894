/*
 * Base for the app context. It keeps the platform context passed at construction in a final public
 * field and leaves the creation of the branding object to subclasses.
 */
package com.dravizo.utils.app;

import android.support.annotation.NonNull;

/**
 * The application context, wrapping the platform's own context object
 *
 * @param <T> the type of the platform context
 */
public abstract class AbstractAppContext<T> {

	/**
	 * The platform context this app context wraps
	 */
	@NonNull
	public final T platformContext;

	/**
	 * The wrapped platform context is set once here and cannot change for the life of this object.
	 */
	protected AbstractAppContext(@NonNull final T _platformContext) {
		this.platformContext = _platformContext;
	}

	/**
	 * Creates the app branding object of this application
	 */
	@NonNull
	protected abstract AbstractAppBranding createAppBranding();
}
