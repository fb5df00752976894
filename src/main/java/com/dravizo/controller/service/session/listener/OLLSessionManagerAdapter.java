package com.dravizo.controller.service.session.listener;

/**
 * No-op base for OLLSessionManagerListener, so a subclass overrides only the events it cares about.
 */
public class OLLSessionManagerAdapter implements OLLSessionManagerListener
{

	@Override
	public void connectionStateChanged()
	{}

	@Override
	public void currentUserChanged()
	{}

	@Override
	public void currentUserModificationOnGoing(boolean onGoing)
	{}

	@Override
	public void usedSchoolIdChanged()
	{}

	@Override
	public void networkErrorOccurred()
	{}

	@Override
	public void userVerifyErrorOccurred()
	{}

	@Override
	public void connectionErrorOccurred(int errorCode, Object errorObject)
	{}

}
