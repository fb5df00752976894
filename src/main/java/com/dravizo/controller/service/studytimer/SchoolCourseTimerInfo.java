package com.dravizo.controller.service.studytimer;

/**
 * Snapshot of the study timer state, as computed by the StudyTimerManager.
 */
public final class SchoolCourseTimerInfo {

	/**
	 * 0: no course is timed, 1: studying, 2: on a break
	 */
	public final int timerStatus;

	/**
	 * false while the timer is paused
	 */
	public final boolean timerRunning;

	/**
	 * Time left in the current study or break period
	 */
	public final long currentIterationremainingTimeMillis;

	/**
	 * Full length of the current study or break period
	 */
	public final long currentIterationTotalTimeMillis;

	/**
	 * Study time accumulated since the timer started, breaks and pauses left out
	 */
	public final long elapsedCumulativeStudyTimeMillis;


	public SchoolCourseTimerInfo(int timerStatus, boolean timerRunning, long currentIterationremainingTimeMillis, long currentIterationTotalTimeMillis, long elapsedCumulativeStudyTimeMillis) {
		this.timerStatus = timerStatus;
		this.timerRunning = timerRunning;
		this.currentIterationremainingTimeMillis = currentIterationremainingTimeMillis;
		this.currentIterationTotalTimeMillis = currentIterationTotalTimeMillis;
		this.elapsedCumulativeStudyTimeMillis = elapsedCumulativeStudyTimeMillis;
	}

}
