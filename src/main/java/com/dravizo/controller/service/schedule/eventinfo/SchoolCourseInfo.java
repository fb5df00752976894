/*
 * Pairs a school course with its calendar and a pre-reminder time, and supplies an ordering over
 * such pairs by calendar.
 */
package com.dravizo.controller.service.schedule.eventinfo;

import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;

import java.util.Comparator;

public class SchoolCourseInfo {

	public final SchoolCourse course;
	public final UserCalendar calendar;

	public final long preReminderTimeMillis;

	public SchoolCourseInfo(SchoolCourse course, UserCalendar calendar, long preReminderTimeMillis) {
		this.course = course;
		this.calendar = calendar;
		this.preReminderTimeMillis = preReminderTimeMillis;
	}

	public static final Comparator<SchoolCourseInfo> COMPARATOR = new Comparator<SchoolCourseInfo>() {

		@Override
		public int compare(SchoolCourseInfo lhs, SchoolCourseInfo rhs) {
			int res = 0;
			if(rhs != null || lhs != null) {
				//lhs null rhs not null
				if(lhs == null) {
					res = 1;
				}
				else {
					//lhs not null rhs null
					if(rhs == null) {
						res = -1;
					}
					else {
						//lhs non null rhs non null
						if(lhs.calendar != null || rhs.calendar != null) {
							if(lhs.calendar == null) {
								res = 1;
							}
							else if(rhs.calendar == null) {
								res = -1;
							}
							else {
								if(lhs.calendar.local_id > rhs.calendar.local_id) {
									res = -1;
								}
								else if(lhs.calendar.local_id < rhs.calendar.local_id) {
									res = 1;
								}
							}

						}

					}
				}

			}
			return res;
		}
	};

}
