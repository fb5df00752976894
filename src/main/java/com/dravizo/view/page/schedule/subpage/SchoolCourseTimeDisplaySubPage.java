/*
 * Shows the details of one occurrence of a school course, given the course id and the start and
 * end of the clicked occurrence. initComponents builds an EventFieldsDisplay, hides the optional
 * rows and starts a refresh. refreshUIImpl fetches the semester list and then the course info, and
 * posts refreshUIRun to the UI thread. refreshUIRun picks the course time slot on the same weekday
 * whose start is closest to the clicked start, then fills the title, time, location, calendar,
 * instructor and description. The page closes itself when the course is missing or no slot
 * matches. The action button opens the full course page for the same id.
 */
package com.dravizo.view.page.schedule.subpage;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OLLRippleTouchFeedbackView;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.schedule.eventinfo.SchoolCourseInfo;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.dravizo.utils.Callback;
import com.dravizo.utils.CallbackNN;
import com.dravizo.utils.DateFormatUtils;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.schedule.subpage.schoolcourse.SchoolCourseSubPage;

import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Course time detail view sub page
 */
public class SchoolCourseTimeDisplaySubPage extends AbstractSubPage {

    /**
     * Used both to fetch the course info and to open the course details page from the action
     * button.
     */
    private final int schoolCourseId;
    /**
     * Serves three purposes: it decides the weekday to match, it is the target time for the
     * closest-slot search, and it is shown as the start of the time range.
     */
    private final long startTimeMillis;
    private final long endTimeMillis;

    private EventFieldsDisplay eventFieldsDisplay;


    /**
     * Constructor
     */
    public SchoolCourseTimeDisplaySubPage(@NonNull MainView mainView, int schoolCourseId) {
        // With both times null, the page matches against today's weekday and shows the current
        // instant as start and end.
        this(mainView, schoolCourseId, null, null);
    }

    /**
     * Constructor
     *
     * @param startTimeMillis
     *            start time of the event in which we clicked on the course to open this page
     * @param endTimeMillis
     *            end time of the event in which we clicked on the course to open this page
     */
    public SchoolCourseTimeDisplaySubPage(@NonNull MainView mainView, int schoolCourseId, @Nullable Long startTimeMillis, @Nullable Long endTimeMillis) {
        super(mainView);
        this.schoolCourseId = schoolCourseId;

        // Read once, so that two missing times default to the same instant rather than two
        // slightly different clock readings.
        long currentTimeMillis = System.currentTimeMillis();
        this.startTimeMillis = startTimeMillis == null ? currentTimeMillis : startTimeMillis.longValue();
        this.endTimeMillis = endTimeMillis == null ? currentTimeMillis : endTimeMillis.longValue();
    }


    /**
     * @param calendarsById
     *            the calendars
     * @param schoolCourse
     *            the school course
     * @return tuple with the user calendar and the school course time
     */
    @Nullable
    private Tuple2NN<UserCalendar, SchoolCourseTime> getMatchingSchoolCourseTime(@NonNull Map<Integer, UserCalendar> calendarsById, @NonNull SchoolCourse schoolCourse) {
        // Starts at Long.MAX_VALUE so the first valid slot always becomes the best. The strict
        // comparison below keeps the earlier slot in time_info when two slots tie.
        long bestTimeDiff = Long.MAX_VALUE;
        UserCalendar bestUserCalendar = null;
        SchoolCourseTime bestSchoolCourseTime = null;

        GregorianCalendar gregorianCalendar = new GregorianCalendar();
        gregorianCalendar.setTimeInMillis(this.startTimeMillis);
        // Converts Calendar's DAY_OF_WEEK value into the day code used by
        // SchoolCourseTime.day_of_week. It is taken before clear() wipes the fields.
        int day = UserEvent.getDayCodeFromGregorianCode(gregorianCalendar.get(GregorianCalendar.DAY_OF_WEEK));
        int year = gregorianCalendar.get(GregorianCalendar.YEAR);
        int month = gregorianCalendar.get(GregorianCalendar.MONTH);
        int dayOfMonth = gregorianCalendar.get(GregorianCalendar.DAY_OF_MONTH);
        // clear() resets every field, including the time of day, so re-setting only year, month
        // and day yields local midnight. For example, a start of Tuesday 14:30 gives
        // startTimeOfTheDay = Tuesday 00:00 in the default time zone.
        gregorianCalendar.clear();
        gregorianCalendar.set(GregorianCalendar.YEAR, year);
        gregorianCalendar.set(GregorianCalendar.MONTH, month);
        gregorianCalendar.set(GregorianCalendar.DAY_OF_MONTH, dayOfMonth);
        long startTimeOfTheDay = gregorianCalendar.getTimeInMillis();

        //search for the best time diff match for the day
        for (SchoolCourseTime schoolCourseTime : schoolCourse.time_info) {
            // A difference of zero is an exact match, so scanning further cannot find a better
            // slot.
            if (bestTimeDiff == 0L) {
                //can't improve
                break;
            }

            // Slots whose calendar_id is not among the loaded semesters are skipped entirely.
            UserCalendar userCalendar = calendarsById.get(schoolCourseTime.calendar_id);

            if (userCalendar != null) {
                // The slot's own bounds take precedence. A value of -1 means unset and falls back
                // to the calendar's bound; if both are -1 there is no limit on that side. Seconds
                // become milliseconds here, and 1000L makes the product a long.
                long validFrom = schoolCourseTime.active_from == -1 ? (userCalendar.active_from == -1 ? -1 : (userCalendar.active_from * 1000L)) : (schoolCourseTime.active_from * 1000L);
                long validUntil = schoolCourseTime.active_until == -1 ? (userCalendar.active_until == -1 ? -1 : (userCalendar.active_until * 1000L)) : (schoolCourseTime.active_until * 1000L);

                if (day == schoolCourseTime.day_of_week) {
                    // start_time is counted in seconds from midnight. For example, 36000 gives
                    // midnight plus 36,000,000 ms, which is 10:00 on the matched day.
                    long timeBegin = startTimeOfTheDay + (schoolCourseTime.start_time * 1000L);

                    // Validity is tested against the slot's start on that day, and both bounds are
                    // inclusive.
                    if (validFrom == -1 || validFrom <= timeBegin) {
                        if (validUntil == -1 || validUntil >= timeBegin) {

                            // For example, a click at 10:05 with slots at 10:00 and 14:00 gives
                            // differences of 300,000 ms and 14,100,000 ms, so the 10:00 slot wins.
                            long timeDiff = Math.abs(timeBegin - this.startTimeMillis);
                            if (timeDiff < bestTimeDiff) {
                                //we have a new match
                                bestTimeDiff = timeDiff;
                                bestUserCalendar = userCalendar;
                                bestSchoolCourseTime = schoolCourseTime;

                            }
                        }
                    }
                }
            }
        }


        // Null means no slot matched the weekday and validity window. Otherwise the calendar and
        // the slot were assigned together, so both tuple members are non-null.
        if (bestUserCalendar == null) {
            return null;
        }

        return new Tuple2NN<>(bestUserCalendar, bestSchoolCourseTime);
    }


