package com.dravizo.controller.service.schedule.eventinfo;

import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.utils.DateFormatUtils;

public final class ScheduledEventInfo {

	public static final int EVENT_INFO_TYPE_SCHOOL_COURSE = 0;
	public static final int EVENT_INFO_TYPE_USER_EVENT = 1;
	public static final int EVENT_INFO_TYPE_SYSTEM_CAL_EVENT = 2;

	public final int eventInfoType;

	public final int eventType;

	public int calendarId;

	public final long eventId;
	public final String eventName;
	public final String eventDescription;
	public final String locationText;

	private final double latitude;
	private final double longitude;

	@Nullable
	public final Integer extraStatus;
	public final int eventExtraId;

	public int color;
	public final boolean isAllDay;

	public final long eventStartTimeMillis;
	public final long eventEndTimeMillis;

	/**
	 * The configuration of the school course associated to the event,
	 * or null if this event does not represent a school course
	 */
	@Nullable
	public SchoolCourseInfo associatedSchoolCourseInfo;

	/**
	 * The calendar the calendar id points to, or null if none is associated
	 */
	@Nullable
	public UserCalendar associatedUserCalendar = null;

	public ScheduledEventInfo(int eventInfoType, int eventType, int calendarId, long eventId, String eventName, String eventDescription, String locationText, double latitude, double longitude, @Nullable Integer extraStatus, int eventExtraId, int color, boolean isAllDay, long eventStartTimeMillis, long eventEndTimeMillis, @Nullable SchoolCourseInfo associatedSchoolCourseInfo) {
		this.eventInfoType = eventInfoType;

		this.eventType = eventType;

		this.calendarId = calendarId;
		this.eventId = eventId;
		this.eventName = eventName;
		this.eventDescription = eventDescription;
		this.locationText = locationText;

		this.latitude = latitude;
		this.longitude = longitude;

		this.extraStatus = extraStatus;
		this.eventExtraId = eventExtraId;

		this.color = color;
		this.isAllDay = isAllDay;

		this.eventStartTimeMillis = eventStartTimeMillis;
		this.eventEndTimeMillis = eventEndTimeMillis;

		this.associatedSchoolCourseInfo = associatedSchoolCourseInfo;
	}

	/**
	 * Every entry built from a UserEvent gets this one fixed ARGB colour, whatever its calendar.
	 */
	public static final int USER_EVENT_COLOR = 0xFF278FE2; // light blue color

	/**
	 * Start and end are multiplied by 1000L so the product is computed as a long, e.g. start 1500
	 * gives 1500000 ms; no school course info is attached.
	 */
	public ScheduledEventInfo(UserEvent userEvent) {
		this(EVENT_INFO_TYPE_USER_EVENT, userEvent.type, userEvent.calendar_id, userEvent.local_id, userEvent.title, userEvent.description, userEvent.location, userEvent.latitude, userEvent.longitude, userEvent.extra_status, userEvent.extra_id, USER_EVENT_COLOR, userEvent.is_all_day, userEvent.start * 1000L, userEvent.end * 1000L, null);
	}


	private static String getTimeString(long eventTimeMillis){
		return DateFormatUtils.getTimeOfDayString(eventTimeMillis);
	}

	public String getEventEndTimeString() {
		return getTimeString(this.eventEndTimeMillis);
	}

	public String getEventStartTimeString() {
		return getTimeString(this.eventStartTimeMillis);
	}

	public boolean isEditableTodo(){
		return (UserEvent.UserEventType.isTodo(this.eventType)) && (this.associatedUserCalendar == null || ! (UserCalendar.isIntegrationCalendar(this.associatedUserCalendar.type)));
	}

	public boolean isTodo(){
		return (UserEvent.UserEventType.isTodo(this.eventType)) || (this.associatedUserCalendar != null && this.associatedUserCalendar.type == 3);
	}


	@Override
	public String toString() {
		return this.eventName;
	}

}
