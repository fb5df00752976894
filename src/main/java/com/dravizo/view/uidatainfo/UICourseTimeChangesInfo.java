/*
 * Groups course times by calendar id and then by a value key, so that the variants of each
 * course's schedule can be listed together. addSchoolCourseTimeList feeds each item into a
 * two-level map (calendar id, then SchoolCourseTimeGroup, then a list), and getListOfList returns
 * one calendar's lists as a sorted copy. Items whose code, section, times, active period, location
 * and coordinates all match share a list whatever their weekday, and only the first item seen for
 * each day_of_week is kept. The static helpers turn one such list into a days-and-hours label and
 * an active-period label.
 */
package com.dravizo.view.uidatainfo;

import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.dravizo.utils.DateFormatUtils;
import com.dravizo.utils.Utils;
import com.dravizo.view.uicomponents.timetable.TimetableResources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UICourseTimeChangesInfo {


	/**
	 * The outer key is the calendar id and the inner key is the grouping value. Each list holds at
	 * most one course time per day_of_week.
	 */
	private final Map<Integer, Map<SchoolCourseTimeGroup, List<SchoolCourseTime>>> courseTimeChangesMap;

	public UICourseTimeChangesInfo() {
		this.courseTimeChangesMap = new HashMap<>();
	}

	private void addSchoolCourseTime(SchoolCourseTime schoolCourseTime) {
		if (schoolCourseTime.calendar_id == null)  {
			// Only course times linked to a calendar are tracked
			return;
		}
		// Unboxing happens only after the null check above; without that check it would throw
		// NullPointerException.
		int calendar_id = schoolCourseTime.calendar_id;

		Map<SchoolCourseTimeGroup, List<SchoolCourseTime>> schoolCourseTimeGroupMap = this.courseTimeChangesMap.get(calendar_id);
		if (schoolCourseTimeGroupMap == null) {
			schoolCourseTimeGroupMap = new HashMap<>();
			this.courseTimeChangesMap.put(calendar_id, schoolCourseTimeGroupMap);
		}

		// A fresh key object is built on every call. The lookup still finds an existing list
		// because equals and hashCode compare field values, not identity.
		SchoolCourseTimeGroup stcpg = new SchoolCourseTimeGroup(schoolCourseTime);
		List<SchoolCourseTime> associatedSchoolCourseTimeList = schoolCourseTimeGroupMap.get(stcpg);
		if (associatedSchoolCourseTimeList == null) {
			associatedSchoolCourseTimeList = new ArrayList<>();
			schoolCourseTimeGroupMap.put(stcpg, associatedSchoolCourseTimeList);
		}

		// Keep only one time per day of week within the same group
		boolean alreadyHasSameDayOfWeek = false;
		// The first item added for a weekday wins and later ones are dropped. The order of the
		// input list therefore decides which duplicate survives.
		for (SchoolCourseTime time : associatedSchoolCourseTimeList) {
			if (time.day_of_week == schoolCourseTime.day_of_week) {
				alreadyHasSameDayOfWeek = true;
				break;
			}
		}
		if (alreadyHasSameDayOfWeek) {
			return; // same group and same day of week -> ignore
		}

		associatedSchoolCourseTimeList.add(schoolCourseTime);
	}

	/**
	 * Compare lists by section name, then section type, then day of week, then start time.
	 */
	@SuppressWarnings("null")
	private int compareListsOfLists(List<SchoolCourseTime> schoolCourseTimeList1, List<SchoolCourseTime> schoolCourseTimeList2) {

		int sort = 0; // default value of sort

		// Null lists sort before non-null ones. For example, list1 non-null and list2 null gives
		// 1, which puts list1 after list2.
		if (schoolCourseTimeList1 == null && schoolCourseTimeList2 == null) {
			sort = 0;
		}
		else if (schoolCourseTimeList2 == null) {
			sort = 1;
		}
		else if (schoolCourseTimeList1 == null) {
			sort = -1;
		}
		else {
			// First order based on section name, then section type
			sort = Utils.compareObjects(
					getListOfListLowestSectionName(schoolCourseTimeList1),
					getListOfListLowestSectionName(schoolCourseTimeList2));

			if (sort == 0) {
				sort = Utils.compareObjects(
						getListOfListLowestSectionType(schoolCourseTimeList1),
						getListOfListLowestSectionType(schoolCourseTimeList2));

				if (sort == 0) {
					// Each list's earliest weekday is compared through
					// Utils.getGregorianDayOfWeekComparableValue. Start times are compared only
					// when both lists share that earliest weekday.
					int lowestDayIndex1 = getListOfListLowestDayIndex(schoolCourseTimeList1);
					int lowestDayIndex2 = getListOfListLowestDayIndex(schoolCourseTimeList2);
					if (lowestDayIndex1 == lowestDayIndex2) {
						// Third order based on time
						sort = Utils.compareObjects(getListOfListLowestStartTime(schoolCourseTimeList1), getListOfListLowestStartTime(schoolCourseTimeList2));
					}
					else {
						// Second order based on day
						sort = Utils.compareObjects(lowestDayIndex1, lowestDayIndex2);
					}
				}

			}

		}

		return sort;
	}

	@NonNull
	private Comparator<List<SchoolCourseTime>> createListsOfListsComparator() {
		return new Comparator<List<SchoolCourseTime>>() {

			@Override
			public int compare(List<SchoolCourseTime> o1, List<SchoolCourseTime> o2) {
				// Delegates to the instance method so the sort in getListOfList uses the full
				// tie-break chain.
				return compareListsOfLists(o1, o2);
			}
		};
	}

	private int getListOfListLowestDayIndex(List<SchoolCourseTime> list) {
		// An empty list yields Integer.MAX_VALUE, so it sorts after lists that contain any day.
		int lowest = Integer.MAX_VALUE;
		for (SchoolCourseTime item : list) {
			int compareableValue = Utils.getGregorianDayOfWeekComparableValue(UserEvent.getGregorianCodeFromDayCode(item.day_of_week));
			lowest = (compareableValue < lowest) ? compareableValue : lowest;
		}
		return lowest;
	}

	@Nullable
	private String getListOfListLowestSectionName(List<SchoolCourseTime> list) {
		String lowestString = null;
		for (SchoolCourseTime item : list) {
			@Nullable
			String currentString = item.section_name;
			lowestString = (lowestString != null && lowestString.compareTo(item.section_name) >= 0) ? lowestString : currentString;
		}
		return lowestString;
	}

	@Nullable
	private String getListOfListLowestSectionType(List<SchoolCourseTime> list) {
		String lowestCourseTypeString = null;
		for (SchoolCourseTime item : list) {
			@Nullable
			String currentCourseTypeString = SchoolCourseTime.getSectionTypeString(item.section_type);
			lowestCourseTypeString = (lowestCourseTypeString != null && (currentCourseTypeString == null || lowestCourseTypeString.compareTo(currentCourseTypeString) >= 0)) ? lowestCourseTypeString
					: currentCourseTypeString;
		}
		return lowestCourseTypeString;
	}

	private long getListOfListLowestStartTime(List<SchoolCourseTime> list) {
		long lowestStartTime = Long.MAX_VALUE;
		for (SchoolCourseTime item : list) {
			// Returns the minimum start time, e.g. start times 36000 and 28800 give 28800. An
			// empty list returns Long.MAX_VALUE.
			lowestStartTime = (item.start_time < lowestStartTime) ? item.start_time : lowestStartTime;
		}
		return lowestStartTime;
	}

	/**
	 * Items are added in list order, which matters because only the first item per weekday in a
	 * group is kept.
	 */
	public void addSchoolCourseTimeList(List<SchoolCourseTime> schoolCourseTimeList) {
		for (SchoolCourseTime stcp : schoolCourseTimeList) {
			this.addSchoolCourseTime(stcp);
		}
	}

	@SuppressWarnings("null")
	public List<List<SchoolCourseTime>> getListOfList(int calendarId) {

		// An unknown calendar id yields a new empty list rather than null.
		Map<SchoolCourseTimeGroup, List<SchoolCourseTime>> schoolCourseTimeGroupMap = this.courseTimeChangesMap.get(calendarId);

		List<List<SchoolCourseTime>> list;
		if (schoolCourseTimeGroupMap == null) {
			list = new ArrayList<>();
		}
		else {
			// Copies the map's values so that sorting reorders only the returned list, not the
			// map. The inner lists themselves are still the ones the map holds.
			list = new ArrayList<>(schoolCourseTimeGroupMap.values());
			Collections.sort(list, this.createListsOfListsComparator());
			list = new ArrayList<>(list);
		}

		return list;
	}

	/**
	 * Holder of information used to group SchoolCourseTime together to detect date and time changes
	 */
	public static final class SchoolCourseTimeGroup implements Comparable<SchoolCourseTimeGroup> {

		/**
		 * Every field here takes part in equals and hashCode. A field added to the key must be
		 * added to both.
		 */
		public final String courseTimeCode;
		@Nullable
		public final String sectionName;
		public final Long startTime;
		public final Long endTime;
		public final Long activeFrom;
		public final Long activeUntil;
		@Nullable
		public final String location;
		public final Double latitude;
		public final Double longitude;

		public SchoolCourseTimeGroup(SchoolCourseTime schoolCourseTime) {
			this(schoolCourseTime.course_time_code,
					schoolCourseTime.section_name,
					schoolCourseTime.start_time,
					schoolCourseTime.end_time,
					schoolCourseTime.active_from,
					schoolCourseTime.active_until,
					schoolCourseTime.location,
					schoolCourseTime.latitude,
					schoolCourseTime.longitude);
		}

		/**
		 * The primitive parameters are autoboxed into the Long and Double fields.
		 */
		private SchoolCourseTimeGroup(String courseTimeCode, @Nullable String sectionName, long startTime,long endTime, long activeFrom, long activeUntil, @Nullable String location, double latitude, double longitude) {
			this.courseTimeCode = courseTimeCode;
			this.sectionName = sectionName;
			this.startTime = startTime;
			this.endTime = endTime;
			this.activeFrom = activeFrom;
			this.activeUntil = activeUntil;
			this.location = location;
			this.latitude = latitude;
			this.longitude = longitude;
		}

		@Override
		public int compareTo(@NonNull SchoolCourseTimeGroup o) {

			// compareTo uses only code, section name, active-from and start time. End time,
			// active-until, location and coordinates are ignored, so a 0 result does not imply
			// equals.
			int i = Utils.compareObjects(this.courseTimeCode, o.courseTimeCode);
			if (i != 0) {
				return i;
			}
			i = Utils.compareObjects(this.sectionName, o.sectionName);
			if (i != 0) {
				return i;
			}
			i = Utils.compareObjects(this.activeFrom, o.activeFrom);
			if (i != 0) {
				return i;
			}
			i = Utils.compareObjects(this.startTime, o.startTime);
			return i == 0 ? 0 : i;
		}

		@SuppressWarnings("unlikely-arg-type")
		@Override
		public boolean equals(Object obj) {
			if (obj instanceof SchoolCourseTimeGroup) {
				SchoolCourseTimeGroup co = (SchoolCourseTimeGroup) obj;

				return Utils.isObjectsEqual(this.courseTimeCode, co.courseTimeCode) &&
						Utils.isObjectsEqual(this.sectionName, co.sectionName) &&
						Utils.isObjectsEqual(this.startTime, co.startTime) &&
						Utils.isObjectsEqual(this.endTime, co.endTime) &&
						Utils.isObjectsEqual(this.activeFrom, co.activeFrom) &&
						Utils.isObjectsEqual(this.activeUntil, co.activeUntil) &&
						Utils.isObjectsEqual(this.location, co.location) &&
						Utils.isObjectsEqual(this.latitude, co.latitude) &&
						Utils.isObjectsEqual(this.longitude, co.longitude);
			}
			else {
				return false;
			}
		}

		@Override
		public int hashCode() {
			// Sums the hashes of the same nine fields that equals checks, so equal groups produce
			// equal hashes and land in the same HashMap bucket.
			return Utils.objHashCode(this.courseTimeCode) +
					Utils.objHashCode(this.sectionName) +
					Utils.objHashCode(this.startTime) +
					Utils.objHashCode(this.endTime) +
					Utils.objHashCode(this.activeFrom) +
					Utils.objHashCode(this.activeUntil) +
					Utils.objHashCode(this.location) +
					Utils.objHashCode(this.latitude) +
					Utils.objHashCode(this.longitude);
		}
	}

	/**
	 * Builds a short string with the given days of week and the time range of the first course time.
	 */
	public static CharSequence schoolCourseTimeListToShortString(Resources resources, @NonNull List<SchoolCourseTime> schoolCourseTimeList, @NonNull List<Integer> dayOfWeekList) {
		// if list item is empty, return empty string
		if (schoolCourseTimeList.isEmpty()) {
			return "";
		}

		// Only the first item's times are used
		SchoolCourseTime schoolCourseTime = schoolCourseTimeList.get(0);

		// Format: <days of week> <start time> - <end time>
		CharSequence displayedTime;
		{
			// Splits the seconds value into hours and minutes. For example, start_time 37800 gives
			// 37800/3600 = 10 and 37800/60 % 60 = 630 % 60 = 30, i.e. 10:30. Any leftover seconds
			// below a minute are dropped.
			int fromHour = (int) (schoolCourseTime.start_time / 3600);
			int fromMinute = (int) (schoolCourseTime.start_time / 60 % 60);
			int untilHour = (int) (schoolCourseTime.end_time / 3600);
			int untilMinute = (int) (schoolCourseTime.end_time / 60 % 60);

			// The days come from the dayOfWeekList argument, not from the course times, and only
			// the first item's hours are shown.
			displayedTime = TimetableResources.getDaysOfWeekString(resources, dayOfWeekList) + " " + TimetableResources.getHourOfDayToString(fromHour, fromMinute) + " - "
					+ TimetableResources.getHourOfDayToString(untilHour, untilMinute);
		}

		return displayedTime;
	}

	public static String schoolCourseTimeListToTimePeriodString(List<SchoolCourseTime> schoolCourseTimeList) {

		// Unlike the short-string helper there is no empty check, so the list must hold at least
		// one item or get(0) throws IndexOutOfBoundsException.
		SchoolCourseTime schoolCourseTime = schoolCourseTimeList.get(0);
		String value;
		// An ongoing course time produces an empty period string.
		if (schoolCourseTime.isOnGoing()) {
			value = "";
		}
		else {
			// active_from and active_until are seconds and are multiplied by 1000L for Date's
			// milliseconds, e.g. 86400 becomes 86400000. The long literal keeps the multiplication
			// in long arithmetic.
			String activeFrom = DateFormatUtils.getMediumDateFormat().format(new Date(schoolCourseTime.active_from * 1000L));
			String activeUntil = DateFormatUtils.getMediumDateFormat().format(new Date(schoolCourseTime.active_until * 1000L));

			// When both ends format to the same medium date, only that single date is shown
			// instead of a range.
			value = activeFrom.equals(activeUntil) ? activeFrom : (activeFrom + " - " + activeUntil);
		}
		return value;
	}
}
