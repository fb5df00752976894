package com.dravizo.controller.mainactivity;

import android.content.Intent;

/**
 * Every activity started for a result by MainActivity goes through this manager; MainActivity
 * supplies the call that reaches the framework.
 */
public abstract class MainActivityIntentsManager {

	/**
	 * Starts the activity of the given intent; its result comes back to MainActivity.onActivityResult
	 * with the given request code.
	 */
	public abstract void startActivityForResult(Intent intent, int requestCode);
}
