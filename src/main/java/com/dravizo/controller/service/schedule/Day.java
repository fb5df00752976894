/*
 * Represents a calendar day as a year, a zero-based month and a day of month, and renders that
 * day's events as a ListView row. getView reuses or builds the row and hands the previous day's
 * event view holders back to a pool kept as the ListView's tag. It then adds a fresh events layout
 * and asks the schedule manager for the day's events. The result is posted to the UI thread, where
 * addEventsListToLayout takes holders from the pool, binds each one's content and click action,
 * and adds them all-day events first. A detached events layout marks a load that is no longer
 * wanted, and both the callback and the fill step check for it.
 */
package com.dravizo.controller.service.schedule;

import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.systemcalendars.SystemEventInfo;
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;
import com.dravizo.androidutils.view.listeners.OLLAOnCheckListener;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.schedule.eventinfo.ScheduledEventInfo;
import com.dravizo.utils.CallbackNN;
import com.dravizo.utils.DateFormatUtils;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.challenges.CampusGameDetailsSubPage;
import com.dravizo.view.page.schedule.CalendarEventDisplay.CalendarEventViewHolder;
import com.dravizo.view.page.schedule.subpage.SchoolCourseTimeDisplaySubPage;
import com.dravizo.view.page.schedule.subpage.UserEventDisplaySubPage;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

public class Day {

    public final int year;

    // a month begins at 0, the way GregorianCalendar does
    public final int month;

    // 1-indexed
    public final int dayOfMonth;
    /**
     * Built once at midnight of the date from the three int fields, so any time of day in the
     * constructor input is dropped. getGregorianCalendar returns this same instance, so changing
     * it would leave it out of step with those fields.
     */
    private final GregorianCalendar gregorianCalendar;

    public Day(long l) {
        // The millisecond value is converted by Utils and then reduced to its date, since the
        // chained constructor keeps only year, month and day.
        this(Utils.timeMillisToGregorianCalendar(l));
    }

    public Day(GregorianCalendar gregorianCalendar) {
        // Only the date fields are read, so an input at 15:30 gives a Day whose calendar sits at
        // midnight of that date.
        this(gregorianCalendar.get(GregorianCalendar.YEAR), gregorianCalendar.get(GregorianCalendar.MONTH), gregorianCalendar.get(GregorianCalendar.DAY_OF_MONTH));
    }

    public Day(int _year, int _month, int _dayOfMonth) {
        this.year = _year;
        this.month = _month;
        this.dayOfMonth = _dayOfMonth;
        // GregorianCalendar is lenient by default, so out-of-range input rolls over: month 0 with
        // day 32 gives a calendar on 1 February, while the int fields keep the raw 0 and 32.
        this.gregorianCalendar = new GregorianCalendar(year, month, dayOfMonth);
    }

    @Override
    public boolean equals(Object other) {
        // Equality uses the three int fields only, so two Days for the same date are equal
        // whatever time of day they were built from.
        if (other == null || (other instanceof Day) == false) {
            return false;
        }
        Day otherDay = (Day) other;
        return this.year == otherDay.year && this.month == otherDay.month && this.dayOfMonth == otherDay.dayOfMonth;
    }

    public GregorianCalendar getGregorianCalendar() {
        return this.gregorianCalendar;
    }

    /**
     * Per-row state stored as the row layout's tag: the event view holders the row currently
     * shows, so that they can be returned to the shared pool when the row is rebound.
     */
    private static class DayViewHolder {

        private final List<CalendarEventViewHolder> eventViews = new ArrayList<>();

        DayViewHolder() {
        }
    }

