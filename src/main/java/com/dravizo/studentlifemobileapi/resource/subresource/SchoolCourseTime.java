/*
 * Models one weekly time of a school course, made on the device, read from the device's stored
 * JSON text, or read from server JSON. The private JSON constructor does all parsing; the public
 * ones differ only in whether a user id is passed to rewrite added_user_id. A -1 in active_from or
 * active_until means the calendar's date applies, and the millis getters and the quadruplet helper
 * resolve it against a calendar. The static helpers compare two times by content and build
 * reminder quadruplets by matching each time to its calendar.
 */
package com.dravizo.studentlifemobileapi.resource.subresource;

import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple4NN;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A weekly time of a school course section: the day code (see
 * {@link UserEvent#getDayCodeFromGregorianCode(int)}), the start and end times in seconds from the
 * start of the day, and the dates it is active between (epoch seconds, -1 to use those of its
 * calendar). Times added by the user have a non zero added_user_id.
 */
public final class SchoolCourseTime extends AbstractResource.AbstractSubResource {

	/**
	 * Unlike the fields below, the ids and the calendar link are not final, so they can be changed
	 * after the time is built.
	 */
	public int id;
	public int local_id;
	public @Nullable Integer calendar_id;
	public int school_course_id;
	public final int added_user_id;

	public final long active_from;
	public final long active_until;
	public final long start_time;
	public final long end_time;
	public final int day_of_week;

	public final String location;
	public final double latitude;
	public final double longitude;

	public final @Nullable String section_name;
	public final int section_type;
	public final @Nullable String course_time_code;
	public final @Nullable String instructor_name;
	public final @Nullable String calendar_name;

	/**
	 * A course time made on the device
	 */
	public SchoolCourseTime(int _localId, @Nullable Integer _calendarId, int _schoolCourseId, int _addedUserId, long _activeFrom, long _activeUntil, long _startTime, long _endTime, int _dayOfWeek, String _location, double _latitude, double _longitude) {
		super();
		// id starts at 0 and only local_id is set. Section details and names stay null, and
		// section_type is 0.
		this.id = 0;
		this.local_id = _localId;
		this.calendar_id = _calendarId;
		this.school_course_id = _schoolCourseId;
		this.added_user_id = _addedUserId;
		this.active_from = _activeFrom;
		this.active_until = _activeUntil;
		this.start_time = _startTime;
		this.end_time = _endTime;
		this.day_of_week = _dayOfWeek;
		this.location = _location;
		this.latitude = _latitude;
		this.longitude = _longitude;
		this.section_name = null;
		this.section_type = 0;
		this.course_time_code = null;
		this.instructor_name = null;
		this.calendar_name = null;
	}

	/**
	 * Reads a course time stored on the device (its JSON string)
	 * @param _json the JSON string
	 * @param _userId the id of the user it was stored for, the added_user_id of the times that user added
	 */
	public SchoolCourseTime(String _json, int _userId) throws JSONException {
		this(new JSONObject(_json), _userId);
	}

	public SchoolCourseTime(JSONObject json) throws JSONException {
		// Server JSON passes no user id, so added_user_id is kept as read.
		this(json, null);
	}

	private SchoolCourseTime(JSONObject json, @Nullable Integer _userId) throws JSONException {
		super(json);
		this.id = Utils.getJSONOptionalInteger(json, "id", 0);
		this.local_id = Utils.getJSONOptionalInteger(json, "local_id", 0);
		this.calendar_id = Utils.getJSONOptionalInteger(json, "calendar_id");
		this.school_course_id = Utils.getJSONOptionalInteger(json, "school_course_id", 0);
		int addedUserId = Utils.getJSONOptionalInteger(json, "added_user_id", 0);
		// With a user id, any non-zero added_user_id is replaced by it, and 0 stays 0. A stored 57
		// read for user 12 gives 12, and a stored 0 gives 0.
		this.added_user_id = (_userId != null && addedUserId != 0) ? _userId : addedUserId;
		// Absent dates become -1, which isOnGoing and the getters below read as the calendar's
		// dates. start_time, end_time and day_of_week are required.
		this.active_from = Utils.getJSONOptionalLong(json, "active_from", -1L);
		this.active_until = Utils.getJSONOptionalLong(json, "active_until", -1L);
		this.start_time = json.getLong("start_time");
		this.end_time = json.getLong("end_time");
		this.day_of_week = json.getInt("day_of_week");
		this.location = Utils.getJSONOptionalString(json, "location", "");
		this.latitude = json.optDouble("latitude", 0);
		this.longitude = json.optDouble("longitude", 0);
		this.section_name = Utils.getJSONOptionalString(json, "section_name");
		this.section_type = Utils.getJSONOptionalInteger(json, "section_type", 0);
		this.course_time_code = Utils.getJSONOptionalString(json, "course_time_code");
		this.instructor_name = Utils.getJSONOptionalString(json, "instructor_name");
		this.calendar_name = Utils.getJSONOptionalString(json, "calendar_name");
	}

	/**
	 * @return true if the course time is active as long as its calendar (no dates of its own)
	 */
	public boolean isOnGoing() {
		return this.active_from == -1 && this.active_until == -1;
	}

	/**
	 * @param _calendarStartMillis the start of its calendar, in epoch millis
	 * @return the start of the course time, in epoch millis
	 */
	public long getActiveFromEpochTimeMillis(long _calendarStartMillis) {
		// Stored dates are epoch seconds, so they are scaled by 1000: a stored 86400 gives
		// 86400000. A -1 returns the calendar start unchanged.
		return this.active_from == -1 ? _calendarStartMillis : this.active_from * 1000L;
	}

	/**
	 * @param _calendarEndMillis the end of its calendar, in epoch millis
	 * @return the end of the course time, in epoch millis
	 */
	public long getActiveUntilEpochTimeMillis(long _calendarEndMillis) {
		return this.active_until == -1 ? _calendarEndMillis : this.active_until * 1000L;
	}

	/**
	 * @param _sectionType a section_type value
	 * @return the short name of the section type, null if unknown
	 */
	public static @Nullable String getSectionTypeString(int _sectionType) {
		// Codes outside 1 to 4, including the default 0, give null.
		switch (_sectionType) {
			case 1:
				return "LEC";
			case 2:
				return "LAB";
			case 3:
				return "TUT";
			case 4:
				return "SEM";
			default:
				return null;
		}
	}

	/**
	 * @return true if both course times have the same content (day, times and location), whatever their ids
	 */
	public static boolean sctEqualsExceptIds(SchoolCourseTime _sct1, SchoolCourseTime _sct2) {
		// Ids, calendar, dates, section details and the adding user are ignored. location is
		// compared through Utils.isObjectsEqual, and the coordinates use exact == on doubles.
		return _sct1.day_of_week == _sct2.day_of_week
				&& _sct1.start_time == _sct2.start_time
				&& _sct1.end_time == _sct2.end_time
				&& Utils.isObjectsEqual(_sct1.location, _sct2.location)
				&& _sct1.latitude == _sct2.latitude
				&& _sct1.longitude == _sct2.longitude;
	}

	/**
	 * Gives the reminder times of a school course, as read by the reminder manager: for each course
	 * time, [day code, start of the active dates (epoch seconds), end of the active dates (epoch
	 * seconds), reminder time in seconds from the start of the day]. The course times without
	 * a known calendar are left out.
	 *
	 * @param _calendars the calendars of the course times (matched on their local id)
	 * @param _courseTimes the course times
	 * @param _alertTimeSeconds how long before each course time the reminder goes off
	 * @return the quadruplets
	 */
	public static List<Tuple4NN<Integer, Long, Long, Long>> schoolCourseTimeInformationListToQuadrupletList(List<UserCalendar> _calendars, List<SchoolCourseTime> _courseTimes, long _alertTimeSeconds) {
		List<Tuple4NN<Integer, Long, Long, Long>> res = new ArrayList<>();
		for (SchoolCourseTime sct : _courseTimes) {
			UserCalendar calendar = null;
			// The loop has no break, so when several calendars share the local id, the last one
			// wins. A null calendar_id never matches.
			for (UserCalendar c : _calendars) {
				if (sct.calendar_id != null && c.local_id == sct.calendar_id) {
					calendar = c;
				}
			}
			// Times with no matching calendar produce no quadruplet, so the result can be shorter
			// than the input.
			if (calendar != null) {
				// The time's own dates win over the calendar's. If both are -1, from becomes 0 and
				// until becomes Long.MAX_VALUE / 1000, a value that still fits in a long after
				// multiplying by 1000.
				long from = sct.active_from != -1 ? sct.active_from : calendar.active_from;
				long until = sct.active_until != -1 ? sct.active_until : calendar.active_until;
				// The reminder offset is start_time minus the alert, so a 36000 start with a 600
				// second alert gives 35400.
				res.add(new Tuple4NN<>(sct.day_of_week, from == -1 ? 0L : from, until == -1 ? Long.MAX_VALUE / 1000 : until, sct.start_time - _alertTimeSeconds));
			}
		}
		return res;
	}
}
