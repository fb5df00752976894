/*
 * Checks creating a term from the drawer, where an empty name is refused by a dialog before any
 * request is sent. It also checks deleting a term from its settings, which must remove its classes
 * from the schedule.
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

public class TermsTest extends ScheduleTestBase {

	@Test
	public void newTermIsSentAndAnEmptyNameIsRefused() throws Exception {
		MainActivity activity = this.openScheduleWithClass();
		ScheduleSeeds.openDrawer(activity);
		ScheduleSeeds.clickInRow(activity, "My terms", "Add");
		ScheduleSeeds.clickId(activity, R.id.header_validate_button);
		AppHarness.clickInDialog("OK");
		// Dismissing the dialog is the only outcome of an empty name; nothing is posted.
		assertFalse(requested("POST /user_calendar/"));

		ScheduleSeeds.typeId(activity, R.id.component_semester_info_edition_name_edittext, "Winter term");
		ScheduleSeeds.clickId(activity, R.id.header_validate_button);
		AppHarness.run(3000);
		List<JSONObject> sent = ScheduleSeeds.recordsWith(this.standIn, "user_calendar", "name", "Winter term");
		assertEquals(1, sent.size());
		// Type 1 is the type addSemester gives the seeded term.
		assertEquals(1, sent.get(0).getInt("type"));
		assertTrue(sent.get(0).getLong("active_until") > sent.get(0).getLong("active_from"));
		assertTrue(AppHarness.showScreen(activity, "schedule-new-term").contains("Winter term"));
	}

	@Test
	public void termPageListsItsClassesAndDeletingTheTermRemovesThem() throws Exception {
		MainActivity activity = this.openScheduleWithClass();
		ScheduleSeeds.openDrawer(activity);
		AppHarness.clickRow(activity, "Fall term");
		// textsAfter keeps only the texts after the last "Courses", so CS101 must be listed under
		// that heading of the term page.
		assertTrue(textsAfter("Courses").toString(), textsAfter("Courses").contains("CS101"));
		back();
		ScheduleSeeds.clickInRow(activity, "Fall term", "Settings");
		AppHarness.click(activity, "Delete term");
		AppHarness.clickInDialog("Yes");
		AppHarness.run(3000);
		// The trailing "?" pins the whole id 11, so a request for a term such as 110 cannot match.
		assertTrue(requested("DELETE /user_calendar/" + ScheduleSeeds.SEMESTER_ID + "?"));
		assertTrue(ScheduleSeeds.recordsWith(this.standIn, "user_calendar", "id", ScheduleSeeds.SEMESTER_ID).isEmpty());
		back();
		assertFalse(AppHarness.showScreen(activity, "schedule-term-deleted").contains("CS101"));
	}
}
