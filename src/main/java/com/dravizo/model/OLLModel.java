package com.dravizo.model;

import android.support.annotation.NonNull;

import com.dravizo.OLLAppConstants;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.controller.service.OLLService;
import com.dravizo.controller.service.pushnotification.PushNotification;
import com.dravizo.model.listener.OLLModelFireer;
import com.dravizo.model.listener.OLLModelListener;
import com.dravizo.studentlifemobileapi.resource.CampusWallComment;
import com.dravizo.studentlifemobileapi.resource.CampusWallThread;
import com.dravizo.studentlifemobileapi.resource.SocialGroupComment;
import com.dravizo.studentlifemobileapi.resource.SocialGroupThread;
import com.dravizo.view.page.AbstractPage;

/**
 * Central Model class
 *  responsible for updating the data from its children sub models.
 *  This should be the place where you subscribe to listeners if some data should be updated.
 *  This should be the place where the user's local settings are stored to disk.
 */
public class OLLModel implements OLLModelInterface {

	/**
	 * Serves as the Android context for preferences and as the source of the session manager.
	 */
	private final OLLService ollService;
	
	final OLLModelFireer fireer;

	@NonNull
	public final SchoolInfoSubModel schoolInfo;
	public final UnreadContentCounterSubModel unreadContentCounter;
	private final UserRatingChoiceSubModel userRatingChoice;


	/**
	 * The fireer is created before the sub models because they receive this model and may use it
	 * to fire events.
	 */
	public OLLModel(OLLService ollService) {
		this.ollService = ollService;
		this.fireer = new OLLModelFireer();

		this.schoolInfo = new SchoolInfoSubModel(this.ollService, this);
		this.unreadContentCounter = new UnreadContentCounterSubModel(this.ollService, this);
		this.userRatingChoice = new UserRatingChoiceSubModel(this.ollService, this);
	}

	@Override
	public void addOLLModelListener(OLLModelListener listener) {
		this.fireer.addListener(listener);
	}

	@Override
	@NonNull
	public SchoolInfoSubModel getSchoolInfo() {
		return this.schoolInfo;
	}

	/**
	 * Convenience method to get a shared preference boolean
	 * 
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	boolean getSharedPreferenceBoolean(String key, boolean defaultValue) {
		// All model preferences share the "Model" file, so keys must be unique across sub models.
		return AndroidUtils.getSharedPreferenceBoolean(this.ollService, "Model", key, defaultValue);
	}

	/**
	 * Convenience method to get a shared preference integer
	 * 
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public int getSharedPreferenceInteger(String key, int defaultValue) {
		return AndroidUtils.getSharedPreferenceInteger(this.ollService, "Model", key, defaultValue);
	}

	/**
	 * Convenience method to get a shared preference string
	 * 
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	String getSharedPreferenceString(String key, String defaultValue) {
		return AndroidUtils.getSharedPreferenceString(this.ollService, "Model", key, defaultValue);
	}

	@Override
	public UnreadContentCounterSubModel getUnreadContentCounter() {
		return this.unreadContentCounter;
	}

	@Override
	public UserRatingChoiceSubModel getUserRatingChoice() {
		return this.userRatingChoice;
	}

	/**
	 * The school can change only when no user is logged in and the app is not a white-labeled
	 * instance.
	 */
	@Override
	public boolean isUsedSchoolChangeable() {
		return
				(this.ollService.getSessionManager().getCurrentUser() == null)
				&&
				(
						!OLLAppConstants.isWhiteLabeledAppInstance(this.ollService)
				);
	}

	public void notifyABTestingManagerInitialized() {
		this.fireer.abTestingManagerInitialized();
	}

	public void notifyAcademicAccountChanged() {
		this.fireer.academicAccountChanged();
	}

	public void notifyCampusGameChanged() {
		this.fireer.campusGameChanged();
	}

	public void notifyCampusWallCommentPosted(CampusWallComment campusWallComment) {
		this.fireer.campusWallThreadCommentPosted(campusWallComment);
	}

	public void notifyCampusWallCommentsFetched(int threadId) {
		this.fireer.campusWallCommentsFetched(threadId);
	}

	public void notifyCampusWallThreadCommentDeleted(int threadId, int commentId) {
		this.fireer.campusWallThreadCommentDeleted(threadId, commentId);
	}

	public void notifyCampusWallThreadDeleted(int threadId) {
		this.fireer.campusWallThreadDeleted(threadId);
	}

	public void notifyCampusWallThreadPosted(CampusWallThread campusWallThread) {
		this.fireer.campusWallThreadPosted(campusWallThread);
	}

	public void notifyNotificationCenterContentChanged() {
		this.fireer.notificationCenterContentChanged();
	}

	public void notifyPageClosed(AbstractPage pageClosed) {
		this.fireer.pageClosed(pageClosed);
	}

	public void notifyPermanentCachedImagesUpdated() {
		this.fireer.permanentCachedImagesUpdated();
	}

	/**
	 * Notifies that a push notification was received
	 * 
	 * @return true if the push notification should not display any notification
	 */
	public boolean notifyPushNotificationReceived(PushNotification pushNotification) {
		// Interceptors run first; if any claims the notification, the regular received callbacks
		// are skipped.
		boolean customIntercepted = this.fireer.onPushNotificationIntercepted(pushNotification);
		if(!customIntercepted)
		{
			this.fireer.onPushNotificationReceived(pushNotification);
		}
		// True means a listener handled it and no system notification should be shown.
		return customIntercepted;
	}

	public void notifySocialGroupThreadCommentDeleted(int threadId, int commentId) {
		this.fireer.socialGroupThreadCommentDeleted(threadId, commentId);
	}

	public void notifySocialGroupThreadCommentPosted(SocialGroupComment socialGroupComment) {
		this.fireer.socialGroupThreadCommentPosted(socialGroupComment);
	}

	public void notifySocialGroupThreadCommentsFetched(int threadId) {
		this.fireer.socialGroupThreadCommentsFetched(threadId);
	}

	public void notifySocialGroupThreadDeleted(int threadId) {
		this.fireer.socialGroupThreadDeleted(threadId);
	}

	public void notifySocialGroupThreadPosted(SocialGroupThread socialGroupThread) {
		this.fireer.socialGroupThreadPosted(socialGroupThread);
	}

	/**
	 * Only schoolInfo and unreadContentCounter are reset; userRatingChoice keeps its state across
	 * logouts.
	 */
	public void onUserLogout() {
		this.schoolInfo.onUserLogout();
		this.unreadContentCounter.onUserLogout();
	}

	@Override
	public void removeOLLModelListener(OLLModelListener listener) {
		this.fireer.removeListener(listener);
	}

	/**
	 * Convenience method to write a shared preference boolean
	 * 
	 * @param key
	 * @param value
	 */
	void writeBooleanSharedPreference(String key, boolean value) {
		AndroidUtils.writeBooleanSharedPreference(this.ollService, "Model", key, value);
	}

	/**
	 * Convenience method to write a shared preference integer
	 * 
	 * @param key
	 * @param value
	 */
	void writeIntegerSharedPreference(String key, int value) {
		AndroidUtils.writeIntegerSharedPreference(this.ollService, "Model", key, value);
	}

	/**
	 * Convenience method to write a shared preference string
	 * 
	 * @param key
	 * @param value
	 */
	void writeStringSharedPreference(String key, String value) {
		AndroidUtils.writeStringSharedPreference(this.ollService, "Model", key, value);
	}

}
