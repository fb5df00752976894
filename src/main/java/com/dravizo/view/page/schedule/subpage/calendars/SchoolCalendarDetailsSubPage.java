package com.dravizo.view.page.schedule.subpage.calendars;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAOnPageChangeListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.androidutils.view.uicomponents.slidingtitlelistview.SlidingTitleListViewAdapter;
import com.dravizo.androidutils.view.uicomponents.tabview.OLLViewPagerWrapper;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.schedule.Day;
import com.dravizo.controller.service.schedule.eventinfo.TodoEventInfo;
import com.dravizo.controller.service.schedule.listener.OLLScheduleAdapter;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.utils.CallbackNN;
import com.dravizo.utils.DateFormatUtils;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.feed.IFeedPage;
import com.dravizo.view.page.feed.ui.SocialGroupFeedUI;
import com.dravizo.view.page.schedule.CalendarEventDisplay;
import com.dravizo.view.page.schedule.subpage.UserEventDisplaySubPage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Sub Page used to display details about a School Calendar
 */
public class SchoolCalendarDetailsSubPage extends AbstractSubPage implements IFeedPage {

	private static final Integer INFLATED_TAB_INDEX_DETAILS = 0;
	private static final Integer INFLATED_TAB_INDEX_EVENTS = 1;
	private static final Integer INFLATED_TAB_INDEX_TODOS = 2;

	private final int calendarId;
	private final UserCalendar initialCalendar;
	@Nullable
	private UserCalendar currentCalendar;

	private View addToScheduleButton;

	private OLLViewPagerWrapper viewPager;
	private OLLAOnPageChangeListener onPageChangeListener;
	private TextView titleTextView;
	private TextView descriptionTextView;
	private ListView eventsListView;
	private OLLArrayAdapter<Object> eventsListAdapter;
	private ListView todosListView;
	private OLLArrayAdapter<TodoEventInfo> localTodosListAdapter;
	private OLLArrayAdapter<TodoEventInfo> remoteTodosListAdapter;

	/**************************
	 * Custom social group feed code
	 *************************/
	private SocialGroupFeedUI socialGroupFeedUI;
	/*************************/

	//variable used to know which tab index each tab will be inflated on
	//can be negative if the tab is not displayed
	private int detailsTabIndex = INFLATED_TAB_INDEX_DETAILS;
	private int eventsTabIndex = INFLATED_TAB_INDEX_EVENTS;
	private int todosTabIndex = INFLATED_TAB_INDEX_TODOS;
	private boolean tabIndexesUpdated = false;

	//runnable waiting for all the refresh calls to complete
	private Runnable pendingRefreshCompleteRunnable;

	//list of user events
	private final List<UserEvent> calendarUserEventsList = new ArrayList <> ();
	//list of todos
	private final List<TodoEventInfo> todosList = new ArrayList <> ();
	private SocialGroup associatedSocialGroup;

	private boolean alreadyScrolledOnce = false;

	/**
	 * Constructor
	 * 
	 * @param mainView
	 * @param _calendarId
	 */
	public SchoolCalendarDetailsSubPage (MainView mainView, int _calendarId) {
		super (mainView);

		this.calendarId = _calendarId;
		this.initialCalendar = null;
		this.currentCalendar = null;
	}

	/**
	 * Constructor
	 * 
	 * @param mainView
	 * @param _calendar
	 */
	public SchoolCalendarDetailsSubPage (MainView mainView, @NonNull UserCalendar _calendar) {
		super (mainView);

		// The page is keyed by the calendar's local_id, which is the same id the schedule
		// listeners compare against.
		this.calendarId = _calendar.local_id;
		this.initialCalendar = _calendar;
		this.currentCalendar = _calendar;
	}

	/**
	 * method called when the add to schedule button is pressed
	 */
	private void actionAddToScheduleButton () {
		// Proceeds only when no login prompt was needed. The wait view stays up until a later
		// refresh, triggered by userCalendarChanged, hides it.
		if (!controller.actionIsPromptForLoginIfNecessary()) {
			setWaitViewVisible (true);

			this.controller.getMainActivity ().runOnUiThread (new Runnable () {
				@Override
				public void run () {
					controller.getScheduleManager ().applyUserCalendarSubscribe (calendarId);
				}
			});
		}
	}

