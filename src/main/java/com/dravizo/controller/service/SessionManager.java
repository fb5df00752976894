/*
 * Holds the session state (current user, a stored school id and a connection-state byte), saving
 * the user and school id to one shared-preference file and telling listeners through the fireer
 * after each change. onCreate restores that state and hands cached credentials to the service's
 * wsAPIBridge, which may set the state to 2. setConnectionState writes the bridge's credentials
 * back when the state becomes 0 or 2. A synchronized list of modifier objects reports whether a
 * current-user change is in progress, firing only when the list goes from empty to non-empty or
 * back.
 */
package com.dravizo.controller.service;

import android.support.annotation.Nullable;

import com.dravizo.OLLAppConstants;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.controller.service.session.listener.OLLSessionManagerFireer;
import com.dravizo.controller.service.session.listener.OLLSessionManagerListener;
import com.dravizo.studentlifemobileapi.resource.Session;
import com.dravizo.studentlifemobileapi.resource.User;

import java.util.ArrayList;
import java.util.List;

public class SessionManager extends AbstractOLLServiceManager {


	/* Shared pref file keys */
	private static final String PREF_FILE_NAME = "SessionStatus";
	private static final String KEY_CURRENT_USER = "model_current_user";
	private static final String KEY_CACHED_CREDENTIALS = "userCredentials";
	private static final String KEY_SCHOOL_ID = "model_school_id";

	private static final String OLD_CREDENTIALS_PREF_FILE_NAME = "OHLALACachedData";
	private static final String OLD_KEY_CACHED_CREDENTIALS = "currentUserCachedData";


	/**
	 * All listener notifications go through this object; addSessionManagerListener and
	 * removeSessionManagerListener manage its listener set.
	 */
	private final OLLSessionManagerFireer fireer;

	// session state
	private byte connectionState;
	private User currentUser;
	/**
	 * -1 marks that no school is stored; getUsedSchoolId reads this value only when there is no
	 * user and the app constant is also -1.
	 */
	private int usedSchoolId;

	/**
	 * Keeps a list of objects that are currently modifying the current user
	 */
	private final List <Object> currentUserModifiers;





	public SessionManager(OLLService service) {
		super(service);
		this.fireer = new OLLSessionManagerFireer();
		this.currentUserModifiers = new ArrayList <Object>();
		this.connectionState = 0;
		this.usedSchoolId = -1;
	}

