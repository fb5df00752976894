package com.dravizo.view.page.schedule.subpage.schoolcourse.tabs;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dravizo.OLLAppBranding;
import com.dravizo.R;
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.fabmenuoverlay.FABMenuOption;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.schedule.Day;
import com.dravizo.controller.service.schedule.eventinfo.TodoEventInfo;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SchoolCourseExamTime;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.view.MainView;
import com.dravizo.view.page.schedule.CalendarEventDisplay;
import com.dravizo.view.page.schedule.subpage.UserEventDisplaySubPage;
import com.dravizo.view.page.schedule.subpage.UserEventEditSubPage;
import com.dravizo.view.page.schedule.subpage.schoolcourse.SchoolCourseExamTimesSubPage;
import com.dravizo.view.uicomponents.OLLFABMenuOverlay;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class SyllabusTab {
    private final OLLController controller;
    private final MainView mainView;
    private final CoursePageCommonInfo coursePageCommonInfo;

    @NonNull
    private final OLLFABMenuOverlay fabMenuOverlay;
    private final View emptyPlaceHolderTextView;
    private final OLLArrayAdapter<Object> syllabusListAdapter;

    /**
     * Filled only by updateExamTimesListRun; whether it is empty decides if the official exam
     * option appears, and this same list object is handed to SchoolCourseExamTimesSubPage when
     * that option is chosen.
     */
    private final List<SchoolCourseExamTime> examTimesList = new ArrayList<>();
    private final Set<Integer> integrationTodoIdSet = new TreeSet<>();
    /**
     * Latest snapshot of the course's events; refreshListAdapterSyllabusRun filters and sorts a
     * copy of it, so this list itself keeps the caller's order.
     */
    private final List<UserEvent> associatedUserEventList = new ArrayList<>();

    public SyllabusTab(MainView _mainView, View contentView, CoursePageCommonInfo _coursePageCommonInfo) {
	mainView = _mainView;
	controller = this.mainView.getController();
	coursePageCommonInfo = _coursePageCommonInfo;

	this.fabMenuOverlay = (OLLFABMenuOverlay) contentView.findViewById(R.id.subpage_school_course_syllabus_fab_menu_overlay);
	// examTimesList is still empty here, so the first menu holds only the custom exam and due date
	// options until updateExamTimesListRun runs.
	this.refreshFabMenuOverlayRun();

	this.emptyPlaceHolderTextView = contentView.findViewById(R.id.subpage_school_course_syllabus_empty_placeholder);
	ListView listView = (ListView) contentView.findViewById(R.id.subpage_school_course_syllabus_listview);
	// The adapter starts empty; nothing shows until refreshListAdapterSyllabusRun fills it.
	this.syllabusListAdapter = this.createSyllabusListAdapter();
	listView.setAdapter(this.syllabusListAdapter);
    }

    private OLLArrayAdapter<Object> createSyllabusListAdapter() {
	return new OLLArrayAdapter<Object>(controller.getMainActivity(), android.R.layout.simple_list_item_1) {

	    private static final int TYPE_TITLE = 0;
	    private static final int TYPE_USER_EVENT = 1;

	    @Override
	    protected boolean ollIsEnabled(int position) {
		// Day title rows are not clickable; only event rows are enabled.
		return this.getItemViewType(position) != TYPE_TITLE;
	    }

	    @Override
	    public int getViewTypeCount() {
		// Two view types let the ListView recycle title views only into title rows and event views
		// only into event rows.
		return 2;
	    }

	    @Override
	    public int getItemViewType(int position) {
		Object o = this.getItem(position);
		// Any item that is not a String is treated as a UserEvent and later cast to one.
		return o instanceof String ? TYPE_TITLE : TYPE_USER_EVENT;
	    }

	    @NonNull
	    @Override
	    public View ollGetView(int position, View convertView, ViewGroup parent) {
		Object o = this.getItem(position);

		return o instanceof String ? getViewTitle(parent, o, convertView) //
			: getViewForEvent(parent, o, convertView);
	    }
	};
    }

    private View getViewForEvent(ViewGroup parent, Object o, View convertView) {
	UserEvent userEvent = (UserEvent) o;

	CalendarEventDisplay.CalendarEventViewHolder holder = CalendarEventDisplay.CalendarEventViewHolder.getViewHolder(this.mainView, parent, convertView,
		CalendarEventDisplay.DisplayableUserEvent.create(controller, userEvent, this.integrationTodoIdSet.contains(userEvent.local_id)));

	OLLRFBGDrawable.createSquareLightBgNoBorder(holder.rootView);
	// The listener is set again on every bind, so a recycled row always opens the event it now
	// shows.
	holder.rootView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ROW_SELECTION) {

	    @Override
	    public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
		mainView.openPage(new UserEventDisplaySubPage(mainView, userEvent.local_id, userEvent.type));
		// The page is opened by local_id and type, while completion is reported with the event's
		// id.
		callback.onUIActionCompleted(userEvent.id);
	    }

	});

	return holder.rootView;
    }

    private View getViewTitle(ViewGroup parent, Object o, View convertView) {
	// We know that o is a String
	SimpleListElementDisplay.SimpleListTitleViewHolder holder = OLLListElementDisplay.getTitleViewHolderForListAdapter(controller, convertView, parent);
	holder.titleTextView.setText((String) o);
	return holder.rootView;
    }

    /**
     * Rebuilds the whole option list each call, and color indices follow the position of each
     * option. Without exam times the custom exam uses index 0 and the due date uses 1. With exam
     * times they use 0, 1 for the official exam, and 2.
     */
    private void refreshFabMenuOverlayRun() {

	List<FABMenuOption> buttonsList = new ArrayList<>();

	// Action Add Custom Exam
	int fabColor = OLLAppBranding.getCategoryColorForIndex(controller.getMainActivity(), 0);
	buttonsList.add(new FABMenuOption(R.drawable.flat_icon_calendar_test, fabColor, R.string.add_custom_exam, new Runnable() {
	    @Override
	    public void run() {
		// Opens a new event editor at the current time with type code 12 for this course; the due
		// date action differs only by code 13.
		mainView.openPage(new UserEventEditSubPage(mainView, System.currentTimeMillis(), 12, coursePageCommonInfo.schoolCourseLocalId));
	    }
	}, OLLAAppAction.SYLLABUS_ADD_CUSTOM_EXAM_BUTTON));

	// Action Add Official Exam
	int officialExamIndex = 1;
	if (!this.examTimesList.isEmpty()) {
	    fabColor = OLLAppBranding.getCategoryColorForIndex(controller.getMainActivity(), 1);
	    buttonsList.add(new FABMenuOption(R.drawable.flat_icon_calendar_exam, fabColor, R.string.add_official_exam, new Runnable() {
		@Override
		public void run() {
		    mainView.openPage(new SchoolCourseExamTimesSubPage(mainView, examTimesList));
		}
	    }, OLLAAppAction.SYLLABUS_ADD_OFFICIAL_EXAM_BUTTON));
	    officialExamIndex += 1;
	}

	// Action Add Due Date
	fabColor = OLLAppBranding.getCategoryColorForIndex(controller.getMainActivity(), officialExamIndex);
	buttonsList.add(new FABMenuOption(R.drawable.flat_icon_calendar_todo, fabColor, R.string.add_due_date, new Runnable() {
	    @Override
	    public void run() {
		mainView.openPage(new UserEventEditSubPage(mainView, System.currentTimeMillis(), 13, coursePageCommonInfo.schoolCourseLocalId));
	    }
	}, OLLAAppAction.NEW_TODO_BUTTON));

	// Set the final buttons list
	this.fabMenuOverlay.setFABMenuOptionList(controller.getMainActivity(), buttonsList);
    }

    /**
     * Returns true when the back press was used to close an open menu, so the caller should not
     * also handle it; otherwise returns false and leaves the menu alone.
     */
    public boolean interceptBackButtonAction() {
	if (this.fabMenuOverlay.isMenuOpen()) {
	    this.fabMenuOverlay.closeMenu();
	    return true;
	}
	return false;
    }

	/**
	 * Clears the adapter and rebuilds it from associatedUserEventList, inserting a day title
	 * before each run of events that fall on the same day.
	 */
	public void refreshListAdapterSyllabusRun() {
		syllabusListAdapter.clear();
		List<UserEvent> userEventsListCopy = new ArrayList<>();
		for (UserEvent userEvent : associatedUserEventList) {
			if (userEvent.type != 15) {
				// Events of type 15 are left out of the syllabus
				userEventsListCopy.add(userEvent);
			}
		}
		// Sorts by start ascending; Long.compareTo avoids the overflow a subtraction could hit,
		// and Collections.sort is stable, so events with equal starts keep their input order.
		Collections.sort(userEventsListCopy, new Comparator<UserEvent>() {
			@Override
			public int compare(UserEvent o1, UserEvent o2) {
				return Long.valueOf(o1.start).compareTo(Long.valueOf(o2.start));
			}
		});
		// For three sorted events where the first two share a Day and the third does not, the
		// adapter ends up as title, event, event, title, event; start is scaled by 1000 before
		// building the Day.
		Day currentDay = null;
		for (UserEvent userEvent : userEventsListCopy) {
			Day newItemDay = new Day(1000L * userEvent.start);
			if (currentDay == null || !currentDay.equals(newItemDay)) {
				currentDay = newItemDay;
				syllabusListAdapter.add(Day.getDayTitle(currentDay));
			}
			syllabusListAdapter.add(userEvent);
		}
		this.syllabusListAdapter.notifyDataSetChanged();
		// INVISIBLE keeps the placeholder's layout space; it shows only when no event survived the
		// type filter.
		this.emptyPlaceHolderTextView.setVisibility(userEventsListCopy.isEmpty() ? View.VISIBLE : View.INVISIBLE);
	}

    /**
     * Replaces the stored events without touching the adapter; the list changes only at the next
     * refreshListAdapterSyllabusRun.
     */
    public void updateCourseAssociatedEvents(@NonNull List<UserEvent> associatedUserEventList) {
	this.associatedUserEventList.clear();
	this.associatedUserEventList.addAll(associatedUserEventList);
    }

    public void updateExamTimesListRun(ResourcesListResource<SchoolCourseExamTime> examTimesResult) {
	this.examTimesList.clear();
	// A null result leaves the list empty, which drops the official exam option from the rebuilt
	// menu.
	if (examTimesResult != null) {
	    this.examTimesList.addAll(examTimesResult.resourcesList);
	}
	refreshFabMenuOverlayRun();
    }

    /**
     * Rows already on screen keep their old marking until they are bound again.
     */
    public void updateTodos(List<TodoEventInfo> todosList) {
	// Recreates set from scratch
	integrationTodoIdSet.clear();

	for (TodoEventInfo todoInfo : todosList) {
	    UserCalendar userCalendar = todoInfo.getAssociatedUserCalendar();

	    if (userCalendar != null && UserCalendar.isIntegrationCalendar(userCalendar.type)) {
		UserEvent todoUserEvent = todoInfo.getUserEvent();
		integrationTodoIdSet.add(todoUserEvent.local_id);
	    }
	}
    }

}
