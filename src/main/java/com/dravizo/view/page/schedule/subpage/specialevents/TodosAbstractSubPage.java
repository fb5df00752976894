package com.dravizo.view.page.schedule.subpage.specialevents;

import android.support.annotation.Nullable;

import com.dravizo.controller.service.schedule.eventinfo.TodoEventInfo;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.schedule.CalendarEventDisplay;
import com.dravizo.view.page.schedule.subpage.UserEventDisplaySubPage;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of all the todos of the user
 */
public abstract class TodosAbstractSubPage extends SpecialEventsAbstractSubPage<TodoEventInfo> {

	/**
	 * Constructor
	 */
	TodosAbstractSubPage(MainView mainView) {
		super(mainView);
	}

	@Override
	protected void eventRowClicked(TodoEventInfo event) {
		this.openPage(new UserEventDisplaySubPage(this.mainView, event.getEventId(), 13));
	}
	
	@Override
	@Nullable
	protected Integer getEventId(@Nullable TodoEventInfo event) {
		return event == null ? null : event.getEventId();
	}
	
	@SuppressWarnings("boxing")
	@Override
	@Nullable
	protected Long getEventStartTimeMillis(@Nullable TodoEventInfo event) {
		return event == null ? null : event.getTodoTimeMillis();
	}
	
	@Override
	protected void getEvents(final Callback<List<TodoEventInfo>> callback) {
		this.controller.getScheduleManager().getTodosList(new Callback<List<TodoEventInfo>>() {
			@SuppressWarnings("synthetic-access")
			@Override
			public void result(@Nullable List<TodoEventInfo> eventsList) {
				// A new list is always built, so the base class never receives null from this
				// page.
				List<TodoEventInfo> filteredEventsList = new ArrayList<TodoEventInfo>();
				if (eventsList == null || eventsList.isEmpty()) {
					//no todos to filter
				}
				else {
					for(TodoEventInfo todo : eventsList) {
						boolean filtered = TodosAbstractSubPage.this.isFiltered(todo);
						if (!filtered) {
							filteredEventsList.add(todo);
						}
					}
				}
				
				callback.result(filteredEventsList);
			}
		});
	}
	
	protected abstract boolean isFiltered(TodoEventInfo todo);
	
	@Override
	protected CalendarEventDisplay.DisplayableUserEvent toDisplayableUserEvent(TodoEventInfo todoEventInfo) {
		return CalendarEventDisplay.DisplayableUserEvent.create(TodosAbstractSubPage.this.controller, todoEventInfo.getUserEvent(), todoEventInfo.getAssociatedUserCalendar(), todoEventInfo.getAssociatedSchoolCourseInfo());
	}
	
	
}