	@Override
	void onCreate() {

		// load current user
		String currentUserStr = AndroidUtils.getSharedPreferenceString(this.service, PREF_FILE_NAME, KEY_CURRENT_USER, null);
		// An empty string is what setCurrentUser saves for a null user, so it is treated like a
		// missing entry.
		if ((currentUserStr != null) && !"".equals(currentUserStr)) {
			try {
				this.currentUser = new User(currentUserStr);
				// A restored user with is_facebook set is dropped, so onCreate never restores such
				// a user.
				if (this.currentUser.is_facebook) {
					this.currentUser = null;
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		// load school id
		this.usedSchoolId = AndroidUtils.getSharedPreferenceInteger(this.service, PREF_FILE_NAME, KEY_SCHOOL_ID, -1);

		// load cached credentials
		String currentUserCredentialsJSON = AndroidUtils.getSharedPreferenceString(this.service, PREF_FILE_NAME, KEY_CACHED_CREDENTIALS, null);

		//if there are no credentials, we attempt to read from older files
		if (currentUserCredentialsJSON == null) {
			// This fallback runs only when the key is missing (null), not when it holds an empty
			// string.
			currentUserCredentialsJSON = AndroidUtils.getSharedPreferenceString(this.service, OLD_CREDENTIALS_PREF_FILE_NAME, OLD_KEY_CACHED_CREDENTIALS, null);
		}

		// set cached credentials
		if (this.service.wsAPIBridge.setCurrentUserCredentialsCache(currentUserCredentialsJSON, OLLAppConstants.getAppVersionCode(this.service))) {
			this.connectionState = 2;
		}
	}

	@Override
	void onUserLogout() {
		// Going through setCurrentUser saves the cleared user and notifies listeners.
		this.setCurrentUser(null);
	}


	// listener management
	public void addSessionManagerListener(OLLSessionManagerListener listener) {
		this.fireer.addListener(listener);
	}
	public void removeSessionManagerListener(OLLSessionManagerListener listener) {
		this.fireer.removeListener(listener);
	}

	public byte getConnectionState() {
		return this.connectionState;
	}

	public Session getCurrentSession() {
		return this.service.wsAPIBridge.getCurrentSession();
	}


	///////////////////////////// CURRENT USER /////////////////////////////

	@Nullable
	public User getCurrentUser() {
		return this.currentUser;
	}




	public int getUsedSchoolId() {
		User currentUser = this.getCurrentUser();
		if (currentUser != null) {
			// Example: a user with school_id 7 gives 7; with no user, an app constant of -1 and a
			// stored 12, the result is 12.
			return currentUser.school_id;
		}
		int appSchoolId = OLLAppConstants.getSchoolId(this.service);
		return (appSchoolId != -1) ? appSchoolId : this.usedSchoolId;
	}


	public int getUserId() {
		User currentUser = this.currentUser;
		// 0 stands for no user.
		return (currentUser == null) ? 0 : currentUser.id;
	}


	public void addCurrentUserModifierObject(Object o) {
		synchronized (this.currentUserModifiers) {
			// Only the first modifier fires true; adding the same object twice stores it twice, so
			// it needs two removals.
			boolean wasEmpty = this.currentUserModifiers.isEmpty();
			this.currentUserModifiers.add(o);
			if (wasEmpty) {
				this.fireer.currentUserModificationOnGoing(true);
			}
		}
	}

	public void removeCurrentUserModifierObject(Object o) {
		synchronized (this.currentUserModifiers) {
			// Removing from an empty list, or removing an object not in the list, fires nothing.
			if (!this.currentUserModifiers.isEmpty()) {
				this.currentUserModifiers.remove(o);
				if (this.currentUserModifiers.isEmpty()) {
					this.fireer.currentUserModificationOnGoing(false);
				}
			}
		}
	}

	public boolean isCurrentUserModificationOnGoing() {
		synchronized (this.currentUserModifiers) {
			return !this.currentUserModifiers.isEmpty();
		}
	}

	public void setCurrentUser(User new_currentUser) {
		if ((this.currentUser != new_currentUser) &&
				((this.currentUser == null) || (!this.currentUser.equals(new_currentUser)))) {

			this.currentUser = new_currentUser;

			try {
				// A null user is saved as an empty string, which onCreate reads back as no user.
				AndroidUtils.writeStringSharedPreference(this.service, PREF_FILE_NAME, KEY_CURRENT_USER, (this.currentUser == null) ? "" : this.currentUser.toJSONString());
			} catch (Throwable e) {
				e.printStackTrace();
			}
			// Listeners are notified even if saving the user threw.
			this.fireer.currentUserChanged();
		}
	}


	public void setUsedSchoolId(int new_usedSchoolId) {
		// An unchanged value causes no preference write and no event.
		if (this.usedSchoolId != new_usedSchoolId) {
			this.usedSchoolId = new_usedSchoolId;
			AndroidUtils.writeIntegerSharedPreference(this.service, PREF_FILE_NAME, KEY_SCHOOL_ID, this.usedSchoolId);
			this.fireer.usedSchoolIdChanged();
		}
	}


	///////////////////////////// ERRORS /////////////////////////////

	public void networkErrorOccurred() {
		this.fireer.networkErrorOccurred();
	}

	public void userVerifyErrorOccurred() {
		this.fireer.userVerifyErrorOccurred();
	}

	public void connectionErrorOccurred(int errorCode, Object data) {
		this.fireer.connectionErrorOccurred(errorCode, data);
	}

	public void setConnectionState(final byte newConnectionState, @Nullable Runnable handleConnectionRunnable) {
		//when the connection state becomes connected or disconnected, the current credentials are persisted
		if ((newConnectionState == 2) || (newConnectionState == 0)) {
			String currentCredentials = this.service.wsAPIBridge.getCurrentUserCredentialsCacheToString();
			AndroidUtils.writeStringSharedPreference(this.service, PREF_FILE_NAME, KEY_CACHED_CREDENTIALS, currentCredentials);
		}

		this.connectionState = newConnectionState;

		// The runnable runs after the new state is set and before listeners hear of it, so it sees
		// the new value.
		if(handleConnectionRunnable != null) {
			handleConnectionRunnable.run();
		}

		this.fireer.connectionStateChanged();
	}


	/**
	 * @return the school id to send to the NetworkService to resolve conflict, or null if none is needed
	 */
	public Integer getSchoolIdToUseForNSRequest() {


		final int currentSchoolId = this.getUsedSchoolId();


		// determine if we should send the school id to resolve conflict
		boolean sendSchoolId = true;

		// no school id is sent when logged in, connected, or no school is selected
		if (this.service.wsAPIBridge.hasLoginCredentials() || (this.getConnectionState() == 2) || (currentSchoolId == -1)){
			// Example: with no login credentials, state 0 and school 5, the result is 5; with
			// state 2 or school -1 it is null.
			sendSchoolId = false;
		}


		return sendSchoolId ? currentSchoolId : null;
	}

}
