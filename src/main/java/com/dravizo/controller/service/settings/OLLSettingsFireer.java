/*
 * Relays each settings notification to every listener held by the inherited EventFireer, so one
 * instance can stand wherever a single OLLSettingsListener is expected.
 */
package com.dravizo.controller.service.settings;

import com.dravizo.utils.EventFireer;

public class OLLSettingsFireer extends EventFireer<OLLSettingsListener> implements OLLSettingsListener
{

	@Override
	public void unitSystemChanged()
	{
		// Listeners run one after another on the calling thread; if one throws, the rest are not
		// notified.
		for(OLLSettingsListener listener : this.getListeners())
		{
			listener.unitSystemChanged();
		}
	}

	@Override
	public void onBoardingChoiceChanged()
	{
		for(OLLSettingsListener listener : this.getListeners())
		{
			listener.onBoardingChoiceChanged();
		}
	}

	@Override
	public void ignoreCampusGuideTilesCustomizationChanged()
	{
		for(OLLSettingsListener listener : this.getListeners())
		{
			listener.ignoreCampusGuideTilesCustomizationChanged();
		}
	}

	@Override
	public void systemCalendarsSyncSettingsChanged()
	{
		for(OLLSettingsListener listener : this.getListeners())
		{
			listener.systemCalendarsSyncSettingsChanged();
		}
	}
	
}
