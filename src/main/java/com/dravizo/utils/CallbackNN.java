/*
 * The same one-method result contract as Callback, except that the result is marked as never null.
 */
package com.dravizo.utils;

import android.support.annotation.NonNull;

/**
 * A callback receiving a result that is never null
 *
 * @param <T> the type of the result
 */
public interface CallbackNN<T> {

	void result(@NonNull T result);
}
