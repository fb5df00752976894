package com.dravizo.view.uicomponents.timetable.weekview;

/**
 * Listener of the scrolling of a WeekView.
 */
public interface WeekViewListener {

	/**
	 * Called when the user scrolled the week view to another day.
	 *
	 * @param dayIndex the index of the day now shown at the left of the view
	 */
	public void currentDayIndexChanged(int dayIndex);
}