	/**
	 * @return the adapter of the events list, with date title rows between the events
	 */
	private OLLArrayAdapter<Object> createEventListAdapter () {
		return new OLLArrayAdapter<Object> (this.controller.getMainActivity (), android.R.layout.simple_list_item_1) {
			@Override
			public int getViewTypeCount () {
				// Two view types, so convertView recycling never hands a date title view to an
				// event row or the reverse. Type 0 is a date title string, type 1 is a UserEvent.
				return 2;
			}

			@Override
			public int getItemViewType (int position) {
				Object item = getItem (position);
				if (item instanceof UserEvent) {
					return 1;
				}
				return 0;
			}

			@Override
			@NonNull
			public View ollGetView (int position, View convertView, ViewGroup parent) {
				Object item = getItem (position);

				View rootView;
				if (item instanceof UserEvent) {
					CalendarEventDisplay.DisplayableUserEvent displayableEvent = CalendarEventDisplay.DisplayableUserEvent.create (SchoolCalendarDetailsSubPage.this.controller, (UserEvent) item);
					rootView = CalendarEventDisplay.CalendarEventViewHolder.getViewHolderRootView (SchoolCalendarDetailsSubPage.this.mainView, parent, convertView, displayableEvent);
				} else {
					assert item != null;
					rootView = SlidingTitleListViewAdapter.getDefaultTitleView (SchoolCalendarDetailsSubPage.this.controller.getMainActivity (), convertView, parent, item.toString ());
				}

				return rootView;
			}

			// Date title rows cannot be clicked. Only event rows are enabled.
			@Override
			protected boolean ollIsEnabled (int position) {
				Object item = getItem (position);
				if (item instanceof UserEvent) {
					return true;
				}

				return false;
			}
		};
	}

	/**
	 * @param _localTodos
	 * @return the adapter of a todos list
	 */
	private OLLArrayAdapter<TodoEventInfo> createTodosListAdapter (final boolean _localTodos) {
		return new OLLArrayAdapter<TodoEventInfo> (this.controller.getMainActivity (), android.R.layout.simple_list_item_1) {
			@Override
			@NonNull
			public View ollGetView (int position, View convertView, ViewGroup parent) {
				TodoEventInfo todoItem = getItem (position);

				assert todoItem != null;
				CalendarEventDisplay.DisplayableUserEvent displayableUserEvent = CalendarEventDisplay.DisplayableUserEvent.create (SchoolCalendarDetailsSubPage.this.controller, todoItem.getUserEvent (), todoItem.getAssociatedUserCalendar (), todoItem.getAssociatedSchoolCourseInfo ());
				CalendarEventDisplay.CalendarEventViewHolder viewHolder = CalendarEventDisplay.CalendarEventViewHolder.getViewHolder (SchoolCalendarDetailsSubPage.this.mainView, parent, convertView, displayableUserEvent);

				if (!_localTodos) {
					//disable the checkbox
					viewHolder.checkbox.setOnCheckedChangeListener (null);
					viewHolder.checkbox.setChecked (false);
					viewHolder.checkbox.setEnabled (false);
				}

				return viewHolder.rootView;
			}

		};
	}

	/**
	 * helper method that will be executed when all the data needed by this Page
	 * has been loaded
	 * 
	 * @param _remainingRefresh
	 *            the remaining refresh counter array
	 * @param _localRefreshEndRunnable
	 *            the runnable passed by the caller of
	 *            {@link #refreshUIImpl(Runnable)} that will be executed at the
	 *            end of the refresh for this Page
	 * @param _pendingRefreshCompleteRunnable
	 *            a runnable that we have to wait for all the refreshed threads
	 *            to be completed before we can be executed
	 */
	private void executeRefreshEndRunnableIfNeeded (int[] _remainingRefresh, Runnable _pendingRefreshCompleteRunnable, final Runnable _localRefreshEndRunnable) {

		//locking the variable
		synchronized (_remainingRefresh) {
			// The decrement is synchronized, but the read of the counter below is not. The pending
			// runnable is taken from the field, so whichever branch finishes last triggers the UI
			// refresh, even if it passed null itself.
			_remainingRefresh [0]--;
		}

		//checking if we need to set the pending complete runnable if the variable is not null
		if (_pendingRefreshCompleteRunnable != null) {
			// Only the calendar/events branch passes a runnable. The social group branch passes
			// null and must not clear a runnable stored earlier by the other branch.
			this.pendingRefreshCompleteRunnable = _pendingRefreshCompleteRunnable;
		}

		//checking if we finished the refresh
		if (_remainingRefresh [0] <= 0) {
			//checking if we have a pending runnable
			final Runnable runnableToExecuteInUIThread = this.pendingRefreshCompleteRunnable;
			// The pending runnable is posted to the UI thread, while _localRefreshEndRunnable runs
			// right away on the calling thread. So the end runnable may run before
			// refreshUIImplRun has executed.
			if (runnableToExecuteInUIThread != null) {
				//we have a pending runnable to execute. 
				this.pendingRefreshCompleteRunnable = null;

				this.controller.getMainActivity ().runOnUiThread (new Runnable () {
					@Override
					public void run () {
						//executing the runnable
						runnableToExecuteInUIThread.run ();
					}
				});
			}

			//finally executing the normal refresh complete runnable
			_localRefreshEndRunnable.run ();
		}

	}

