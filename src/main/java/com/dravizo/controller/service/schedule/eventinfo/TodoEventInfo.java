package com.dravizo.controller.service.schedule.eventinfo;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;

import java.util.Comparator;

public class TodoEventInfo {

	@NonNull private final UserEvent userEvent;

	private final int eventId;
	private final String todoTitle;
	private final long todoTimeMillis;
	private final boolean completed;

	/**
	 * Optional Info, only non null if it represents an assignment
	 */
	@Nullable private final SchoolCourseInfo associatedSchoolCourseInfo;


	/**
	 * Optional, only non null if this event is associated to a calendar
	 */
	@Nullable private final UserCalendar associatedUserCalendar;


	public TodoEventInfo(@NonNull UserEvent userEvent, @Nullable SchoolCourseInfo associatedSchoolCourseInfo, @Nullable UserCalendar associatedUserCalendar) {
		this.userEvent = userEvent;
		this.eventId = userEvent.local_id;
		this.todoTitle = userEvent.title;
		// Start is in seconds; multiplying by 1000L computes a long, so 1500 becomes 1500000 ms.
		this.todoTimeMillis = userEvent.start * 1000L;
		// Completed only when extra_status is 1; every other value reads as not completed.
		this.completed = (userEvent.extra_status == 1);

		this.associatedSchoolCourseInfo = associatedSchoolCourseInfo;
		this.associatedUserCalendar = associatedUserCalendar;
	}


	@Nullable
	public SchoolCourseInfo getAssociatedSchoolCourseInfo() {
		return this.associatedSchoolCourseInfo;
	}

	@Nullable
	public UserCalendar getAssociatedUserCalendar() {
		return this.associatedUserCalendar;
	}

	public int getEventId() {
		return this.eventId;
	}

	public long getTodoTimeMillis() {
		return this.todoTimeMillis;
	}

	public String getTodoTitle() {
		return this.todoTitle;
	}

	@NonNull
	public UserEvent getUserEvent() {
		return this.userEvent;
	}

	public boolean isCompleted() {
		return this.completed;
	}

	@Override
	public boolean equals(Object o) {
		// Two infos with the same event id are equal even if their titles, times or completion
		// differ, matching hashCode below.
		return o != null && o instanceof TodoEventInfo && ((TodoEventInfo) o).eventId == this.eventId;
	}


	@Override
	public int hashCode() {
		return Integer.valueOf(this.eventId).hashCode();
	}

	public static final Comparator<TodoEventInfo> COMPARATOR = new Comparator<TodoEventInfo>() {
		@Override
		public int compare(TodoEventInfo lhs, TodoEventInfo rhs) {
			int out;
			// both null
			if(lhs == null && rhs == null) {
				out = 0;
			}
			// one or the other is null
			else if(lhs == null) {
				out = 1;
			}
			else if(rhs == null) {
				out = -1;
			}
			// both not null
			// different completion
			else if(lhs.completed != rhs.completed) {
				out = lhs.completed ? 1 : -1;
			}
			// same completion, sort by time
			else {
				out = Long.valueOf(lhs.getTodoTimeMillis()).compareTo(Long.valueOf(rhs.getTodoTimeMillis()));
			}
			return out;
		}
	};



}
