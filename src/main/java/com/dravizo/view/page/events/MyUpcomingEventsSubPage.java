/*
 * Lists the user's upcoming campus events. getEvents ignores the requested range and builds the
 * whole list from the schedule manager's upcoming user events, turning each into an Event. The
 * refresh item count is Integer.MAX_VALUE, so one refresh can take every returned item.
 * initComponents adds a schedule listener that calls refreshUI whenever a user event changes or is
 * removed. Clicking a row opens the event details by id.
 */
package com.dravizo.view.page.events;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.schedule.listener.OLLScheduleAdapter;
import com.dravizo.studentlifemobileapi.resource.Event;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;

import java.util.ArrayList;
import java.util.List;

public class MyUpcomingEventsSubPage extends AbstractMyEventsSubPage {

	public MyUpcomingEventsSubPage(@NonNull MainView _view) {
		super(_view);
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.my_upcoming_events;
	}
	
	@Override
	protected int getEmptyStateFooterIcon() {
		return R.drawable.my_profile_upcoming_events;
	}

	@Override
	@NonNull
	protected String getEmptyStateFooterPlaceHolderText() {
		return controller.getMainActivity().getString(R.string.my_upcoming_events_empty_placeholder_text);
	}
	
	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.MY_UPCOMING_EVENTS;
	}
	
	@Override
	protected void getEvents(int _start, int _end, final GetRequestCallBack<ResourcesListResource<Event>> _callback) {
		
		/*
		 * Upcoming events are taken from the schedule manager and converted to events
		 */
		
		controller.getScheduleManager().getUpcomingCampusEvents(new Callback<List<UserEvent>>() {
			@Override
			public void result(@Nullable List<UserEvent> _model) {
				
				// A null model still completes the callback, with an empty list.
				List<Event> eventList = new ArrayList<>();
				
				if (_model != null) {
					for (UserEvent use : _model) {
						// The user event's extra_id becomes the Event id, and actionEventClick
						// later passes that id to EventDetailsSubPage.
						eventList.add(new Event(use.extra_id, use.image_url, use.title, use.description, use.start, use.end));
					}
				}
				
				//TODO deal with error properly
				_callback.requestCompleted(new ResourcesListResource<>(eventList), 0, "");
				
			}
		});
		
	}
	
	@Override
	@Nullable
	protected Integer getListRefreshMostRecentItemCount() {
		return Integer.MAX_VALUE;//not a very clean solution
	}
	
	@Override
	protected void initComponents(View _rootView) {
		// The base setup runs before the schedule listener is added, so it is complete before any
		// schedule change can call refreshUI.
		super.initComponents(_rootView);
		
		this.addScheduleListener(new OLLScheduleAdapter() {
			@Override
			public void userEventChanged(UserEvent _userEvent) {
				refreshUI();
			}
			
			@Override
			public void userEventRemoved(int _extraId) {
				refreshUI();
			}
		});
	}
	
	@Override
	protected void actionEventClick(Event _clickedEvent) {
		// Only the event id is passed here, unlike the campus events list, which also passes a
		// store id.
		openPage(new EventDetailsSubPage(mainView, _clickedEvent.id));
	}
}