	/**
	 * method called by the {@link OLLAOnPageChangeListener} to compute the
	 * {@link OLLAAppAction} associated with a page select
	 * 
	 * @param _pageIndex
	 * @return the {@link OLLAAppAction} associated with a page select
	 */
	private OLLAAppAction getActionForPageSelect (Integer _pageIndex) {
		// Tab indexes change when tabs are removed, so the comparison uses the current index
		// fields, not the inflated constants. A removed tab has a negative index and never
		// matches.
		if (Integer.valueOf (this.detailsTabIndex).equals (_pageIndex)) {
			return OLLAAppAction.SCHOOL_CALENDAR_DETAILS_TAB;
		}

		if (Integer.valueOf (this.eventsTabIndex).equals (_pageIndex)) {
			return OLLAAppAction.SCHOOL_CALENDAR_EVENTS_TAB;
		}

		if (Integer.valueOf (this.todosTabIndex).equals (_pageIndex)) {
			return OLLAAppAction.SCHOOL_CALENDAR_TODOS_TAB;
		}

		//normally we shouldn't reach this code
		return OLLAAppAction.SCHOOL_CALENDAR_DETAILS_TAB;
	}

	/**
	 * method that returns the {@link OLLAAppContext} from the page index
	 * 
	 * @param _pageIndex
	 * @return the {@link OLLAAppContext} from the page index
	 */
	private OLLAAppContext getContextFromPageIndex (Integer _pageIndex) {
		if (Integer.valueOf (this.detailsTabIndex).equals (_pageIndex)) {
			return OLLAAppContext.SCHOOL_CALENDAR_DETAILS_TAB;
		}

		if (Integer.valueOf (this.eventsTabIndex).equals (_pageIndex)) {
			return OLLAAppContext.SCHOOL_CALENDAR_EVENTS_TAB;
		}

		if (Integer.valueOf (this.todosTabIndex).equals (_pageIndex)) {
			return OLLAAppContext.SCHOOL_CALENDAR_TODOS_TAB;
		}

		//normally we shouldn't reach this code
		return OLLAAppContext.SCHOOL_CALENDAR_DETAILS_TAB;
	}

	/**
	 * @return true if the current user is a member of this group
	 */
	private boolean isGroupMember () {
		// Membership is inferred from the unread content counter having a group for this calendar
		// id.
		return this.controller.getModel ().getUnreadContentCounter ().getSocialGroupByCalendarId (this.calendarId) != null;
	}

