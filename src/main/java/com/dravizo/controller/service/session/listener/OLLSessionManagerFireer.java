package com.dravizo.controller.service.session.listener;

import com.dravizo.utils.EventFireer;

/**
 * Relays each session event to every registered listener, in the order getListeners returns them.
 */
public class OLLSessionManagerFireer extends EventFireer<OLLSessionManagerListener> implements OLLSessionManagerListener
{

	@Override
	public void connectionStateChanged()
	{
		for(OLLSessionManagerListener listener : this.getListeners())
		{
			listener.connectionStateChanged();
		}
	}

	@Override
	public void currentUserChanged()
	{
		for(OLLSessionManagerListener listener : this.getListeners())
		{
			listener.currentUserChanged();
		}
	}

	@Override
	public void currentUserModificationOnGoing(boolean onGoing)
	{
		for(OLLSessionManagerListener listener : this.getListeners())
		{
			listener.currentUserModificationOnGoing(onGoing);
		}
	}

	@Override
	public void usedSchoolIdChanged()
	{
		for(OLLSessionManagerListener listener : this.getListeners())
		{
			listener.usedSchoolIdChanged();
		}
	}

	@Override
	public void networkErrorOccurred()
	{
		for(OLLSessionManagerListener listener : this.getListeners())
		{
			listener.networkErrorOccurred();
		}
	}

	@Override
	public void userVerifyErrorOccurred()
	{
		for(OLLSessionManagerListener listener : this.getListeners())
		{
			listener.userVerifyErrorOccurred();
		}
	}

	@Override
	public void connectionErrorOccurred(int errorCode, Object errorObject)
	{
		for(OLLSessionManagerListener listener : this.getListeners())
		{
			listener.connectionErrorOccurred(errorCode, errorObject);
		}
	}

}
