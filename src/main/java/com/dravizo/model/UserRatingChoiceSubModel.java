/*
 * Keeps the user's answer to the rating prompt and a count of app exits since that answer. Both
 * values are loaded from the user rating state preference file when the object is built, and each
 * change is written straight back to it. Reads and writes are synchronized on the instance, so an
 * increment and a reset cannot interleave. Logout leaves both values untouched.
 */
package com.dravizo.model;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.controller.service.OLLService;

/**
 * The user's answer to the prompt to rate the app, and how many times the user left the app since
 * the last answer. Kept across logouts: it belongs to the device, not to the user.
 */
public class UserRatingChoiceSubModel extends AbstractSubModel {

	/**
	 * These are the values stored under KEY_CHOICE. CHOICE_NONE is also the default read when
	 * nothing has been saved yet.
	 */
	public static final int CHOICE_NONE = 0;
	public static final int CHOICE_RATED = 1;
	public static final int CHOICE_NEVER = 2;
	public static final int CHOICE_LATER = 3;

	private static final String KEY_CHOICE = "user_rating_choice";
	private static final String KEY_APP_EXITS_COUNT = "user_rating_app_exits_count";

	private int choice;
	private int appExitsCount;

	public UserRatingChoiceSubModel(OLLService ollService, OLLModel model) {
		super(ollService, model);

		// Both values start from the preference file, so a device with nothing saved reads
		// CHOICE_NONE and zero exits.
		this.choice = AndroidUtils.getSharedPreferenceInteger(ollService, MainActivity.PREF_FILE_NAME_USER_RATING_STATE, KEY_CHOICE, CHOICE_NONE);
		this.appExitsCount = AndroidUtils.getSharedPreferenceInteger(ollService, MainActivity.PREF_FILE_NAME_USER_RATING_STATE, KEY_APP_EXITS_COUNT, 0);
	}

	@Override
	public void onUserLogout() {
		//the choice is the device's: nothing to clear
	}

	public synchronized int getChoice() {
		return this.choice;
	}

	public synchronized int getAppExitsCount() {
		return this.appExitsCount;
	}

	/**
	 * Counts one more exit of the app since the last answer
	 */
	public synchronized void incrementAppExitsCount() {
		this.appExitsCount++;
		// The count is written at every increment so it outlives the process. For example, three
		// exits after an answer leave 3 stored.
		AndroidUtils.writeIntegerSharedPreference(this.ollService, MainActivity.PREF_FILE_NAME_USER_RATING_STATE, KEY_APP_EXITS_COUNT, this.appExitsCount);
	}

	/**
	 * Stores the user's answer and starts counting the exits anew
	 */
	public synchronized void setChoice(int newChoice) {
		this.choice = newChoice;
		// Resetting here means the count always measures exits since the latest answer, whatever
		// that answer was. Both keys are then written, so the file matches the fields.
		this.appExitsCount = 0;
		AndroidUtils.writeIntegerSharedPreference(this.ollService, MainActivity.PREF_FILE_NAME_USER_RATING_STATE, KEY_CHOICE, this.choice);
		AndroidUtils.writeIntegerSharedPreference(this.ollService, MainActivity.PREF_FILE_NAME_USER_RATING_STATE, KEY_APP_EXITS_COUNT, this.appExitsCount);
	}
}
