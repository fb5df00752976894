package com.dravizo.androidutils.systemcalendars;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.support.annotation.NonNull;

import com.dravizo.utils.Utils;

/**
 * Class that encapsulates Android Calendar Event attributes.
 * <p>
 * The class can retrieve/store these from/to the Android System Calendar.
 */
public class SystemEventInfo{

    /**
     * Column names are resolved once at class load through the version-dependent getters below,
     * and EVENT_PROJECTION is built from them in a fixed order.
     */
    public static class EventColumns {

        /** Event Id (long) (CalendarContract.Events._ID) */
        public static final String ID = "_id";

        /** Calendar Id (long) (CalendarContract.Events.CALENDAR_ID) */
        public static final String CALENDAR_ID = getCalendarContractEventCalendarId();

        /** Title (String) (CalendarContract.Events.TITLE) */
        public static final String TITLE = getCalendarContractEventTitle();

        /** Description (String) (CalendarContract.Events.DESCRIPTION) */
        public static final String DESCRIPTION = getCalendarContractEventDescription();

        /** Location (String) (CalendarContract.Events.EVENT_LOCATION) */
        public static final String EVENT_LOCATION = getCalendarContractEventLocation();

        /** Event color (long) (CalendarContract.Events.EVENT_COLOR) */
        public static final String EVENT_COLOR = getCalendarContractEventColor();

        /** Start time (long) (CalendarContract.Events.DTSTART) */
        public static final String DTSTART = getCalendarContractEventDtstart();

        /** End time (long) (CalendarContract.Events.DTEND) */
        public static final String DTEND = getCalendarContractEventDtend();

        /** Event timezone (String) (CalendarContract.Events.EVENT_TIMEZONE) */
        public static final String EVENT_TIMEZONE = getCalendarContractEventTimezone();

        /** All day (long) (CalendarContract.Events.ALL_DAY) */
        public static final String ALL_DAY = getCalendarContractEventAllDay();

        /** RRule (String) (CalendarContract.Events.RRULE) */
        public static final String RRULE = getCalendarContractEventRRule();

        /** Duration (String) (CalendarContract.Events.DURATION) */
        public static final String DURATION = getCalendarContractEventDuration();

        /** Last Date (Long) (CalendarContract.Events.LAST_DATE) */
        public static final String LAST_DATE = getCalendarContractEventLastDate();

        /** Custom App Package (String) (CalendarContract.Events.CUSTOM_APP_PACKAGE) */
        public static final String CUSTOM_APP_PACKAGE = getCalendarContractEventAppPackage();

        /** Custom App URI (String) (CalendarContract.Events.CUSTOM_APP_URI) */
        public static final String CUSTOM_APP_URI = getCalendarContractEventAppURI();


        /** Event projection. Use SystemEventInfo static methods to extract information. */
        public static final String[] EVENT_PROJECTION = {
            ID,
            CALENDAR_ID,
            TITLE,
            DESCRIPTION,
            EVENT_LOCATION,
            EVENT_COLOR,
            DTSTART,
            DTEND,
            EVENT_TIMEZONE,
            ALL_DAY, RRULE,
            DURATION,
            LAST_DATE,
            CUSTOM_APP_PACKAGE,
            CUSTOM_APP_URI
        };
    }

    //Indexes
    //These indexes are safe since they are in the same order than SystemEventInfo.EventColumns.EVENT_PROJECTION
    private static int projectionIndex = 0;
    /**
     * Each index takes the current counter value and then increments it, so declaration order must
     * match EVENT_PROJECTION exactly; ID gets 0, CALENDAR_ID 1, and so on up to CUSTOM_APP_URI at
     * 14.
     */
    private static final int PROJECTION_ID_INDEX = projectionIndex++;
    private static final int PROJECTION_CALENDAR_ID_INDEX = projectionIndex++;
    private static final int PROJECTION_TITLE_INDEX = projectionIndex++;
    private static final int PROJECTION_DESCRIPTION_INDEX = projectionIndex++;
    private static final int PROJECTION_EVENT_LOCATION_INDEX = projectionIndex++;
    private static final int PROJECTION_EVENT_COLOR_INDEX = projectionIndex++;
    private static final int PROJECTION_DTSTART_INDEX = projectionIndex++;
    private static final int PROJECTION_DTEND_INDEX = projectionIndex++;
    private static final int PROJECTION_EVENT_TIMEZONE_INDEX = projectionIndex++;
    private static final int PROJECTION_ALL_DAY_INDEX = projectionIndex++;
    private static final int PROJECTION_RRULE_INDEX = projectionIndex++;
    private static final int PROJECTION_DURATION_INDEX = projectionIndex++;
    /**
     * Static initializers run in textual order, so moving any of these lines above projectionIndex
     * or reordering them changes every index after it.
     */
    private static final int PROJECTION_LAST_DATE = projectionIndex++;
    private static final int PROJECTION_CUSTOM_APP_PACKAGE_INDEX = projectionIndex++;
    private static final int PROJECTION_CUSTOM_APP_URI_INDEX = projectionIndex++;


