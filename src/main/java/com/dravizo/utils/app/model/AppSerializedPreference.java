/*
 * A contract for a stored preference value that is read and written through a getter and a setter,
 * both of which allow null.
 */
package com.dravizo.utils.app.model;

import android.support.annotation.Nullable;

/**
 * A preference value that is stored by the application
 *
 * @param <T> the type of the value
 */
public interface AppSerializedPreference<T> {

	@Nullable
	T getValue();

	void setValue(@Nullable T value);
}
