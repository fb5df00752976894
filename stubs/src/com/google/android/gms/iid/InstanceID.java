/*
 * Stand-in for Google Play services instance id (not served by any registry here): InstanceID,
 * which gives the push registration token of this install, made on this device without any
 * network call.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

/**
 * The instance id of this install
 */
public class InstanceID {

	private static final String PREF_FILE_NAME = "gms_iid_stand_in";
	private static final String KEY_INSTANCE_ID = "instance_id";

	private static InstanceID instance = null;

	private final Context context;

	private InstanceID(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * @return the instance id of this install
	 */
	public static synchronized InstanceID getInstance(Context context) {
		if (instance == null) {
			instance = new InstanceID(context);
		}
		return instance;
	}

	/**
	 * @param authorizedEntity the sender allowed to push to this install
	 * @param scope the kind of token
	 * @return the token of this install for that sender and scope; the same on every call until
	 *         the app data is cleared
	 */
	public synchronized String getToken(String authorizedEntity, String scope) throws IOException {
		SharedPreferences preferences = this.context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		String instanceId = preferences.getString(KEY_INSTANCE_ID, null);
		if (instanceId == null) {
			instanceId = UUID.randomUUID().toString();
			if (!preferences.edit().putString(KEY_INSTANCE_ID, instanceId).commit()) {
				throw new IOException("The instance id could not be stored");
			}
		}
		// The token is built on the device from the stored id, scope and sender, whereas real
		// tokens are opaque strings issued by Google's servers and take a blocking network call.
		return instanceId + ":" + scope + ":" + authorizedEntity;
	}
}
