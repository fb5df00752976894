package com.dravizo.view.uidatainfo.time;

/**
 * Listener notified when the user picks a new day or time in an AbstractUIDateTimeInfo.
 */
public abstract class AbstractUIDateTimeInfoChangeListener {

	/**
	 * Called after the new day or time has been stored, so the info already returns it.
	 */
	public abstract void selectedDateChanged();
}
