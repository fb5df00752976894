package com.dravizo.controller.service.schedule.eventinfo;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.UserEvent;

/**
 * A test or exam of the schedule (user events of types 12 and 36).
 */
public final class TestExamEventInfo {

	@NonNull private final UserEvent userEvent;


	public TestExamEventInfo(@NonNull UserEvent userEvent) {
		this.userEvent = userEvent;
	}

	@NonNull
	public UserEvent getUserEvent() {
		return this.userEvent;
	}

}
