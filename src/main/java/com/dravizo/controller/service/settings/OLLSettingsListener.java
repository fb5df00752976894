/*
 * Change notifications for settings; none carries the new value, so receivers re-read it.
 */
package com.dravizo.controller.service.settings;

public interface OLLSettingsListener
{
	void unitSystemChanged();
	void onBoardingChoiceChanged();
	void ignoreCampusGuideTilesCustomizationChanged();
	void systemCalendarsSyncSettingsChanged();

}