    //Event Fields
    /** This event's unique Id */
    public final long id;

    /** The Id of the system calendar this event is in */
    public final long calendarId;


    //Descriptive fields
    /** Title */
    public final String title;
    /** Description */
    public final String description;
    /** Location */
    private final String locationString;
    /** Event color */
    private final long color;

    //Time-related fields
    /** Start time */
    public final long dtstart;
    /** End time */
    public final long dtend;
    /** Event timezone */
    private final String eventTimezone;
    /** Is all day? */
    public final long allDay;

    //Recurrence related fields
    /** Rrule */
    public final String rrule;
    /** Duration */
    private final String duration;
    /** Last Date */
    private final Long lastDate;

    //Custom app
    public final String customAppPackageName;
    /**
     * Both custom app fields are written on insert and update and read back from the cursor.
     */
    public final String customAppUri;


    /**
     * Constructor
     *
     * @param id Unique event id
     * @param calendarId The calendar Id that this event belongs to
     * @param title Event title
     * @param description Event description
     * @param locationString Location
     * @param color Event color
     * @param dtStart Start time
     * @param dtend End time
     * @param eventTimezone Timezone
     * @param allDay All day?
     * @param rrule RRule
     * @param duration Duration
     * @param lastDate Last Date
     */
    public SystemEventInfo(long id, long calendarId,
                           String title, String description,
                           String locationString, long color,
                           long dtStart, long dtend,
                           String eventTimezone, long allDay,
                           String rrule, String duration,
                           Long lastDate,
                           String customAppPackageName,
                           String customAppUri) {
        // Stores values as given with no validation; both dtend and duration may be set, and
        // createContentValues decides which one is written.
        this.id = id;
        this.calendarId = calendarId;
        this.title =  title;
        this.description = description;
        this.locationString = locationString;
        this.color = color;
        this.dtstart = dtStart;
        this.dtend = dtend;
        this.eventTimezone = eventTimezone;
        this.allDay = allDay;
        this.rrule = rrule;
        this.duration = duration;
        this.lastDate = lastDate;
        this.customAppPackageName = customAppPackageName;
        this.customAppUri = customAppUri;
    }


    /**
     * Stores the given event information to Android System Calendar
     * @param context Context used to get the content resolver
     * @param calendarId The calendar Id to store the event in
     * @param eventInfo The event to store
     */
    public static void insertSystemEventInfo(Context context, @NonNull Long calendarId, SystemEventInfo eventInfo) {
        // The insert result is discarded, so the caller gets no new event id or failure signal
        // here.
        ContentResolver resolver = context.getContentResolver();
        ContentValues eventValues = createContentValues(calendarId, eventInfo);
        // The calendarId argument, not eventInfo.calendarId, decides which calendar the event goes
        // into.
        resolver.insert(SystemEventInfo.getCalendarEventsContentUri(), eventValues);
    }


