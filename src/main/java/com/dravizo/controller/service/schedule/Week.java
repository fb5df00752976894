/*
 * Binds one row of a month calendar: seven day buttons for the week starting at firstDayOfWeek,
 * placed in the Sunday to Saturday buttons. An optional overlay shades alternating months and
 * titles the row where a month begins. getView inflates or reuses the row and its ViewHolder, then
 * calls setDayView once per button. setDayView computes that button's date as an offset from
 * firstDayOfWeek and sets its label, color and selected state. It also loads the event count
 * asynchronously and installs a click listener that passes the date to the OnDayClickListener.
 */
package com.dravizo.controller.service.schedule;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.CalendarDayButton;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.utils.CallbackNN;
import com.dravizo.utils.Utils;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * A calendar row showing the seven day buttons of a week
 */
public class Week {

    /**
     * Date shown in the Sunday button; the other six buttons add 1 to 6 days to it.
     */
    private final Day firstDayOfWeek;

    public Week(Day firstDayOfWeek) {
        this.firstDayOfWeek = firstDayOfWeek;
    }

    /**
     * @return the color to be used for the button
     */
    private static int getDayColor(Activity _context, GregorianCalendar _gc, Day selectedDay, boolean selected, boolean today) {
        // Priority is today, then selected, then membership in the selected day's month. With 15
        // March selected, 30 March gets the default text color and 1 April light gray, unless
        // either day is today or selected.
        if (today) {
            return AppBranding.getBrandingColorForUIControl(_context);
        } else if (selected) {
            return AndroidUtils.getColor(_context, R.color.gray);
        } else if (selectedDay.getGregorianCalendar().get(GregorianCalendar.MONTH) == _gc.get(GregorianCalendar.MONTH) && selectedDay.getGregorianCalendar().get(GregorianCalendar.YEAR) == _gc.get(GregorianCalendar.YEAR)) {
            return AndroidUtils.getColor(_context, R.color.default_text_color);
        } else {
            return AndroidUtils.getColor(_context, R.color.light_gray2);
        }
    }

    /**
     * @return a GregorianCalendar object for the desired day number (0 -> 6), corresponding to the number of days after firstDayOfWeek
     */
    private GregorianCalendar getDayOfWeek(int day) {
        // The lenient calendar rolls overflow into the next month: a first day of 29 January plus
        // 5 gives 3 February.
        return new GregorianCalendar(firstDayOfWeek.year, firstDayOfWeek.month, firstDayOfWeek.dayOfMonth + day);
    }

    private static int getDayOfWeekIndex(int calendarSundayBased) {
        // Maps Calendar's Sunday-based constants, SUNDAY being 1 and SATURDAY 7, to offsets 0 to 6
        // from firstDayOfWeek; any other value falls back to 0.
        switch (calendarSundayBased) {
        case Calendar.MONDAY:
            return 1;
        case Calendar.TUESDAY:
            return 2;
        case Calendar.WEDNESDAY:
            return 3;
        case Calendar.THURSDAY:
            return 4;
        case Calendar.FRIDAY:
            return 5;
        case Calendar.SATURDAY:
            return 6;
        case Calendar.SUNDAY:
        default:
            return 0;
        }
    }

    /**
     * Caches the view lookups of an inflated row, stored as the row's tag, so a reused row skips
     * findViewById.
     */
    private static class ViewHolder {

        public final CalendarDayButton sundayButton;
        public final View sundayOverlayView;

        public final CalendarDayButton mondayButton;
        public final View mondayOverlayView;

        public final CalendarDayButton tuesdayButton;
        public final View tuesdayOverlayView;

        public final CalendarDayButton wednesdayButton;
        public final View wednesdayOverlayView;

        public final CalendarDayButton thursdayButton;
        public final View thursdayOverlayView;

        public final CalendarDayButton fridayButton;
        public final View fridayOverlayView;

        public final CalendarDayButton saturdayButton;
        public final View saturdayOverlayView;

