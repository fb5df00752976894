/*
 * Tests DBCursorIterator over an in-memory SQLite table of four reminders. Rows 1 and 4 have
 * titles, row 2 has a null title, and row 3 has the title "bad", which getItem rejects.
 * getResultsList fills any collection in cursor order, leaving out null items and rows whose
 * getItem throws JSONException. getFirstResult returns the first non-null item, and both methods
 * close the cursor.
 */
package com.dravizo.androidutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class DBCursorIteratorTest {

	private SQLiteDatabase db;

	@Before
	public void createTable() {
		// A null path gives an in-memory database, so every test starts from the table createTable
		// builds fresh.
		this.db = SQLiteDatabase.create(null);
		this.db.execSQL("create table reminder (_id integer primary key, title text)");
		for (Object[] row : new Object[][] { { 1, "exam" }, { 2, null }, { 3, "bad" }, { 4, "class" } }) {
			// Bound arguments let the null title be stored as SQL NULL.
			this.db.execSQL("insert into reminder (_id, title) values (?, ?)", row);
		}
	}

	@After
	public void closeDatabase() {
		this.db.close();
	}

	/**
	 * Builds "id:title"; a row without title gives null and the "bad" row fails
	 */
	private DBCursorIterator<String> titles(Cursor cursor) {
		return new DBCursorIterator<String>(cursor) {
			@Override
			protected String getItem(Cursor cursor) throws JSONException {
				String title = cursor.getString(1);
				if ("bad".equals(title)) {
					throw new JSONException("unreadable row");
				}
				return title == null ? null : cursor.getInt(0) + ":" + title;
			}
		};
	}

	@Test
	public void rowsAreReadInOrderLeavingOutNullAndFailingRowsThenTheCursorIsClosed() {
		Cursor cursor = this.db.rawQuery("select _id, title from reminder order by _id", null);
		List<String> results = new ArrayList<>();
		this.titles(cursor).getResultsList(results);

		assertEquals(Arrays.asList("1:exam", "4:class"), results);
		assertTrue(cursor.isClosed());

		TreeSet<Integer> ids = new TreeSet<>();
		new DBCursorIterator<Integer>(this.db.rawQuery("select _id from reminder where _id > ? order by _id desc", new String[] { "1" })) {
			@Override
			protected Integer getItem(Cursor cursor) {
				return cursor.getInt(0);
			}
		}.getResultsList(ids);
		// The query reads ids in descending order, but the TreeSet sorts them, so the list comes
		// out ascending. This also shows getResultsList accepts a set as well as a list.
		assertEquals(Arrays.asList(2, 3, 4), new ArrayList<>(ids));
	}

	@Test
	public void firstResultIsTheFirstRowGivingAnObjectOrNull() {
		Cursor cursor = this.db.rawQuery("select _id, title from reminder where _id >= ? order by _id", new String[] { "2" });
		// Starting at id 2, row 2 gives null and row 3 fails, so the first result comes from row
		// 4.
		assertEquals("4:class", this.titles(cursor).getFirstResult());
		assertTrue(cursor.isClosed());

		Cursor empty = this.db.rawQuery("select _id, title from reminder where _id > ?", new String[] { "9" });
		// An empty cursor gives null and is still closed.
		assertNull(this.titles(empty).getFirstResult());
		assertTrue(empty.isClosed());
	}
}
