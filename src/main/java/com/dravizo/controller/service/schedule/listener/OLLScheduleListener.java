package com.dravizo.controller.service.schedule.listener;

import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;

/**
 * Callbacks fired by the ScheduleManager when the schedule content or its sync state changes.
 */
public interface OLLScheduleListener
{
	void scheduleDBCacheInvalidated();
	void schoolCoursesChanged();
	void syncingStatusChanged();

	void userCalendarAdded(UserCalendar userCalendar);
	void userCalendarChanged(UserCalendar userCalendar);
	void userCalendarRemoved(int calendarId);
	void calendarModificationOnGoing(int calendarId, boolean onGoing);

	void userEventChanged(UserEvent userEvent);
	void userEventRemoved(int userEventId);

}
