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

public class TodosTest extends ScheduleTestBase {

	@Test
	public void newDueDateGoesToTheTodoCalendarAndIsCompleted() throws Exception {
		// No term or class is seeded here; this.app is set directly so that the base class still
		// closes the app after the test.
		this.app = ScheduleSeeds.openSchedule();
		MainActivity activity = this.app.get();
		ScheduleSeeds.clickId(activity, R.id.component_fab_menu_overlay_add_button);
		AppHarness.click(activity, "New due date");
		ScheduleSeeds.typeId(activity, R.id.subpage_user_event_title_edittext, "Essay draft");
		ScheduleSeeds.clickId(activity, R.id.header_validate_button);
		AppHarness.run(3000);
		// the first due date makes the user's todo calendar
		List<JSONObject> todoCalendars = ScheduleSeeds.recordsWith(this.standIn, "user_calendar", "type", 3);
		assertEquals(1, todoCalendars.size());
		List<JSONObject> sent = ScheduleSeeds.recordsWith(this.standIn, "user_event", "title", "Essay draft");
		assertEquals(1, sent.size());
		// The due date is sent with type 13 and goes into the type 3 calendar created with it.
		assertEquals(13, sent.get(0).getInt("type"));
		assertEquals(todoCalendars.get(0).getInt("id"), sent.get(0).getInt("calendar_id"));

		AppHarness.click(activity, activity.getString(R.string.due_dates));
		AppHarness.showScreen(activity, "schedule-due-dates");
		assertTrue(textsAfter("My due dates").contains("Essay draft"));
		// Checking the row's box is sent as an update of the event, sets its extra_status to 1 and
		// takes it off My due dates.
		ScheduleSeeds.clickId(activity, R.id.component_event_row_view_checkbox);
		AppHarness.run(3000);
		assertTrue(requested("PUT /user_event/" + sent.get(0).getInt("id") + "?"));
		assertEquals(1, ScheduleSeeds.recordsWith(this.standIn, "user_event", "extra_status", 1).size());
		assertFalse(textsAfter("My due dates").toString(), textsAfter("My due dates").contains("Essay draft"));

		AppHarness.click(activity, "Show completed due dates");
		assertTrue(textsAfter("Completed due dates").contains("Essay draft"));
	}
}
