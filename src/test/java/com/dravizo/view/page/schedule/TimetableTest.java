/*
 * Checks the schedule's list of today's class and event, the switch to week view and that this
 * choice is kept, and hiding a term's classes by unchecking the term in the drawer.
 */
package com.dravizo.view.page.schedule;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dravizo.AppHarness;
import com.dravizo.R;
import com.dravizo.controller.mainactivity.MainActivity;

import org.junit.Test;

import java.util.List;

public class TimetableTest extends ScheduleTestBase {

	@Test
	public void listShowsTodaysClassAndEvent() throws Exception {
		ScheduleSeeds.addUserEvent(this.standIn, this.userId, 0, "Study group", 14);
		MainActivity activity = this.openScheduleWithClass();
		assertTrue(AppHarness.runUntilShown(activity, "Study group", 5000));
		List<String> texts = AppHarness.showScreen(activity, "schedule-list");
		// CS101 is seeded today from 9:00 to 10:30 in room B12, and Study group at 14:00 for an
		// hour, so the list shows both time ranges.
		assertTrue(texts.toString(), texts.contains("CS101") && texts.contains("9 AM - 10:30 AM") && texts.contains("B12"));
		assertTrue(texts.toString(), texts.contains("2 PM - 3 PM"));
	}

	@Test
	public void weekViewReplacesTheListAndShowsTheDaysEvents() throws Exception {
		ScheduleSeeds.addAllDayEvent(this.standIn, this.userId, "Open house");
		MainActivity activity = this.openScheduleWithClass();
		ScheduleSeeds.openDrawer(activity);
		AppHarness.click(activity, "Week view");
		back();
		// Drawing a few frames lets the drawer's slide finish before the views are inspected.
		ScheduleSeeds.drawFrames(activity);
		AppHarness.showScreen(activity, "schedule-week");
		assertTrue(ScheduleSeeds.findShownById(activity.getWindow().getDecorView(), R.id.schedule_page_horizontal_weekview) != null);
		// findShownById returns null for any view that is not shown, so the week view must be
		// displayed and the list container must not.
		assertTrue(ScheduleSeeds.findShownById(activity.getWindow().getDecorView(), R.id.schedule_page_days_listview_container) == null);
		assertTrue(AppHarness.runUntilShown(activity, "Open house", 3000));

		// the mode is kept for the next visit
		ScheduleSeeds.openDrawer(activity);
		assertTrue(((android.widget.RadioButton) activity.findViewById(R.id.page_schedule_drawer_header_weekview_rb)).isChecked());
	}

	@Test
	public void uncheckingATermInTheDrawerHidesItsClasses() throws Exception {
		MainActivity activity = this.openScheduleWithClass();
		assertTrue(shown("CS101"));
		ScheduleSeeds.openDrawer(activity);
		View row = AppHarness.findShownView(activity.getWindow().getDecorView(), "Fall term");
		// Walks up from the term's text to the row directly under the AdapterView, so that the
		// checkbox clicked is that row's own.
		while (!(row.getParent() instanceof android.widget.AdapterView)) {
			row = (View) row.getParent();
		}
		row.findViewById(R.id.component_schedule_drawer_list_element_checkbox).performClick();
		back();
		AppHarness.run(1500);
		assertFalse(AppHarness.visibleTexts(activity).toString(), shown("CS101"));
	}
}