        public final View weekOverlayView;
        public final TextView monthTextView;

        public ViewHolder(View v) {
            this.sundayButton = (CalendarDayButton) v.findViewById(R.id.component_schedule_day_button_sunday);
            this.mondayButton = (CalendarDayButton) v.findViewById(R.id.component_schedule_day_button_monday);
            this.tuesdayButton = (CalendarDayButton) v.findViewById(R.id.component_schedule_day_button_tuesday);
            this.wednesdayButton = (CalendarDayButton) v.findViewById(R.id.component_schedule_day_button_wednesday);
            this.thursdayButton = (CalendarDayButton) v.findViewById(R.id.component_schedule_day_button_thursday);
            this.fridayButton = (CalendarDayButton) v.findViewById(R.id.component_schedule_day_button_friday);
            this.saturdayButton = (CalendarDayButton) v.findViewById(R.id.component_schedule_day_button_saturday);

            this.weekOverlayView = v.findViewById(R.id.component_schedule_week_overlay);

            this.sundayOverlayView = v.findViewById(R.id.component_schedule_day_button_overlay_sunday);
            this.mondayOverlayView = v.findViewById(R.id.component_schedule_day_button_overlay_monday);
            this.tuesdayOverlayView = v.findViewById(R.id.component_schedule_day_button_overlay_tuesday);
            this.wednesdayOverlayView = v.findViewById(R.id.component_schedule_day_button_overlay_wednesday);
            this.thursdayOverlayView = v.findViewById(R.id.component_schedule_day_button_overlay_thursday);
            this.fridayOverlayView = v.findViewById(R.id.component_schedule_day_button_overlay_friday);
            this.saturdayOverlayView = v.findViewById(R.id.component_schedule_day_button_overlay_saturday);

            this.monthTextView = (TextView) v.findViewById(R.id.component_schedule_week_list_element_month_textview);
        }
    }

    public interface OnDayClickListener {

        public void dayClicked(GregorianCalendar dayGregorianCalendar);
    }

    public static View getView(final OLLController _controller, Week _week, View _convertView, ViewGroup _parent, Day _selectedDay, boolean _displayMonthOverlay, final OnDayClickListener _dayClickListener) {
        View v = _convertView;
        if (v == null) {
            LayoutInflater inflater = _controller.getMainActivity().getLayoutInflater();
            v = inflater.inflate(R.layout.component_calendar_week, _parent, false);

            // View holder pattern implementation
            v.setTag(new ViewHolder(v));
        }

        // A convertView must be a row inflated here, since its tag is cast to ViewHolder.
        ViewHolder vh = (ViewHolder) v.getTag();

        // Every button is rebound on each call, so a recycled row keeps nothing from the week it
        // showed before.
        setDayView(_controller, _week, vh.sundayButton, vh.sundayOverlayView, Calendar.SUNDAY, _selectedDay, _displayMonthOverlay, _dayClickListener);
        setDayView(_controller, _week, vh.mondayButton, vh.mondayOverlayView, Calendar.MONDAY, _selectedDay, _displayMonthOverlay, _dayClickListener);
        setDayView(_controller, _week, vh.tuesdayButton, vh.tuesdayOverlayView, Calendar.TUESDAY, _selectedDay, _displayMonthOverlay, _dayClickListener);
        setDayView(_controller, _week, vh.wednesdayButton, vh.wednesdayOverlayView, Calendar.WEDNESDAY, _selectedDay, _displayMonthOverlay, _dayClickListener);
        setDayView(_controller, _week, vh.thursdayButton, vh.thursdayOverlayView, Calendar.THURSDAY, _selectedDay, _displayMonthOverlay, _dayClickListener);
        setDayView(_controller, _week, vh.fridayButton, vh.fridayOverlayView, Calendar.FRIDAY, _selectedDay, _displayMonthOverlay, _dayClickListener);
        setDayView(_controller, _week, vh.saturdayButton, vh.saturdayOverlayView, Calendar.SATURDAY, _selectedDay, _displayMonthOverlay, _dayClickListener);

        // Configure overlay

        final GregorianCalendar sundayDate = _week.getDayOfWeek(0);

        if (_displayMonthOverlay) {
            AndroidUtils.setViewVisibleWithFadeAnimation(vh.weekOverlayView, View.VISIBLE);

            // Display the month title only on the week row starting within the first 7 days of the month
            if (sundayDate.get(GregorianCalendar.DAY_OF_MONTH) <= 7) {
                // A week whose Sunday is 3 March shows the title, while the row starting 24
                // February shows none although it contains 1 March.
                vh.monthTextView.setVisibility(View.VISIBLE);
                vh.monthTextView.setText(Utils.getMonthAndYearString(sundayDate));
            } else {
                vh.monthTextView.setVisibility(View.GONE);
            }

        } else {
            AndroidUtils.setViewVisibleWithFadeAnimation(vh.weekOverlayView, View.GONE);
        }

        return v;
    }

