/*
 * Checks browsing the school's calendars from the schedule drawer, opening one to see its events,
 * and adding it to the user's schedule. The calendar and its event are seeded after the schedule
 * has loaded, so they can only reach the screen through these later requests.
 */
package com.dravizo.view.page.schedule;

import static org.junit.Assert.assertTrue;

import com.dravizo.AppHarness;
import com.dravizo.R;
import com.dravizo.controller.mainactivity.MainActivity;

import org.json.JSONObject;
import org.junit.Test;

public class SchoolCalendarsTest extends ScheduleTestBase {

	@Test
	public void academicCalendarIsBrowsedAndAddedToTheSchedule() throws Exception {
		MainActivity activity = this.openScheduleWithClass();
		// published by the school after the user's schedule was fetched
		this.standIn.add("user_calendar", new JSONObject("{id:41,creator_id:7,creator_type:2,type:5,color:'',active_from:-1,active_until:-1,name:'Academic year',"
				+ "description:'Dates of the year',is_subscribed:false,status:1,privilege_level:0,last_content_edit_time:1}"));
		// An all-day event of calendar 41, running from three to four days after today's midnight.
		this.standIn.add("user_event", new JSONObject("{user_id:0,calendar_id:41,start:" + (ScheduleSeeds.todayStartSeconds() + 3 * 86400) + ",end:"
				+ (ScheduleSeeds.todayStartSeconds() + 4 * 86400) + ",is_recurring:false,is_all_day:true,title:'Reading week',description:'',image_url:'',location:'',"
				+ "latitude:0,longitude:0,alert_time:0,status:1,type:0,extra_id:0,extra_str:'',extra_status:0,rank:0}"));
		ScheduleSeeds.openDrawer(activity);
		ScheduleSeeds.clickInRow(activity, "School calendars", "Add");
		AppHarness.clickInDialog("Academic calendar");
		AppHarness.run(1500);
		// The browse list is fetched with types=5, the type of the seeded calendar.
		assertTrue(requested("GET /user_calendar/1-") && this.standIn.getRequestLog().toString().contains("types=5"));
		AppHarness.clickRow(activity, "Academic year");
		AppHarness.run(1500);
		assertTrue(AppHarness.showScreen(activity, "schedule-school-calendar").contains("Reading week"));

		ScheduleSeeds.clickId(activity, R.id.subpage_school_calendar_details_add_to_schedule_button);
		AppHarness.run(3000);
		// Adding is sent as an update of calendar 41, which was seeded with is_subscribed false;
		// the add button is then hidden.
		assertTrue(requested("PUT /user_calendar/41?"));
		assertTrue(!activity.findViewById(R.id.subpage_school_calendar_details_add_to_schedule_button).isShown());
		back();
		back();
		AppHarness.run(1000);
		// The added calendar's event must now be among the visible texts.
		assertTrue(AppHarness.visibleTexts(activity).toString(), shown("Reading week"));
	}
}
