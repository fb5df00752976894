package com.dravizo.controller.service.session.listener;

/**
 * Callbacks fired by the SessionManager; they carry no state, so listeners read the new values
 * from the SessionManager themselves.
 */
public interface OLLSessionManagerListener
{
	void connectionStateChanged();
	void currentUserChanged();
	void currentUserModificationOnGoing(boolean onGoing);
	void usedSchoolIdChanged();
	void networkErrorOccurred();
	void userVerifyErrorOccurred();
	void connectionErrorOccurred(int errorCode, Object errorObject);

}
