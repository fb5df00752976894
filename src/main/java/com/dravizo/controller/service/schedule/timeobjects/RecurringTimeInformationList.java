package com.dravizo.controller.service.schedule.timeobjects;

import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.subresource.RecurringTimeInformation;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Holds the end day of a recurring event and the weekdays it repeats on, and turns them into one
 * RecurringTimeInformation per selected day.
 */
public final class RecurringTimeInformationList {

	/**
	 * The timestamp of the date (at 00:00) of the end of the last day of the recurring event (inclusive)
	 */
	public final long endDayStartTimeMillis;

	/**
	 * @see Calendar#DAY_OF_WEEK
	 * @see Calendar#SUNDAY
	 * @see Calendar#MONDAY
	 * @see Calendar#TUESDAY
	 * @see Calendar#WEDNESDAY
	 * @see Calendar#THURSDAY
	 * @see Calendar#FRIDAY
	 * @see Calendar#SATURDAY
	 */
	public final List<Integer> selectedDaysOfWeek;


	/**
	 * Recurring Time Information List constructor
	 */
	public RecurringTimeInformationList(long endDayStartTimeMillis, boolean monday, boolean tuesday, boolean wednesday, boolean thursday, boolean friday, boolean saturday, boolean sunday) {
		this.endDayStartTimeMillis = endDayStartTimeMillis;
		// Days are added in Monday to Sunday order, so the output list follows that order, not
		// Calendar's Sunday-first numbering.
		this.selectedDaysOfWeek = new ArrayList<>();
		if (monday) {
			this.selectedDaysOfWeek.add(Calendar.MONDAY);
		}
		if (tuesday) {
			this.selectedDaysOfWeek.add(Calendar.TUESDAY);
		}
		if (wednesday) {
			this.selectedDaysOfWeek.add(Calendar.WEDNESDAY);
		}
		if (thursday) {
			this.selectedDaysOfWeek.add(Calendar.THURSDAY);
		}
		if (friday) {
			this.selectedDaysOfWeek.add(Calendar.FRIDAY);
		}
		if (saturday) {
			this.selectedDaysOfWeek.add(Calendar.SATURDAY);
		}
		if (sunday) {
			this.selectedDaysOfWeek.add(Calendar.SUNDAY);
		}
	}

	/**
	 * @param startTimeMillis
	 * @param endTimeMillis
	 * @return null if not recurring
	 */
	public List<RecurringTimeInformation> toUserEventRecuringTimeInformationList(long startTimeMillis, long endTimeMillis) {
		// With no day selected the event is treated as one-off and null is returned, not an empty
		// list.
		if (this.selectedDaysOfWeek.isEmpty()) {
			// not recurring
			return null;
		}

		List<RecurringTimeInformation> recurringTimeInformationList = new ArrayList<>();
		for (Integer gregorianDayCode : this.selectedDaysOfWeek) {
			// Calendar day constants are converted to the API's own day codes before building each
			// entry.
			int oollDayCode = UserEvent.getDayCodeFromGregorianCode(gregorianDayCode);
			// Every selected day gets the same start and end times; endDayStartTimeMillis is not
			// passed on here.
			recurringTimeInformationList.add(new RecurringTimeInformation(oollDayCode, startTimeMillis, endTimeMillis));
		}
		return recurringTimeInformationList;
	}

}