	/**
	 * implementation of method refreshUI()
	 * 
	 * @param _localTodos
	 */
	private void refreshUIImplRun (boolean _localTodos) {
		super.refreshUIRun ();

		if (this.currentCalendar == null) {
			return;
		}

		this.titleTextView.setText (this.currentCalendar.name);
		if (Utils.isStringNullOrEmpty (this.currentCalendar.description)) {
			this.descriptionTextView.setText (R.string.no_description);
		} else {
			this.descriptionTextView.setText (this.currentCalendar.description);
		}

		if (_localTodos) {
			this.todosListView.setAdapter (this.localTodosListAdapter);
		} else {
			this.todosListView.setAdapter (this.remoteTodosListAdapter);
		}

		//clear the lists
		this.eventsListAdapter.clear ();
		this.localTodosListAdapter.clear ();
		this.remoteTodosListAdapter.clear ();

		Set<Integer> localTodosEventIds = new TreeSet<Integer> ();

		for (TodoEventInfo todoInfo : this.todosList) {
			this.localTodosListAdapter.add (todoInfo);
			localTodosEventIds.add (todoInfo.getEventId ());
		}

		//process the cal event list
		Day lastEventDay = null;
		for (UserEvent event : this.calendarUserEventsList) {

			if (UserEvent.UserEventType.isTodo (event.type)) {
				if (!localTodosEventIds.contains (event.id)) {
					this.remoteTodosListAdapter.add (new TodoEventInfo (event, null, this.currentCalendar));
				}

			} else {
				// event.start is in seconds and is converted to milliseconds. For example,
				// 1700000000 becomes 1700000000000L. The long literal avoids int overflow.
				Day eventDay = new Day (event.start * 1000L);
				// A date title row is inserted each time the day changes, so events sharing a day
				// fall under one header. This assumes calendarUserEventsList is ordered by start
				// time.
				if (lastEventDay == null || !lastEventDay.equals (eventDay)) {
					//adding date item
					this.eventsListAdapter.add (DateFormatUtils.timeMillisToMediumDateFormat (eventDay.getGregorianCalendar ().getTimeInMillis ()));
					lastEventDay = eventDay;
				}

				//adding event item
				this.eventsListAdapter.add (event);
			}

		}

		this.eventsListAdapter.notifyDataSetChanged ();
		this.localTodosListAdapter.notifyDataSetChanged ();
		this.remoteTodosListAdapter.notifyDataSetChanged ();

		//hide empty tabs
		if (!this.tabIndexesUpdated) {
			this.tabIndexesUpdated = true;

			if (this.localTodosListAdapter.getCount () == 0 && this.remoteTodosListAdapter.getCount () == 0) {
				this.viewPager.removeTabViewByIndex (INFLATED_TAB_INDEX_TODOS);
				this.todosTabIndex = -1;
			}

			if (this.eventsListAdapter.getCount () == 0) {
				this.viewPager.removeTabViewByIndex (INFLATED_TAB_INDEX_EVENTS);
				this.eventsTabIndex = -1;
				this.todosTabIndex--;
			}

			/**************************
			 * Custom social group feed code
			 *************************/
			if (this.socialGroupFeedUI.getSocialGroupId () == null && Utils.isStringNullOrEmpty (this.currentCalendar.description)) {
				this.viewPager.removeTabViewByIndex (INFLATED_TAB_INDEX_DETAILS);
				this.detailsTabIndex--;
				this.eventsTabIndex--;
				this.todosTabIndex--;
			}
			/*************************/

			if (this.eventsTabIndex > 0) {
				//focus the events tab
				this.viewPager.setCurrentPageByIndex (this.eventsTabIndex);
			} else if (this.todosTabIndex > 0) {
				//focus the todos tab
				this.viewPager.setCurrentPageByIndex (this.todosTabIndex);
			}

		}

		updateTabsNamesRun ();

		updateSettingsButton ();

		updatedEventsListsMarginsRun ();

		updateAddToScheduleButtonRun ();

		// The header margin and the initial scroll need measured views, so they are posted to run
		// after the layout pass.
		this.viewPager.post (new Runnable () {
			@Override
			public void run () {
				SchoolCalendarDetailsSubPage.this.viewPager.updateHeaderMargin ();
				scrollListViewToInitialPostRefreshPosition ();
			}
		});

	}

	/**
	 * method called when the web calls to refresh this page have completed
	 * 
	 * @param _remainingRefresh
	 *            the remaining refresh counter
	 * @param _refreshEndRunnable
	 *            the runnable passed by the caller of
	 *            {@link #refreshUIImpl(Runnable)} that will be executed at the
	 *            end of the refresh for this Page
	 */
	private void refreshUIImplWS (final int[] _remainingRefresh, final Runnable _refreshEndRunnable) {
		this.controller.getWebserviceAPISubController ().getUserCalendarFromId (this.calendarId, new GetRequestCallBack<UserCalendar> () {
			@Override
			protected void requestResult (UserCalendar _resultUserCalendar) {
				if (_resultUserCalendar == null) {
					//failed
					if (SchoolCalendarDetailsSubPage.this.initialCalendar == null) {
						//we cant load the calendar because we don't have an initial one
						//closing the sub page
						closeSubPage ();
						return;

					} else {
						//using the initial calendar
						SchoolCalendarDetailsSubPage.this.currentCalendar = SchoolCalendarDetailsSubPage.this.initialCalendar;
					}

				} else {
					//success
					SchoolCalendarDetailsSubPage.this.currentCalendar = _resultUserCalendar;
				}

				//getting all the events
				SchoolCalendarDetailsSubPage.this.controller.getWebserviceAPISubController ().getAllUserEventsForCalendarId (SchoolCalendarDetailsSubPage.this.calendarId, new GetRequestCallBack<ResourcesListResource<UserEvent>> () {
					@Override
					protected void requestResult (ResourcesListResource<UserEvent> _object) {
						if (_object == null) {
							//there was an error loading events
							closeSubPage ();
						} else {
							SchoolCalendarDetailsSubPage.this.calendarUserEventsList.addAll (_object.resourcesList);

							//the events list refresh is complete
							executeRefreshEndRunnableIfNeeded (_remainingRefresh, new Runnable () {
								@Override
								public void run () {
									//impl
									refreshUIImplRun (false);

									//stop the wait view
									setWaitViewVisible (false);
								}
							}, _refreshEndRunnable);
						}
					}
				});

			}
		});
	}

