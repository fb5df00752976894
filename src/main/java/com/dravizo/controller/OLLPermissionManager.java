/*
 * Keeps, for each permission code, a queue of (granted, denied) action pairs.
 * runActionWithPermission adds to the queue and sends one Android request per code;
 * onRequestPermissionsResult, which MainActivity must forward, takes the queue and runs one side
 * of every pair. A call for a code that is already waiting only joins its queue. When a relaunch
 * is asked for, a stored "asked before" flag together with Android's rationale check decides
 * whether to send the user to the app's settings screen instead.
 */
package com.dravizo.controller;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.utils.tuple.Tuple2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks Android for the runtime permissions the app needs, by permission code:
 * 1: location, 2: external storage, 3: phone call, 4: calendar, 5: camera.
 * The code is also the request code handed to Android, so a result finds its pending actions back.
 */
public class OLLPermissionManager {

	private final MainActivity mainActivity;

	/**
	 * Permission code -> (action if granted, action if denied) waiting for the user's answer
	 */
	private final Map<Integer, List<Tuple2<Runnable, Runnable>>> pendingActions = new HashMap<>();

	public OLLPermissionManager(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	/**
	 * @return the Android permissions of the given permission code
	 */
	@NonNull
	private static String[] getAndroidPermissions(int permissionCode) {
		// Any code other than 1 to 5 throws, and so do the hasPermission and request methods that
		// call this.
		switch (permissionCode) {
			case 1:
				return new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
			case 2:
				return new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE};
			case 3:
				return new String[] {Manifest.permission.CALL_PHONE};
			case 4:
				return new String[] {Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};
			case 5:
				return new String[] {Manifest.permission.CAMERA};
			default:
				throw new IllegalArgumentException("Unknown permission code: " + permissionCode);
		}
	}

	/**
	 * @return true if every Android permission of the code is granted to the app
	 */
	public static boolean hasPermission(@NonNull Context context, int permissionCode) {
		// A single permission that is not granted makes the whole code count as missing; location,
		// for example, needs both fine and coarse.
		for (String permission : getAndroidPermissions(permissionCode)) {
			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	public boolean hasPermission(int permissionCode) {
		return hasPermission(this.mainActivity, permissionCode);
	}

	/**
	 * Asks the user for the permission if the app doesn't have it yet
	 */
	public void requestPermission(int permissionCode) {
		if (!this.hasPermission(permissionCode)) {
			// No actions are queued here, so Android's answer to this request only runs actions
			// queued by runActionWithPermission for the same code.
			ActivityCompat.requestPermissions(this.mainActivity, getAndroidPermissions(permissionCode), permissionCode);
		}
	}

	public void runActionWithPermission(int permissionCode, boolean _relaunchApp, @NonNull Runnable _grantedAction) {
		this.runActionWithPermission(permissionCode, _relaunchApp, _grantedAction, null);
	}

	/**
	 * Runs the granted action at once if the app has the permission, else asks the user and runs the
	 * granted or the denied action on the answer.
	 *
	 * @param _relaunchApp if the user turned the permission down for good, offer to open the app's
	 *                     system settings, where allowing it restarts the app
	 * @param _deniedAction run if the permission is refused; may be null
	 */
	public void runActionWithPermission(int permissionCode, boolean _relaunchApp, @NonNull Runnable _grantedAction, @Nullable Runnable _deniedAction) {
		// With the permission already granted, the action runs at once on the caller's thread and
		// no prompt is shown.
		if (this.hasPermission(permissionCode)) {
			_grantedAction.run();
			return;
		}

		String[] permissions = getAndroidPermissions(permissionCode);
		// This check happens only when a relaunch is asked for. The settings dialog then replaces
		// the Android request, and the denied action runs only from the dialog's no option.
		if (_relaunchApp && this.wasDeniedForGood(permissionCode)) {
			this.promptForAppSettings(_deniedAction);
			return;
		}

		boolean requestPending;
		// The lookup, the creation and the add happen under one lock, so two concurrent calls
		// can't both see no queue and send two requests.
		synchronized (this.pendingActions) {
			List<Tuple2<Runnable, Runnable>> actions = this.pendingActions.get(permissionCode);
			requestPending = (actions != null);
			if (actions == null) {
				actions = new ArrayList<>();
				this.pendingActions.put(permissionCode, actions);
			}
			actions.add(new Tuple2<Runnable, Runnable>(_grantedAction, _deniedAction));
		}
		if (!requestPending) {
			ActivityCompat.requestPermissions(this.mainActivity, permissions, permissionCode);
		}
	}

	/**
	 * A permission asked before whose rationale Android no longer shows was denied with "don't ask again"
	 */
	private boolean wasDeniedForGood(int permissionCode) {
		// Example: code 5 is stored under the key permission_asked_5.
		String key = "permission_asked_" + permissionCode;
		boolean askedBefore = AndroidUtils.getSharedPreferenceBoolean(this.mainActivity, MainActivity.PREF_FILE_NAME_INTERNAL_PREF, key, false);
		if (!askedBefore) {
			// The first check never reports a permanent denial, because Android also shows no
			// rationale before the first request.
			AndroidUtils.writeBooleanSharedPreference(this.mainActivity, MainActivity.PREF_FILE_NAME_INTERNAL_PREF, key, true);
			return false;
		}
		for (String permission : getAndroidPermissions(permissionCode)) {
			// If any permission of the code still gets a rationale, the user can still be asked,
			// so the permission is not treated as refused for good.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this.mainActivity, permission)) {
				return false;
			}
		}
		return true;
	}

	private void promptForAppSettings(@Nullable final Runnable _deniedAction) {
		Runnable openSettings = new Runnable() {
			@Override
			public void run() {
				// Opens this app's own details page in the system settings.
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", mainActivity.getPackageName(), null));
				mainActivity.startActivity(intent);
			}
		};
		AndroidUtils.OLLDialogParams params = new AndroidUtils.OLLDialogParams(this.mainActivity)
				.setMessage(R.string.permission_required_settings_message)
				.setYesOptionText(R.string.app_settings)
				.setNoOptionText(R.string.cancel)
				.setYesActionRunnable(openSettings);
		// Without a denied action, the dialog's no option runs nothing.
		if (_deniedAction != null) {
			params.setNoActionRunnable(_deniedAction);
		}
		AndroidUtils.showOLLDialog(params);
	}

	/**
	 * Called by MainActivity with Android's answer: runs the actions waiting for it
	 */
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		List<Tuple2<Runnable, Runnable>> actions;
		synchronized (this.pendingActions) {
			// The queue is removed under the lock, so its actions run only once; a later call for
			// the same code starts a new queue and a new request.
			actions = this.pendingActions.remove(requestCode);
		}
		if (actions == null) {
			return;
		}
		// An empty result, such as a cancelled request, counts as denied. Example: [GRANTED,
		// DENIED] gives false, and every denied action runs.
		boolean granted = grantResults.length > 0;
		for (int result : grantResults) {
			granted &= (result == PackageManager.PERMISSION_GRANTED);
		}
		for (Tuple2<Runnable, Runnable> action : actions) {
			// The pairs run in the order they were queued, and a null side is skipped.
			Runnable toRun = granted ? action.get1() : action.get2();
			if (toRun != null) {
				toRun.run();
			}
		}
	}
}
