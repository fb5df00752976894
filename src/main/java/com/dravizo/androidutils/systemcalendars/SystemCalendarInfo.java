/*
 * Reads Android system calendars through the content resolver and wraps each row in an immutable
 * value object. The two cursor factories query with the fixed six-column CALENDAR_PROJECTION, and
 * createFromCursor then reads the cursor's current row by position. The static getters return the
 * CalendarContract constants on API 14 (Ice Cream Sandwich) and later, and literal names below
 * that. Static initialization calls these getters to build the projection and the public
 * constants, so the values are fixed once per process. Callers must move the cursor onto a row
 * before calling createFromCursor, and they own and close the cursor.
 */
package com.dravizo.androidutils.systemcalendars;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.support.annotation.NonNull;

/**
 * Class that encapsulates Android System Calendar attributes
 */
public class SystemCalendarInfo{

    /**
     * The order of entries here fixes the PROJECTION_*_INDEX values below, so adding or reordering
     * a column means renumbering those indexes to match. The id column uses the literal "_id" on
     * every API level.
     */
    private static final String[] CALENDAR_PROJECTION = {
        "_id"/*CalendarContract.Calendars._ID*/,
        getCalendarContractAccountName(),
        getCalendarContractAccountType(),
        getCalendarContractName(),
        getCalendarContractCalendarDisplayName(),
        getCalendarContractCalendarColor()
    };

    /**
     * Resolved once, when the class initializes, from the running SDK level.
     */
    public static final String ACCOUNT_TYPE_LOCAL = getCalendarContractAccountTypeLocal();
    public static final int CAL_ACCESS_OWNER = getCalendarContractCalAccessOwner();

    //Indexes are safe since column order defined by CALENDAR_PROJECTION above
    private static final int PROJECTION_ID_INDEX = 0;
    private static final int PROJECTION_ACCOUNT_NAME_INDEX = 1;
    private static final int PROJECTION_ACCOUNT_TYPE_INDEX = 2;
    private static final int PROJECTION_NAME_INDEX = 3;
    private static final int PROJECTION_DISPLAY_NAME_INDEX = 4;
    /**
     * Color sits at position 5 of CALENDAR_PROJECTION, after the display name at 4.
     */
    private static final int PROJECTION_COLOR_INDEX = 5;

    //Fields
    public final long calendarId;
    /**
     * Read from the NAME column at index 3, which is separate from displayName at index 4.
     */
    public final String name;
    public final String displayName;
    public final String accountName;
    public final String accountType;
    /**
     * Read with getInt from the CALENDAR_COLOR column.
     */
    public final int color;

    /**
     * Private, so instances come only from createFromCursor.
     */
    private SystemCalendarInfo(long systemCalendarId, String name, String displayName, String accountName, String accountType, int color) {
        this.calendarId = systemCalendarId;
        this.name = name;
        this.displayName = displayName;
        this.accountName = accountName;
        this.accountType = accountType;
        this.color = color;
    }

    /**
     * Queries every calendar row with no selection, arguments or sort order. ContentResolver.query
     * may return null, so callers must check before iterating.
     */
    public static Cursor createCursorForAllSystemCalendarInfo(Context context) {
        return context.getContentResolver().query(getCalendarContractContentUri(),
                CALENDAR_PROJECTION,
                null,
                null,
                null);
    }

    /**
     * @param calendarUri The calendar Uri
     */
    public static Cursor createCursorForSystemCalendarInfo(Context context, Uri calendarUri) {
        // The URI is passed through unchanged, so the cursor holds whatever rows that URI
        // addresses, limited to the same six columns.
        return context.getContentResolver().query(calendarUri,
                CALENDAR_PROJECTION,
                null,
                null,
                null);
    }

    /**
     * Reads the current row only and does not move the cursor. The cursor must come from
     * CALENDAR_PROJECTION, for example from the two factories above, because every value is
     * fetched by fixed position. For example, a cursor with a different column order would put the
     * wrong column into name.
     */
    public static SystemCalendarInfo createFromCursor(Cursor cursor) {
        long systemCalendarId = cursor.getLong(PROJECTION_ID_INDEX);
        String name = cursor.getString(PROJECTION_NAME_INDEX);
        String displayName = cursor.getString(PROJECTION_DISPLAY_NAME_INDEX);
        String accountName = cursor.getString(PROJECTION_ACCOUNT_NAME_INDEX);
        String accountType = cursor.getString(PROJECTION_ACCOUNT_TYPE_INDEX);
        int color = cursor.getInt(PROJECTION_COLOR_INDEX);

        return new SystemCalendarInfo(systemCalendarId, name, displayName, accountName , accountType, color);
    }


