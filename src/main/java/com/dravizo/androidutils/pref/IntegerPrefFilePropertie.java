/*
 * Stores an int preference through AndroidUtils and turns a null write into removal of the key
 * through the base class.
 */
package com.dravizo.androidutils.pref;

import android.content.Context;

import com.dravizo.androidutils.AndroidUtils;

/**
 * An int value kept in a shared preferences file. Storing null removes the value, so the default
 * is read again.
 */
public class IntegerPrefFilePropertie extends PrefFilePropertie<Integer> {
	
	public IntegerPrefFilePropertie(Context context, String preferenceFileName, String preferenceKey, int defaultValue) {
		// The int default is boxed to Integer for the base class.
		super(context, preferenceFileName, preferenceKey, defaultValue);
	}
	
	@Override
	protected Integer readValue(Context context, String preferenceFileName, String preferenceKey, Integer defaultValue) {
		return AndroidUtils.getSharedPreferenceInteger(context, preferenceFileName, preferenceKey, defaultValue);
	}
	
	@Override
	protected void writeValue(Context context, String preferenceFileName, String preferenceKey, Integer value) {
		if (value == null) {
			// After removal nothing is stored under the key, so getValue falls back to the default
			// given at construction.
			this.removeValue(context, preferenceFileName, preferenceKey);
		} else {
			AndroidUtils.writeIntegerSharedPreference(context, preferenceFileName, preferenceKey, value);
		}
	}
	
}