    /**
     * @param semestersList
     *            the semesters list
     * @param schoolCourseInfo
     *            school course info
     */
    private void refreshUIRun(@NonNull List<UserCalendar> semestersList, @Nullable SchoolCourseInfo schoolCourseInfo) {

        // Runs on the UI thread, so closing and returning here leaves every field untouched.
        if (schoolCourseInfo == null || schoolCourseInfo.course == null) {
            // no school course available => closing sub page
            closeSubPage();
            return;
        }
        // the school course info was not null

        TreeMap<Integer, UserCalendar> calendarsById = new TreeMap<>();
        // Keyed by local_id to match SchoolCourseTime.calendar_id. If two semesters share an id,
        // the later one in the list wins.
        for (UserCalendar semester : semestersList) {
            calendarsById.put(semester.local_id, semester);
        }

        // get the best match school course
        Tuple2NN<UserCalendar, SchoolCourseTime> bestCourseTime = getMatchingSchoolCourseTime(calendarsById, schoolCourseInfo.course);
        // The course exists, but none of its times fall on this weekday within a valid window.
        if (bestCourseTime == null) {
            // no matching school course time => closing sub page
            closeSubPage();
            return;
        }



        // Prepare Data for component display
        String timeString = DateFormatUtils.getDateTimeStringFromTimeEpochMillis(this.startTimeMillis) + " - " + DateFormatUtils.getDateTimeStringFromTimeEpochMillis(this.endTimeMillis);

        // The calendar name comes from the matched slot's calendar, so a course spread over
        // several semesters shows the semester of this occurrence.
        String calendarName = bestCourseTime.get1().name;

        StringBuilder descriptionSb = new StringBuilder();
        // If both name and description exist, the result is the name, a blank line, then the
        // description. If only one exists, it is used alone. If neither exists, the string is
        // empty and the description row is hidden below.
        if (!Utils.isStringNullOrEmpty(schoolCourseInfo.course.course_name) && !Utils.isStringNullOrEmpty(schoolCourseInfo.course.course_description)) {
            descriptionSb.append(schoolCourseInfo.course.course_name);
            descriptionSb.append("\n\n");
            descriptionSb.append(schoolCourseInfo.course.course_description);
        }
        else {
            if (!Utils.isStringNullOrEmpty(schoolCourseInfo.course.course_name)) {
                descriptionSb.append(schoolCourseInfo.course.course_name);
            }
            if (!Utils.isStringNullOrEmpty(schoolCourseInfo.course.course_description)) {
                descriptionSb.append(schoolCourseInfo.course.course_description);
            }
        }
        String description = descriptionSb.toString();

        // Location, coordinates and instructor are taken from the matched time slot, not from the
        // course.
        String locationName = bestCourseTime.get2().location;
        double latitude = bestCourseTime.get2().latitude;
        double longitude = bestCourseTime.get2().longitude;



        // Setting UI Value

        this.eventFieldsDisplay.titleTextView.setText(schoolCourseInfo.course.course_code);
        this.eventFieldsDisplay.timeTextView.setText(timeString);

        // Treated as having no location only when the name is empty and both coordinates are
        // exactly 0.
        if (Utils.isStringNullOrEmpty(locationName) && latitude == 0 && longitude == 0) {
            this.eventFieldsDisplay.locationContainer.setVisibility(View.GONE);
        }
        else {
            this.eventFieldsDisplay.locationContainer.setVisibility(View.VISIBLE);
            this.eventFieldsDisplay.locationView.setSelectedLocation(this.controller, locationName, latitude, longitude);
        }

        // Hidden when the matched calendar has no name.
        if (Utils.isStringNullOrEmpty(calendarName)) {
            this.eventFieldsDisplay.calendarContainer.setVisibility(View.GONE);
        }
        else {
            this.eventFieldsDisplay.calendarContainer.setVisibility(View.VISIBLE);
            this.eventFieldsDisplay.calendarTextView.setText(calendarName);
        }

        // The instructor is formatted into the instructor_x string when present.
        if (Utils.isStringNullOrEmpty(bestCourseTime.get2().instructor_name)) {
            this.eventFieldsDisplay.instructorContainer.setVisibility(View.GONE);
        }
        else {
            this.eventFieldsDisplay.instructorContainer.setVisibility(View.VISIBLE);
            this.eventFieldsDisplay.instructorTextView.setText(this.controller.getMainActivity().getString(R.string.instructor_x, bestCourseTime.get2().instructor_name));
        }

        // Empty exactly when both the course name and the description are empty.
        if (Utils.isStringNullOrEmpty(description)) {
            this.eventFieldsDisplay.descriptionContainer.setVisibility(View.GONE);
        }
        else {
            this.eventFieldsDisplay.descriptionContainer.setVisibility(View.VISIBLE);
            this.eventFieldsDisplay.descriptionTextView.setText(description);
        }


        // Hidden only after every field is filled; the early close paths skip this step.
        setWaitViewVisible(false);
    }

