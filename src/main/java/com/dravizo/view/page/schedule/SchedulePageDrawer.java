/*
 * Builds and maintains the left drawer of the schedule page: a fixed header with week/list mode
 * radio buttons and course and event integration rows, followed by a rebuilt list of the user's
 * terms, school calendars, linked device calendars and a link-to-system row. The constructor wires
 * the header, then registers schedule, settings and model listeners that call refreshUI or
 * updateIntegrationUIRun. refreshUI loads calendars from the local database, keeps only the device
 * calendars whose ids are in the linked source set, and posts refreshRun to the UI thread.
 * refreshRun sorts and buckets the calendars into ScheduleDrawerListEntry objects and installs a
 * fresh adapter. Checkbox state lives in the settings manager as a set of unchecked calendar id
 * strings, and each toggle invalidates the schedule cache.
 */
package com.dravizo.view.page.schedule;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.systemcalendars.SystemCalendarInfo;
import com.dravizo.androidutils.view.listeners.OLLAOnCheckListener;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OLLDrawerLayout;
import com.dravizo.androidutils.view.uicomponents.OLLIconButton;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.academicaccount.AcademicAccountInfo;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.schedule.listener.OLLScheduleAdapter;
import com.dravizo.controller.service.settings.OLLSettingsAdapter;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.utils.Callback;
import com.dravizo.utils.CallbackNN;
import com.dravizo.view.MainView;
import com.dravizo.view.page.integration.IntegrationConfigPage;
import com.dravizo.view.page.schedule.subpage.NewOrEditSemesterSubPage;
import com.dravizo.view.page.schedule.subpage.SemesterContentSubPage;
import com.dravizo.view.page.schedule.subpage.calendars.SchoolCalendarDetailsSubPage;
import com.dravizo.view.page.schedule.subpage.calendars.SchoolCalendarsListSubPage;
import com.dravizo.view.page.schedule.subpage.calendars.SelectCalendarsToSyncWithSystemSubPage;
import com.dravizo.view.uicomponents.AbstractOLLViewHolder;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * Handles the drawer of the schedule page: view mode selection, integrations and the calendars list.
 */
