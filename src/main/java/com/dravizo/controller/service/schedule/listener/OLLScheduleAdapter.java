package com.dravizo.controller.service.schedule.listener;

import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;

/**
 * No-op base for OLLScheduleListener, so a subclass overrides only the events it cares about.
 */
public class OLLScheduleAdapter implements OLLScheduleListener
{

	@Override
	public void scheduleDBCacheInvalidated()
	{}

	@Override
	public void schoolCoursesChanged()
	{}

	@Override
	public void syncingStatusChanged()
	{}

	@Override
	public void userCalendarAdded(UserCalendar userCalendar)
	{}

	@Override
	public void userCalendarChanged(UserCalendar userCalendar)
	{}

	@Override
	public void userCalendarRemoved(int calendarId)
	{}

	@Override
	public void calendarModificationOnGoing(int calendarId, boolean onGoing)
	{}

	@Override
	public void userEventChanged(UserEvent userEvent)
	{}

	@Override
	public void userEventRemoved(int userEventId)
	{}

}
