/*
 * Binds the end half of a date selector: each constructor passes its arguments unchanged to
 * AbstractUIDateTimeInfo, and the four overrides name the end hint text view, its string, and the
 * end day and time buttons.
 */
package com.dravizo.view.uidatainfo.time;

import android.app.Activity;
import android.view.View;

import com.dravizo.R;

import java.util.GregorianCalendar;

/**
 * The end part of a date selector: its hint, day button and time button.
 */
public class UIDateEndTimeInfo extends AbstractUIDateTimeInfo {

	/**
	 * Only the hour and minute can be picked.
	 */
	public UIDateEndTimeInfo(final Activity activity, int hourOfDay, int minute, View parent) {
		super(activity, hourOfDay, minute, parent);
	}

	/**
	 * Both the day and the time can be picked.
	 */
	public UIDateEndTimeInfo(final Activity activity, GregorianCalendar initialDateTime, View parent) {
		super(activity, initialDateTime, parent);
	}

	/**
	 * @param mode one of the MODE_DISPLAY_* constants of AbstractUIDateTimeInfo
	 */
	public UIDateEndTimeInfo(final Activity activity, GregorianCalendar initialDateTime, View parent, int mode) {
		super(activity, initialDateTime, parent, mode);
	}

	/**
	 * These four returned ids are the only thing that differs from UIDateStartTimeInfo, so every
	 * one of them must point at the end half of the layout.
	 */
	@Override
	protected int getTextViewResId() {
		return R.id.component_date_selector_end_textview;
	}

	@Override
	protected int getTextViewTextResId() {
		return R.string.end_time;
	}

	@Override
	protected int getDateDayButtonResId() {
		return R.id.component_date_selector_end_day_button;
	}

	@Override
	protected int getDateTimeButtonResId() {
		return R.id.component_date_selector_end_time_button;
	}
}
