/*
 * Creates the app_event table the first time the file is opened and does nothing on upgrade. The
 * caller chooses the database file by its absolute path.
 */
package com.dravizo.controller.service.analytics;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the analytics database: the app events waiting to be sent to the web service, in the
 * order they were recorded.
 */
public class OLLADBHelper extends SQLiteOpenHelper {

	private static final int DB_VERSION = 1;

	/**
	 * @param dbFilePath the absolute path of the database file
	 */
	public OLLADBHelper(Context context, String dbFilePath) {
		// A null cursor factory gives the default cursors. With DB_VERSION at 1 and an empty
		// onUpgrade, the table is created once and never altered.
		super(context, dbFilePath, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// has_extra_int tells a stored 0 apart from no extra int; time is in epoch seconds
		db.execSQL("create table app_event ("
				+ "_id integer primary key autoincrement, "
				+ "user_id integer, "
				+ "current_context_id integer, "
				+ "action_id integer, "
				+ "next_context_id integer, "
				+ "time integer, "
				+ "has_extra_int integer, "
				+ "extra_int integer)");
	}

	/**
	 * Version 1 is the only schema so far: there is nothing to migrate.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
