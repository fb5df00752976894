/*
 * Binds a file name, key and default to one object. getValue and setValue forward them to the
 * subclass's readValue and writeValue, which do the typed shared preferences access. Nothing is
 * cached, so each get goes back to the file. removeValue is offered to subclasses for writes that
 * mean no value.
 */
package com.dravizo.androidutils.pref;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * One value kept under a key of a shared preferences file. Every read goes to the file, so two
 * properties on the same file and key always see the same value.
 *
 * @param <T> the type of the value
 */
public abstract class PrefFilePropertie<T> {
	
	/**
	 * Held for as long as the property object lives, and used on every read and write.
	 */
	@NonNull
	private final Context context;
	@NonNull
	private final String preferenceFileName;
	@NonNull
	private final String preferenceKey;
	@Nullable
	private final T defaultValue;
	
	/**
	 * Constructor
	 * @param context
	 * @param preferenceFileName
	 * @param preferenceKey
	 * @param defaultValue value read while nothing is stored under the key
	 */
	protected PrefFilePropertie(@NonNull Context context, @NonNull String preferenceFileName, @NonNull String preferenceKey, @Nullable T defaultValue) {
		this.context = context;
		this.preferenceFileName = preferenceFileName;
		this.preferenceKey = preferenceKey;
		this.defaultValue = defaultValue;
	}
	
	/**
	 * @return the stored value, or the default value if none is stored
	 */
	public T getValue() {
		return this.readValue(this.context, this.preferenceFileName, this.preferenceKey, this.defaultValue);
	}
	
	/**
	 * Stores the value
	 * @param value
	 */
	public void setValue(T value) {
		this.writeValue(this.context, this.preferenceFileName, this.preferenceKey, value);
	}
	
	/**
	 * Removes the stored value, so the default value is read again
	 */
	protected final void removeValue(Context context, String preferenceFileName, String preferenceKey) {
		// commit writes synchronously, so a getValue right after it already sees the default.
		// MODE_PRIVATE limits the file to the app.
		context.getSharedPreferences(preferenceFileName, Context.MODE_PRIVATE).edit().remove(preferenceKey).commit();
	}
	
	protected abstract T readValue(Context context, String preferenceFileName, String preferenceKey, T defaultValue);
	
	protected abstract void writeValue(Context context, String preferenceFileName, String preferenceKey, T value);
	
}
