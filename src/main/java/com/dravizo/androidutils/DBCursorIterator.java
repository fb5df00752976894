/*
 * Turns each cursor row into an object through the subclass's getItem, either collecting all of
 * them or stopping at the first. Both readers advance with moveToNext from the cursor's current
 * position and close it in a finally block. An instance therefore reads its cursor once, so call
 * only one of the two methods, one time. A null cursor reads as empty without calling getItem.
 */
package com.dravizo.androidutils;

import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Collection;

/**
 * Reads the rows of a database cursor into objects, one {@link #getItem(Cursor)} call per row, and
 * closes the cursor once read.
 *
 * @param <T> the type of the objects built from the rows
 */
public abstract class DBCursorIterator<T> {
	
	@Nullable
	private final Cursor cursor;
	
	/**
	 * Constructor
	 * @param cursor the cursor to read, positioned before its first row; null reads as no rows
	 */
	public DBCursorIterator(@Nullable Cursor cursor) {
		this.cursor = cursor;
	}
	
	/**
	 * Builds the object of the row the cursor is on
	 * @param cursor
	 * @return the object for this row, or null to leave the row out
	 * @throws Exception a row that fails to build is left out
	 */
	protected abstract T getItem(Cursor cursor) throws Exception;
	
	/**
	 * Adds the object of every row to the collection, in cursor order, then closes the cursor.
	 * A row whose object is null or fails to build is left out.
	 * @param resultsList
	 */
	public void getResultsList(@NonNull Collection<T> resultsList) {
		if (this.cursor == null) {
			return;
		}
		try {
			while (this.cursor.moveToNext()) {
				// Caught per row, so one bad row is logged and skipped while the loop goes on to
				// the next.
				try {
					T item = this.getItem(this.cursor);
					if (item != null) {
						resultsList.add(item);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} finally {
			// Also runs when moveToNext itself throws, since only errors inside a row are caught
			// above.
			this.cursor.close();
		}
	}
	
	/**
	 * Reads the rows up to the first one giving an object, then closes the cursor. A row whose
	 * object is null or fails to build is left out, as in {@link #getResultsList(Collection)}.
	 * @return the first object, or null if no row gives one
	 */
	@Nullable
	public T getFirstResult() {
		if (this.cursor == null) {
			return null;
		}
		try {
			while (this.cursor.moveToNext()) {
				try {
					T item = this.getItem(this.cursor);
					if (item != null) {
						return item;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} finally {
			this.cursor.close();
		}
		return null;
	}
	
}
