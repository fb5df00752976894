package com.dravizo.view.page.schedule.subpage.specialevents;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OLLListOnScrollDiffListener;
import com.dravizo.androidutils.view.uicomponents.listview.OLLAListView;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.schedule.listener.OLLScheduleAdapter;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.schedule.CalendarEventDisplay;
import com.dravizo.view.uicomponents.OLLFABMenuOverlay;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public abstract class SpecialEventsAbstractSubPage<T> extends AbstractSubPage {

	private OLLAListView eventsListView;
	private OLLArrayAdapter<T> eventsListAdapter;
	/**
	 * Makes the automatic scroll happen only after the first refresh, so later refreshes keep the
	 * user's scroll position.
	 */
	private boolean alreadyScrolledOnce = false;
	
	/**
	 * Constructor
	 */
	SpecialEventsAbstractSubPage(MainView mainView) {
		super(mainView);
	}

	@Override
	public int getInAnimation() {
		return 2;
	}
	
	@Override
	public int getOutAnimation() {
		return 3;
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_special_events;
	}
	
	@Override
	public void viewAdded() {
		super.viewAdded();
		// The list is reloaded each time the page is added to the view.
		this.refreshUI();
	}

	/**
	 * Read three times in initComponents, to set the button, the bottom panel and the scroll
	 * listener, so it should return the same value each time.
	 */
	protected abstract boolean isRedAddButtonVisible();
	
 	@Override
	public void initComponents(View layout) {
		final OLLFABMenuOverlay fabOverlay = (OLLFABMenuOverlay) layout.findViewById(R.id.subpage_special_events_fab_overlay);
		if (isRedAddButtonVisible()) {
			fabOverlay.setVisibility(View.VISIBLE);
			fabOverlay.setOnAddButtonClickListener(this.controller.getMainActivity(), new OLLAOnClickListener(OLLAAppAction.ADD_BUTTON) {
				
				@Override
				public void onClickImpl(View view, OLLAUIActionListenerCallback ollUIActionListenerCallback) {
					SpecialEventsAbstractSubPage.this.actionAddButton(ollUIActionListenerCallback);
				}
			});
		}
		else {
			fabOverlay.setVisibility(View.GONE);
		}
		
		this.eventsListView = (OLLAListView) layout.findViewById(R.id.subpage_special_events_listview);
		
		//completed todo button
		View bottomActionButtonPanel = layout.findViewById(R.id.subpage_special_events_bottom_action_button);
		if (isRedAddButtonVisible()) {
			bottomActionButtonPanel.setVisibility(View.VISIBLE);
		}
		else {
			bottomActionButtonPanel.setVisibility(View.GONE);
		}
		bottomActionButtonPanel.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.COMPLETED_TODOS) {
			@Override
			public void onClickImpl(View view, OLLAUIActionListenerCallback ollUIActionListenerCallback) {
				SpecialEventsAbstractSubPage.this.openPage(new CompletedTodosSubPage(SpecialEventsAbstractSubPage.this.mainView));
				// Reports the action without an id, unlike row clicks.
				ollUIActionListenerCallback.onUIActionCompleted();
			}
		});
		
		
		
		this.eventsListAdapter = new OLLArrayAdapter<T>(this.controller.getMainActivity(), android.R.layout.simple_list_item_1) {
			@Override
			@NonNull
			public View ollGetView(int position, View convertView, ViewGroup parent) {
				// Each item is turned into a displayable event, and the recycled convertView is
				// handed to the view holder for reuse.
				return CalendarEventDisplay.CalendarEventViewHolder.getViewHolderRootView(SpecialEventsAbstractSubPage.this.controller.getMainView(), parent, convertView, SpecialEventsAbstractSubPage.this.toDisplayableUserEvent(this.getItem(position)));
			}
		};
		this.eventsListView.setAdapter(this.eventsListAdapter);
		
		//hides the red add button when the end of the list is reached after scrolling
		if (isRedAddButtonVisible()) {
			this.eventsListView.addOnScrollListener(new OLLListOnScrollDiffListener() {
				@SuppressWarnings({ "synthetic-access" })
				@Override
				public void onScrollChangedBy(int diff) {
					int firstVisiblePosition = SpecialEventsAbstractSubPage.this.eventsListView.getFirstVisiblePosition();
					int lastVisiblePosition = SpecialEventsAbstractSubPage.this.eventsListView.getLastVisiblePosition();
					// The button hides only when the list has scrolled off its top and the last
					// row is visible. For example, with 20 rows, first visible 12 and last visible
					// 19 it hides; if everything fits on screen the first visible row is 0, so it
					// never hides.
					boolean hide = firstVisiblePosition != 0 && lastVisiblePosition == SpecialEventsAbstractSubPage.this.eventsListView.getCount() - 1;
					
					if (!hide) {
						//show
						if (fabOverlay.getVisibility() != View.VISIBLE) {
							AndroidUtils.setViewVisibleWithFadeAnimation(fabOverlay, View.VISIBLE);
						}
					}
					else {
						//hide
						if (fabOverlay.getVisibility() == View.VISIBLE) {
							AndroidUtils.setViewVisibleWithFadeAnimation(fabOverlay, View.GONE);
						}
					}
				}
				
				@Override
				public void onScrollFromTopChanged(int scrollFromTop) {}
			});
		}
		
		
		this.eventsListView.setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
			@SuppressWarnings({ "synthetic-access" })
			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, OLLAUIActionListenerCallback ollUIActionListenerCallback) {
				
				// The item comes from the list view by position and is cast without a check; this
				// holds because the adapter is only ever filled with T values.
				Object obj = SpecialEventsAbstractSubPage.this.eventsListView.getItemAtPosition(position);
				@SuppressWarnings("unchecked")
				final T todoEventInfo = (T) obj;
				SpecialEventsAbstractSubPage.this.eventRowClicked(todoEventInfo);
				// The analytics id comes from the subclass and may be null.
				ollUIActionListenerCallback.onUIActionCompleted(getEventId(todoEventInfo));
			}
		});
		
		// refresh when the schedule changes
		this.addScheduleListener(new OLLScheduleAdapter() {
			@SuppressWarnings("synthetic-access")
			@Override
			public void scheduleDBCacheInvalidated() {
				SpecialEventsAbstractSubPage.this.refreshUI();
			}

			@SuppressWarnings("synthetic-access")
			@Override
			public void userEventChanged(UserEvent previousVersion) {
				SpecialEventsAbstractSubPage.this.refreshUI();
			}

			@Override
			public void userEventRemoved(int userEventID) {
				SpecialEventsAbstractSubPage.this.refreshUI();
			}
		});
	}
	
	


	
	
	
	@Override
	public void refreshUI() {
		super.refreshUI();
		
		// getEvents may answer on any thread, so the adapter and view changes are posted to the UI
		// thread.
		this.getEvents(new Callback<List<T>>() {
			@SuppressWarnings({ "synthetic-access" })
			@Override
			public void result(@Nullable final List<T> result) {
				SpecialEventsAbstractSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						SpecialEventsAbstractSubPage.this.refreshRun(result);
						// The wait view is hidden only after the new list has been applied.
						SpecialEventsAbstractSubPage.this.setWaitViewVisible(false);
					}
				});
			}
		});
	}
	
	/**
	 * Refresh the UI (should be called from the UI thread to avoid crash), this function needs the events already fetched
	 * 
	 * @param events events we need to display
	 */
	private void refreshRun(List<T> events) {
		// Full replacement: old rows are cleared, not merged, and the callback's order becomes the
		// display order.
		this.eventsListAdapter.clear();
		for(T todo : events) {
			this.eventsListAdapter.add(todo);
		}
		this.eventsListAdapter.notifyDataSetChanged();
		
		// scroll to the next todo that needs to be completed
		this.eventsListView.post(new Runnable() {
			@Override
			public void run() {
				scrollListViewToInitialPostRefreshPosition();
			}
		});
	}
	
	/**
	 * Scrolls the listView to show the next todo event time
	 */
	private void scrollListViewToInitialPostRefreshPosition() {
		if (this.alreadyScrolledOnce) {
			return ;
		}
		// Set before the search, so even an empty list uses up the single automatic scroll.
		this.alreadyScrolledOnce = true;
		
		//we find the first event starting after the beginning of today, falling back to the last event
		GregorianCalendar calToday = new GregorianCalendar();
	    calToday.setTimeInMillis(System.currentTimeMillis());
	    int currentCalendarYear = calToday.get(Calendar.YEAR);
	    int currentCalendarMonth = calToday.get(Calendar.MONTH);
	    int currentCalendarDay = calToday.get(Calendar.DAY_OF_MONTH);
	    
	    // Clearing and keeping only year, month and day gives midnight at the start of today in
	    // the default time zone; for example, 15:42 becomes 00:00 of that day.
	    calToday.clear();
	    calToday.set(Calendar.YEAR, currentCalendarYear);
	    calToday.set(Calendar.MONTH, currentCalendarMonth);
	    calToday.set(Calendar.DAY_OF_MONTH, currentCalendarDay);
	    long millisOfToday = calToday.getTimeInMillis();
		
		int indexBefore = 0;
		int foundEntry = -1;
		
		for(int i = 0; i < this.eventsListAdapter.getCount(); i++) {
			T todo = this.eventsListAdapter.getItem(i);
			
			
			Long startTime = this.getEventStartTimeMillis(todo);
			// Only a start strictly after midnight counts, so an event at exactly 00:00 today is
			// passed over, and a null start is skipped. For example, with start times yesterday,
			// null and tomorrow, index 2 is chosen.
			if ((startTime != null) && (startTime > millisOfToday)) {
				foundEntry = i;
				break;
			}
			indexBefore = i;
		}
		if (foundEntry < 0) {
			// With no future event, indexBefore ends at the last index, for example 4 for five
			// past events, or stays 0 for an empty list.
			foundEntry = indexBefore;
		}
		
		this.eventsListView.setSelection(foundEntry);
	}
	
	//child class should export their own events
	protected abstract void getEvents(Callback<List<T>> callback);
	protected abstract CalendarEventDisplay.DisplayableUserEvent toDisplayableUserEvent(T event);
	
	protected abstract void eventRowClicked(T event);
	@Nullable
	protected abstract Long getEventStartTimeMillis(@Nullable T event);
	protected abstract Integer getEventId(@Nullable T event);
	
}
