/*
 * Checks that linking the user's own events copies them into the device calendar provider, and
 * that turning the whole option off removes the app's calendar there. DeviceCalendarProvider is
 * registered under the calendar contract authority, and its columnValues reads back what the app
 * wrote.
 */
package com.dravizo.view.page.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.provider.CalendarContract;

import com.dravizo.AppHarness;
import com.dravizo.controller.mainactivity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SystemCalendarSyncTest extends ScheduleTestBase {

	@Test
	public void linkedEventsAreCopiedToTheDeviceCalendarAndRemovedWhenUnlinked() throws Exception {
		DeviceCalendarProvider device = Robolectric.setupContentProvider(DeviceCalendarProvider.class, CalendarContract.AUTHORITY);
		// Both calendar permissions are granted before the app starts.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
		ScheduleSeeds.addUserEvent(this.standIn, this.userId, 0, "Seminar", 14);
		MainActivity activity = this.openScheduleWithClass();
		ScheduleSeeds.openDrawer(activity);
		AppHarness.clickRow(activity, "Show my schedule in the device calendar");
		// The main switch goes on first, then the "My events" switch; the other event kinds stay
		// unlinked.
		ScheduleSeeds.toggleSwitch(activity, "Show my schedule in the device calendar");
		ScheduleSeeds.toggleSwitch(activity, "My events");
		AppHarness.run(3000);
		AppHarness.showScreen(activity, "schedule-device-calendar");
		assertEquals(1, device.columnValues("calendars", CalendarContract.Calendars.NAME).size());
		// The single calendar is named with a .MY_EVENTS suffix.
		assertTrue(device.columnValues("calendars", CalendarContract.Calendars.NAME).get(0).endsWith(".MY_EVENTS"));
		// Only the seeded Seminar is copied, not the class time of CS101.
		assertEquals(java.util.Collections.singletonList("Seminar"), device.columnValues("events", CalendarContract.Events.TITLE));

		// unlinking everything deletes the app's calendar from the device
		ScheduleSeeds.toggleSwitch(activity, "Show my schedule in the device calendar");
		AppHarness.run(3000);
		assertTrue(device.columnValues("calendars", CalendarContract.Calendars.NAME).isEmpty());
	}
}
