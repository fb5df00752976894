/*
 * Reads and writes a string preference through AndroidUtils, passing values straight through.
 */
package com.dravizo.androidutils.pref;

import android.content.Context;

import com.dravizo.androidutils.AndroidUtils;

/**
 * A String value kept in a shared preferences file. Null is stored as an empty string, as
 * {@link AndroidUtils#writeStringSharedPreference} does.
 */
public class StringPrefFilePropertie extends PrefFilePropertie<String> {
	
	public StringPrefFilePropertie(Context context, String preferenceFileName, String preferenceKey, String defaultValue) {
		super(context, preferenceFileName, preferenceKey, defaultValue);
	}
	
	@Override
	protected String readValue(Context context, String preferenceFileName, String preferenceKey, String defaultValue) {
		return AndroidUtils.getSharedPreferenceString(context, preferenceFileName, preferenceKey, defaultValue);
	}
	
	@Override
	protected void writeValue(Context context, String preferenceFileName, String preferenceKey, String value) {
		// Unlike the int and long properties, null isn't turned into removal here; it goes to
		// AndroidUtils as is.
		AndroidUtils.writeStringSharedPreference(context, preferenceFileName, preferenceKey, value);
	}
	
}