    /**
     * Builds or reuses the row view of the given day.
     * Event view holders are recycled through a list kept as the tag of the ListView.
     */
    public static View getView(final OLLController _controller, final MainView _connectedView, ListView _listener, Day _day, View _convertView, ViewGroup _parentView) {
        // Captured as final for the asynchronous callback below, which fills the row for this day
        // even when it runs later.
        final GregorianCalendar _dayGregorianCalendar = _day.getGregorianCalendar();

        //1. Verify that we have a convertView; if not, create one; if yes, use it
        final LinearLayout linearLayout;

        if (_convertView == null) {
            linearLayout = new LinearLayout(_parentView.getContext());
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setTag(new DayViewHolder());
        } else {
            linearLayout = (LinearLayout) _convertView;
        }

        // 2. Get day view holder
        final DayViewHolder dayViewHolder = (DayViewHolder) linearLayout.getTag();

        // 3. Remove the previous events layout and release its views
        if (linearLayout.getChildCount() > 0) {
            ((ViewGroup) linearLayout.getChildAt(0)).removeAllViews();
            // Emptying the old events layout first detaches the recycled event views, which
            // Android requires before they can be added to another parent. Detaching the layout
            // itself leaves it without a parent, and the pending load for the previous day checks
            // exactly that to skip its work.
            linearLayout.removeViewAt(0);
        }

        // Pool of recyclable event view holders shared by all the days of the ListView
        List<CalendarEventViewHolder> listEventViewHolders = (List<CalendarEventViewHolder>) _listener.getTag();
        // Created on first use, the pool then lives as the ListView's tag and is shared by every
        // row of that list.
        if (listEventViewHolders == null) {
            listEventViewHolders = new ArrayList<CalendarEventViewHolder>();
            _listener.setTag(listEventViewHolders);
        }
        // A final copy is needed because the pool variable may be reassigned above, and the
        // anonymous callback below captures it.
        final List<CalendarEventViewHolder> eventViewHolders = listEventViewHolders;

        // Give the event view holders of this day back to the pool
        if (!dayViewHolder.eventViews.isEmpty()) {
            // Returned holders go to the end of the pool, and getOrCreateRecyclableEventViewHolder
            // takes them from the front.
            eventViewHolders.addAll(dayViewHolder.eventViews);
            dayViewHolder.eventViews.clear();
        }

        // Events go in it
        final LinearLayout linearLayoutEvents = new LinearLayout(_parentView.getContext());
        linearLayoutEvents.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(linearLayoutEvents);
        // The layout params exist only after addView supplies defaults, so this line must follow
        // it.
        linearLayoutEvents.getLayoutParams().height = LayoutParams.WRAP_CONTENT;

        // Wait for the events to load before filling the events layout
        _controller.getScheduleManager().getUserEvents(_day, linearLayout, new CallbackNN<List<ScheduledEventInfo>>() {
            @Override
            public void result(@NonNull final List<ScheduledEventInfo> _eventsResultList) {
                // Skip if the events layout was detached in the meantime (row reused for another day)
                if (linearLayoutEvents.getParent() != null) {
                    // The callback may arrive off the UI thread, so the view work is posted to it.
                    // addEventsListToLayout checks the parent again because the row can be rebound
                    // between posting and running.
                    _controller.getMainActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            addEventsListToLayout(_controller, _connectedView, _dayGregorianCalendar, dayViewHolder, eventViewHolders, linearLayoutEvents, _eventsResultList);
                        }
                    });
                }
            }
        });

        return linearLayout;
    }

    /**
     * Adds the views of the given events to the events layout, all-day events first.
     *
     * Nothing is added if the events layout no longer has a parent view.
     */
    private static void addEventsListToLayout(OLLController _controller, MainView _connectedView, GregorianCalendar _dayGregorianCalendar, DayViewHolder _dayViewHolder, List<CalendarEventViewHolder> _eventViewHolders, LinearLayout eventsLayout, List<ScheduledEventInfo> _eventsResultList) {
        // Check on events parent view to detect the load request got canceled
        if (eventsLayout.getParent() == null || _eventsResultList.size() == 0) {
            // An empty result leaves the new events layout empty, so the row shows no events for
            // the day.
            return;
        }

        // Computing the long values of the date interval
        // End date is the start of the next day
        long dayStartTimeMillis = _dayGregorianCalendar.getTimeInMillis();
        long dayEndTimeMillis = _dayGregorianCalendar.getTimeInMillis();

        // Adding one to the day of month relies on the lenient calendar: 31 December plus one
        // becomes 1 January of the next year, so dayEndTimeMillis is the next midnight.
        GregorianCalendar plusOnDay = new GregorianCalendar(_dayGregorianCalendar.get(GregorianCalendar.YEAR), _dayGregorianCalendar.get(GregorianCalendar.MONTH), _dayGregorianCalendar.get(GregorianCalendar.DAY_OF_MONTH) + 1);
        dayEndTimeMillis = plusOnDay.getTimeInMillis();

        // Collecting all-day events first
        List<ScheduledEventInfo> allDayEvents = new ArrayList<>();
        // Scanning from the end means all-day events are shown in the reverse of their order in
        // the result list.
        for (int i = _eventsResultList.size() - 1; i >= 0; i--) {
            if (isSEIAllDay(_eventsResultList.get(i), dayStartTimeMillis, dayEndTimeMillis)) {
                allDayEvents.add(_eventsResultList.get(i));
            }
        }

        long maximumHourAMillis = _dayGregorianCalendar.getTimeInMillis();

        // Add all-day events
        for (ScheduledEventInfo sei : allDayEvents) {
            // Each holder taken is recorded in the row's DayViewHolder, so the next rebind returns
            // it to the pool.
            CalendarEventViewHolder holder = getOrCreateRecyclableEventViewHolder(_controller, _dayViewHolder, _eventViewHolders);
            setEventViewHolderRootViewListener(_connectedView, holder.rootView, sei);
            setEventViewHolderContentFromEventInfo(_controller, holder, dayStartTimeMillis, dayEndTimeMillis, sei);
            eventsLayout.addView(holder.rootView);
        }

        // Timed events keep their list order and follow every all-day event. The same isSEIAllDay
        // test decides both passes, so each event is added exactly once.
        for (int i = 0; i < _eventsResultList.size(); i++) {
            ScheduledEventInfo eventScheduledEventInfo = _eventsResultList.get(i);
            if (!isSEIAllDay(eventScheduledEventInfo, dayStartTimeMillis, dayEndTimeMillis)) {
                maximumHourAMillis = eventScheduledEventInfo.eventEndTimeMillis > maximumHourAMillis ? eventScheduledEventInfo.eventEndTimeMillis : maximumHourAMillis;
                //create the event info view for the day
                CalendarEventViewHolder holder = getOrCreateRecyclableEventViewHolder(_controller, _dayViewHolder, _eventViewHolders);
                setEventViewHolderRootViewListener(_connectedView, holder.rootView, eventScheduledEventInfo);
                setEventViewHolderContentFromEventInfo(_controller, holder, dayStartTimeMillis, dayEndTimeMillis, eventScheduledEventInfo);
                eventsLayout.addView(holder.rootView);
            }
        }

        eventsLayout.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
    }

    /**
     * Binds every shown field of a possibly recycled holder. Each visibility and text color is set
     * on both sides of its branch, so nothing from the event the holder showed before remains.
     */
    private static void setEventViewHolderContentFromEventInfo(@NonNull final OLLController _controller, @NonNull CalendarEventViewHolder _holder, long _dayStartTimeMillis, long _dayEndTimeMillis, @NonNull final ScheduledEventInfo _eventInfo) {
        final boolean todo = _eventInfo.isTodo();

        _holder.colorBandView.setBackgroundColor(_eventInfo.color);

        // Cases where no checkbox is displayed
        if (!todo || !_eventInfo.isEditableTodo()) {
            _holder.checkboxContainer.setVisibility(View.GONE);
        } else {
            _holder.checkboxContainer.setVisibility(View.VISIBLE);

            // Avoid triggering the previous listener when recycling and setting the checked state
            _holder.checkbox.setOnCheckedChangeListener(null);
            // The box is checked when extraStatus matches 1 by Utils.isObjectsEqual.
            _holder.checkbox.setChecked(Utils.isObjectsEqual(_eventInfo.extraStatus, 1));
            // Here we manage the check and send selection change in background.
            _holder.checkbox.setOnCheckedChangeListener(new OLLAOnCheckListener(OLLAAppAction.TODO_LIST_ELEMENT_CHECK) {

                @Override
                protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, OLLAUIActionListenerCallback _uiCallback) {
                    // The event id is narrowed to int for the schedule manager, and the UI action
                    // is reported complete as soon as the call returns.
                    _controller.getScheduleManager().applyTodoCompleted((int) _eventInfo.eventId, isChecked);

                    _uiCallback.onUIActionCompleted();
                }
            });
        }

        // Display title in all cases
        _holder.titleTextView.setText(_eventInfo.eventName);

        // -> Time values
        // ==> TODO Items
        if (todo) {
            if (_eventInfo.eventStartTimeMillis < System.currentTimeMillis()) {
                _holder.timeTextView.setTextColor(AndroidUtils.getColor(_controller.getMainActivity(), R.color.red));
            } else {
                _holder.timeTextView.setTextColor(AndroidUtils.getColor(_controller.getMainActivity(), R.color.default_text_color));
            }
            _holder.timeTextView.setText(_eventInfo.getEventStartTimeString());

        } else {
            // ==> non-TODO events
            _holder.timeTextView.setTextColor(AndroidUtils.getColor(_controller.getMainActivity(), R.color.default_text_color));
            if (_eventInfo.isAllDay) {
                _holder.timeTextView.setText(R.string.all_day);
            } else if (_eventInfo.eventStartTimeMillis < _dayStartTimeMillis && _eventInfo.eventEndTimeMillis > _dayEndTimeMillis) {
                _holder.timeTextView.setText(R.string.all_day);
            } else if (_eventInfo.eventStartTimeMillis < _dayStartTimeMillis) {
                // Started on an earlier day and ends today: for example, 22:00 yesterday to 09:00
                // today shows the until string followed by the end time string.
                _holder.timeTextView.setText(_controller.getMainActivity().getString(R.string.until) + " " + _eventInfo.getEventEndTimeString());
            } else if (_eventInfo.eventEndTimeMillis > _dayEndTimeMillis) {
                // Starts today and runs past the next midnight, so it shows the from string
                // followed by the start time string.
                _holder.timeTextView.setText(_controller.getMainActivity().getString(R.string.from) + " " + _eventInfo.getEventStartTimeString());
            } else {
                _holder.timeTextView.setText(_eventInfo.getEventStartTimeString() + " - " + _eventInfo.getEventEndTimeString());
            }
        }

        // -> Optional info: Course for schoolCourses or calendar for user calendar events
        if (todo) {
            _holder.infoTextContainer.setVisibility(View.GONE);
        } else {
            // ==> non-TODO events
            // Course for schoolCourses or calendar for user calendar events
            if (_eventInfo.eventInfoType == 0) {
                // Events with eventInfoType 0 show the course name, and the line is hidden when
                // the course or its name is missing.
                if (_eventInfo.associatedSchoolCourseInfo == null || _eventInfo.associatedSchoolCourseInfo.course == null) {
                    _holder.infoTextContainer.setVisibility(View.GONE);
                } else {
                    if (Utils.isStringNullOrEmpty(_eventInfo.associatedSchoolCourseInfo.course.course_name)) {
                        _holder.infoTextContainer.setVisibility(View.GONE);
                    } else {
                        _holder.infoTextContainer.setVisibility(View.VISIBLE);
                        _holder.infoTextTextView.setText(_eventInfo.associatedSchoolCourseInfo.course.course_name);
                    }
                }
            } else {
                // User calendar name first, otherwise the course code if present
                if (_eventInfo.associatedUserCalendar != null) {
                    _holder.infoTextContainer.setVisibility(View.VISIBLE);
                    _holder.infoTextTextView.setText(_eventInfo.associatedUserCalendar.name);

                } else if (_eventInfo.associatedSchoolCourseInfo != null) {
                    if (_eventInfo.associatedSchoolCourseInfo.course != null) {
                        if (Utils.isStringNullOrEmpty(_eventInfo.associatedSchoolCourseInfo.course.course_code)) {
                            _holder.infoTextContainer.setVisibility(View.GONE);
                        } else {
                            _holder.infoTextContainer.setVisibility(View.VISIBLE);
                            _holder.infoTextTextView.setText(_eventInfo.associatedSchoolCourseInfo.course.course_code);
                        }
                    } else {
                        _holder.infoTextContainer.setVisibility(View.GONE);
                    }
                } else {
                    _holder.infoTextContainer.setVisibility(View.GONE);
                }
            }
        }

        // Location
        if (Utils.isStringNullOrEmpty(_eventInfo.locationText)) {
            _holder.locationContainer.setVisibility(View.GONE);
        } else {
            //show location
            _holder.locationContainer.setVisibility(View.VISIBLE);
            _holder.locationTextView.setText(_eventInfo.locationText);
        }

        // Additional configurations
        _holder.instructorContainer.setVisibility(View.GONE);
        _holder.directionsButton.setVisibility(View.GONE);
    }

    /**
     * An event counts as all-day when flagged so or when it covers the whole interval, bounds
     * included. For example, an event from 23:00 the previous day to exactly the next midnight
     * qualifies.
     */
    private static boolean isSEIAllDay(ScheduledEventInfo seizeInfo, long dayStartTime, long dayEndTime) {
        return seizeInfo.isAllDay || (seizeInfo.eventStartTimeMillis <= dayStartTime && seizeInfo.eventEndTimeMillis >= dayEndTime);
    }

    /**
     * Takes the first pooled holder or, when the pool is empty, builds a new one from the main
     * view. Either way the holder is recorded as used by the given row.
     */
    private static CalendarEventViewHolder getOrCreateRecyclableEventViewHolder(OLLController _controller, DayViewHolder _dayViewHolder, List<CalendarEventViewHolder> _dayEventViewHolders) {
        CalendarEventViewHolder holder;
        if (_dayEventViewHolders.isEmpty()) {
            holder = CalendarEventViewHolder.getViewHolder(_controller.getMainView(), null, null);
        } else {
            holder = _dayEventViewHolders.remove(0);
        }
        _dayViewHolder.eventViews.add(holder);
        return holder;
    }

    private static void setEventViewHolderRootViewListener(MainView view, View rootView, ScheduledEventInfo seizeInfo) {
        Runnable onclickRunnable = createScheduledEventInfoClickListener(view, seizeInfo);
        // Without an action, the listener is removed and the background cleared, so a recycled row
        // keeps neither the click nor the feedback drawable of its previous event.
        if (onclickRunnable == null) {
            rootView.setOnClickListener(null);
            rootView.setBackgroundColor(Color.TRANSPARENT);
        } else {
            rootView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ROW_SELECTION) {
                @Override
                public void onClickImpl(View v, OLLAUIActionListenerCallback _uiCallback) {
                    onclickRunnable.run();
                    // The event id, narrowed to int, is reported with the row selection. seizeInfo
                    // is non-null here, because a null event yields no runnable.
                    _uiCallback.onUIActionCompleted(seizeInfo == null ? null : Integer.valueOf((int) seizeInfo.eventId));
                }
            });

            // Square light background as click feedback
            OLLRFBGDrawable.createSquareLightBgNoBorder(rootView);
        }
    }

    /** Helper method for direct open of Pages from Day ListViews */
    public static Runnable createScheduledEventInfoClickListener(final MainView _mainView, final ScheduledEventInfo _sei) {
        // The action is chosen first by eventType 20, then by eventInfoType 0, 1 or 2. Any other
        // combination, or a null event, returns null, and the row then gets no click action.
        Runnable onclickRunnable = null;

        if (_sei != null) {
            if (_sei.eventType == 20) {
                onclickRunnable = new Runnable() {

                    @Override
                    public void run() {
                        // Campus game event, opening directly the page - Game details
                        _mainView.getPagesContainer().openPage(new CampusGameDetailsSubPage(_mainView, _sei.eventExtraId));
                    }
                };
            } else {
                if (_sei.eventInfoType == 0) {
                    onclickRunnable = new Runnable() {

                        @Override
                        public void run() {
                            // Course event info, opening a school course display
                            // Note: use the _sei to have the exact begin+end. eventId used, not extraEventId
                            _mainView.getPagesContainer().openPage(new SchoolCourseTimeDisplaySubPage(_mainView, (int) _sei.eventId, Long.valueOf(_sei.eventStartTimeMillis), Long.valueOf(_sei.eventEndTimeMillis)));
                        }
                    };
                } else if (_sei.eventInfoType == 1) {
                    onclickRunnable = new Runnable() {

                        @Override
                        public void run() {
                            // user calendar event
                            _mainView.getPagesContainer().openPage(new UserEventDisplaySubPage(_mainView, (int) _sei.eventId, _sei.eventType));
                        }
                    };
                } else if (_sei.eventInfoType == 2) {

                    onclickRunnable = new Runnable() {

                        @Override
                        public void run() {
                            // Open system event
                            try {
                                // The system calendar event is opened by appending its id to the
                                // events content URI and sending ACTION_VIEW. Any failure, such as
                                // no app handling the intent, is printed rather than thrown to the
                                // click handler.
                                Uri eventUri = ContentUris.withAppendedId(SystemEventInfo.getCalendarEventsContentUri(), _sei.eventId);

                                Intent intent = new Intent(Intent.ACTION_VIEW).setData(eventUri);
                                _mainView.getController().getMainActivity().startActivity(intent);

                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    };
                }
            }
        }
        return onclickRunnable;
    }

    /** @return the title as formatted by {@link DateFormatUtils#getDateStringWithoutYearFromTimeMillis(long)} */
    public static String getDayTitle(Day _day) {
        // Uses the millisecond time of the day's midnight in the default time zone.
        return DateFormatUtils.getDateStringWithoutYearFromTimeMillis(_day.getGregorianCalendar().getTime().getTime());
    }
}
