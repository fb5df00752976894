package com.dravizo.controller.service.schedule.listener;

import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.utils.EventFireer;

/**
 * Relays each schedule event to every registered listener, in the order getListeners returns them.
 */
public class OLLScheduleFireer extends EventFireer<OLLScheduleListener> implements OLLScheduleListener
{

	@Override
	public void scheduleDBCacheInvalidated()
	{
		for(OLLScheduleListener listener : this.getListeners())
		{
			listener.scheduleDBCacheInvalidated();
		}
	}

	@Override
	public void schoolCoursesChanged()
	{
		for(OLLScheduleListener listener : this.getListeners())
		{
			listener.schoolCoursesChanged();
		}
	}

	@Override
	public void syncingStatusChanged()
	{
		for(OLLScheduleListener listener : this.getListeners())
		{
			listener.syncingStatusChanged();
		}
	}

	@Override
	public void userCalendarAdded(UserCalendar userCalendar)
	{
		for(OLLScheduleListener listener : this.getListeners())
		{
			listener.userCalendarAdded(userCalendar);
		}
	}

	@Override
	public void userCalendarChanged(UserCalendar userCalendar)
	{
		for(OLLScheduleListener listener : this.getListeners())
		{
			listener.userCalendarChanged(userCalendar);
		}
	}

	@Override
	public void userCalendarRemoved(int calendarId)
	{
		for(OLLScheduleListener listener : this.getListeners())
		{
			listener.userCalendarRemoved(calendarId);
		}
	}

	@Override
	public void calendarModificationOnGoing(int calendarId, boolean onGoing)
	{
		for(OLLScheduleListener listener : this.getListeners())
		{
			listener.calendarModificationOnGoing(calendarId, onGoing);
		}
	}

	@Override
	public void userEventChanged(UserEvent userEvent)
	{
		for(OLLScheduleListener listener : this.getListeners())
		{
			listener.userEventChanged(userEvent);
		}
	}

	@Override
	public void userEventRemoved(int userEventId)
	{
		for(OLLScheduleListener listener : this.getListeners())
		{
			listener.userEventRemoved(userEventId);
		}
	}

}
