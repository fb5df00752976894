/*
 * Wires a day button, a time button and a hint label found under a parent view into a date/time
 * picker. A click opens the platform date or time dialog, and the picked values are stored and
 * shown formatted on the button. The mode passed to the main constructor decides which button is
 * hidden; the other constructors choose time-only or day-and-time. After a dialog pick the
 * optional change listener is told, and getTimeInMillis joins the stored fields into epoch millis,
 * or -1 while ongoing. Subclasses give the view ids through abstract getters that the constructor
 * calls, so those getters must not rely on subclass fields, which are not yet initialized then.
 */
package com.dravizo.view.uidatainfo.time;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.utils.DateFormatUtils;
import com.dravizo.utils.Utils;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * This class defines an object that needs to pick a date and/or a date+time
 */
public abstract class AbstractUIDateTimeInfo{

	/**
	 * Mode values choose the visible buttons: 0 shows both, 1 only the day, 2 only the time, and 3
	 * only the day with an ongoing label until a day is picked.
	 */
	private static final int MODE_DISPLAY_DAY_AND_TIME = 0;
	public static final int MODE_DISPLAY_DAY_ONLY = 1;
	private static final int MODE_DISPLAY_TIME_ONLY = 2;
	public static final int MODE_DISPLAY_DAY_ONLY_INITIALLY_ONGOING = 3;
	
	
	protected abstract int getTextViewResId();
	protected abstract int getTextViewTextResId();
	
	protected abstract int getDateDayButtonResId();
	protected abstract int getDateTimeButtonResId();
	
	public int getYear() {
		return this.year;
	}
	public int getMonth() {
		return this.month;
	}
	public int getDayOfMonth() {
		return this.dayOfMonth;
	}
	public int getHourOfDay() {
		return this.hourOfDay;
	}
	public int getMinute() {
		return this.minute;
	}
	
	//DAY ONLY MODE : ON GOING
	private boolean onGoing = false;

	
	/**
	 * Month is zero-based as the Calendar and DatePicker values are. In time-only mode the day
	 * fields stay 0, and in day-only modes hour and minute stay 0.
	 */
	private int year = 0;
	private int month = 0;
	private int dayOfMonth = 0;
	
	private int hourOfDay = 0;
	private int minute = 0;

