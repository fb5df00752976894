/*
 * Checks the static helpers of Utils and DateFormatUtils against fixed inputs: JSON readers over
 * one sample object, string checks and joins, and date formats under three default locales. The
 * date test changes the JVM-wide default locale, so the locale captured when the test instance is
 * built is put back after every test.
 */
package com.dravizo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dravizo.utils.tuple.Tuple2;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class UtilsTest {

	/**
	 * Captured when JUnit creates the instance, before any test body runs, so it holds the locale
	 * in force at the start.
	 */
	private final Locale defaultLocale = Locale.getDefault();

	@After
	public void restoreLocale() {
		// Without this, the last locale set by the date test (France) would leak into later tests
		// in the same JVM.
		Locale.setDefault(this.defaultLocale);
	}

	@Test
	public void jsonHelpersReadWhatTheServiceSends() throws JSONException {
		JSONObject jo = new JSONObject("{\"b\":true,\"i\":1,\"z\":0,\"s\":\"x\",\"n\":5,"
				+ "\"ints\":[1,2],\"couples\":[[\"10\",\"20\"],[30,40]],\"strs\":[\"a\",\"b\"]}");
		assertTrue(Utils.getJSONBoolean(jo, "b"));
		// Numbers read as booleans: 1 gives true and 0 gives false, while a string value or an
		// absent key throws JSONException.
		assertTrue(Utils.getJSONBoolean(jo, "i"));
		assertFalse(Utils.getJSONBoolean(jo, "z"));
		try {
			Utils.getJSONBoolean(jo, "s");
			fail("a string is no boolean");
		} catch (JSONException expected) {
			// expected
		}
		try {
			Utils.getJSONBoolean(jo, "missing");
			fail("a missing key throws");
		} catch (JSONException expected) {
			// expected
		}
		// The optional readers return null or the given default instead of throwing, and a number
		// is read as a string ("n":5 gives "5").
		assertNull(Utils.getJSONOptionalBoolean(jo, "s"));
		assertEquals(Boolean.TRUE, Utils.getJSONOptionalBoolean(jo, "missing", true));
		assertEquals(Integer.valueOf(5), Utils.getJSONOptionalInteger(jo, "n"));
		assertEquals(Integer.valueOf(7), Utils.getJSONOptionalInteger(jo, "missing", 7));
		assertEquals("5", Utils.getJSONOptionalString(jo, "n"));
		assertNull(Utils.getJSONOptionalString(jo, "missing"));

		assertEquals(Arrays.asList(1, 2), Utils.getJSONIntegerArray(jo, "ints"));
		assertTrue(Utils.getJSONIntegerArray(jo, "missing").isEmpty());
		assertEquals(Arrays.asList("a", "b"), Utils.getJSONStringArray(jo, "strs"));
		// Couples accept both string and number pairs, so ["10","20"] and [30,40] both become Long
		// tuples.
		List<Tuple2<Long, Long>> couples = Utils.getJSONLongCoupleArray(jo, "couples");
		assertEquals(Arrays.asList(new Tuple2<>(10L, 20L), new Tuple2<>(30L, 40L)), couples);
	}

	@Test
	public void stringHelpers() {
		assertTrue(Utils.isStringNullOrEmpty(null));
		assertFalse(Utils.isStringNullOrEmpty(" "));
		assertTrue(Utils.isTrimmedStringNullOrEmpty(" "));
		assertEquals("1,2,3", Utils.objectCollectionToString(Arrays.asList(1, 2, 3)));
		assertEquals("a,b", Utils.objectCollectionToString(new String[] {"a", "b"}));
		// An empty collection joins to an empty string, not to null.
		assertEquals("", Utils.objectCollectionToString(Collections.emptyList()));
		assertTrue(Utils.isValidEmailString("jo@school.edu"));
		assertFalse(Utils.isValidEmailString("jo@school"));
		// Pads with leading zeros up to the given width: 42 at width 4 gives "0042".
		assertEquals("0042", Utils.numberToString(42, 4));
	}

	@Test
	public void dateFormatsFollowTheDefaultLocale() {
		// Calendar months are zero-based, so month 2 is the third month; the short formats put it
		// first in US order and second in UK order.
		GregorianCalendar march7 = new GregorianCalendar(2024, 2, 7, 15, 0);
		long time = march7.getTimeInMillis();

		Locale.setDefault(Locale.US);
		assertTrue(Utils.isUSMonthFormat(Locale.US));
		assertEquals("3/7/24", DateFormatUtils.getShortDateFormat().format(march7.getTime()));
		assertEquals("Mar 7, 2024", DateFormatUtils.timeMillisToMediumDateFormat(time));
		assertEquals("Thursday Mar 7", DateFormatUtils.getDateStringWithoutYearFromTimeMillis(time));
		// A US time on the hour carries no ":00", while France below shows the 24-hour "15:00".
		assertFalse(DateFormatUtils.getTimeOfDayString(time).contains(":00"));

		Locale.setDefault(Locale.UK);
		assertFalse(Utils.isUSMonthFormat(Locale.UK));
		assertEquals("7/3/24", DateFormatUtils.getShortDateFormat().format(march7.getTime()));

		Locale.setDefault(Locale.FRANCE);
		assertEquals("07/03/2024", DateFormatUtils.getShortDateFormat().format(march7.getTime()));
		assertEquals("15:00", DateFormatUtils.getTimeOfDayString(time));
	}
}
