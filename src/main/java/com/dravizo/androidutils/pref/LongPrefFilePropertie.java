/*
 * Stores a long preference through AndroidUtils and turns a null write into removal of the key
 * through the base class.
 */
package com.dravizo.androidutils.pref;

import android.content.Context;

import com.dravizo.androidutils.AndroidUtils;

/**
 * A long value kept in a shared preferences file. Storing null removes the value, so the default
 * is read again.
 */
public class LongPrefFilePropertie extends PrefFilePropertie<Long> {
	
	public LongPrefFilePropertie(Context context, String preferenceFileName, String preferenceKey, long defaultValue) {
		// The long default is boxed to Long for the base class.
		super(context, preferenceFileName, preferenceKey, defaultValue);
	}
	
	@Override
	protected Long readValue(Context context, String preferenceFileName, String preferenceKey, Long defaultValue) {
		return AndroidUtils.getSharedPreferenceLong(context, preferenceFileName, preferenceKey, defaultValue);
	}
	
	@Override
	protected void writeValue(Context context, String preferenceFileName, String preferenceKey, Long value) {
		if (value == null) {
			// After removal nothing is stored under the key, so getValue falls back to the default
			// given at construction.
			this.removeValue(context, preferenceFileName, preferenceKey);
		} else {
			AndroidUtils.writeLongSharedPreference(context, preferenceFileName, preferenceKey, value);
		}
	}
	
}