/*package*/ class SchedulePageDrawer {
	//controller
	private final OLLController controller;
	/**
	 * Drawer layout whose left drawer the header button toggles and the back button closes.
	 */
	private final OLLDrawerLayout feedPageDrawer;
	/**
	 * List inside the drawer; the inflated header view sits above the entries that refreshRun
	 * rebuilds on every refresh.
	 */
	private final ListView drawerListView;

	private final MainView mainView;
	
	/**
	 * Shown only while at least one of the two integration containers below is visible; see
	 * updateIntegrationUIRun.
	 */
	private final View integrationTitleView;
	/**
	 * Header rows for the courses and events academic accounts; each is hidden while its account
	 * has no integration data.
	 */
	private final View courseIntegrationContainer;
	private final View eventIntegrationContainer;

	
	/*package*/ SchedulePageDrawer(@NonNull MainView _mainView, @SuppressWarnings("hiding") @NonNull final SchedulePageContent _pageContent) {
		this.controller = _mainView.getController();
		this.mainView = _mainView;
		
		OLLIconButton drawerButton = (OLLIconButton) _pageContent.parentPage.findViewById(R.id.header_drawer_button);
		this.feedPageDrawer = (OLLDrawerLayout) _pageContent.parentPage.findViewById(R.id.page_schedule_drawer);

		// The button shows the drawer layout's own icon, and a click closes the left drawer if it
		// is open and opens it otherwise.
		drawerButton.getIconImageView().setImageDrawable(this.feedPageDrawer.getAssociatedDrawerDrawable());
		drawerButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.HEADER_DRAWER) {
			@Override
			public void onClickImpl(View _v, OLLAUIActionListenerCallback _callback) {
				if (SchedulePageDrawer.this.feedPageDrawer.isDrawerOpen(Gravity.LEFT)) {
					SchedulePageDrawer.this.feedPageDrawer.closeDrawer(Gravity.LEFT);
				}
				else {
					SchedulePageDrawer.this.feedPageDrawer.openDrawer(Gravity.LEFT);
				}
			}
		});
		
		//drawer content
		this.drawerListView = (ListView) _pageContent.parentPage.findViewById(R.id.page_schedule_drawer_listview);
		
		LayoutInflater inflater = AndroidUtils.getLayoutInflaterFromContext(this.controller.getMainActivity());
		// Inflated with no parent and added as a ListView header rather than as a list row, so it
		// stays above the entries when refreshRun swaps adapters.
		View drawerContent = inflater.inflate(R.layout.page_schedule_drawer_header, null);
		// Added before any setAdapter call, because ListView on older platform releases rejects
		// header views added after an adapter is set.
		this.drawerListView.addHeaderView(drawerContent);
		
		this.integrationTitleView = drawerContent.findViewById(R.id.page_schedule_drawer_header_integration_title_header);
		this.courseIntegrationContainer = drawerContent.findViewById(R.id.page_schedule_drawer_header_course_integration_container);
		// Each container carries its view holder as a tag, so the later getViewForListAdapter
		// calls, which pass the container in as the reusable view, can bind to it in place.
		this.courseIntegrationContainer.setTag(new SimpleListElementDisplay.SimpleListElementViewHolder(this.courseIntegrationContainer));
		
		this.eventIntegrationContainer = drawerContent.findViewById(R.id.page_schedule_drawer_header_event_integration_container);
		this.eventIntegrationContainer.setTag(new SimpleListElementDisplay.SimpleListElementViewHolder(this.eventIntegrationContainer));
		
		// Both rows report UNDEFINED here; integrationRowClicked reports INTEGRATION_DETAILS only
		// when it actually opens a page.
		this.courseIntegrationContainer.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.UNDEFINED) {
			@Override
			public void onClickImpl(View _v, OLLAUIActionListenerCallback _callback) {
				SchedulePageDrawer.this.courseIntegrationRowClicked(_callback);
			}
		});
		this.eventIntegrationContainer.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.UNDEFINED) {
			@Override
			public void onClickImpl(View _v, OLLAUIActionListenerCallback _callback) {
				SchedulePageDrawer.this.eventIntegrationRowClicked(_callback);
			}
		});

		
		final RadioButton weekViewRadioButton = (RadioButton) drawerContent.findViewById(R.id.page_schedule_drawer_header_weekview_rb);
		final RadioButton listViewRadioButton = (RadioButton) drawerContent.findViewById(R.id.page_schedule_drawer_header_list_view_rb);

		// The saved mode is applied before any listener is attached, so restoring it neither
		// writes the setting back nor reports an action.
		weekViewRadioButton.setChecked(this.controller.getSettingsManager().isWeekViewMode());
		listViewRadioButton.setChecked(!this.controller.getSettingsManager().isWeekViewMode());

		// Shared handler in which _isChecked means week view is selected, not the state of the
		// button that fired, because the two wrappers below pass a fixed true or false.
		OLLAOnCheckListener onCheckListener = new OLLAOnCheckListener(OLLAAppAction.UNDEFINED) {			
			@Override
			protected void onCheckedChangedImpl(CompoundButton _buttonView, boolean _isChecked, OLLAUIActionListenerCallback _callback) {
				SchedulePageDrawer.this.controller.getSettingsManager().setWeekViewMode(_isChecked);
				_pageContent.updateLayout();

				if (_isChecked) {
					_callback.onUIActionCompleted(OLLAAppAction.WEEK_VIEW_BUTTON);
				}
				else {
					_callback.onUIActionCompleted(OLLAAppAction.LIST_VIEW_BUTTON);
				}
			}
		};
		// Uncheck events are dropped and only the button that becomes checked forwards, so one
		// mode switch writes the setting and relays out the page once.
		weekViewRadioButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton _buttonView, boolean _isChecked) {
				if (_isChecked) {
					onCheckListener.onCheckedChanged(_buttonView, true);
				}
			}
		});
		listViewRadioButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton _buttonView, boolean _isChecked) {
				if (_isChecked) {
					onCheckListener.onCheckedChanged(_buttonView, false);
				}
			}
		});
		
		// Empty placeholder adapter; refreshRun replaces it with one that holds the built entries.
		this.drawerListView.setAdapter(new OLLArrayAdapter<ScheduleDrawerListEntry>(this.controller.getMainActivity(), android.R.layout.simple_list_item_1));
		

		
		// If a sync is in progress, this call only sets waitingForSyncEnd and returns, which
		// leaves the list empty until the sync listener triggers a refresh.
		this.refreshUI();
		
		
		// Every calendar add, change or removal and every course change rebuilds the whole list
		// through refreshUI, which merges overlapping requests.
		_pageContent.parentPage.addScheduleListener(new OLLScheduleAdapter() {			
			@Override
			public void syncingStatusChanged() {
				// 2 = syncing
				if (SchedulePageDrawer.this.controller.getScheduleManager().getSyncingStatus() != 2) {
					SchedulePageDrawer.this.waitingForSyncEnd = true;
				}
				
				// The block above sets the flag whenever the status is not 2, so this branch runs
				// on every such change: it clears the flag and rebuilds the list. A change that
				// reports 2 leaves the list as it is.
				if (SchedulePageDrawer.this.waitingForSyncEnd && SchedulePageDrawer.this.controller.getScheduleManager().getSyncingStatus() != 2) {
					SchedulePageDrawer.this.waitingForSyncEnd = false;
					SchedulePageDrawer.this.refreshUI();
				}
			}
			
			@Override
			public void userCalendarRemoved(int _localId) {
				SchedulePageDrawer.this.refreshUI();
			}
			
			@Override
			public void userCalendarChanged(@NonNull UserCalendar _userCalendar) {
				SchedulePageDrawer.this.refreshUI();
			}
			
			@Override
			public void userCalendarAdded(UserCalendar _userCalendar) {
				SchedulePageDrawer.this.refreshUI();
			}
			
			@Override
			public void schoolCoursesChanged() {
				SchedulePageDrawer.this.refreshUI();
			}
		});
		
		// Linking or unlinking device calendars changes which system calendars refreshUI shows, so
		// the list is rebuilt.
		_pageContent.parentPage.addSettingsListener(new OLLSettingsAdapter() {
			
			@Override
			public void systemCalendarsSyncSettingsChanged() {
				SchedulePageDrawer.this.refreshUI();
			}
		});
		
		_pageContent.parentPage.addModelListener(new OLLModelAdapter() {
			@Override
			public void academicAccountChanged() {
				// Posted through runOnUiThread because updateIntegrationUIRun changes view
				// visibility and contents.
				SchedulePageDrawer.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						SchedulePageDrawer.this.updateIntegrationUIRun();
					}
				});
			}
		});
		// runOnUiThread runs this at once when the constructor is already on the UI thread and
		// posts it otherwise.
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SchedulePageDrawer.this.updateIntegrationUIRun();
			}
		});
		// A second request: if the load started earlier in the constructor has not returned yet,
		// this only sets needOneMoreRefresh so that another load follows it.
		this.refreshUI();
	}
	
	
	
	/**
	 * Adds one school calendar row. Its check state is keyed by the id as a string in the
	 * unchecked set, where absence means checked, while a row click opens the details page by
	 * local_id. _type becomes the row description; null hides it, as for integration calendars.
	 */
	private void addSchoolCalendarDrawerListElement(@NonNull ArrayList<ScheduleDrawerListEntry> _elements, final UserCalendar _userCalendar, String _type) {
		boolean checked = !SchedulePageDrawer.this.controller.getSettingsManager().getUncheckedCalendarIds().contains(Integer.toString(_userCalendar.id));
		// Toggling adds the id to the unchecked set or removes it, then invalidates the schedule
		// cache so cached data is not reused with the old selection.
		ScheduleDrawerListEntry entry = ScheduleDrawerListEntry.createCheckableEntry(new OLLAOnCheckListener(OLLAAppAction.SCHEDULE_CALENDAR_CHECK) {
			@Override
			protected void onCheckedChangedImpl(CompoundButton _buttonView, boolean _isChecked, OLLAUIActionListenerCallback _callback) {
				if (_isChecked) {
					SchedulePageDrawer.this.controller.getSettingsManager().removeUncheckedCalendarId(Integer.toString(_userCalendar.id));
				}
				else {
					SchedulePageDrawer.this.controller.getSettingsManager().addUncheckedCalendarId(Integer.toString(_userCalendar.id));
				}
				SchedulePageDrawer.this.controller.getScheduleManager().invalidateCache();
				_callback.onUIActionCompleted();
			}
		}, checked, _userCalendar.name, _type, 
		new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(AdapterView<?> _parent, View _view, int _position, long _id, OLLAUIActionListenerCallback _callback) {
				SchedulePageDrawer.this.mainView.openPage(new SchoolCalendarDetailsSubPage(SchedulePageDrawer.this.mainView, _userCalendar.local_id));
				_callback.onUIActionCompleted();
			}
		},
		null, 
		null);
		
		_elements.add(entry);
	}
	
	/**
	 * Opens the integration configuration page only when the account exists and has integration
	 * data; otherwise nothing opens and _callback is never completed.
	 */
	private void integrationRowClicked(@Nullable AcademicAccountInfo _aca, @NonNull OLLAUIActionListenerCallback _callback) {
		IntegrationData integrationData = _aca == null ? null : _aca.getIntegrationData();
		if (integrationData != null) {
			this.mainView.openPage(new IntegrationConfigPage(this.mainView, _aca, integrationData));
			_callback.onUIActionCompleted(OLLAAppAction.INTEGRATION_DETAILS);
		}
	}
	
	private void courseIntegrationRowClicked(@NonNull OLLAUIActionListenerCallback _callback) {
		this.integrationRowClicked(this.controller.getAcademicAccountManager().getCoursesAcademicAccountInfo(), _callback);
	}
	
	private void eventIntegrationRowClicked(@NonNull OLLAUIActionListenerCallback _callback) {
		this.integrationRowClicked(this.controller.getAcademicAccountManager().getEventsAcademicAccountInfo(), _callback);
	}
	
	
	/**
	 * Guards refreshing and needOneMoreRefresh, which are read and written both by refreshUI
	 * callers and inside the database callback.
	 */
	private final Object refreshQueriesMutex = new Object();
	/**
	 * True from the moment a load starts until its database callback runs. A request during that
	 * window only sets needOneMoreRefresh, so at most one extra load is queued however many
	 * requests arrive.
	 */
	private boolean refreshing = false;
	private boolean needOneMoreRefresh = false;

	/**
	 * Merges refresh requests: during a sync it defers to the sync listener, while a load is in
	 * flight it queues one more, and otherwise it starts a load. Example: three calls while a load
	 * runs set needOneMoreRefresh three times, and the callback then starts exactly one new load.
	 */
	private void refreshUI() {
		//check if syncing (2 = syncing)
		synchronized (this.refreshQueriesMutex) {
			if (this.controller.getScheduleManager().getSyncingStatus() == 2) {
				this.waitingForSyncEnd = true;
				return;
			}
			else {
				if (this.refreshing) {
					this.needOneMoreRefresh = true;
					return;
				}
				else {
					this.refreshing = true;
				}
			}
		}


		//load calendars from local DB
		this.controller.getScheduleManager().getAllCalendarsListFromLocalDB(new CallbackNN<List<UserCalendar>>() {
			@Override
			public void result(@NonNull List<UserCalendar> _calendarsList) {
				//calendars loaded from the database.
				//1. get system local calendars
				//2. call run on UI

				synchronized (SchedulePageDrawer.this.refreshQueriesMutex) {
					// Cleared before the results are drawn, so a new load may start while these
					// results are still being posted. Calling refreshUI while holding the mutex
					// cannot deadlock because Java monitors are reentrant; the nested call sees
					// refreshing false and starts a new load.
					SchedulePageDrawer.this.refreshing = false;
					if (SchedulePageDrawer.this.needOneMoreRefresh) {
						SchedulePageDrawer.this.needOneMoreRefresh = false;
						SchedulePageDrawer.this.refreshUI();
					}
				}
				
				// Only device calendars whose ids are in the linked source set are shown; with an
				// empty set the system calendar query is skipped entirely.
				Set<Long> sourceCalendars = SchedulePageDrawer.this.controller.getSettingsManager().getSourceSystemCalendarIds();
				final List<SystemCalendarInfo> systemCalendarsList = new ArrayList<> ();
				try {
					if (sourceCalendars.isEmpty() == false) {
						List<SystemCalendarInfo> temp_systemCalendarsList = AndroidUtils.getSystemCalendarsList(SchedulePageDrawer.this.controller.getMainActivity(), false);
						for (SystemCalendarInfo sci : temp_systemCalendarsList) {
							if (sourceCalendars.contains(sci.calendarId)) {
								systemCalendarsList.add(sci);
							}
						}
					}
					
					
				}
				catch (Throwable _t) {
					// A failure while reading device calendars is printed, and the list is drawn
					// with whatever system calendars were collected before it.
					_t.printStackTrace();
				}

				// refreshRun replaces the ListView adapter, so it runs on the UI thread; both
				// lists are handed over and refreshRun empties _calendarsList as it buckets it.
				SchedulePageDrawer.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						SchedulePageDrawer.this.refreshRun(_calendarsList, systemCalendarsList);
					}
				});
				
			}
		});
	}
	
	/**
	 * Builds entries in a fixed order: My Terms when it applies, the School Calendars header and
	 * rows, the Linked Calendars header and device rows, then the link-to-system row. It then
	 * installs a new adapter and an item click dispatcher.
	 */
	private void refreshRun(List<UserCalendar> _calendarsList, List<SystemCalendarInfo> _systemCalendarsList) {
		//sort incoming calendars
		Collections.sort(_calendarsList, new Comparator<UserCalendar> () {
			@Override
			public int compare(UserCalendar _o1, UserCalendar _o2) {
				if (_o1 == _o2) return 0;
				if (_o1 == null) return -1;
				if (_o2 == null) return 1;
				
				// Sorts ascending by active-from time; the bucketing loop below walks backwards,
				// so each bucket ends up with the latest active-from first. Example: 100, 300, 200
				// sorts to 100, 200, 300 and is bucketed as 300, 200, 100.
				return Long.compare(_o1.getActiveFromValueMillis(), _o2.getActiveFromValueMillis());
			}
		});
		
		final ArrayList<ScheduleDrawerListEntry> drawerListValues = new ArrayList<ScheduleDrawerListEntry> ();
		
		//send calendars to separated lists
		List<UserCalendar> userCalendars = new ArrayList<UserCalendar>();
		List<UserCalendar> academicCalendars = new ArrayList<UserCalendar>();
		List<UserCalendar> orientationCalendars = new ArrayList<UserCalendar>();
		List<UserCalendar> integrationCalendars = new ArrayList<UserCalendar>();
		
		// Walks from the end so that removing the current element never shifts the ones still to
		// visit. Types 1 and 10 both go to the user list, and 5, 6 and 11 each go to their own
		// list. Any other type is dropped, and every element is removed, which leaves the caller's
		// list empty.
		for (int i = _calendarsList.size() - 1; i >= 0; --i) {
			UserCalendar uc = _calendarsList.get(i);
			if (uc.type == 1) {
				userCalendars.add(uc);
			}
			else if (uc.type == 10) {
				userCalendars.add(uc);
			}
			else if (uc.type == 6) {
				orientationCalendars.add(uc);
			}
			else if (uc.type == 5) {
				academicCalendars.add(uc);
			}
			else if (uc.type == 11) {
				integrationCalendars.add(uc);
			}
			
			_calendarsList.remove(i);
		}
		
		// The "My Terms" header appears when there is at least one user term or when custom course
		// times are enabled. Its add button exists only when custom course times are enabled; a
		// null listener hides the button in the adapter.
		if (!userCalendars.isEmpty() || this.controller.getScheduleManager().isCustomCourseTimesEnabled()) {
			//"My Terms"
			OLLAOnClickListener addMyTermsButtonOnClickListener = this.controller.getScheduleManager().isCustomCourseTimesEnabled() ? new OLLAOnClickListener(OLLAAppAction.ADD_BUTTON) {
				@Override
				public void onClickImpl(View _v, OLLAUIActionListenerCallback _callback) {
					// Passing null opens the semester page for a new term; the settings button
					// below passes the existing calendar so it is edited.
					SchedulePageDrawer.this.mainView.openPage(new NewOrEditSemesterSubPage(SchedulePageDrawer.this.mainView, null));
					_callback.onUIActionCompleted();
				}
			} : null;
			drawerListValues.add(ScheduleDrawerListEntry.createTitleListEntry(this.controller.getMainActivity().getString(R.string.my_terms), addMyTermsButtonOnClickListener));
			
			for (final UserCalendar uc : userCalendars) {
				// Same rule as school calendars: a term is checked unless its id string is in the
				// unchecked set.
				boolean checked = !this.controller.getSettingsManager().getUncheckedCalendarIds().contains(Integer.toString(uc.id));
				ScheduleDrawerListEntry entry = ScheduleDrawerListEntry.createCheckableEntry(new OLLAOnCheckListener(OLLAAppAction.SCHEDULE_CALENDAR_CHECK) {
					@Override
					protected void onCheckedChangedImpl(CompoundButton _buttonView, boolean _isChecked, OLLAUIActionListenerCallback _callback) {
						if (_isChecked) {
							SchedulePageDrawer.this.controller.getSettingsManager().removeUncheckedCalendarId(Integer.toString(uc.id));
						}
						else {
							SchedulePageDrawer.this.controller.getSettingsManager().addUncheckedCalendarId(Integer.toString(uc.id));
						}
						SchedulePageDrawer.this.controller.getScheduleManager().invalidateCache();
						_callback.onUIActionCompleted();
					}
				}, checked, uc.name, null, 
				new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
					@Override
					protected void onItemClickImpl(android.widget.AdapterView<?> _parent, android.view.View _view, int _position, long _id, OLLAUIActionListenerCallback _callback) {
						// A row click opens the term's contents, while the settings button opens
						// the edit page for the same calendar.
						SchedulePageDrawer.this.mainView.openPage(new SemesterContentSubPage(SchedulePageDrawer.this.mainView, uc));
					}
				},
				null,
				new OLLAOnClickListener(OLLAAppAction.SETTINGS_BUTTON) {
					@Override
					public void onClickImpl(View _v, OLLAUIActionListenerCallback _callback) {
						SchedulePageDrawer.this.mainView.openPage(new NewOrEditSemesterSubPage(SchedulePageDrawer.this.mainView, uc));
					}
				}
				);
				
				drawerListValues.add(entry);
			}
		}
		
		
		//"School Calendars"
		drawerListValues.add(ScheduleDrawerListEntry.createTitleListEntry(this.controller.getMainActivity().getString(R.string.school_calendars), new OLLAOnClickListener(OLLAAppAction.ADD_BUTTON) {
			@Override
			public void onClickImpl(View _v, OLLAUIActionListenerCallback _callback) {
				// The dialog offers the two school calendar kinds. Each choice opens the school
				// calendars list with the same type code, 5 or 6, that the bucketing loop uses for
				// academic and orientation calendars.
				AndroidUtils.OLLMultiChoiceDialogParams params = new AndroidUtils.OLLMultiChoiceDialogParams(SchedulePageDrawer.this.controller.getMainActivity(), 2);
				params.setTitle(R.string.add_a_calendar);
				
				params.addChoice(OLLAAppAction.ROW_SELECTION).setName(R.string.academic_calendar).setRunnable(new Runnable() {
					@Override
					public void run() {
						SchedulePageDrawer.this.mainView.openPage(new SchoolCalendarsListSubPage(SchedulePageDrawer.this.mainView, 5, 0));
					}
				});
				params.addChoice(OLLAAppAction.ROW_SELECTION).setName(R.string.orientation_calendar).setRunnable(new Runnable() {
					@Override
					public void run() {
						SchedulePageDrawer.this.mainView.openPage(new SchoolCalendarsListSubPage(SchedulePageDrawer.this.mainView, 6, 0));
					}
				});

				AndroidUtils.showMultiChoiceDialog(params);
				
				// Completion is reported as soon as the dialog is shown, not when a choice is
				// made.
				_callback.onUIActionCompleted();
			}
		}));
		// Rows appear by group, academic then orientation then integration, and within each group
		// the latest active-from comes first; integration rows get no description.
		if (!academicCalendars.isEmpty() || !orientationCalendars.isEmpty() || !integrationCalendars.isEmpty()) {
			for (UserCalendar uc : academicCalendars) {
				this.addSchoolCalendarDrawerListElement(drawerListValues, uc, this.controller.getMainActivity().getString(R.string.academic_calendar));
			}
			for (UserCalendar uc : orientationCalendars) {
				this.addSchoolCalendarDrawerListElement(drawerListValues, uc, this.controller.getMainActivity().getString(R.string.orientation_calendar));
			}
			for (UserCalendar uc : integrationCalendars) {
				this.addSchoolCalendarDrawerListElement(drawerListValues, uc, null);
			}
		}
		
		
		//"Linked Calendars"
		drawerListValues.add(ScheduleDrawerListEntry.createTitleListEntry(this.controller.getMainActivity().getString(R.string.linked_calendars), new OLLAOnClickListener(OLLAAppAction.ADD_BUTTON) {
			@Override
			public void onClickImpl(View _v, OLLAUIActionListenerCallback _callback) {
				// The add button starts the device calendar picker; the source set changes only if
				// a calendar is picked.
				SchedulePageDrawer.this.actionLinkPhoneToApp();
			}
		}));

		if (!_systemCalendarsList.isEmpty()) {
			
			for (final SystemCalendarInfo sci : _systemCalendarsList) {
				// The prefix keeps device calendar keys apart from app calendar keys in the shared
				// unchecked set: device calendar 7 is stored as SYSTEM-7, and an app calendar with
				// id 7 as 7.
				final String systemCalendarId = "SYSTEM-" + sci.calendarId;
				boolean checked = !this.controller.getSettingsManager().getUncheckedCalendarIds().contains(systemCalendarId);
				ScheduleDrawerListEntry entry = ScheduleDrawerListEntry.createCheckableEntry(new OLLAOnCheckListener(OLLAAppAction.SCHEDULE_CALENDAR_CHECK) {
					@Override
					protected void onCheckedChangedImpl(CompoundButton _buttonView, boolean _isChecked, OLLAUIActionListenerCallback _callback) {
						if (_isChecked) {
							SchedulePageDrawer.this.controller.getSettingsManager().removeUncheckedCalendarId(systemCalendarId);
						}
						else {
							SchedulePageDrawer.this.controller.getSettingsManager().addUncheckedCalendarId(systemCalendarId);
						}
						SchedulePageDrawer.this.controller.getScheduleManager().invalidateCache();
						_callback.onUIActionCompleted();
					}
				}, checked, sci.displayName,
				this.controller.getMainActivity().getString(R.string.device_system_calendar),
				new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION){
					@Override
					protected void onItemClickImpl(AdapterView<?> _parent, View _view, int _position, long _id, OLLAUIActionListenerCallback _callback) {
						// A row click opens no page here; it asks whether to unlink this calendar
						// from the source set.
						SchedulePageDrawer.this.unlinkSourceSystemCalendarAction(sci);
						_callback.onUIActionCompleted();
					}
				},
				null,
				null				
				);
				
				drawerListValues.add(entry);
			}
		}
		
		//"Link App Calendars to System"
		drawerListValues.add(ScheduleDrawerListEntry.createCheckableEntry(this.controller.getMainActivity().getString(R.string.link_app_calendars_to_system),
				this.controller.getMainActivity().getString(R.string.configure),
				new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION){
					@Override
					protected void onItemClickImpl(AdapterView<?> _parent, View _view, int _position, long _id, OLLAUIActionListenerCallback _callback) {
						
						// Opens the page for choosing which app calendars sync to the device. The
						// row has no checkbox because this overload passes a null check listener.
						SchedulePageDrawer.this.mainView.openPage(new SelectCalendarsToSyncWithSystemSubPage(SchedulePageDrawer.this.mainView));
						_callback.onUIActionCompleted();
					}
				}
				));





		// A new adapter is built on every refresh instead of updating the old one. The header view
		// survives because ListView keeps headers across setAdapter.
		OLLArrayAdapter<ScheduleDrawerListEntry> adapter = SchedulePageDrawer.createCalendarsPageListEntryArrayAdapter(this.controller, drawerListValues);

		this.drawerListView.setAdapter(adapter);
		// Item clicks are routed to the entry's own listener. getItemAtPosition counts the header,
		// which was added without data and so yields null, so the instanceof check skips it; title
		// entries have no listener and are skipped too.
		this.drawerListView.setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(AdapterView<?> _parent, View _view, int _position, long _id, OLLAUIActionListenerCallback _callback) {
				Object obj = SchedulePageDrawer.this.drawerListView.getItemAtPosition(_position);
				if (obj instanceof ScheduleDrawerListEntry) {
					ScheduleDrawerListEntry sdle = (ScheduleDrawerListEntry) obj;
					if (sdle.onItemClickListener != null) {
						sdle.onItemClickListener.onItemClick(_parent, _view, _position, _id);
					}
				}
			}
		});
	}
	
	
	/**
	 * Draws two row kinds, chosen only by whether the entry has an item click listener. Without
	 * one it is a disabled title row with an optional add button; with one it is a clickable
	 * element row.
	 */
	@NonNull
	private static OLLArrayAdapter<ScheduleDrawerListEntry> createCalendarsPageListEntryArrayAdapter(@NonNull final OLLController _controller, @NonNull ArrayList<ScheduleDrawerListEntry> _drawerListValues) {
		return new OLLArrayAdapter<ScheduleDrawerListEntry> (_controller.getMainActivity(), android.R.layout.simple_list_item_1, _drawerListValues) {
			@Override
			public boolean ollIsEnabled(int position) {
				ScheduleDrawerListEntry item = this.getItem(position);
				assert item != null;
				return item.onItemClickListener != null;
			}
			@Override
			public int getViewTypeCount() {
				// Must match the two values that getItemViewType returns, so recycled views are
				// reused only for the same row kind and a title view is never handed to an element
				// row.
				return 2;
			}
			@Override
			public int getItemViewType(int position) {
				ScheduleDrawerListEntry item = this.getItem(position);
				assert item != null;
				return item.onItemClickListener == null ? 0 : 1;  
			}
			@NonNull
			@Override
			public View ollGetView(int _position, View _convertView, ViewGroup _parent) {
				ScheduleDrawerListEntry item = this.getItem(_position);
				assert item != null;
				if (item.onItemClickListener == null) {
					SimpleListElementDisplay.SimpleListTitleViewHolder sltvh = OLLListElementDisplay.getTitleViewHolderForListAdapter(_controller, _convertView, _parent);
					
					sltvh.titleTextView.setText(item.title);

					// Title views are recycled, so the button's visibility is set in both
					// branches. A hidden button keeps its last listener but, being GONE, cannot be
					// clicked.
					if (item.addButtonOnClickListener == null) {
						sltvh.actionButton.setVisibility(View.GONE);
					}
					else {
						sltvh.actionButton.setText(R.string.add);
						sltvh.actionButton.setVisibility(View.VISIBLE);
						sltvh.actionButton.setOnClickListener(item.addButtonOnClickListener);
					}

					return sltvh.rootView;
				}
				else {
					return DrawerElementViewHolder.getViewHolder(_controller.getMainView(), _parent, _convertView, item);
				}
			}
		};
	}
	

	/**
	 * Offers the device calendars that are not yet linked, then adds the picked one's id to the
	 * source set and saves it. The set is fetched again inside the callback, so the write starts
	 * from the settings as they are when the user picks.
	 */
	private void actionLinkPhoneToApp() {
		SchedulePageDrawer.selectSystemCalendar(this.controller, this.controller.getSettingsManager().getSourceSystemCalendarIds(), new Callback<SystemCalendarInfo>() {
			@Override
			public void result(@Nullable SystemCalendarInfo _neededValue) {
				if (_neededValue != null) {
					Set<Long> sourceCalendarIds = SchedulePageDrawer.this.controller.getSettingsManager().getSourceSystemCalendarIds();
					sourceCalendarIds.add(_neededValue.calendarId);
					SchedulePageDrawer.this.controller.getSettingsManager().setSourceSystemCalendarIds(sourceCalendarIds);
				}
			}
		});
	}
	
	/**
	 * Runs the picker through the permissions manager's runActionWithPermission; any Throwable
	 * from the picker is printed and not passed on.
	 */
	private static void selectSystemCalendar(@NonNull final OLLController _controller, @NonNull final Set<Long> _excludedCalendarIds, @NonNull final Callback<SystemCalendarInfo> _callback) {
		_controller.getMainActivity().getPermissionsManager().runActionWithPermission(4, true, new Runnable() {
			@Override
			public void run() {
				try {
					SchedulePageDrawer.selectSystemCalendarRun(_controller, _excludedCalendarIds, _callback);
				}
				catch (Throwable _t) {
					_t.printStackTrace();
				}
			}
		});
	}

	/**
	 * Removes already-linked ids, walking backwards so removals never shift unvisited items. When
	 * nothing is left, a toast is shown and _callback is never called.
	 */
	private static void selectSystemCalendarRun(@NonNull OLLController _controller, @NonNull Set<Long> _excludedCalendarIds, @NonNull Callback<SystemCalendarInfo> _callback) {
		List<SystemCalendarInfo> systemCalendarsList = AndroidUtils.getSystemCalendarsList(_controller.getMainActivity(), false);
		for (int i = systemCalendarsList.size() - 1; i >= 0; --i) {
			if (_excludedCalendarIds.contains(systemCalendarsList.get(i).calendarId)) {
				systemCalendarsList.remove(i);
			}
		}
		if (systemCalendarsList.isEmpty()) {
			AndroidUtils.showShortToastMessage(_controller.getMainActivity(), R.string.no_system_calendar_to_select);
		}
		else {
			SchedulePageDrawer.selectSystemCalendarRun(_controller, systemCalendarsList, _callback);
		}
	}

	/**
	 * Chosen over the other overload by its List argument. Each device calendar becomes one dialog
	 * choice whose runnable hands that calendar to _callback, so the callback only ever receives a
	 * listed calendar.
	 */
	private static void selectSystemCalendarRun(@NonNull OLLController _controller, @NonNull List<SystemCalendarInfo> _systemCalendarsList, @NonNull final Callback<SystemCalendarInfo> _callback) {
		AndroidUtils.OLLMultiChoiceDialogParams params = new AndroidUtils.OLLMultiChoiceDialogParams(_controller.getMainActivity(), 0);
		params.setTitle(R.string.select_system_calendar);

		for (final SystemCalendarInfo sci : _systemCalendarsList) {
			params.addChoice(OLLAAppAction.ROW_SELECTION).setName(sci.displayName).setRunnable(new Runnable() {
				@Override
				public void run() {
					_callback.result(sci);
				}
			});
		}
		AndroidUtils.showMultiChoiceDialog(params);
	}


	/**
	 * The calendar is removed from the source set only after the user confirms; declining leaves
	 * the settings untouched.
	 */
	private void unlinkSourceSystemCalendarAction(@NonNull final SystemCalendarInfo _systemCalendarInfo) {
		this.unlinkSystemCalendarAction(new Runnable() {
			@Override
			public void run() {
				Set<Long> sourceCalendarIds = SchedulePageDrawer.this.controller.getSettingsManager().getSourceSystemCalendarIds();
				sourceCalendarIds.remove(_systemCalendarInfo.calendarId);
				SchedulePageDrawer.this.controller.getSettingsManager().setSourceSystemCalendarIds(sourceCalendarIds);
			}
		});
	}
	
	/**
	 * Generic yes/no unlink confirmation: _runnable runs only on the yes option, and no action is
	 * set for no.
	 */
	private void unlinkSystemCalendarAction(@NonNull final Runnable _runnable) {
		AndroidUtils.OLLDialogParams params = new AndroidUtils.OLLDialogParams(this.controller.getMainActivity());

		params.setTitle(R.string.unlink_calendar);
		params.setMessage(R.string.unlink_calendar_question);
		params.setYesOptionText(R.string.yes);
		params.setNoOptionText(R.string.no);

		params.setYesActionRunnable(new Runnable() {
			@Override
			public void run() {
				_runnable.run();
			}
		});
		
		AndroidUtils.showOLLDialog(params);
	}
	
	
	
	
	/**
	 * Set when a refresh is skipped because of a sync, and read by the schedule listener to decide
	 * when to rebuild.
	 */
	private boolean waitingForSyncEnd = false;
	
	/**
	 * Must run on the UI thread. Each integration row is shown only when both its account info and
	 * its integration data are present, and its content is rebuilt into the existing container;
	 * the shared title is visible if either row is. Example: courses integrated and events not
	 * gives the title and course row visible and the event row gone.
	 */
	private void updateIntegrationUIRun() {
		boolean integrationButtonsVisible = false;
		
		//course integration
		AcademicAccountInfo courseAcademicAccountInfo = this.controller.getAcademicAccountManager().getCoursesAcademicAccountInfo();
		IntegrationData courseIntegrationData = courseAcademicAccountInfo == null ? null : courseAcademicAccountInfo.getIntegrationData();
		if (courseIntegrationData == null) {
			this.courseIntegrationContainer.setVisibility(View.GONE);
		}
		else {
			this.courseIntegrationContainer.setVisibility(View.VISIBLE);
			integrationButtonsVisible = true;
			SimpleListElementDisplay.SLEDParams.Builder builder = SchedulePageDrawer.createRowForIntegration(this.controller.getMainActivity(), courseAcademicAccountInfo, courseIntegrationData);
			SimpleListElementDisplay.getViewForListAdapter(this.controller.getMainActivity(), this.courseIntegrationContainer, null, builder);
		}
		
		//event integration
		AcademicAccountInfo eventAcademicAccountInfo = this.controller.getAcademicAccountManager().getEventsAcademicAccountInfo();
		IntegrationData eventIntegrationData = eventAcademicAccountInfo == null ? null : eventAcademicAccountInfo.getIntegrationData();
		if (eventIntegrationData == null) {
			this.eventIntegrationContainer.setVisibility(View.GONE);
		}
		else {
			this.eventIntegrationContainer.setVisibility(View.VISIBLE);
			integrationButtonsVisible = true;
			SimpleListElementDisplay.SLEDParams.Builder builder = SchedulePageDrawer.createRowForIntegration(this.controller.getMainActivity(), eventAcademicAccountInfo, eventIntegrationData);
			SimpleListElementDisplay.getViewForListAdapter(this.controller.getMainActivity(), this.eventIntegrationContainer, null, builder);
		}
		
		//show hide header
		this.integrationTitleView.setVisibility(integrationButtonsVisible ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * The text depends on whether an academic account is attached: none yields the connect prompt
	 * and one yields the connected status. Both are formatted with the integration's short name.
	 */
	private static SimpleListElementDisplay.SLEDParams.Builder createRowForIntegration(@NonNull Activity _activity, @NonNull AcademicAccountInfo _academicAccountInfo, @NonNull IntegrationData _integrationData) {
		String text;
		if (_academicAccountInfo.getAcademicAccount() == null) {
			text = _activity.getString(R.string.integration_connect_action_text, _integrationData.integration_short_name);
		}
		else {
			text = _activity.getString(R.string.integration_connected_status_text, _integrationData.integration_short_name);
		}

		SimpleListElementDisplay.SLEDParams.Builder builder = new SimpleListElementDisplay.SLEDParams.Builder()
			.setLayout(SimpleListElementDisplay.RowLayout.SMALL_ROW)
			.setLongDescription(text)
			.setIcon(OLLController.getIntegrationIcon(_integrationData))
			.setIconBackgroundOutline(false)
			.setIconSize(32);
		
		return builder;
	}
	
	
	/**
	 * Returns true when the back press was used to close the open drawer, and false so that the
	 * caller handles the back press otherwise.
	 */
	public boolean interceptBackButtonAction() {
		if (this.feedPageDrawer.isDrawerOpen(Gravity.LEFT)) {
			this.feedPageDrawer.closeDrawer(Gravity.LEFT);
			return true;
		}
		return false;
	}
	
	/**
	 * Week view mode is what the page treats as the horizontal display.
	 */
	boolean isHorizontalDisplay() {
		return this.controller.getSettingsManager().isWeekViewMode();
	}

	/*package*/ final static class ScheduleDrawerListEntry {
		/**
		 * All fields are final except checkboxChecked. An entry with no item click listener is
		 * drawn as a title, and one with a check listener shows a checkbox.
		 */
		@Nullable public final OnCheckedChangeListener onCheckedChangeListener;
		/**
		 * Mutable so the entry follows its checkbox. Recycled views rebind from this value, and
		 * without the update the box would jump back to its built state when scrolled back into
		 * view.
		 */
		public boolean checkboxChecked;
		@NonNull public final String title;
		@Nullable public final String description;
		@Nullable public final OLLAOnItemClickListener onItemClickListener;
		
		@Nullable public final OLLAOnClickListener addButtonOnClickListener;
		
		@Nullable public final OLLAOnClickListener settingsButtonOnClickListener;
		
		@NonNull
		public static ScheduleDrawerListEntry createCheckableEntry(@Nullable OLLAOnCheckListener _onCheckedChangeListener, boolean _checkboxChecked, String _title, String _description, @Nullable OLLAOnItemClickListener _onItemClickListener, @Nullable OLLAOnClickListener _addButtonOnClickListener, @Nullable OLLAOnClickListener _settingsButtonOnClickListener) {
			return new ScheduleDrawerListEntry(_onCheckedChangeListener, _checkboxChecked, _title, _description, _onItemClickListener, _addButtonOnClickListener, _settingsButtonOnClickListener);
		}
		
		/**
		 * Builds an entry without a checkbox despite its name, since the check listener it passes
		 * is null.
		 */
		@NonNull
		public static ScheduleDrawerListEntry createCheckableEntry(String _title, String _description, @Nullable OLLAOnItemClickListener _onItemClickListener) {
			return ScheduleDrawerListEntry.createCheckableEntry(null, false, _title, _description, _onItemClickListener, null, null);
		}
		
		/**
		 * Has no item click listener, so the adapter draws it as a disabled title row.
		 */
		@NonNull
		public static ScheduleDrawerListEntry createTitleListEntry(String _title, @Nullable OLLAOnClickListener _addButtonOnClickListener) {
			return ScheduleDrawerListEntry.createCheckableEntry(null, false, _title, null, null, _addButtonOnClickListener, null);
		}
		
		
		private ScheduleDrawerListEntry(@Nullable final OLLAOnCheckListener _onCheckedChangeListener, boolean _checkboxChecked, @NonNull String _title, @Nullable String _description, @Nullable OLLAOnItemClickListener _onItemClickListener, @Nullable OLLAOnClickListener _addButtonOnClickListener, @Nullable OLLAOnClickListener _settingsButtonOnClickListener) {
			if (_onCheckedChangeListener == null) {
				this.onCheckedChangeListener = null;
			}
			else {
				// Records the new state before forwarding, so the entry already matches the UI
				// when the forwarded listener runs and on the next rebind.
				this.onCheckedChangeListener = new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton _buttonView, boolean _isChecked) {
						ScheduleDrawerListEntry.this.checkboxChecked = _isChecked;
						_onCheckedChangeListener.onCheckedChanged(_buttonView, _isChecked);
					}	
				};
			}
			this.checkboxChecked = _checkboxChecked;
			this.title = _title;
			this.description = _description;
			this.onItemClickListener = _onItemClickListener;
			this.addButtonOnClickListener = _addButtonOnClickListener;
			
			this.settingsButtonOnClickListener = _settingsButtonOnClickListener;
		}
		
	}
	
	
	

	/**
	 * Binds one ScheduleDrawerListEntry into the drawer element layout: checkbox, title, optional
	 * description and optional settings button.
	 */
	public static final class DrawerElementViewHolder extends AbstractOLLViewHolder<ScheduleDrawerListEntry> {
		/**
		 * Java runs these initializers after the superclass constructor, so they see the rootView
		 * that constructor has set.
		 */
		private final View checkboxContainer = this.rootView.findViewById(R.id.component_schedule_drawer_list_element_checkbox_container);
		private final CheckBox checkbox = (CheckBox) this.rootView.findViewById(R.id.component_schedule_drawer_list_element_checkbox);
		private final TextView titleTextView = (TextView) this.rootView.findViewById(R.id.component_schedule_drawer_list_element_title_textview);
		private final TextView descriptionTextView = (TextView) this.rootView.findViewById(R.id.component_schedule_drawer_list_element_description_textview);
		private final View settingsButton = this.rootView.findViewById(R.id.component_schedule_drawer_list_element_settings_button);
		
		
		public DrawerElementViewHolder(@NonNull MainView _mainView, ViewGroup _parent) {
			super(_mainView, _parent);
		}
		
		@Override
		protected void setViewHolderContent(ScheduleDrawerListEntry _drawerListEntry) {
			// The listener is cleared before setChecked because a recycled checkbox still holds
			// the previous entry's listener. Without this, rebinding would write that other
			// calendar's checked state to settings and invalidate the cache.
			if (_drawerListEntry.onCheckedChangeListener == null) {
				this.checkboxContainer.setVisibility(View.GONE);
				this.checkbox.setOnCheckedChangeListener(null);
			}
			else {
				this.checkboxContainer.setVisibility(View.VISIBLE);
				this.checkbox.setOnCheckedChangeListener(null);
				this.checkbox.setChecked(_drawerListEntry.checkboxChecked);				
				this.checkbox.setOnCheckedChangeListener(_drawerListEntry.onCheckedChangeListener);
			}

			this.titleTextView.setText(_drawerListEntry.title);
			if (_drawerListEntry.description == null) {
				this.descriptionTextView.setVisibility(View.GONE);
			}
			else {
				this.descriptionTextView.setVisibility(View.VISIBLE);
				this.descriptionTextView.setText(_drawerListEntry.description);
			}
			
			// Only user term rows carry a settings listener; every other row hides the button.
			if (_drawerListEntry.settingsButtonOnClickListener == null) {
				this.settingsButton.setVisibility(View.GONE);
			}
			else {
				this.settingsButton.setVisibility(View.VISIBLE);
				this.settingsButton.setOnClickListener(_drawerListEntry.settingsButtonOnClickListener);
			}
		}
		
		public static View getViewHolder(MainView _mainView, ViewGroup _parent, View _convertView, @Nullable ScheduleDrawerListEntry _content) {
			return AbstractOLLViewHolder.getViewHolderRootView(DrawerElementViewHolder.class, _mainView, _parent, _convertView, _content);
		}

		@Override
		protected int getLayoutResId() {
			return R.layout.component_schedule_drawer_list_element;
		}
	}
}