    @NonNull
    @Override
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.SCHOOL_COURSE_TIME;
    }


    @Override
    protected int getLayoutID() {
        return R.layout.subpage_user_event_display;
    }


    @Override
    protected int getTitleStringResId() {
        return R.string.course_time_details;
    }

    @Override
    protected void initComponents(View subpageView) {
        // The page is read only, so it offers no edit button.
        setEditButtonVisible(false);

        this.eventFieldsDisplay = new EventFieldsDisplay(this.controller, subpageView);

        // Instructor and description stay hidden until refreshUIRun decides whether they have
        // content. Reminders are never shown on this page.
        this.eventFieldsDisplay.instructorContainer.setVisibility(View.GONE);
        this.eventFieldsDisplay.descriptionContainer.setVisibility(View.GONE);
        this.eventFieldsDisplay.reminderContainer.setVisibility(View.GONE);
        this.eventFieldsDisplay.actionButton.setText(R.string.open_course_details);
        this.eventFieldsDisplay.actionButton.setOllStyle(new OLLRippleTouchFeedbackView.Attrs(this.controller.getMainActivity(), null, 0));

        this.eventFieldsDisplay.actionButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.OPEN_COURSE_DETAILS) {

            @Override
            public void onClickImpl(View view, OLLAUIActionListenerCallback onUIActionCompleteCallback) {
                // Opens the full course page for the same course id this page was built with.
                openPage(new SchoolCourseSubPage(SchoolCourseTimeDisplaySubPage.this.mainView, SchoolCourseTimeDisplaySubPage.this.schoolCourseId));
                onUIActionCompleteCallback.onUIActionCompleted();
            }
        });


        // Called last because refreshUIRun writes into eventFieldsDisplay, which must already
        // exist.
        refreshUI();
    }


    @Override
    public synchronized void kill() {
        super.kill();

        // Releases the map location view along with the page.
        if (this.eventFieldsDisplay.locationView != null) {
            this.eventFieldsDisplay.locationView.kill();
        }
    }


    @Override
    protected void refreshUIImpl(Runnable refreshEndRunnable) {
        // The two loads run in sequence: semesters first, then the course info. refreshUIRun needs
        // both results.
        this.controller.getScheduleManager().getSemestersList(new CallbackNN<List<UserCalendar>>() {
            @Override
            public void result(@NonNull List<UserCalendar> _semestersList) {
                //Retrieve school course information
                SchoolCourseTimeDisplaySubPage.this.controller.getScheduleManager().getSchoolCourseInfo(SchoolCourseTimeDisplaySubPage.this.schoolCourseId, new Callback<SchoolCourseInfo>() {
                    @Override
                    public void result(@Nullable final SchoolCourseInfo _schoolCourseInfo) {
                        // run the following code on UI thread
                        SchoolCourseTimeDisplaySubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // refreshUIRun updates views, so it is posted to the UI thread
                                // instead of running on the callback's thread.
                                refreshUIRun(_semestersList, _schoolCourseInfo);
                            }
                        });
                        // Runs right after the post, on the callback's thread, so it can finish
                        // before refreshUIRun has executed.
                        refreshEndRunnable.run();
                    }
                });
            }
        });
    }

}
