/*
 * Represents one calendar, built either from server JSON or directly for a new local calendar.
 * Static helpers classify calendar type codes, and the active range can be read back in
 * milliseconds. The JSON constructors chain from text to object to the isLocal variant. Only the
 * isLocal variant decides whether last_content_edit_time is read or set to -1. The range getters
 * depend on isOnGoing, so one -1 bound opens both ends.
 */
package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.NonNull;

import com.dravizo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserCalendar extends AbstractResource {

	/**
	 * These type codes are compared against the type field. isIntegrationCalendar and
	 * isReadOnlyCalendar group them.
	 */
	public static final int CALENDAR_TYPE_NORMAL = 0;
	public static final int CALENDAR_TYPE_SCHOOL_COURSES = 1;
	public static final int CALENDAR_TYPE_STORE_CLUB = 2;
	public static final int CALENDAR_TYPE_USER_TODO = 3;
	public static final int CALENDAR_TYPE_HANGOUT = 4;
	public static final int CALENDAR_TYPE_SCHOOL_ACADEMIC_CALENDAR = 5;
	public static final int CALENDAR_TYPE_ORIENTATION_TRACK = 6;
	public static final int CALENDAR_TYPE_FACEBOOK = 7;

    public static final int CALENDAR_TYPE_IOS = 8;
    public static final int CALENDAR_TYPE_GOOGLE_CALENDAR = 9;

    // type of calendar connected via provider integration
    public static final int CALENDAR_TYPE_INTEGRATION_COURSES = 10;
    public static final int CALENDAR_TYPE_INTEGRATION_EVENTS = 11;

    /**
     * Return true if the given calendar type is an integration calendar
     * @return
     */
    public static boolean isIntegrationCalendar(int calendarType) {
        return calendarType == CALENDAR_TYPE_INTEGRATION_EVENTS || calendarType == CALENDAR_TYPE_INTEGRATION_COURSES;
    }

    /**
     * Return true if the given calendar type is not directly editable by the user
     * @return
     */
    public static boolean isReadOnlyCalendar(int calendarType) {
        // Returns true for codes 10, 11, 5 and 6, and false for every other code. For example,
        // CALENDAR_TYPE_USER_TODO (3) gives false.
        return isIntegrationCalendar(calendarType)
                || calendarType == CALENDAR_TYPE_SCHOOL_ACADEMIC_CALENDAR || calendarType == CALENDAR_TYPE_ORIENTATION_TRACK;
    }


	public final int id;
	/**
	 * Not final, so it can be reassigned after construction. It is set from the JSON local_id key,
	 * with the server id passed as the default.
	 */
	public int local_id;
	public final int creator_id;
	public final int creator_type;
	public final int type;
	public String color;
	/**
	 * Stored in seconds, as the getters multiply it by 1000. A value of -1 in either bound marks
	 * the calendar as ongoing.
	 */
	public long active_from;
	public long active_until;

	public String name;
	public final String description;
	public final boolean is_subscribed;

	public final int status;
	
	public final int privilege_level;
	
	/**
	 * -1 for local calendars
	 */
	public final long last_content_edit_time;
	
	public UserCalendar(String json) throws JSONException {
		this(new JSONObject(json));
	}
	
	public UserCalendar(JSONObject json) throws JSONException {
		this(json, false);
	}
	/**
	 * With isLocal true, the JSON does not need a last_content_edit_time key, and the field
	 * becomes -1 as its comment describes. Otherwise a missing key throws JSONException.
	 */
	public UserCalendar(JSONObject json, boolean isLocal) throws JSONException {
		super(json);
		
		this.id = json.getInt("id");
		this.local_id = Utils.getJSONOptionalInteger(json,"local_id",this.id);
		this.creator_id = json.getInt("creator_id");
		this.creator_type = json.getInt("creator_type");
		this.type = json.getInt("type");
		this.color = Utils.getJSONOptionalString(json,"color","");
		this.active_from = json.getLong("active_from");
		this.active_until = json.getLong("active_until");
		this.name = json.getString("name");
		this.description = json.getString("description");
		this.is_subscribed = Utils.getJSONBoolean(json, "is_subscribed");
		this.status = json.getInt("status");
		this.privilege_level = json.getInt("privilege_level");
		if (isLocal) {
			this.last_content_edit_time = -1;
		}
		else {
			this.last_content_edit_time = json.getLong("last_content_edit_time");
		}
	}

    /**
     * constructor used to create a brand new local calendar
     *
     * @param localId
     * @param creatorId
     * @param type
     * @param active_from
     * @param active_until
     * @param name
     * @param description
     * @param color
     */
    public UserCalendar(int localId, int creatorId, int type, long active_from, long active_until, String name, String description, @NonNull String color) {
        // Builds a calendar without JSON. The server id is 0, and last_content_edit_time is -1 as
        // for other local calendars. The creator type, subscription, status and privilege level
        // are fixed values.
        this.id = 0;
        this.local_id = localId;
        this.creator_id = creatorId;
        this.creator_type = 1;
        this.type = type;
        this.color = color;
        this.active_from = active_from;
        this.active_until = active_until;
        this.name = name;
        this.description = description;
        this.is_subscribed = true;
        this.status = 0;
        this.privilege_level = 0;
        this.last_content_edit_time = -1;
    }


	public long getActiveFromValueMillis() {
		// When either bound is -1, this returns Long.MIN_VALUE even if active_from itself is set.
		// For example, active_from 100 with active_until -1 still gives Long.MIN_VALUE.
		if (this.isOnGoing()) {
			return Long.MIN_VALUE;
		}
		// Converts seconds to milliseconds. For example, 1500 becomes 1500000.
		return this.active_from * 1000l;
	}
	
	public long getActiveUntilValueMillis() {
		// The mirror of the start case: an ongoing calendar ends at Long.MAX_VALUE, so the range
		// spans all representable times.
		if (this.isOnGoing()) {
			return Long.MAX_VALUE;
		}
		return this.active_until * 1000l;
	}
	
	public boolean isOnGoing() {
		return this.active_from == -1 || this.active_until == -1;
	}
	
	
}
