/*
 * Holds the measurements, colors and timing values a WeekView draws with. They are resolved from
 * one Resources object at construction and read back through getters. Some sizes are fixed dp or
 * sp values converted here, others come from dimension resources. All colors are looked up once,
 * so a configuration change needs a new instance to take effect.
 */
package com.dravizo.view.uicomponents.timetable.weekview;

import android.content.res.Resources;
import android.util.TypedValue;

import com.dravizo.R;

/**
 * Sizes (in pixels), colors and delays used to draw a WeekView.
 */
class WeekViewResources {

	/** Hours before this one are drawn with the fainted background */
	private static final int FAINTED_BACKGROUND_END_HOUR = 8;
	/** Hours after this one are drawn with the fainted background */
	private static final int FAINTED_BACKGROUND_START_HOUR = 20;
	private static final int HOURS_NUMBER = 24;
	/** Minimum time a pressed element stays highlighted, in milliseconds */
	private static final long PRESSED_BACKGROUND_SWITCH_DELAY = 150;

	/**
	 * The only size stored as an int: the cast truncates, so 64 dp at a density of 2.625 gives
	 * exactly 168, while at 1.33 it gives 85.12 and is stored as 85.
	 */
	private final int dayWidth;
	/**
	 * Kept as a float, so fractional pixels are preserved: for example, 48 dp at 1.33 gives 63.84.
	 */
	private final float hourHeight;
	private final float hourLabelsWidth;
	private final float hourLabelTextSize;
	private final float dayHeaderTotalHeight;
	private final float dayHeaderDayNumberTextSize;
	private final float dayHeaderDayNameTextSize;
	private final float dayHeaderNumberToNamePadding;
	private final float specialEventsHeaderHeight;
	private final float dayLineWidth;
	private final float hourLineWidth;
	private final float halfHourLineWidth;
	private final float timeSlotRoundRectRadius;

	private final int dayHeaderBackgroundColor;
	private final int dayHeaderPressedBackgroundColor;
	private final int dayHeaderTextColor;
	private final int dayHeaderTodayTextColor;
	private final int hourBackgroundColor;
	private final int faintedHourBackgroundColor;
	private final int hourLineColor;
	private final int halfHourLineColor;
	private final int hourTextColor;
	private final int timeSlotPressedBackgroundColor;

	/**
	 * Suppresses the deprecation warning of the theme-less Resources.getColor(int), which is used
	 * for every color below.
	 */
	@SuppressWarnings("deprecation")
	WeekViewResources(Resources resources) {
		this.dayWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, resources.getDisplayMetrics());
		this.hourHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, resources.getDisplayMetrics());
		// getDimension returns the resource value already converted to pixels and unrounded, so
		// these sizes are set in the resources while the sizes around them are fixed in code.
		this.hourLabelsWidth = resources.getDimension(R.dimen.weekview_hour_labels_width);
		// Sizes in sp also follow the user's font scale setting.
		this.hourLabelTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, resources.getDisplayMetrics());
		this.dayHeaderTotalHeight = resources.getDimension(R.dimen.weekview_day_header_height);
		this.dayHeaderDayNumberTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, resources.getDisplayMetrics());
		this.dayHeaderDayNameTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, resources.getDisplayMetrics());
		this.dayHeaderNumberToNamePadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, resources.getDisplayMetrics());
		this.specialEventsHeaderHeight = resources.getDimension(R.dimen.weekview_special_events_header_height);
		this.dayLineWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, resources.getDisplayMetrics());
		this.hourLineWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, resources.getDisplayMetrics());
		// Half-hour lines are half as thick as hour lines: 0.5 dp against 1 dp.
		this.halfHourLineWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f, resources.getDisplayMetrics());
		this.timeSlotRoundRectRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, resources.getDisplayMetrics());

		// Each color is resolved once here; this instance does not pick up later changes to the
		// color resources.
		this.dayHeaderBackgroundColor = resources.getColor(R.color.white);
		this.dayHeaderPressedBackgroundColor = resources.getColor(R.color.light_gray);
		this.dayHeaderTextColor = resources.getColor(R.color.default_text_color);
		this.dayHeaderTodayTextColor = resources.getColor(R.color.blue);
		this.hourBackgroundColor = resources.getColor(R.color.white);
		this.faintedHourBackgroundColor = resources.getColor(R.color.light_gray2);
		this.hourLineColor = resources.getColor(R.color.separator_color);
		this.halfHourLineColor = resources.getColor(R.color.light_gray);
		this.hourTextColor = resources.getColor(R.color.gray);
		this.timeSlotPressedBackgroundColor = resources.getColor(R.color.transparent_gray);
	}

	/**
	 * The getters only return what the constructor stored, and there are no setters, so an
	 * instance never changes after construction.
	 */
	int getDayWidth() {
		return this.dayWidth;
	}

	float getHourHeight() {
		return this.hourHeight;
	}

	float getHourLabelsWidth() {
		return this.hourLabelsWidth;
	}

	float getHourLabelTextSize() {
		return this.hourLabelTextSize;
	}

	float getDayHeaderTotalHeight() {
		return this.dayHeaderTotalHeight;
	}

	float getDayHeaderDayNumberTextSize() {
		return this.dayHeaderDayNumberTextSize;
	}

	float getDayHeaderDayNameTextSize() {
		return this.dayHeaderDayNameTextSize;
	}

	float getDayHeaderNumberToNamePadding() {
		return this.dayHeaderNumberToNamePadding;
	}

	float getSpecialEventsHeaderHeight() {
		return this.specialEventsHeaderHeight;
	}

	float getDayLineWidth() {
		return this.dayLineWidth;
	}

	float getHourLineWidth() {
		return this.hourLineWidth;
	}

	float getHalfHourLineWidth() {
		return this.halfHourLineWidth;
	}

	float getTimeSlotRoundRectRadius() {
		return this.timeSlotRoundRectRadius;
	}

	/**
	 * The fainted-hour bounds, hour count and press delay are static constants, so every instance
	 * returns the same numbers.
	 */
	int getFaintedBackgroundEndHour() {
		return FAINTED_BACKGROUND_END_HOUR;
	}

	int getFaintedBackgroundStartHour() {
		return FAINTED_BACKGROUND_START_HOUR;
	}

	int getHoursNumber() {
		return HOURS_NUMBER;
	}

	long getPressedBackgroundSwitchDelay() {
		return PRESSED_BACKGROUND_SWITCH_DELAY;
	}

	int getDayHeaderBackgroundColor() {
		return this.dayHeaderBackgroundColor;
	}

	int getDayHeaderPressedBackgroundColor() {
		return this.dayHeaderPressedBackgroundColor;
	}

	int getDayHeaderTextColor() {
		return this.dayHeaderTextColor;
	}

	int getDayHeaderTodayTextColor() {
		return this.dayHeaderTodayTextColor;
	}

	int getHourBackgroundColor() {
		return this.hourBackgroundColor;
	}

	int getFaintedHourBackgroundColor() {
		return this.faintedHourBackgroundColor;
	}

	int getHourLineColor() {
		return this.hourLineColor;
	}

	int getHalfHourLineColor() {
		return this.halfHourLineColor;
	}

	int getHourTextColor() {
		return this.hourTextColor;
	}

	int getTimeSlotPressedBackgroundColor() {
		return this.timeSlotPressedBackgroundColor;
	}
}
