/*
 * Defines what a WeekView pulls when it draws: the day count, each day, its time slots and header
 * elements, which day is today, and the current time. Clicks are reported back through
 * timeslotClicked. The adapter holds only a reference to its view, set from within the weekview
 * package, and notifyDataSetChanged asks that view to redraw.
 */
package com.dravizo.view.uicomponents.timetable.weekview;

import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.controller.service.schedule.Day;

import java.util.List;

/**
 * Provides the days and the time slots a WeekView displays, and handles the clicks on them.
 */
public abstract class WeekViewAdapter {

	/**
	 * An element displayed in the week view: a time interval of a day, or an all-day element of the
	 * day header.
	 */
	public static class TimeSlot {

		/** Start, in fractional hours of the day (e.g. 9.5 for 9:30); below 0 when it starts on a previous day */
		public final double startHour;
		/** End, in fractional hours of the day; above 24 when it ends on a following day */
		public final double endHour;
		public final String name;
		public final int backgroundColor;
		/** The object this time slot represents, handed back on click */
		@Nullable
		public final Object associatedObject;

		public TimeSlot(double startHour, double endHour, String name, int backgroundColor, @Nullable Object associatedObject) {
			this.startHour = startHour;
			this.endHour = endHour;
			this.name = name;
			this.backgroundColor = backgroundColor;
			this.associatedObject = associatedObject;
		}

		/**
		 * @return true when the two time slots overlap; slots that only touch do not overlap
		 */
		public boolean intersects(@Nullable TimeSlot other) {
			// Uses strict comparisons: 9-10 and 10-11 give 10 < 10, which is false, so they do not
			// overlap, while 9-10.5 and 10-11 do. A null argument never intersects.
			return other != null && this.startHour < other.endHour && other.startHour < this.endHour;
		}
	}

	/** The view drawing the data of this adapter, redrawn when the data changes */
	@Nullable
	private View weekView = null;

	/**
	 * Sets the view that draws the data of this adapter.
	 */
	void setWeekView(@Nullable View weekView) {
		this.weekView = weekView;
	}

	/**
	 * Redraws the week view, so it asks this adapter for its data again. Can be called from any thread.
	 */
	public void notifyDataSetChanged() {
		// The field is read once into a local, so a concurrent setWeekView(null) between the check
		// and the call cannot cause a NullPointerException. postInvalidate is the View method that
		// may be called off the UI thread.
		View view = this.weekView;
		if (view != null) {
			view.postInvalidate();
		}
	}

	/**
	 * @return the current time of day in fractional hours, where the current time line is drawn
	 */
	public abstract double getCurrentHourOfDay();

	/**
	 * @return true if the day at this index is today
	 */
	public abstract boolean isToday(int dayIndex);

	/**
	 * @return the number of days that can be displayed
	 */
	public abstract int getDayCount();

	/**
	 * @return the day at this index
	 */
	public abstract Day getDay(int dayIndex);

	/**
	 * @return the all-day elements shown in the header of the day at this index
	 */
	public abstract List<TimeSlot> getSpecialHeaderTimeSlotsForDay(int dayIndex);

	/**
	 * @return the time slots drawn in the column of the day at this index
	 */
	public abstract List<TimeSlot> getTimeSlotsForDay(int dayIndex);

	/**
	 * Called on the UI thread when a time slot or a header element is clicked.
	 */
	public abstract void timeslotClicked(TimeSlot timeSlot);
}
