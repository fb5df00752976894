/*
 * Subpage listing one term's content. refreshUIRun fetches every course info from the schedule
 * manager and keeps the courses whose calendar is this term. It then fetches the term's events and
 * posts both lists to the UI thread. There refreshListRun sorts the events by start and fills one
 * adapter, giving each non-empty section a title row. A schedule listener registered in
 * initComponents reloads on course, event or cache changes, follows edits to this term and closes
 * the page when the term is removed. Clicking a course or an event opens its detail subpage.
 */
package com.dravizo.view.page.schedule.subpage;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.androidutils.view.uicomponents.slidingtitlelistview.SlidingTitleListViewAdapter;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.schedule.eventinfo.SchoolCourseInfo;
import com.dravizo.controller.service.schedule.listener.OLLScheduleAdapter;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.utils.Callback;
import com.dravizo.utils.CallbackNN;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.schedule.CalendarEventDisplay;
import com.dravizo.view.page.schedule.subpage.schoolcourse.SchoolCourseSubPage;
import com.dravizo.view.page.schedule.subpage.schoolcourselist.AbstractSchoolCourseListSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Content of one of the user's terms, opened from the schedule drawer: the classes of the term, then
 * its events, each part under a title row (a String). The settings button edits the term.
 */
public class SemesterContentSubPage extends AbstractSubPage {

	/**
	 * Three view types, 0 to 2, matching getViewTypeCount.
	 */
	private static final int VIEW_TYPE_TITLE = 0;
	private static final int VIEW_TYPE_COURSE = 1;
	private static final int VIEW_TYPE_EVENT = 2;

	/**
	 * Not final: it is replaced when the listener reports a change to the same calendar, so
	 * renames and edits show here.
	 */
	@NonNull
	private UserCalendar semester;

	private OLLArrayAdapter<Object> listAdapter;
	private TextView emptyStateTextView;

