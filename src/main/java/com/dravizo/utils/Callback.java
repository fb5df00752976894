/*
 * A one-method contract for delivering a result, where null is an allowed value.
 */
package com.dravizo.utils;

import android.support.annotation.Nullable;

/**
 * A callback receiving a result that may be null
 *
 * @param <T> the type of the result
 */
public interface Callback<T> {

	void result(@Nullable T result);
}
