package com.dravizo.controller.service.reminder;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the reminders database: one row per reminder of a user, keyed by the reminder id, its type
 * and the user id.
 */
public class ReminderDBHelper extends SQLiteOpenHelper {

    private static final int DB_VERSION = 1;

    /**
     * @param dbFilePath the absolute path of the database file
     */
    public ReminderDBHelper(Context context, String dbFilePath) {
        super(context, dbFilePath, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table reminder ("
                + "_id integer not null, "
                + "type integer not null, "
                + "OLLCurrentAppUserId integer not null, "
                + "recuring integer, "
                + "recuringTimeInfo text, "
                + "startTime integer, "
                + "title text, "
                + "message text, "
                + "initialAlertTime integer, "
                + "lastNotifiedTime integer, "
                + "primary key (_id, type, OLLCurrentAppUserId))");
    }

    /**
     * Version 1 is the only schema so far: there is nothing to migrate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
