package com.dravizo.androidutils.view.uicomponents.timetable;

/**
 * Listener of the timetable: edition mode changes and the actions asked from it.
 */
public interface TimeTableUIListener {
	
	/**
	 * The timetable entered edition mode
	 */
	void editionStarted();
	
	/**
	 * The timetable left edition mode
	 */
	void editionEnded();
	
	/**
	 * The user asked to add a new class
	 */
	void actionNewClass();
	
	/**
	 * The user clicked a course of the timetable
	 * @param schoolCourseId
	 */
	void actionCourseClicked(int schoolCourseId);
	
}
