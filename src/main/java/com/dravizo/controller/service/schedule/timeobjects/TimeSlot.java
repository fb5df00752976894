package com.dravizo.controller.service.schedule.timeobjects;

import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseTime;

/**
 * A school course time placed on the timetable grid: its day column, its hours and how it is
 * drawn.
 */
public final class TimeSlot {

	/**
	 * @see java.util.Calendar#DAY_OF_WEEK
	 */
	public final int gregorianDayOfWeek;

	/**
	 * Hours from midnight, e.g. 9.5 is 9:30
	 */
	public final double startHour;
	public final double endHour;

	public final int color;
	public final String name;

	public final int schoolCourseId;
	/**
	 * The local id of the school course time
	 */
	public final int schoolCourseTimeId;

	public final String location;
	public final double latitude;
	public final double longitude;


	public TimeSlot(SchoolCourseTime schoolCourseTime, int gregorianDayOfWeek, double startHour, double endHour, int color, String name) {
		this.gregorianDayOfWeek = gregorianDayOfWeek;
		this.startHour = startHour;
		this.endHour = endHour;
		this.color = color;
		this.name = name;
		this.schoolCourseId = schoolCourseTime.school_course_id;
		this.schoolCourseTimeId = schoolCourseTime.local_id;
		this.location = schoolCourseTime.location;
		this.latitude = schoolCourseTime.latitude;
		this.longitude = schoolCourseTime.longitude;
	}

}
