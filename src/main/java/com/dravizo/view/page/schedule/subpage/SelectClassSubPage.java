/*
 * Abstract list subpage for picking one schedule class; subclasses receive the choice in
 * schoolCourseSelected. getLocalItemList fetches course infos from the schedule manager and
 * flattens them into a mixed Object list. The list holds a no-class sentinel row, then, for each
 * calendar, a String title row followed by its SchoolCourse rows. The adapter tells rows apart by
 * runtime type and disables the String titles. actionClickItem reports the course or null, closes
 * the page and completes the UI action; search is turned off.
 */
package com.dravizo.view.page.schedule.subpage;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.androidutils.view.uicomponents.slidingtitlelistview.SlidingTitleListViewAdapter;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.schedule.eventinfo.SchoolCourseInfo;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.schedule.subpage.listandsearchpage.AbstractListAndSearchSubPage;
import com.dravizo.view.page.schedule.subpage.schoolcourselist.AbstractSchoolCourseListSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lets the user pick one of the classes of the schedule, e.g. to associate it with a due date. The
 * first row, "No class", picks none. The items are the first row, the calendar names as title rows
 * (Strings), and the classes.
 */
public abstract class SelectClassSubPage extends AbstractListAndSearchSubPage<Object, SchoolCourse> {

	/**
	 * View type ids returned by getItemViewType; ListView requires them to lie in 0 to
	 * getViewTypeCount() minus 1, here 0 and 1.
	 */
	private static final int VIEW_TYPE_TITLE = 0;
	private static final int VIEW_TYPE_ELEMENT = 1;

	/**
	 * The row that picks no class
	 */
	private static final Object NO_CLASS_ITEM = new Object();

	public SelectClassSubPage(MainView mainView) {
		super(mainView);
	}

	/**
	 * Called on the UI thread when the user has picked a class, or null for no class; the page
	 * closes itself.
	 */
	protected abstract void schoolCourseSelected(@Nullable SchoolCourse schoolCourse);

	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.SELECT_FROM_CURRENT_CLASSES;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.associate_school_course;
	}

	@Override
	protected int getEmptyStateTextViewTextResId() {
		return R.string.school_course_empty_state_text;
	}

	@Override
	@Nullable
	protected AbstractListAndSearchSubPage.SearchHandler<SchoolCourse> createSearchHandler() {
		// only the classes of the schedule can be picked
		return null;
	}

	@NonNull
	@Override
	protected OLLArrayAdapter<Object> createItemsListAdapter() {
		return new OLLArrayAdapter<Object>(this.controller.getMainActivity(), android.R.layout.simple_list_item_1) {

			@Override
			protected boolean ollIsEnabled(int position) {
				// Title rows cannot be clicked; the no-class row and the classes can.
				return this.getItemViewType(position) != VIEW_TYPE_TITLE;
			}

			@Override
			public int getViewTypeCount() {
				return 2;
			}

			@Override
			public int getItemViewType(int position) {
				// Anything not a String, including the NO_CLASS_ITEM sentinel, counts as an
				// element row.
				return this.getItem(position) instanceof String ? VIEW_TYPE_TITLE : VIEW_TYPE_ELEMENT;
			}

			@NonNull
			@Override
			public View ollGetView(int position, View convertView, ViewGroup parent) {
				Object item = this.getItem(position);
				assert item != null;

				if (item instanceof String) {
					return SlidingTitleListViewAdapter.getDefaultTitleView(SelectClassSubPage.this.controller.getMainActivity(), convertView, parent, (String) item);
				}

				SimpleListElementDisplay.SLEDParams.Builder builder = new SimpleListElementDisplay.SLEDParams.Builder();
				if (item instanceof SchoolCourse) {
					AbstractSchoolCourseListSubPage.setParamsWithSchoolCourse(builder, (SchoolCourse) item);
				}
				else {
					// Reached only for the NO_CLASS_ITEM sentinel, since getLocalItemList puts
					// nothing but Strings, SchoolCourses and that sentinel in the list.
					builder.setLayout(SimpleListElementDisplay.RowLayout.VERY_BIG_ROW_ROUND).setTitle(SelectClassSubPage.this.controller.getMainActivity().getString(R.string.no_class));
				}
				// convertView is passed on for reuse; getItemViewType keeps title views from being
				// handed back here for element rows.
				return OLLListElementDisplay.getViewForListAdapter(SelectClassSubPage.this.controller, convertView, parent, builder);
			}
		};
	}

	/**
	 * The classes of the schedule, after the "No class" row, each calendar's name followed by its
	 * classes; an empty schedule gives an empty list.
	 */
	@Override
	protected void getLocalItemList(final Callback<List<Object>> _callback) {
		this.controller.getScheduleManager().getSchoolCoursesList(new Callback<List<SchoolCourseInfo>>() {
			@Override
			public void result(@Nullable List<SchoolCourseInfo> rawList) {
				// calendar local id to its name and classes, in the order of the list
				Map<Integer, List<Object>> calendarIdToItemsMap = new LinkedHashMap<>();
				if (rawList != null) {
					for (SchoolCourseInfo courseInfo : rawList) {
						UserCalendar calendar = courseInfo.calendar;
						SchoolCourse course = courseInfo.course;
						// Infos missing either a calendar or a course are dropped.
						if (calendar != null && course != null) {
							List<Object> calendarItems = calendarIdToItemsMap.get(calendar.local_id);
							// First class of a calendar: the calendar name goes in ahead of it to
							// become the title row; e.g. infos (A, math), (B, art), (A, bio) give
							// A to [nameA, math, bio] and B to [nameB, art].
							if (calendarItems == null) {
								calendarItems = new ArrayList<>();
								calendarItems.add(calendar.name);
								calendarIdToItemsMap.put(calendar.local_id, calendarItems);
							}
							calendarItems.add(course);
						}
					}
				}

				List<Object> itemList = new ArrayList<>();
				// The no-class row is added only when a class exists, so it is never a lone row;
				// the example becomes [NO_CLASS_ITEM, nameA, math, bio, nameB, art].
				if (!calendarIdToItemsMap.isEmpty()) {
					itemList.add(NO_CLASS_ITEM);
					for (List<Object> calendarItems : calendarIdToItemsMap.values()) {
						itemList.addAll(calendarItems);
					}
				}
				_callback.result(itemList);
			}
		});
	}

	@Override
	protected void actionClickItem(@NonNull Object item, OLLAUIActionListenerCallback _callback) {
		// Title rows are Strings, clicking one does nothing.
		if (item instanceof SchoolCourse) {
			SchoolCourse schoolCourse = (SchoolCourse) item;
			// The subclass is told before the page closes, and the class id goes to the UI action
			// callback.
			this.schoolCourseSelected(schoolCourse);
			this.closeSubPage();
			_callback.onUIActionCompleted(schoolCourse.id);
		}
		else if (item == NO_CLASS_ITEM) {
			// Matched by identity against the sentinel; no id is reported for this choice.
			this.schoolCourseSelected(null);
			this.closeSubPage();
			_callback.onUIActionCompleted();
		}
	}
}