	/**
	 * @param mainView
	 * @param semester the term to show, from the local schedule database
	 */
	public SemesterContentSubPage(MainView mainView, @NonNull UserCalendar semester) {
		super(mainView);
		this.semester = semester;
		this.setTitleString(semester.name);
	}

	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.SEMESTER_CONTENT;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_semester_content;
	}

	@Override
	protected void initComponents(View view) {
		this.emptyStateTextView = (TextView) view.findViewById(R.id.subpage_semester_content_empty_state_textview);

		// Final so the click listener can read items back through getItemAtPosition.
		final ListView listView = (ListView) view.findViewById(R.id.subpage_semester_content_listview);
		this.listAdapter = this.createListAdapter();
		listView.setAdapter(this.listAdapter);
		listView.setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(AdapterView<?> _parent, View _view, int _position, long _id, OLLAUIActionListenerCallback _callback) {
				Object item = listView.getItemAtPosition(_position);
				// Title rows are Strings, clicking one does nothing.
				if (item instanceof SchoolCourse) {
					SchoolCourse schoolCourse = (SchoolCourse) item;
					// The course page is opened by local_id, while the UI action reports id.
					SemesterContentSubPage.this.openPage(new SchoolCourseSubPage(SemesterContentSubPage.this.mainView, schoolCourse.local_id));
					_callback.onUIActionCompleted(schoolCourse.id);
				}
				else if (item instanceof UserEvent) {
					SemesterContentSubPage.this.openPage(new UserEventDisplaySubPage(SemesterContentSubPage.this.mainView, (UserEvent) item));
					_callback.onUIActionCompleted();
				}
			}
		});

		// Course and event changes trigger a full reload without checking whether they belong to
		// this term.
		this.addScheduleListener(new OLLScheduleAdapter() {
			@Override
			public void scheduleDBCacheInvalidated() {
				SemesterContentSubPage.this.refreshUI();
			}

			@Override
			public void schoolCoursesChanged() {
				SemesterContentSubPage.this.refreshUI();
			}

			@Override
			public void userEventChanged(UserEvent _userEvent) {
				SemesterContentSubPage.this.refreshUI();
			}

			@Override
			public void userEventRemoved(int _userEventId) {
				SemesterContentSubPage.this.refreshUI();
			}

			@Override
			public void userCalendarChanged(UserCalendar _userCalendar) {
				// Only updates for this term's local_id matter; the stored semester is replaced
				// first so the title and the reloaded event rows use the new data.
				if (_userCalendar != null && _userCalendar.local_id == SemesterContentSubPage.this.semester.local_id) {
					SemesterContentSubPage.this.semester = _userCalendar;
					SemesterContentSubPage.this.setTitleComponentText(_userCalendar.name);
					SemesterContentSubPage.this.refreshUI();
				}
			}

			@Override
			public void userCalendarRemoved(int _calendarId) {
				// the term is gone: nothing left to show
				if (_calendarId == SemesterContentSubPage.this.semester.local_id) {
					SemesterContentSubPage.this.closeSubPage();
				}
			}
		});

		// First load, once the adapter and the listener are in place.
		this.refreshUI();
	}

	@NonNull
	private OLLArrayAdapter<Object> createListAdapter() {
		return new OLLArrayAdapter<Object>(this.controller.getMainActivity(), android.R.layout.simple_list_item_1) {

			@Override
			protected boolean ollIsEnabled(int position) {
				return this.getItemViewType(position) != VIEW_TYPE_TITLE;
			}

			@Override
			public int getViewTypeCount() {
				return 3;
			}

			@Override
			public int getItemViewType(int position) {
				Object item = this.getItem(position);
				if (item instanceof SchoolCourse) {
					return VIEW_TYPE_COURSE;
				}
				if (item instanceof UserEvent) {
					return VIEW_TYPE_EVENT;
				}
				// Anything else, that is the String section names, is a title row.
				return VIEW_TYPE_TITLE;
			}

			@NonNull
			@Override
			public View ollGetView(int position, View convertView, ViewGroup parent) {
				Object item = this.getItem(position);
				assert item != null;

				if (item instanceof SchoolCourse) {
					SimpleListElementDisplay.SLEDParams.Builder builder = new SimpleListElementDisplay.SLEDParams.Builder();
					AbstractSchoolCourseListSubPage.setParamsWithSchoolCourse(builder, (SchoolCourse) item);
					return OLLListElementDisplay.getViewForListAdapter(SemesterContentSubPage.this.controller, convertView, parent, builder);
				}
				if (item instanceof UserEvent) {
					// Every event row is shown with this term as its calendar and no course.
					CalendarEventDisplay.DisplayableUserEvent displayableEvent = CalendarEventDisplay.DisplayableUserEvent.create(SemesterContentSubPage.this.controller, (UserEvent) item, SemesterContentSubPage.this.semester, (SchoolCourse) null);
					return CalendarEventDisplay.CalendarEventViewHolder.getViewHolderRootView(SemesterContentSubPage.this.mainView, parent, convertView, displayableEvent);
				}
				// Title items are the String section names, so toString returns them unchanged.
				return SlidingTitleListViewAdapter.getDefaultTitleView(SemesterContentSubPage.this.controller.getMainActivity(), convertView, parent, item.toString());
			}
		};
	}

	/**
	 * Loads the classes of the term, then its events, and shows them.
	 */
	@Override
	protected void refreshUIRun() {
		this.setWaitViewVisible(true);
		// Captured in a local so both callbacks filter by the id as it was at request time, even
		// if semester is replaced in the meantime.
		final int semesterLocalId = this.semester.local_id;

		// The two lookups are chained: events are requested only after the courses are filtered,
		// so both lists reach refreshListRun together.
		this.controller.getScheduleManager().getSchoolCoursesList(new Callback<List<SchoolCourseInfo>>() {
			@Override
			public void result(@Nullable List<SchoolCourseInfo> _schoolCoursesInfo) {
				final List<SchoolCourse> courses = new ArrayList<>();
				if (_schoolCoursesInfo != null) {
					for (SchoolCourseInfo info : _schoolCoursesInfo) {
						// Courses of the whole schedule come back; only those whose calendar is
						// this term are kept, and infos lacking either part are skipped.
						if (info.course != null && info.calendar != null && info.calendar.local_id == semesterLocalId) {
							courses.add(info.course);
						}
					}
				}

				SemesterContentSubPage.this.controller.getScheduleManager().getAllUserEventsForCalendarId(semesterLocalId, new CallbackNN<List<UserEvent>>() {
					@Override
					public void result(@NonNull final List<UserEvent> _events) {
						// The result may arrive on another thread, so the adapter update is posted
						// to the UI thread.
						SemesterContentSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								SemesterContentSubPage.this.refreshListRun(courses, _events);
							}
						});
					}
				});
			}
		});
	}

	/**
	 * Must run on the UI thread.
	 */
	private void refreshListRun(@NonNull List<SchoolCourse> _courses, @NonNull List<UserEvent> _events) {
		// The page may have been killed while the lookups ran; its views are then left untouched.
		if (this.killed) {
			return;
		}

		// Sorted on a copy, so the list from the schedule manager is not reordered.
		List<UserEvent> events = new ArrayList<>(_events);
		Collections.sort(events, new Comparator<UserEvent>() {
			@Override
			public int compare(UserEvent _lhs, UserEvent _rhs) {
				// Ascending by start; Collections.sort is stable, so events with equal starts keep
				// the manager's order.
				return Long.compare(_lhs.start, _rhs.start);
			}
		});

		// E.g. 2 courses and 3 events give 7 rows: a courses title, 2 courses, an events title, 3
		// events; an empty section adds no title.
		this.listAdapter.clear();
		if (!_courses.isEmpty()) {
			this.listAdapter.add(this.controller.getMainActivity().getString(R.string.courses));
			for (SchoolCourse course : _courses) {
				this.listAdapter.add(course);
			}
		}
		if (!events.isEmpty()) {
			this.listAdapter.add(this.controller.getMainActivity().getString(R.string.events));
			for (UserEvent event : events) {
				this.listAdapter.add(event);
			}
		}
		this.listAdapter.notifyDataSetChanged();

		// The empty-state text shows only when both sections were empty.
		this.emptyStateTextView.setVisibility(this.listAdapter.isEmpty() ? View.VISIBLE : View.GONE);
		this.setWaitViewVisible(false);
	}

	@Override
	protected void actionSettingsButton(OLLAUIActionListenerCallback _callback) {
		// Edits come back through the userCalendarChanged listener, which retitles and reloads
		// this page.
		this.openPage(new NewOrEditSemesterSubPage(this.mainView, this.semester));
		_callback.onUIActionCompleted();
	}
}