	/**
	 * scrolls the events and todos lists, only once, to the first item after the start of today
	 */
	private void scrollListViewToInitialPostRefreshPosition () {
		if (!this.alreadyScrolledOnce) {
			this.alreadyScrolledOnce = true;

			int eventIndex = 0;
			int todoIndex = 0;

			{
				GregorianCalendar gregorianCalendar = new GregorianCalendar ();
				gregorianCalendar.setTimeInMillis (System.currentTimeMillis ());

				int year = gregorianCalendar.get (Calendar.YEAR);
				int month = gregorianCalendar.get (Calendar.MONTH);
				int day = gregorianCalendar.get (Calendar.DATE);

				gregorianCalendar.clear ();
				gregorianCalendar.set (Calendar.YEAR, year);
				gregorianCalendar.set (Calendar.MONTH, month);
				gregorianCalendar.set (Calendar.DATE, day);

				long now = gregorianCalendar.getTimeInMillis ();

				//first event after now, or the last item if there is none
				for (int i = 0; i < this.eventsListAdapter.getCount (); i++) {
					Object event = this.eventsListAdapter.getItem (i);
					assert event != null;

					eventIndex = i;
					if (event instanceof UserEvent && ((UserEvent) event).start * 1000L > now) {
						break;
					}
				}

				for (int i = 0; i < this.localTodosListAdapter.getCount (); i++) {
					TodoEventInfo event = this.localTodosListAdapter.getItem (i);
					assert event != null;

					todoIndex = i;
					if (event.getTodoTimeMillis () > now) {
						break;
					}
				}
				
				if (todoIndex > 0) {
					//check remote todos
					for (int i = 0; i < this.remoteTodosListAdapter.getCount (); i++) {
						TodoEventInfo event = this.remoteTodosListAdapter.getItem (i);
						assert event != null;

						todoIndex = i;
						if (event.getTodoTimeMillis () > now) {
							break;
						}
					}
				}

			}

			//adding the header view numbers
			eventIndex += this.eventsListView.getHeaderViewsCount ();
			todoIndex += this.todosListView.getHeaderViewsCount ();

			// Offsetting by the pager header height keeps the selected row from sitting under the
			// collapsing header.
			int headerHeight = this.viewPager.getHeaderView ().getMeasuredHeight ();
			this.eventsListView.setSelectionFromTop (eventIndex, headerHeight);
			this.todosListView.setSelectionFromTop (todoIndex, headerHeight);
		}
	}