    private static void setDayView(final OLLController _controller, Week _week, CalendarDayButton _dayButton, View _overlay, int _dayOfWeekNb, Day _selectedDay, boolean _displayMonthOverlay, final OnDayClickListener _dayClickListener) {
        // The button's constant becomes an offset: Calendar.WEDNESDAY gives 3, so the date is
        // firstDayOfWeek plus three days.
        final GregorianCalendar _dayGregorianCalendar = _week.getDayOfWeek(getDayOfWeekIndex(_dayOfWeekNb));

        _dayButton.setText(Integer.valueOf(_dayGregorianCalendar.get(GregorianCalendar.DAY_OF_MONTH)).toString());

        // Both calendars are built at midnight from year, month and day, so the same date compares
        // equal.
        boolean dayIsSelected = _selectedDay.getGregorianCalendar().equals(_dayGregorianCalendar);
        boolean isToday = _controller.getScheduleManager().isToday(_dayGregorianCalendar);

        int color = getDayColor(_controller.getMainActivity(), _dayGregorianCalendar, _selectedDay, dayIsSelected, isToday);
        _dayButton.setTextColor(color);

        if (dayIsSelected) {
            _dayButton.setSelectedState(true);
        } else {
            _dayButton.setSelectedState(false);
        }

        // Reset before the asynchronous count, so a reused button doesn't show the previous date's
        // number while loading.
        _dayButton.setEventCount(0);
        _controller.getScheduleManager().getUserEventsCount(_dayGregorianCalendar, _dayButton, new CallbackNN<Integer>() {

            @Override
            public void result(@NonNull final Integer _result) {
                // The count may arrive off the UI thread, so the update is posted there, and
                // invalidate redraws the button with the new number.
                _controller.getMainActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        _dayButton.setEventCount(_result);
                        _dayButton.invalidate();
                    }
                });
            }
        });

        if (_displayMonthOverlay) {
            // Month indices are zero-based, so odd indices such as February and April get gray and
            // even ones such as January and March the white shade. Adjacent months therefore
            // always differ, December (11) to January (0) included.
            if (_dayGregorianCalendar.get(GregorianCalendar.MONTH) % 2 == 1) {
                _overlay.setBackgroundColor(AndroidUtils.getColor(_controller.getMainActivity(), R.color.transparent_gray));
            } else {
                _overlay.setBackgroundColor(AndroidUtils.getColor(_controller.getMainActivity(), R.color.transparent_white2));
            }
        }

        // Notify the listener when the day is clicked
        _dayButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.SCHEDULE_MONTHS_VIEW_DAY_CLICK) {

            @Override
            public void onClickImpl(View v, OLLAUIActionListenerCallback _uiCallback) {
                // Passes the calendar computed for this button when the row was bound.
                _dayClickListener.dayClicked(_dayGregorianCalendar);
                _uiCallback.onUIActionCompleted();
            }
        });
    }
}