    /**
     * eventId is concatenated into the where clause; a null eventId yields "_id = null", which
     * matches no rows.
     */
    public static void updateSystemEventInfo(Context context, Long calendarId, Long eventId, SystemEventInfo eventInfo) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues eventValues = createContentValues(calendarId, eventInfo);
        // As with insert, the calendarId argument overrides eventInfo.calendarId, so an update can
        // move the event to another calendar.
        resolver.update(SystemEventInfo.getCalendarEventsContentUri(), eventValues, SystemEventInfo.EventColumns.ID + " = " + eventId, null);
    }


    /**
     * Builds the full column set for insert and update; every column is written, so an update
     * overwrites fields left null in eventInfo with null.
     */
    @NonNull
    private static ContentValues createContentValues(@NonNull Long calendarId, SystemEventInfo eventInfo) {
        ContentValues eventValues = new ContentValues();
        // A null calendarId is stored as a null value, which is why callers are expected to pass a
        // non-null id.
        eventValues.put(EventColumns.CALENDAR_ID, calendarId);
        eventValues.put(EventColumns.TITLE, eventInfo.title);
        eventValues.put(EventColumns.DESCRIPTION, eventInfo.description);
        eventValues.put(EventColumns.EVENT_LOCATION, eventInfo.locationString);
        eventValues.put(EventColumns.EVENT_COLOR, eventInfo.color);
        eventValues.put(EventColumns.DTSTART, eventInfo.dtstart);

        //if duration is present dtend should be null
        if (Utils.isStringNullOrEmpty(eventInfo.duration)) {
            // dtend and duration are exclusive: without a duration the end time is written, e.g.
            // dtstart 1000 and dtend 4600000 for a one-hour event.
            eventValues.put(EventColumns.DTEND, eventInfo.dtend);
        }
        else {
            // The cast picks the String overload of put so a plain null can be written.
            eventValues.put(EventColumns.DTEND, (String) null);
        }

        eventValues.put(EventColumns.EVENT_TIMEZONE, eventInfo.eventTimezone);
        eventValues.put(EventColumns.ALL_DAY, eventInfo.allDay);
        eventValues.put(EventColumns.RRULE, eventInfo.rrule);

        //duration is only stored when present
        if (Utils.isStringNullOrEmpty(eventInfo.duration)) {
            // An empty duration is written as null, not as an empty string, so the stored row
            // never holds "".
            eventValues.put(EventColumns.DURATION, (String) null);
        }
        else {
            eventValues.put(EventColumns.DURATION, eventInfo.duration);
        }

        // lastDate is a boxed Long, so a null value is stored as null.
        eventValues.put(EventColumns.LAST_DATE, eventInfo.lastDate);
        eventValues.put(EventColumns.CUSTOM_APP_PACKAGE, eventInfo.customAppPackageName);
        eventValues.put(EventColumns.CUSTOM_APP_URI, eventInfo.customAppUri);
        return eventValues;
    }


    /**
     * Creates a cursor of System Events info
     * @param selectionString Selection applied to the events query
     */
    public static Cursor createCursorForSystemEventInfo(Context context, String selectionString) {
        // selectionString is passed raw with no selection arguments; any values in it must already
        // be formatted by the caller, who also closes the cursor.
        return context.getContentResolver().query(getCalendarEventsContentUri(),
                EventColumns.EVENT_PROJECTION,
                selectionString,
                null,
                null);
    }


    /**
     * Creates a new Event from the given cursor
     */
    public static SystemEventInfo createFromCursor(Cursor cursor) {

        //Get values
        long id = cursor.getLong(PROJECTION_ID_INDEX);
        // getLong on a null column returns 0 on the usual SQLite cursor, so a missing value reads
        // as 0 rather than failing.
        long calendarId = cursor.getLong(PROJECTION_CALENDAR_ID_INDEX);

        String title = cursor.getString(PROJECTION_TITLE_INDEX);
        String description = cursor.getString(PROJECTION_DESCRIPTION_INDEX);

        String locationString = cursor.getString(PROJECTION_EVENT_LOCATION_INDEX);
        long color = cursor.getLong(PROJECTION_EVENT_COLOR_INDEX);

        long dtstart = cursor.getLong(PROJECTION_DTSTART_INDEX);
        // When the event stores a duration instead of an end time, dtend is null in the row and
        // reads back as 0 here.
        long dtend = cursor.getLong(PROJECTION_DTEND_INDEX);
        String eventTimezone = cursor.getString(PROJECTION_EVENT_TIMEZONE_INDEX);
        long allDay = cursor.getLong(PROJECTION_ALL_DAY_INDEX);

        String rrule = cursor.getString(PROJECTION_RRULE_INDEX);
        String duration = cursor.getString(PROJECTION_DURATION_INDEX);
        // A null last date column is kept as null rather than read as 0.
        Long lastDate = cursor.isNull(PROJECTION_LAST_DATE) ? null : cursor.getLong(PROJECTION_LAST_DATE);

        String customAppPackage = cursor.getString(PROJECTION_CUSTOM_APP_PACKAGE_INDEX);
        String customAppUri = cursor.getString(PROJECTION_CUSTOM_APP_URI_INDEX);

        return new SystemEventInfo(id, calendarId, title, description,
                locationString, color, dtstart, dtend,
                eventTimezone, allDay, rrule,
                duration, lastDate,
                customAppPackage, customAppUri);
    }


     //------------------------------
    //-- Version-dependent values --
    //------------------------------


    /**
     * Safe way to get/return android.provider.CalendarContract.Events.CALENDAR_ID
     * @return Version-specific constant for CALENDAR_ID.
     */
    @NonNull
    private static String getCalendarContractEventCalendarId() {

        // These Events column names use JELLY_BEAN as the cutoff, while the events content URI
        // below uses ICE_CREAM_SANDWICH.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return CalendarContract.Events.CALENDAR_ID;
        }
        else {
            return "calendar_id";
        }
    }


    /**
     * Safe way to get/return android.provider.CalendarContract.Events.TITLE
     * @return Version-specific constant for TITLE.
     */
    @NonNull
    private static String getCalendarContractEventTitle() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return CalendarContract.Events.TITLE;
        }
        else {
            return "title";
        }
    }


    /**
     * Safe way to get/return android.provider.CalendarContract.Events.DESCRIPTION
     * @return Version-specific constant for DESCRIPTION.
     */
    @NonNull
    private static String getCalendarContractEventDescription() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return CalendarContract.Events.DESCRIPTION;
        }
        else {
            return "description";
        }
    }


    /**
     * Safe way to get/return android.provider.CalendarContract.Events.EVENT_LOCATION
     * @return Version-specific constant for EVENT_LOCATION.
     */
    @NonNull
    private static String getCalendarContractEventLocation() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return CalendarContract.Events.EVENT_LOCATION;
        }
        else {
            return "eventLocation";
        }
    }


    /**
     * Safe way to get/return android.provider.CalendarContract.Events.EVENT_COLOR
     * @return Version-specific constant for EVENT_COLOR.
     */
    @NonNull
    private static String getCalendarContractEventColor() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return CalendarContract.Events.EVENT_COLOR;
        }
        else {
            return "eventColor";
        }
    }


    /**
     * Safe way to get/return android.provider.CalendarContract.Events.DTSTART
     * @return Version-specific constant for DTSTART.
     */
    @NonNull
    private static String getCalendarContractEventDtstart() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return CalendarContract.Events.DTSTART;
        }
        else {
            return "dtstart";
        }
    }


    /**
     * Safe way to get/return android.provider.CalendarContract.Events.DTEND
     * @return Version-specific constant for DTEND.
     */
    @NonNull
    private static String getCalendarContractEventDtend() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return CalendarContract.Events.DTEND;
        }
        else {
            return "dtend";
        }
    }


    /**
     * Safe way to get/return android.provider.CalendarContract.Events.EVENT_TIMEZONE
     * @return Version-specific constant for EVENT_TIMEZONE.
     */
    @NonNull
    private static String getCalendarContractEventTimezone() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return CalendarContract.Events.EVENT_TIMEZONE;
        }
        else {
            return "eventTimezone";
        }
    }


    /**
     * Safe way to get/return android.provider.CalendarContract.Events.ALL_DAY
     * @return Version-specific constant for ALL_DAY.
     */
    @NonNull
    private static String getCalendarContractEventAllDay() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return CalendarContract.Events.ALL_DAY;
        }
        else {
            return "allDay";
        }
    }


    /**
     * Safe way to get/return android.provider.CalendarContract.Events.RRULE
     * @return Version-specific constant for RRULE.
     */
    @NonNull
    private static String getCalendarContractEventRRule() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return CalendarContract.Events.RRULE;
        }
        else {
            return "rrule";
        }
    }


    /**
     * Safe way to get/return android.provider.CalendarContract.Events.DURATION
     * @return Version-specific constant for DURATION.
     */
    @NonNull
    private static String getCalendarContractEventDuration() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return CalendarContract.Events.DURATION;
        }
        else {
            return "duration";
        }
    }


    /**
     * Safe way to get/return android.provider.CalendarContract.Events.LAST_DATE
     * @return Version-specific constant for LAST_DATE.
     */
    @NonNull
    private static String getCalendarContractEventLastDate() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return CalendarContract.Events.LAST_DATE;
        }
        else {
            return "lastDate";
        }
    }

    /**
     * Safe way to get/return android.provider.CalendarContract.Events.CUSTOM_APP_PACKAGE
     * @return Version-specific constant for CUSTOM_APP_PACKAGE
     */
    @NonNull
    private static String getCalendarContractEventAppPackage() {

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        return CalendarContract.Events.CUSTOM_APP_PACKAGE;
      }
      else {
        return "customAppPackage";
      }
    }


    /**
     * Safe way to get/return android.provider.CalendarContract.Events.CUSTOM_APP_URI
     * @return Version-specific constant for CUSTOM_APP_URI
     */
    @NonNull
    private static String getCalendarContractEventAppURI() {

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        return CalendarContract.Events.CUSTOM_APP_URI;
      }
      else {
        return "customAppUri";
      }
    }


    /**
     * Safe way to get/return android.provider.CalendarContract.Events.CONTENT_URI
     *
     * @return Version-specific constant for CONTENT_URI.
     */
    public static Uri getCalendarEventsContentUri() {

        // The events URI switches at ICE_CREAM_SANDWICH, unlike the Events column names above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return CalendarContract.Events.CONTENT_URI;
        }
        else {
            return Uri.parse("content://com.android.calendar/events");
        }
    }
}
