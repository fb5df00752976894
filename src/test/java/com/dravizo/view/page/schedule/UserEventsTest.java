/*
 * Checks creating a user event from the add menu and deleting it from its details page. It also
 * checks editing an event's title, where an empty title is refused by a dialog before any request
 * is sent. Each change is checked both in the request log and in the records standIn holds.
 */
package com.dravizo.view.page.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravizo.AppHarness;
import com.dravizo.R;
import com.dravizo.controller.mainactivity.MainActivity;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

public class UserEventsTest extends ScheduleTestBase {

	@Test
	public void newEventIsSentAndShownThenDeleted() throws Exception {
		// No term or class is needed; this.app is set so the base class closes the app after the
		// test.
		this.app = ScheduleSeeds.openSchedule();
		MainActivity activity = this.app.get();
		ScheduleSeeds.clickId(activity, R.id.component_fab_menu_overlay_add_button);
		AppHarness.click(activity, "New event");
		ScheduleSeeds.typeId(activity, R.id.subpage_user_event_title_edittext, "Lab meeting");
		ScheduleSeeds.clickId(activity, R.id.header_validate_button);
		assertTrue(AppHarness.runUntilShown(activity, "Lab meeting", 5000));
		// The extra wait after the title appears gives the event's request time to reach standIn
		// before its records are read.
		AppHarness.run(2000);
		List<JSONObject> sent = ScheduleSeeds.recordsWith(this.standIn, "user_event", "title", "Lab meeting");
		assertEquals(1, sent.size());
		assertEquals(0, sent.get(0).getInt("type"));

		AppHarness.click(activity, "Lab meeting");
		AppHarness.showScreen(activity, "schedule-event-details");
		AppHarness.click(activity, activity.getString(R.string.delete_this_event));
		AppHarness.clickInDialog("Delete");
		AppHarness.run(3000);
		assertTrue(requested("DELETE /user_event/" + sent.get(0).getInt("id") + "?"));
		// The created event was the only one, so standIn must hold no user event at all.
		assertTrue(this.standIn.get("user_event").isEmpty());
		assertFalse(shown("Lab meeting"));
	}

	@Test
	public void editedEventIsSentAndAnEmptyTitleIsRefused() throws Exception {
		int id = ScheduleSeeds.addUserEvent(this.standIn, this.userId, 0, "Seminar", 14).getInt("id");
		this.app = ScheduleSeeds.openSchedule();
		MainActivity activity = this.app.get();
		assertTrue(AppHarness.runUntilShown(activity, "Seminar", 5000));
		AppHarness.click(activity, "Seminar");
		AppHarness.click(activity, activity.getString(R.string.edit));
		ScheduleSeeds.typeId(activity, R.id.subpage_user_event_title_edittext, "");
		ScheduleSeeds.clickId(activity, R.id.header_validate_button);
		AppHarness.clickInDialog("OK");
		// No PUT for any event was logged after the refused empty title.
		assertFalse(requested("PUT /user_event/"));

		ScheduleSeeds.typeId(activity, R.id.subpage_user_event_title_edittext, "Seminar moved");
		ScheduleSeeds.clickId(activity, R.id.header_validate_button);
		AppHarness.run(3000);
		// The edit is sent as an update under the seeded event's own id rather than as a new
		// record.
		assertTrue(requested("PUT /user_event/" + id + "?"));
		assertEquals(1, ScheduleSeeds.recordsWith(this.standIn, "user_event", "title", "Seminar moved").size());
		back();
		assertTrue(AppHarness.runUntilShown(activity, "Seminar moved", 3000));
	}
}