	/**
	 * method that updates the add to schedule button visibility
	 * 
	 * used in refresh and at onPageChange
	 */
	private void updateAddToScheduleButtonRun () {
		//computing if we need to show or hide the "Add To Schedule" button
		boolean show = false;
		if (this.currentCalendar != null) {
			// The button shows only when the user is not subscribed, a list tab is selected rather
			// than details, and at least one list tab exists. A removed details tab has index -1,
			// so it never matches the current page.
			show = !this.currentCalendar.is_subscribed && this.viewPager.getCurrentPageByIndex () != this.detailsTabIndex && (this.eventsTabIndex >= 0 || this.todosTabIndex >= 0);
			AndroidUtils.setViewVisibleWithFadeAnimation (this.addToScheduleButton, show ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * shows the settings button when logged in and subscribed to the calendar or member of its group
	 */
	private void updateSettingsButton () {
		User currentUser = this.controller.getSessionManager ().getCurrentUser ();
		setSettingsButtonVisible (currentUser != null && this.currentCalendar != null && (this.currentCalendar.is_subscribed || isGroupMember ()));
	}

	/**
	 * method that updates the details tab name.
	 * 
	 * used in refresh
	 */
	private void updateTabsNamesRun () {
		//updating tabs names
		if (this.detailsTabIndex >= 0) {
			// The details tab becomes a group feed tab when a social group is associated with the
			// calendar.
			if (this.associatedSocialGroup == null) {
				this.viewPager.setTabText (this.controller.getMainActivity (), this.detailsTabIndex, this.controller.getMainActivity ().getString (R.string.details));
			} else {
				this.viewPager.setTabText (this.controller.getMainActivity (), this.detailsTabIndex, this.controller.getMainActivity ().getString (R.string.group));
			}
		}
	}

	/**
	 * leaves room for the add to schedule button below the lists when not subscribed
	 */
	private void updatedEventsListsMarginsRun () {
		if (this.currentCalendar != null) {
			FrameLayout.LayoutParams lpEvents = (FrameLayout.LayoutParams) this.eventsListView.getLayoutParams ();
			FrameLayout.LayoutParams lpTodos = (FrameLayout.LayoutParams) this.todosListView.getLayoutParams ();

			if (this.currentCalendar.is_subscribed) {
				//no bottom margin
				lpEvents.bottomMargin = lpTodos.bottomMargin = 0;
			} else {
				//bottom margin
				int bottomMargin = (int) AndroidUtils.dipToPixels (controller.getMainActivity (), 48);
				lpEvents.bottomMargin = lpTodos.bottomMargin = bottomMargin;
			}

			this.eventsListView.setLayoutParams (lpEvents);
			this.todosListView.setLayoutParams (lpTodos);
		}
	}

	@Override
	protected void actionSettingsButton (OLLAUIActionListenerCallback _listener) {
		if (this.currentCalendar != null) {
			Integer secondarySocialGroupId = null;
			if (this.associatedSocialGroup != null) {
				secondarySocialGroupId = this.associatedSocialGroup.id;
			}
			openPage (new CalendarSettingsSubPage (this.mainView, this.currentCalendar, secondarySocialGroupId));

			_listener.onUIActionCompleted (this.currentCalendar.id);
		}
	}

	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext () {
		return getContextFromPageIndex (this.onPageChangeListener.getCurrentPageIndex ());
	}

	@Override
	public int getLayoutID () {
		return R.layout.subpage_school_calendar_details;
	}

	@Override
	protected int getTitleStringResId () {
		return R.string.calendar_details;
	}

	@Override
	public void initComponents (View _rootView) {
		//getting all the references of the components
		this.viewPager = (OLLViewPagerWrapper) _rootView.findViewById (R.id.subpage_school_calendar_pager);

		this.viewPager.setTabsColors (AppBranding.getBrandingColorForUIControl (this.controller.getMainActivity ()), Color.GRAY);

		this.onPageChangeListener = new OLLAOnPageChangeListener (this.viewPager, INFLATED_TAB_INDEX_DETAILS) {

			@Override
			protected OLLAAppAction getActionForPageSelect (Integer _pageIndex) {
				return SchoolCalendarDetailsSubPage.this.getActionForPageSelect (_pageIndex);
			}

			@Override
			protected OLLAAppContext getContextFromPageIndex (Integer _pageIndex) {
				return SchoolCalendarDetailsSubPage.this.getContextFromPageIndex (_pageIndex);
			}

			@Override
			protected void onPageChangedImpl (int _position) {
				updateAddToScheduleButtonRun ();
			}
		};

		this.viewPager.setOnPageChangeListener (this.onPageChangeListener);

		//inflating the header
		View headerView = AndroidUtils.getLayoutInflaterFromContext (this.controller.getMainActivity ()).inflate (R.layout.subpage_school_calendar_details_header, this.viewPager.getHeaderView ());

		initCommonComponents (headerView);

		this.titleTextView = (TextView) headerView.findViewById (R.id.subpage_school_calendar_details_header_title_textview);

		View thread1TabView = this.viewPager.getInflatedPageView (INFLATED_TAB_INDEX_DETAILS);
		/**************************
		 * Custom social group feed code
		 *************************/
		PullToRefreshListViewContainer pullToRefreshListViewContainer = (PullToRefreshListViewContainer) thread1TabView.findViewById (R.id.page_feed_tab_threads_list);
		/*************************/

		this.eventsListView = (ListView) this.viewPager.getInflatedPageView (INFLATED_TAB_INDEX_EVENTS).findViewById (R.id.subpage_school_calendar_events_listview);
		this.todosListView = (ListView) this.viewPager.getInflatedPageView (INFLATED_TAB_INDEX_TODOS).findViewById (R.id.subpage_school_calendar_todos_listview);

		/**************************
		 * Custom social group feed code
		 *************************/
		View detailsHeaderView = AndroidUtils.getLayoutInflaterFromContext (this.controller.getMainActivity ()).inflate (R.layout.subpage_school_calendar_details_tab_header, pullToRefreshListViewContainer.getListView (), false);
		this.descriptionTextView = (TextView) detailsHeaderView.findViewById (R.id.subpage_school_calendar_details_header_description_textview);
		pullToRefreshListViewContainer.getListView ().addHeaderView (detailsHeaderView);
		/*************************/

		this.addToScheduleButton = _rootView.findViewById (R.id.subpage_school_calendar_details_add_to_schedule_button);
		this.addToScheduleButton.setOnClickListener (new OLLAOnClickListener (OLLAAppAction.ADD_TO_TIMETABLE_BUTTON) {

			@Override
			public void onClickImpl (View _view, OLLAUIActionListenerCallback _listener) {
				//performing action
				actionAddToScheduleButton ();

				//action completed
				_listener.onUIActionCompleted ();
			}
		});

		/**************************
		 * Custom social group feed code
		 *************************/
		this.socialGroupFeedUI = new SocialGroupFeedUI (this.controller, this.mainView, this, thread1TabView, null);
		/*************************/

		this.eventsListAdapter = createEventListAdapter ();
		this.eventsListView.setAdapter (this.eventsListAdapter);
		this.eventsListView.setOnItemClickListener (new OLLAOnItemClickListener (OLLAAppAction.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl (AdapterView<?> _parent, View _view, int _position, long _id, OLLAUIActionListenerCallback _listener) {
				// Item click positions include header rows, so they are shifted to get adapter
				// indexes.
				Object eventObject = SchoolCalendarDetailsSubPage.this.eventsListAdapter.getItem (_position - SchoolCalendarDetailsSubPage.this.eventsListView.getHeaderViewsCount ());
				//opening event page
				if (eventObject instanceof UserEvent) {
					SchoolCalendarDetailsSubPage.this.mainView.openPage (new UserEventDisplaySubPage (SchoolCalendarDetailsSubPage.this.mainView, (UserEvent) eventObject));
				}
			}
		});

		this.localTodosListAdapter = createTodosListAdapter (true);
		this.remoteTodosListAdapter = createTodosListAdapter (false);
		this.todosListView.setAdapter (this.remoteTodosListAdapter);
		this.todosListView.setOnItemClickListener (new OLLAOnItemClickListener (OLLAAppAction.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl (AdapterView<?> _parent, View _view, int _position, long _id, OLLAUIActionListenerCallback _listener) {
				// Reading through the list's own adapter picks whichever of the local or remote
				// adapters is currently set. This covers any header wrapper the ListView uses.
				Object o = SchoolCalendarDetailsSubPage.this.todosListView.getAdapter ().getItem (_position);
				if (o instanceof TodoEventInfo) {
					TodoEventInfo todoInfo = (TodoEventInfo) o;
					openPage (new UserEventDisplaySubPage (SchoolCalendarDetailsSubPage.this.mainView, todoInfo.getUserEvent ()));
				}
			}
		});

		addScheduleListener (new OLLScheduleAdapter () {
			@Override
			public void userCalendarChanged (@NonNull UserCalendar _calendar) {
				if (_calendar.local_id == SchoolCalendarDetailsSubPage.this.calendarId) {
					refreshUI ();
				}
			}

			@Override
			public void userCalendarRemoved (int _calendarId) {
				if (_calendarId == SchoolCalendarDetailsSubPage.this.calendarId) {
					closeSubPage ();
				}
			}
		});

		addModelListener (new OLLModelAdapter () {
			@Override
			public void socialGroupsListChanged () {
				updateSettingsButton ();
			}
		});
		updateSettingsButton ();

		addSessionManagerListener (new OLLSessionManagerAdapter () {
			@Override
			public void connectionStateChanged () {
				// A connection state of 2 triggers a full reload. Other state values are ignored.
				if (SchoolCalendarDetailsSubPage.this.controller.getSessionManager ().getConnectionState () == 2) {
					//refreshing the Page
					refreshUI ();
				}
			}
		});

		//refreshing the Page
		refreshUI ();
	}

	@Override
	protected void refreshUIImpl (final Runnable _refreshEndRunnable) {

		//show the wait view
		setWaitViewVisible (true);

		//hidding the settings button during the refresh
		setSettingsButtonVisible (false);

		//checking if we don't have a calendar modification ongoing
		if (this.controller.getScheduleManager ().isCalendarModificationOnGoing (this.calendarId)) {
			return;
		}

		// Two independent branches must each call executeRefreshEndRunnableIfNeeded once: the
		// social group lookup and the calendar/events load. Only the call that brings the count to
		// 0 runs the pending runnable and the end runnable.
		final int[] remainingRefresh = new int[] { 2 };

		this.calendarUserEventsList.clear ();
		this.todosList.clear ();

		//getting the social group associated to the calendar id
		this.associatedSocialGroup = this.controller.getModel ().getUnreadContentCounter ().getSocialGroupByCalendarId (this.calendarId);

		//loading the associatedSocialGroup if needed
		//not possible to load groups if not logged in
		if (this.controller.getSessionManager ().getCurrentUser () == null) {
			this.associatedSocialGroup = null;
			this.socialGroupFeedUI.setSocialGroupId (null);
			executeRefreshEndRunnableIfNeeded (remainingRefresh, null, _refreshEndRunnable);

		} else if (this.associatedSocialGroup == null) {
			//associated group not in model, need to load it from the web

			this.controller.getWebserviceAPISubController ().getSocialGroupByCalendarId (this.calendarId, new GetRequestCallBack<ResourcesListResource<SocialGroup>> () {
				@Override
				protected void requestResult (ResourcesListResource<SocialGroup> _resourcesList) {
					if (_resourcesList == null) {
						// A failed group lookup closes the page and never decrements the counter,
						// so the refresh end runnable is not run on this path.
						closeSubPage ();
					} else {
						//SUCCESS
						if (_resourcesList.resourcesList.isEmpty ()) {
							//no group associated to the calendar
							SchoolCalendarDetailsSubPage.this.associatedSocialGroup = null;
							SchoolCalendarDetailsSubPage.this.socialGroupFeedUI.setSocialGroupId (null);
						} else {
							// Only the first group returned is used when several are linked to the
							// calendar.
							SchoolCalendarDetailsSubPage.this.associatedSocialGroup = _resourcesList.resourcesList.get (0);
							SchoolCalendarDetailsSubPage.this.socialGroupFeedUI.setSocialGroupId (SchoolCalendarDetailsSubPage.this.associatedSocialGroup.id);
						}

						executeRefreshEndRunnableIfNeeded (remainingRefresh, null, _refreshEndRunnable);
					}
				}
			});

		} else {
			//the associated group was already loaded and should be in the model
			this.socialGroupFeedUI.setSocialGroupId (this.associatedSocialGroup.id);
			executeRefreshEndRunnableIfNeeded (remainingRefresh, null, _refreshEndRunnable);
		}

		//getting the calendar from local cache
		this.controller.getScheduleManager ().getCalendar (this.calendarId, new Callback<UserCalendar> () {
			@Override
			public void result (@Nullable UserCalendar _calendar) {
				if (_calendar == null) {
					//there isn't calendar data loaded in the cache, so use the WS
					refreshUIImplWS (remainingRefresh, _refreshEndRunnable);

				} else {
					SchoolCalendarDetailsSubPage.this.currentCalendar = _calendar;

					//we got the calendar from the cache
					//getting all the events
					SchoolCalendarDetailsSubPage.this.controller.getScheduleManager ().getAllUserEventsForCalendarId (SchoolCalendarDetailsSubPage.this.calendarId, new CallbackNN<List<UserEvent>> () {
						@Override
						public void result (@NonNull final List<UserEvent> _resultEventsList) {
							//getting all the todos

							SchoolCalendarDetailsSubPage.this.controller.getScheduleManager ().getTodosListByCalendarId (SchoolCalendarDetailsSubPage.this.calendarId, new CallbackNN<List<TodoEventInfo>> () {

								@Override
								public void result (@NonNull List<TodoEventInfo> _todosList) {
									SchoolCalendarDetailsSubPage.this.calendarUserEventsList.addAll (_resultEventsList);
									SchoolCalendarDetailsSubPage.this.todosList.addAll (_todosList);

									//the events list refresh is complete
									executeRefreshEndRunnableIfNeeded (remainingRefresh, new Runnable () {
										@Override
										public void run () {
											//local impl
											refreshUIImplRun (true);

											//stop the wait view
											setWaitViewVisible (false);
										}
									}, _refreshEndRunnable);
								}
							});

						}

					});

				}

			}
		});
	}

	@Override
	public void setWaitViewVisible (boolean _shown) {
		super.setWaitViewVisible (_shown);

		//hidding the settings button during the refresh
		if (_shown) {
			setSettingsButtonVisible (false);
		}
	}

	@Override
	public Integer getNotifiedPostId () {
		return null;
	}

	@Override
	public float getNotifiedPostOffSet () {
		return 0;
	}
}
