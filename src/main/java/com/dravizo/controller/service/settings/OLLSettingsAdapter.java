/*
 * Implements every settings callback as an empty method, so a subclass overrides only the
 * notifications it needs.
 */
package com.dravizo.controller.service.settings;

public class OLLSettingsAdapter implements OLLSettingsListener
{

	@Override
	public void unitSystemChanged()
	{}

	@Override
	public void onBoardingChoiceChanged()
	{}

	@Override
	public void ignoreCampusGuideTilesCustomizationChanged()
	{}

	@Override
	public void systemCalendarsSyncSettingsChanged()
	{}
	
}
