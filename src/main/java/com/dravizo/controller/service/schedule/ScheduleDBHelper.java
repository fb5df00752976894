package com.dravizo.controller.service.schedule;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the schedule database read and written by ScheduleDatabase. Every table holds the rows of
 * several users side by side, told apart by OLLCurrentAppUserId, which is part of each key.
 * Times and dates are stored in millis.
 */
class ScheduleDBHelper extends SQLiteOpenHelper {

	private static final int DB_VERSION = 1;

	/**
	 * @param dbFilePath the absolute path of the database file
	 */
	ScheduleDBHelper(Context context, String dbFilePath) {
		super(context, dbFilePath, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// user calendars, the calendar itself kept as JSON
		db.execSQL("create table calendar ("
				+ "_id integer not null, "
				+ "WSID integer, "
				+ "OLLCurrentAppUserId integer not null, "
				+ "startDate integer, "
				+ "endDate integer, "
				+ "calendarType integer, "
				+ "lastModifiedDate integer, "
				+ "jsonObjContent text, "
				+ "primary key (_id, OLLCurrentAppUserId))");

		// user events, the event itself kept as JSON
		db.execSQL("create table event ("
				+ "_id integer not null, "
				+ "WSID integer, "
				+ "OLLCurrentAppUserId integer not null, "
				+ "calendarId integer, "
				+ "startDate integer, "
				+ "endDate integer, "
				+ "isRecuring integer, "
				+ "extraId integer, "
				+ "jsonObjContent text, "
				+ "primary key (_id, OLLCurrentAppUserId))");

		// one row per repeating day of a recurring user event
		db.execSQL("create table recuring_time_information ("
				+ "eventId integer not null, "
				+ "OLLCurrentAppUserId integer not null, "
				+ "startDate integer, "
				+ "endDate integer, "
				+ "dayOfWeek integer, "
				+ "startTime integer, "
				+ "endTime integer)");

		// school courses, the course itself kept as JSON
		db.execSQL("create table school_course ("
				+ "_id integer not null, "
				+ "WSID integer, "
				+ "OLLCurrentAppUserId integer not null, "
				+ "jsonObjContent text, "
				+ "primary key (_id, OLLCurrentAppUserId))");

		// the weekly times of the school courses
		db.execSQL("create table school_course_time ("
				+ "_id integer not null, "
				+ "OLLCurrentAppUserId integer not null, "
				+ "schoolCourseId integer, "
				+ "calendarId integer, "
				+ "startDate integer, "
				+ "endDate integer, "
				+ "dayOfWeek integer, "
				+ "startTime integer, "
				+ "endTime integer, "
				+ "isDependingOnCalendarTime integer, "
				+ "locationString text, "
				+ "latitude real, "
				+ "longitude real, "
				+ "primary key (_id, OLLCurrentAppUserId))");

		// school course times waiting to be added and removed on the web service
		db.execSQL("create table sct_to_synch_add ("
				+ "_id integer not null, "
				+ "OLLCurrentAppUserId integer not null, "
				+ "schoolCourseId integer, "
				+ "jsonObjContent text, "
				+ "primary key (_id, OLLCurrentAppUserId))");
		db.execSQL("create table sct_to_synch_remove ("
				+ "_id integer not null, "
				+ "OLLCurrentAppUserId integer not null, "
				+ "schoolCourseId integer, "
				+ "jsonObjContent text, "
				+ "primary key (_id, OLLCurrentAppUserId))");

		// the up sync status of the calendars, events and school courses
		db.execSQL("create table resources_synch_status ("
				+ "_id integer not null, "
				+ "OLLCurrentAppUserId integer not null, "
				+ "resourceType integer not null, "
				+ "synchStatus integer, "
				+ "primary key (_id, OLLCurrentAppUserId, resourceType))");

		// the time before a school course at which its reminder fires
		db.execSQL("create table table_school_course_pre_reminder_time ("
				+ "_id integer not null, "
				+ "OLLCurrentAppUserId integer not null, "
				+ "preReminderTimeValue integer, "
				+ "primary key (_id, OLLCurrentAppUserId))");
	}

	/**
	 * Version 1 is the only schema so far: there is nothing to migrate.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