	private final Button dateDayButton;
	private final Button dateTimeButton;
	private final TextView hintTextView;

	
	/** Used to be able to choose only the hour/minute */
	AbstractUIDateTimeInfo(final Activity activity, int hourOfDay, int minute, View parent) {
		// The built calendar is today at the given hour and minute; only its hour and minute are
		// read, since the day button is hidden in this mode.
		this(activity, AbstractUIDateTimeInfo.hourMinuteToGregorianCalendar(hourOfDay, minute), parent, AbstractUIDateTimeInfo.MODE_DISPLAY_TIME_ONLY);
	}
	
	
	AbstractUIDateTimeInfo(final Activity activity, GregorianCalendar initialDateTime, View parent){
		this(activity, initialDateTime, parent, AbstractUIDateTimeInfo.MODE_DISPLAY_DAY_AND_TIME);
	}
	
	
	/** Used to choose which of the day and time can be picked */
	AbstractUIDateTimeInfo(final Activity activity, final GregorianCalendar initialDateTime, View parent, int mode) {
        this.dateDayButton = (Button) parent.findViewById(this.getDateDayButtonResId());
        OLLRFBGDrawable.createSquareLightBgNoBorder(this.dateDayButton);
		if(mode == AbstractUIDateTimeInfo.MODE_DISPLAY_TIME_ONLY){
			this.dateDayButton.setVisibility(View.GONE);
		}else{
			dateDayButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.DATE_SELECTION_DAY_BUTTON) {
				
				@Override
				public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
					DatePickerDialog.OnDateSetListener dateSetCallback = new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker dp, int year, int month, int day) {
							AbstractUIDateTimeInfo.this.setDateDay(year, month, day);
							if(AbstractUIDateTimeInfo.this.selectedDateChangeListener != null){
								AbstractUIDateTimeInfo.this.selectedDateChangeListener.selectedDateChanged();
							}
						}
					};
					// The dialog opens on the stored day, so reopening starts from the last pick.
					DatePickerDialog dateDialog = new DatePickerDialog(AndroidUtils.getDateTimePickerDialogContext(activity), dateSetCallback, AbstractUIDateTimeInfo.this.year, AbstractUIDateTimeInfo.this.month, AbstractUIDateTimeInfo.this.dayOfMonth);
					AndroidUtils.showDialog(activity, dateDialog);
					// Completion is signalled once the dialog is shown, not when a date is chosen.
					callback.onUIActionCompleted();
				}
			});
            // setDateDay does not notify the listener, so the initial value is set silently.
            this.setDateDay(initialDateTime.get(Calendar.YEAR), initialDateTime.get(Calendar.MONTH), initialDateTime.get(Calendar.DATE));
		}

        this.dateTimeButton = (Button) parent.findViewById(this.getDateTimeButtonResId());
        OLLRFBGDrawable.createSquareLightBgNoBorder(this.dateTimeButton);
		if(mode == AbstractUIDateTimeInfo.MODE_DISPLAY_DAY_ONLY || mode == AbstractUIDateTimeInfo.MODE_DISPLAY_DAY_ONLY_INITIALLY_ONGOING){
			this.dateTimeButton.setVisibility(View.GONE);
		}else{
			this.dateTimeButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.DATE_SELECTION_TIME_BUTTON) {
				
				@Override
				public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
					TimePickerDialog.OnTimeSetListener timeSetCallback = new TimePickerDialog.OnTimeSetListener() {
						
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
							AbstractUIDateTimeInfo.this.setDateTime(hourOfDay, minute);
							if(AbstractUIDateTimeInfo.this.selectedDateChangeListener != null){
								AbstractUIDateTimeInfo.this.selectedDateChangeListener.selectedDateChanged();
							}
						}
					};
					// The 12 or 24 hour clock follows Utils.is24HourLocale.
					TimePickerDialog timeDialog = new TimePickerDialog(AndroidUtils.getDateTimePickerDialogContext(activity), timeSetCallback, AbstractUIDateTimeInfo.this.hourOfDay, AbstractUIDateTimeInfo.this.minute, Utils.is24HourLocale());
					AndroidUtils.showDialog(activity, timeDialog);
					callback.onUIActionCompleted();
				}
			});
			this.setDateTime(initialDateTime.get(Calendar.HOUR_OF_DAY), initialDateTime.get(Calendar.MINUTE));
		}
		
        this.hintTextView = (TextView) parent.findViewById(this.getTextViewResId());
		this.hintTextView.setText(this.getTextViewTextResId());
	
		// This runs after setDateDay has cleared the flag and written the date text, so the
		// ongoing label replaces it; the stored initial day remains as the dialog's starting
		// point.
		if(mode == AbstractUIDateTimeInfo.MODE_DISPLAY_DAY_ONLY_INITIALLY_ONGOING){
			this.onGoing = true;
			this.dateDayButton.setText(R.string.ongoing);
		}
	}
	
	/**
	 * The other fields, seconds included, keep the current time; callers read only hour and
	 * minute.
	 */
	private static GregorianCalendar hourMinuteToGregorianCalendar(int hourOfDay, int minute){
		GregorianCalendar temp = new GregorianCalendar();
		temp.set(Calendar.HOUR_OF_DAY, hourOfDay);
		temp.set(Calendar.MINUTE, minute);
		return temp;
	}
	
	/**
	 * Any day set here, by dialog or setTime, ends the ongoing state.
	 */
	private void setDateDay(int year, int month, int dayOfMonth) {

		this.onGoing = false;

		this.year = year;
		this.month = month;
		this.dayOfMonth = dayOfMonth;

		GregorianCalendar temp = new GregorianCalendar(this.year, this.month, this.dayOfMonth);
        this.dateDayButton.setText(DateFormatUtils.getShortDateFormat().format(temp.getTime()));
	}
	
	private void setDateTime(int hourOfDay, int minute) {
		this.hourOfDay = hourOfDay;
		this.minute = minute;

		// The day of this calendar is today; only its hour and minute reach the formatted text.
		GregorianCalendar temp = new GregorianCalendar();
		temp.set(Calendar.HOUR_OF_DAY, this.hourOfDay);
		temp.set(Calendar.MINUTE, this.minute);
		this.dateTimeButton.setText(DateFormatUtils.getTimeOfDayString(temp.getTime()));
	}



	
	
	/**
	 * @return the total millis since the unix epoch, or -1 if ongoing
	 */
	public long getTimeInMillis() {
		
		// An ongoing value wins over every mode.
		if(this.isOnGoing()){
			return -1L;
		}
		
		if(this.dateDayButton == null){
			return this.hourOfDay * DateUtils.HOUR_IN_MILLIS + this.minute * DateUtils.MINUTE_IN_MILLIS;
		}

		// Combines the stored day with the stored time in the default time zone; seconds and
		// millis are zero. Time only: the time on one fixed day, so start and end compare by time
		// and the value keeps its hour and minute when passed back through setTime.
		GregorianCalendar temp = this.dateDayButton.getVisibility() == View.GONE ? new GregorianCalendar(1970, Calendar.JANUARY, 1) : new GregorianCalendar(this.year, this.month, this.dayOfMonth);
		// With 14 and 30 stored in time-only mode this gives 14:30 local time on the fixed day,
		// which setTime reads back as 14 and 30.
		temp.set(Calendar.HOUR_OF_DAY, this.hourOfDay);
		temp.set(Calendar.MINUTE, this.minute);
		return temp.getTimeInMillis();
	}
	
	
	
	/**
	 * Only clicks are blocked; stored values and text stay as they are.
	 */
	public void setButtonsEnabled(boolean enabled){
		if(this.dateDayButton != null){
			this.dateDayButton.setEnabled(enabled);
		}
		if(this.dateTimeButton != null){
			this.dateTimeButton.setEnabled(enabled);
		}
	}
	
	public void setHintText(int resId){
		this.hintTextView.setText(resId);
	}
	
	/**
	 * Both buttons exist after construction, so hidden parts get updated too. The listener is not
	 * called here, which keeps the interval adjustment from calling itself again.
	 */
	public void setTime(GregorianCalendar date) {

		if(this.dateDayButton != null){
			this.setDateDay(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DATE));
		}
		if(this.dateTimeButton != null){
			this.setDateTime(date.get(Calendar.HOUR_OF_DAY), date.get(Calendar.MINUTE));
		}
	}
	
	/**
	 * INVISIBLE keeps the button's layout space, unlike GONE from the constructor; getTimeInMillis
	 * checks only the day button for GONE, so this does not change the computed time.
	 */
	public void setTimeButtonVisible(boolean visible) {
		if(this.dateTimeButton != null){
			this.dateTimeButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}
	}
	
	/**
	 * One listener at a time; a later set replaces it. It is called only after a dialog pick.
	 */
	private AbstractUIDateTimeInfoChangeListener selectedDateChangeListener;
	public void setSelectedDateChangeListener(AbstractUIDateTimeInfoChangeListener selectedDateChangeListener) {
		this.selectedDateChangeListener = selectedDateChangeListener;
	}
	
	/**
	 * @return the onGoing
	 */
	boolean isOnGoing() {
		// Set by mode 3 and cleared by any day pick; package access lets the interval code compare
		// ends.
		return this.onGoing;
	}
}
