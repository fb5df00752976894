/*
 * Serves content URIs whose first path segment names a table, calendars or events, from a SQLite
 * database created in memory by onCreate. Before each query, insert or update, addColumns adds any
 * column name the caller uses that the table lacks, so no schema has to be declared beforehand.
 * columns remembers each table.name pair already added. A second path segment is read as a row id
 * and ANDed into the selection. columnValues lets tests read back one column of what the app
 * stored.
 */
package com.dravizo.view.page.schedule;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.HashSet;
import java.util.Set;

/**
 * The device's calendar provider (CalendarContract's "calendars" and "events"), which Robolectric
 * lacks: rows kept in an in-memory SQLite table per path, a column made for each name a caller
 * uses.
 */
public final class DeviceCalendarProvider extends ContentProvider {

	private SQLiteDatabase db;
	private final Set<String> columns = new HashSet<>();

	@Override
	public boolean onCreate() {
		// create(null) opens a database with no file, so each provider instance starts empty.
		this.db = SQLiteDatabase.create(null);
		for (String table : new String[] {"calendars", "events"}) {
			// Each table starts with only an auto-incremented _id, the id insert then appends to
			// its returned URI.
			this.db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
			this.columns.add(table + "._id");
		}
		return true;
	}

	private String table(Uri _uri) {
		return _uri.getPathSegments().get(0);
	}

	private void addColumns(String _table, Iterable<String> _names) {
		for (String name : _names) {
			// Set.add returns false for a name already recorded, so each column is added at most
			// once. Names go into the SQL unquoted and with no type.
			if (this.columns.add(_table + "." + name)) {
				this.db.execSQL("ALTER TABLE " + _table + " ADD COLUMN " + name);
			}
		}
	}

	/**
	 * @return the selection, narrowed to the row of the uri's id if it has one
	 */
	private String selection(Uri _uri, String _selection) {
		if (_uri.getPathSegments().size() < 2) {
			return _selection;
		}
		// For events/5 with selection "title = ?" this gives "(title = ?) AND _id = 5"; parseId
		// reads the last segment.
		String byId = "_id = " + ContentUris.parseId(_uri);
		return _selection == null ? byId : "(" + _selection + ") AND " + byId;
	}

	@Override
	public Cursor query(Uri _uri, String[] _projection, String _selection, String[] _selectionArgs, String _sortOrder) {
		// Arrays.asList throws on a null projection, so callers must name the columns they want.
		this.addColumns(table(_uri), java.util.Arrays.asList(_projection));
		return this.db.query(table(_uri), _projection, selection(_uri, _selection), _selectionArgs, null, null, _sortOrder);
	}

	@Override
	public Uri insert(Uri _uri, ContentValues _values) {
		this.addColumns(table(_uri), _values.keySet());
		long id = this.db.insert(table(_uri), null, _values);
		// The returned URI drops any query parameters and ends with the new row id.
		return ContentUris.withAppendedId(_uri.buildUpon().clearQuery().build(), id);
	}

	@Override
	public int update(Uri _uri, ContentValues _values, String _selection, String[] _selectionArgs) {
		this.addColumns(table(_uri), _values.keySet());
		return this.db.update(table(_uri), _values, selection(_uri, _selection), _selectionArgs);
	}

	@Override
	public int delete(Uri _uri, String _selection, String[] _selectionArgs) {
		return this.db.delete(table(_uri), selection(_uri, _selection), _selectionArgs);
	}

	@Override
	public String getType(Uri _uri) {
		return null;
	}

	/**
	 * @return the values of one column of the table's rows
	 */
	java.util.List<String> columnValues(String _table, String _column) {
		// The column is added first, so reading a column nobody wrote gives one null per row
		// instead of an SQL error.
		this.addColumns(_table, java.util.Collections.singletonList(_column));
		java.util.List<String> values = new java.util.ArrayList<>();
		try (Cursor c = this.db.query(_table, new String[] {_column}, null, null, null, null, null)) {
			while (c.moveToNext()) {
				values.add(c.getString(0));
			}
		}
		return values;
	}
}
