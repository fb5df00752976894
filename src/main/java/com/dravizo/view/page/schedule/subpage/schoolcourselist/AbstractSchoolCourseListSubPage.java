/*
 * Base class for list pages of the user's school courses. It loads SchoolCourseInfo entries from
 * the schedule manager and passes them through the base class's getFilteredItemList. It then
 * regroups what comes back into a flat Object list in which each calendar's name is followed by
 * that calendar's courses. The adapter draws String items as title rows and SchoolCourse items as
 * large course rows. Clicks on courses go to actionClickSchoolCourse, which subclasses implement,
 * and the page refreshes itself whenever the schedule reports that school courses changed.
 */
package com.dravizo.view.page.schedule.subpage.schoolcourselist;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.androidutils.view.uicomponents.slidingtitlelistview.SlidingTitleListViewAdapter;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.schedule.eventinfo.SchoolCourseInfo;
import com.dravizo.controller.service.schedule.listener.OLLScheduleAdapter;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.page.schedule.subpage.listandsearchpage.AbstractListAndSearchSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractSchoolCourseListSubPage extends AbstractListAndSearchSubPage<Object, SchoolCourse> {

    /**
     * View type ids shared by ollIsEnabled and getItemViewType; titles are Strings and every other
     * item is drawn as a course.
     */
    private static final int VIEW_TYPE_TITLE = 0;
    private static final int VIEW_TYPE_COURSE = 1;

    /**
     * Sets the sled params given a school course object.
     *
     * @param builder to fill in
     * @param course to use as the source of the attributes
     */
    @SuppressWarnings("deprecation")
    public static void setParamsWithSchoolCourse(@NonNull SimpleListElementDisplay.SLEDParams.Builder builder, @NonNull SchoolCourse course) {
        // The title is always the course code, while the short and long descriptions are set only
        // when the name or description is non-empty and are otherwise left unset on the builder.
        builder.setLayout(SimpleListElementDisplay.RowLayout.VERY_BIG_ROW_ROUND);
        builder.setIcon(new AndroidImageLoaderUtils.OLLLoadableImage(R.drawable.flat_course_icon_0));
        builder.setIconBackgroundOutline(false);
        builder.setTitle(course.course_code);
        if (!Utils.isStringNullOrEmpty(course.course_name)) {
            builder.setShortDescription(course.course_name);
        }
        if (!Utils.isStringNullOrEmpty(course.course_description)) {
            builder.setLongDescription(course.course_description);
        }
    }

    /**
     * Package-private, so only subclasses in this package can build the page.
     */
    AbstractSchoolCourseListSubPage(MainView _mainView) {
        super(_mainView);
    }

    @Override
    protected void actionClickItem(@NonNull Object item, OLLAUIActionListenerCallback callback) {
        // Title Strings and any other non-course items are ignored, so clicking them does nothing.
        if (item instanceof SchoolCourse) {
            this.actionClickSchoolCourse((SchoolCourse) item, callback);
        }
    }

    /**
     * Called when the user clicks on a course
     *
     * @param course that was clicked on
     * @param callback callback to be called
     */
    protected abstract void actionClickSchoolCourse(SchoolCourse course, OLLAUIActionListenerCallback callback);

    @NonNull
    @Override
    protected OLLArrayAdapter<Object> createItemsListAdapter() {
        return new OLLArrayAdapter<Object>(this.controller.getMainActivity(), android.R.layout.simple_list_item_1) {

            @Override
            protected boolean ollIsEnabled(int position) {
                // Calendar title rows are disabled so only course rows can be selected.
                return this.getItemViewType(position) != VIEW_TYPE_TITLE;
            }

            @Override
            public int getViewTypeCount() {
                return 2;
            }

            @Override
            public int getItemViewType(int position) {
                Object o = this.getItem(position);
                return o instanceof String ? VIEW_TYPE_TITLE : VIEW_TYPE_COURSE;
            }

            @NonNull
            @Override
            public View ollGetView(int position, View convertView, ViewGroup parent) {
                // Get the data item for this position
                Object item = this.getItem(position);
                assert item != null;

                View result;
                if (item instanceof String) {
                    // Title
                    String title = (String) item;
                    // Titles use the sliding-title list's default view, so they look the same as
                    // that component's headers.
                    result = SlidingTitleListViewAdapter.getDefaultTitleView(controller.getMainActivity(), convertView, parent, title);
                } else {
                    // Normal course view
                    SimpleListElementDisplay.SLEDParams.Builder builder = new SimpleListElementDisplay.SLEDParams.Builder();
                    // Reuses the static helper so course rows here match any other place that
                    // fills a builder from a SchoolCourse.
                    setParamsWithSchoolCourse(builder, (SchoolCourse) item);
                    result = OLLListElementDisplay.getViewForListAdapter(controller, convertView, parent, builder);
                }

                // Return the completed view to render on screen
                return result;
            }

        };
    }

    @Override
    protected void getFilteredItemList(List<Object> _rawLocalItemList, Callback<List<Object>> _callback) {

        // Wraps the caller's callback: the base class's filtered result is regrouped here before
        // being passed on.
        Callback<List<Object>> rawListCallback = new Callback<List<Object>>() {

            @Override
            public void result(@Nullable List<Object> _rawLocalItemList) {

                // First, build the calendar id to school course list
                // mapping
                // we will use a tuple to map a calendar, to its name and
                // courses
                Map<Integer, Tuple2NN<String, List<SchoolCourse>>> calendarIdToItemsMap = new HashMap<>();
                if (_rawLocalItemList != null) {
                    // Relies on every item handed back being a SchoolCourseInfo; entries missing a
                    // calendar or a course are dropped.
                    for (SchoolCourseInfo courseInfo : (List<SchoolCourseInfo>) (List<?>) _rawLocalItemList) {
                        UserCalendar calendar = courseInfo.calendar;
                        SchoolCourse course = courseInfo.course;
                        if (calendar != null && course != null) {
                            // Courses are grouped by calendar local_id; two courses in calendar 5
                            // share one tuple holding that calendar's name and a list of both
                            // courses.
                            Tuple2NN<String, List<SchoolCourse>> calendarCoursesList = calendarIdToItemsMap.get(calendar.local_id);
                            if (calendarCoursesList == null) {
                                calendarCoursesList = new Tuple2NN<>(calendar.name, new ArrayList<SchoolCourse>());
                                calendarIdToItemsMap.put(calendar.local_id, calendarCoursesList);
                            }
                            // We know that calendarCoursesList is not null
                            // at this point
                            calendarCoursesList.get2().add(course);
                        }
                    }
                }

                // Then remove calendars that have no course from the map
                for (Integer calendarId : calendarIdToItemsMap.keySet().toArray(new Integer[0])) {
                    Tuple2NN<String, List<SchoolCourse>> calendarItemList = calendarIdToItemsMap.get(calendarId);
                    if (calendarItemList.get2().isEmpty()) {
                        calendarIdToItemsMap.remove(calendarId);
                    }
                }

                List<Object> filteredItemList = new ArrayList<>();

                // Groups come out in HashMap iteration order, which is not tied to calendar id or
                // insertion order; courses inside a group keep the order they arrived in.
                for (Integer calendarId : calendarIdToItemsMap.keySet()) {
                    Tuple2NN<String, List<SchoolCourse>> calendarItemList = calendarIdToItemsMap.get(calendarId);

                    // The calendar name goes in as a String, which the adapter recognises as a
                    // title row.
                    filteredItemList.add(calendarItemList.get1());

                    for (SchoolCourse course : calendarItemList.get2()) {
                        filteredItemList.add(course);
                    }
                }

                // Always delivers a list, empty when the raw list was null or held no complete
                // entries.
                _callback.result(filteredItemList);
            }
        };
        super.getFilteredItemList(_rawLocalItemList, rawListCallback);
    }

    @Override
    protected void initComponents(View fragmentView) {
        super.initComponents(fragmentView);

        // Keeps the list in step with schedule changes by refreshing whenever school courses
        // change.
        this.addScheduleListener(new OLLScheduleAdapter() {
            @Override
            public void schoolCoursesChanged() {
                AbstractSchoolCourseListSubPage.this.refreshUI();
            }
        });
    }

    @Override
    @NonNull
    protected OLLAAppAction getNoResultClickedAction() {
        return OLLAAppAction.NEW_CLASS_BUTTON;
    }

    @Override
    protected void getLocalItemList(Callback<List<Object>> _callback) {

        // A null list from the schedule manager becomes an empty list, so the callback never
        // receives null.
        this.controller.getScheduleManager().getSchoolCoursesList(new Callback<List<SchoolCourseInfo>>() {

            @Override
            public void result(@Nullable List<SchoolCourseInfo> rawList) {
                List<Object> itemList = new ArrayList<>();
                if (rawList != null) {
                    itemList.addAll(rawList);
                }

                _callback.result(itemList);
            }

        });

    }

}
