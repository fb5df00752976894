/*
 * Converts the timetable's fixed dp and sp sizes to pixels once for one set of resources, and
 * offers static helpers that format times of day and day names. Days come in two numberings: the
 * UI column (0 Monday to 6 Sunday) and the Calendar constants (1 Sunday to 7 Saturday). The two
 * conversion methods map between them, and every day-name helper goes through the Calendar value.
 * The time helpers take fractional hours, seconds of the day, or an hour and minute, and all of
 * them end in getHourOfDayToString(int, int).
 */
package com.dravizo.view.uicomponents.timetable;

import android.content.res.Resources;
import android.util.TypedValue;

import com.dravizo.utils.DateFormatUtils;
import com.dravizo.utils.Utils;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * Sizes used to draw the timetable (in pixels for the given resources) and the time and day texts
 * shown by the timetable and the schedule views.
 *
 * The day columns of the timetable go from Monday (UI index 0) to Sunday (UI index 6).
 */
public class TimetableResources {

	/**
	 * Labels of the 24 hours of the day, indexed from midnight, in the short time format of the locale.
	 */
	public static final String[] HOURS_STRINGS = TimetableResources.createHoursStrings();

	/** Width of a day column */
	final int hourWidth;
	/** Height of one hour */
	final int hourHeight;
	/** Width of the hour labels column */
	final int hoursTitleWidth;
	/** Height of the day names row */
	final int daysTitleHeight;
	/**
	 * Text sizes are in scaled pixels, so unlike the dp sizes they also follow the user's font
	 * scale.
	 */
	final float daysTitleTextSize;
	/** Space between the day names and the bottom of their row */
	final int daysTitleTextBottomSpacing;
	final float hoursTitleTextSize;
	/** Space between the hour labels and the grid */
	final int hoursTitleTextRightSpacing;
	/** Room kept above and below a time slot for its drag handles */
	final int timeSlotHandleOffset;
	final int sideMarkerWidth;
	final int sideMarkerHeight;
	/** Distance to an edge under which dragging a time slot scrolls the timetable */
	final int timeSlotMoveAutoScrollingEdgeOffset;
	/** Space kept on each side of a time slot in its day column */
	final int timeSlotHalfHorizontalSpacing;

	private final Resources resources;