    /**
     * Safe way to get/return android.provider.CalendarContract.Calendars.ACCOUNT_NAME
     * @return Version-specific constant for ACCOUNT_NAME.
     */
    @NonNull
    public static String getCalendarContractAccountName() {

        // CalendarContract exists from API 14 on, so older devices get the literal column name
        // instead of the framework constant. All the getters below follow this same check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return CalendarContract.Calendars.ACCOUNT_NAME;
        }
        else {
            return "account_name";
        }
    }


    /**
     * Safe way to get/return android.provider.CalendarContract.Calendars.ACCOUNT_TYPE.
     * @return Version-specific constant for ACCOUNT_TYPE.
     */
    @NonNull
    public static String getCalendarContractAccountType() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return CalendarContract.Calendars.ACCOUNT_TYPE;
        }
        else {
            return "account_type";
        }
    }


    /**
     * Safe way to get/return android.provider.CalendarContract.ACCOUNT_TYPE_LOCAL.
     * @return Version-specific constant for ACCOUNT_TYPE_LOCAL.
     */
    @NonNull
    private static String getCalendarContractAccountTypeLocal() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return CalendarContract.ACCOUNT_TYPE_LOCAL;
        }
        else {
            return "LOCAL";
        }
    }


    /**
     * Safe way to get/return android.provider.CalendarContract.Calendars.CAL_ACCESS_OWNER.
     * @return Version-specific constant for CAL_ACCESS_OWNER.
     */
    private static int getCalendarContractCalAccessOwner() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return CalendarContract.Calendars.CAL_ACCESS_OWNER;
        }
        else {
            // Returned below API 14, where the framework constant cannot be referenced.
            return 700;
        }
    }


    /**
     * Safe way to get/return android.provider.CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL.
     * @return Version-specific constant for CALENDAR_ACCESS_LEVEL.
     */
    @NonNull
    public static String getCalendarContractCalendarAccessLevel() {

        // This column is not part of CALENDAR_PROJECTION, so createFromCursor never reads it.
        // Callers can use it in their own selections or projections.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL;
        }
        else {
            return "calendar_access_level";
        }
    }

    /**
     * Safe way to get/return android.provider.CalendarContract.Calendars.CALENDAR_DISPLAY_NAME.
     * @return Version-specific constant for CALENDAR_DISPLAY_NAME
     */
    @NonNull
    public static String getCalendarContractCalendarDisplayName() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return CalendarContract.Calendars.CALENDAR_DISPLAY_NAME;
        }
        else {
            return "calendar_displayName";
        }
    }


    /**
     * Safe way to get/return android.provider.CalendarContract.Calendars.CALENDAR_COLOR.
     * @return Version-specific constant for CALENDAR_COLOR
     */
    @NonNull
    public static String getCalendarContractCalendarColor() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return CalendarContract.Calendars.CALENDAR_COLOR;
        }
        else {
            return "calendar_color";
        }
    }


    /**
     * Safe way to get/return android.provider.CalendarContract.CALLER_IS_SYNCADAPTER.
     * @return Version-specific constant for CALLER_IS_SYNCADAPTER.
     */
    public static String getCalendarContractCallerIsSyncAdapter() {

        // Unlike the column getters, this returns the name of a query parameter, not a column.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return CalendarContract.CALLER_IS_SYNCADAPTER;
        }
        else {
            return "caller_is_syncadapter";
        }
    }


    /**
     * Safe way to get/return android.provider.CalendarContract.Calendars.CONTENT_URI.
     * @return Version-specific constant for CONTENT_URI.
     */
    public static Uri getCalendarContractContentUri() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return CalendarContract.Calendars.CONTENT_URI;
        }
        else {
            // Below API 14 the calendars table URI is parsed from a fixed string, which creates a
            // new Uri on each call.
            return Uri.parse("content://com.android.calendar/calendars");
        }
    }


    /**
     * Safe way to get/return android.provider.CalendarContract.Calendars.NAME.
     * @return Version specific constant for NAME
     */
    @NonNull
    public static String getCalendarContractName() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return CalendarContract.Calendars.NAME;
        }
        else {
            return "name";
        }
    }


    /**
     * Safe way to get/return android.provider.CalendarContract.Calendars.SYNC_EVENTS.
     * @return Version specific constant for SYNC_EVENTS
     */
    @NonNull
    public static String getCalendarContractSyncEvents() {

        // This column is not in CALENDAR_PROJECTION and is offered only for callers' own queries
        // or selections.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return CalendarContract.Calendars.SYNC_EVENTS;
        }
        else {
            return "sync_events";
        }
    }


    /**
     * Safe way to get/return android.provider.CalendarContract.Calendars.VISIBLE.
     * @return Version specific constant for VISIBLE.
     */
    @NonNull
    public static String getCalendarContractVisible() {

        // This column is not in CALENDAR_PROJECTION either, so calendar visibility never reaches a
        // SystemCalendarInfo.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return CalendarContract.Calendars.VISIBLE;
        }
        else {
            return "visible";
        }
    }
}