	public TimetableResources(Resources resources) {
		this.resources = resources;

		// Each dp size is truncated to whole pixels by dipToPixels: for example, 56 dp at a
		// density of 1.33 gives 74.48 and is stored as 74.
		this.hourWidth = this.dipToPixels(80);
		this.hourHeight = this.dipToPixels(56);
		this.hoursTitleWidth = this.dipToPixels(48);
		this.daysTitleHeight = this.dipToPixels(32);
		this.daysTitleTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, resources.getDisplayMetrics());
		this.daysTitleTextBottomSpacing = this.dipToPixels(10);
		this.hoursTitleTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, resources.getDisplayMetrics());
		this.hoursTitleTextRightSpacing = this.dipToPixels(6);
		this.timeSlotHandleOffset = this.dipToPixels(8);
		this.sideMarkerWidth = this.dipToPixels(48);
		this.sideMarkerHeight = this.dipToPixels(24);
		this.timeSlotMoveAutoScrollingEdgeOffset = this.dipToPixels(40);
		this.timeSlotHalfHorizontalSpacing = this.dipToPixels(2);
	}

	private int dipToPixels(float dip) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, this.resources.getDisplayMetrics());
	}

	/**
	 * @param dayIndexUI the day column, 0 for Monday to 6 for Sunday
	 * @return the short name of that day, e.g. "Mon"
	 */
	String getDayOfWeekShortString(int dayIndexUI) {
		// Maps the column to its Calendar constant first, because day names are looked up by
		// Calendar value.
		return TimetableResources.getDayOfWeekShortStringFromGregorianIndex(this.resources, TimetableResources.dayOfWeekUIIndexToGregorianIndex(dayIndexUI));
	}

	/* Days of week */

	/**
	 * @param gregorianDayOfWeek Calendar.SUNDAY to Calendar.SATURDAY
	 * @return the day column, 0 for Monday to 6 for Sunday
	 */
	public static int gregorianCalendarDayOfWeekToDayUIIndex(int gregorianDayOfWeek) {
		// Calendar.SUNDAY is 1 and Calendar.MONDAY is 2: Monday gives 0 and Sunday gives 6.
		return (gregorianDayOfWeek + 5) % 7;
	}

	/**
	 * @param dayIndexUI the day column, 0 for Monday to 6 for Sunday
	 * @return Calendar.MONDAY to Calendar.SUNDAY
	 */
	public static int dayOfWeekUIIndexToGregorianIndex(int dayIndexUI) {
		// Inverse of gregorianCalendarDayOfWeekToDayUIIndex: column 0 gives (1 % 7) + 1 = 2,
		// Calendar.MONDAY, and column 6 gives (7 % 7) + 1 = 1, Calendar.SUNDAY.
		return ((dayIndexUI + 1) % 7) + 1;
	}

	/**
	 * @param gregorianDayOfWeek Calendar.SUNDAY to Calendar.SATURDAY
	 * @return the short name of that day in the locale of the resources, e.g. "Mon"
	 */
	public static String getDayOfWeekShortStringFromGregorianIndex(Resources resources, int gregorianDayOfWeek) {
		// getShortWeekdays is indexed by the Calendar constants 1 to 7, so the argument is used
		// directly as the index; a value above 7 or below 0 throws ArrayIndexOutOfBoundsException.
		return DateFormatSymbols.getInstance(TimetableResources.getLocale(resources)).getShortWeekdays()[gregorianDayOfWeek];
	}

	/**
	 * @param gregorianDaysOfWeek days as Calendar.SUNDAY to Calendar.SATURDAY
	 * @return the short names of the days, from Monday to Sunday, separated by commas, e.g. "Mon, Wed"
	 */
	public static String getDaysOfWeekString(Resources resources, List<Integer> gregorianDaysOfWeek) {
		StringBuilder sb = new StringBuilder();
		// Looping over the columns rather than over the input fixes the output order to Monday
		// first and ignores duplicates: [Calendar.WEDNESDAY, Calendar.MONDAY, Calendar.MONDAY]
		// gives "Mon, Wed". An empty list yields no names.
		for (int dayIndexUI = 0; dayIndexUI < 7; dayIndexUI++) {
			int gregorianDayOfWeek = TimetableResources.dayOfWeekUIIndexToGregorianIndex(dayIndexUI);
			if (gregorianDaysOfWeek.contains(Integer.valueOf(gregorianDayOfWeek))) {
				if (sb.length() > 0) {
					sb.append(", ");
				}
				sb.append(TimetableResources.getDayOfWeekShortStringFromGregorianIndex(resources, gregorianDayOfWeek));
			}
		}
		return sb.toString();
	}

	private static Locale getLocale(Resources resources) {
		Locale locale = resources.getConfiguration().locale;
		// Falls back to the default locale when the configuration has none.
		return locale == null ? Locale.getDefault() : locale;
	}

	/* Times of day */

	private static String[] createHoursStrings() {
		// Filled once when the class is first initialized and never rebuilt, so the labels keep
		// the formatting in effect at that moment.
		String[] res = new String[24];
		for (int hour = 0; hour < 24; hour++) {
			res[hour] = TimetableResources.getHourOfDayToString(hour, 0);
		}
		return res;
	}

	/**
	 * @return the time of day, e.g. "9:30 AM" or "09:30" depending on the locale
	 */
	public static String getHourOfDayToString(int hourOfDay, int minute) {
		// A fresh calendar carries today's date and the default time zone. Only its time fields
		// are set, and seconds and milliseconds are zeroed so the Date falls exactly on the
		// minute.
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return DateFormatUtils.getTimeOfDayString(calendar.getTime());
	}

	/**
	 * @param secondsOfDay seconds since midnight, e.g. 34200 for 9:30
	 * @return the time of day
	 */
	public static String getHourOfDayToString(long secondsOfDay) {
		// Integer division drops the leftover seconds: 34259 gives hour 9 and minute (34259 / 60)
		// % 60 = 30, so 9:30.
		return TimetableResources.getHourOfDayToString((int) (secondsOfDay / 3600), (int) ((secondsOfDay / 60) % 60));
	}

	/**
	 * @param hour fractional hour of day, e.g. 9.5 for 9:30
	 * @return the time of day, rounded to the minute
	 */
	public static String getTimeToShortTimeString(double hour) {
		// Rounding to whole minutes before splitting keeps hour and minute consistent: 9.999 gives
		// 599.94, rounded to 600 minutes, so 10:00 rather than 9:60.
		int minutesOfDay = (int) Math.round(hour * 60);
		return TimetableResources.getHourOfDayToString(minutesOfDay / 60, minutesOfDay % 60);
	}

	/**
	 * @return the interval between the two fractional hours, e.g. "9 AM - 10:30 AM"
	 */
	public static String getTimeSlotIntervalToString(double startHour, double endHour) {
		return TimetableResources.getTimeToShortTimeString(startHour) + " - " + TimetableResources.getTimeToShortTimeString(endHour);
	}

	/**
	 * @param epochTimeMillis a moment
	 * @return its time of day in the default time zone, in fractional hours, e.g. 9.5 for 9:30
	 */
	public static double epochTimeMillisToHourOfDay(long epochTimeMillis) {
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTimeInMillis(epochTimeMillis);
		// Milliseconds are ignored: 9:30:36 gives 9 + 30 / 60 + 36 / 3600 = 9.51.
		return calendar.get(Calendar.HOUR_OF_DAY) + calendar.get(Calendar.MINUTE) / 60.0 + calendar.get(Calendar.SECOND) / 3600.0;
	}

	/**
	 * @param timeMillis a duration
	 * @return the duration as minutes and seconds, e.g. "25:00" for 25 minutes or "90:05"
	 */
	public static String millisTimeToMinutesTimeString(long timeMillis) {
		// Truncating division drops the leftover milliseconds, and minutes are not capped at 60:
		// 5405999 ms gives 5405 s, which is 90 minutes and 5 seconds.
		long totalSeconds = timeMillis / 1000L;
		return (totalSeconds / 60) + ":" + Utils.numberToString((int) (totalSeconds % 60), 2);
	}
}
