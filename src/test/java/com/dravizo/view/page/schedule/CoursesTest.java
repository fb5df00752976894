/*
 * Tests the class page, the study timer, removal from the schedule and the class lists of the
 * schedule tab. It uses the standIn, openScheduleWithClass, textsAfter, back and requested
 * inherited from ScheduleTestBase, together with ScheduleSeeds. Each test opens the schedule
 * holding CS101 and acts on the pages. It then checks what was sent, through user_event or
 * school_course records and the request log, and what the pages show, through showScreen and
 * textsAfter.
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

public class CoursesTest extends ScheduleTestBase {

	/**
	 * Opens the class page of CS101 from its class time in the list
	 */
	private MainActivity openClassPage() throws Exception {
		// The material and exam are added before the schedule opens, so the class page can list
		// them.
		ScheduleSeeds.addMaterialAndExam(this.standIn, "CS101", "Algorithms");
		MainActivity activity = this.openScheduleWithClass();
		AppHarness.click(activity, "CS101");
		AppHarness.click(activity, "Open class details");
		AppHarness.run(2000);
		return activity;
	}

	@Test
	public void classPageShowsTimesGradesMaterialsAndExams() throws Exception {
		MainActivity activity = this.openClassPage();
		List<String> texts = AppHarness.showScreen(activity, "schedule-class");
		// The class time is expected under today's weekday abbreviation in US English, computed
		// when the test runs.
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Details", "Syllabus", "Courses", "Grades", new java.text.SimpleDateFormat("EEE", java.util.Locale.US).format(new java.util.Date()) + " 9 AM - 10:30 AM", "Grading mode: Letter", "A-")));

		AppHarness.click(activity, "Course materials");
		assertTrue(textsAfter("Course materials").toString(), textsAfter("Course materials").contains("Intro to Algorithms"));
		back();
		AppHarness.click(activity, "Exams");
		assertTrue(textsAfter("CS101 exams").toString(), textsAfter("CS101 exams").contains("Instructor: Dr. Knuth, students A to M"));
		// adding the exam to the schedule makes it a user event of the class
		AppHarness.click(activity, "Add");
		AppHarness.run(3000);
		// The added exam is looked up among user_event records of type 36. Exactly one must exist,
		// tied to the course by ref_id and carrying the exam's location.
		List<JSONObject> sent = ScheduleSeeds.recordsWith(this.standIn, "user_event", "type", 36);
		assertEquals(1, sent.size());
		assertEquals(ScheduleSeeds.COURSE_ID, sent.get(0).getInt("ref_id"));
		assertEquals("Gym", sent.get(0).getString("location"));
	}

	@Test
	public void studySessionIsRecordedWhenTheTimerStops() throws Exception {
		MainActivity activity = this.openClassPage();
		AppHarness.click(activity, "Study timer");
		// The timer is started, left to run, paused, then stopped. Stopping it sends one
		// user_event of type 15 whose extra_id is the course.
		ScheduleSeeds.clickId(activity, R.id.subpage_study_timer_start_button);
		AppHarness.run(2000);
		ScheduleSeeds.clickId(activity, R.id.subpage_study_timer_pause_button);
		ScheduleSeeds.clickId(activity, R.id.subpage_study_timer_stop_button);
		AppHarness.run(3000);
		List<JSONObject> sent = ScheduleSeeds.recordsWith(this.standIn, "user_event", "type", 15);
		assertEquals(1, sent.size());
		assertEquals("Studied CS101", sent.get(0).getString("title"));
		assertEquals(ScheduleSeeds.COURSE_ID, sent.get(0).getInt("extra_id"));
		assertTrue(AppHarness.showScreen(activity, "schedule-study-history").contains("Studied CS101"));
	}

	@Test
	public void removedClassTimesAreSentForRemoval() throws Exception {
		MainActivity activity = this.openClassPage();
		AppHarness.click(activity, "Remove from schedule");
		AppHarness.clickInDialog("Yes");
		AppHarness.run(3000);
		// The ? in the checked prefix requires a query string right after the course id in the PUT
		// path.
		assertTrue(requested("PUT /school_course/" + ScheduleSeeds.COURSE_ID + "?"));
		JSONObject course = this.standIn.get("school_course").get(0);
		assertEquals(1, course.getInt("remove_from_timetable"));
		// The course is marked with remove_from_timetable 1, and exactly the class time id 31 is
		// listed.
		assertEquals("[31]", course.getJSONArray("course_time_ids").toString());
	}

	@Test
	public void newClassPageListsTheUsersClasses() throws Exception {
		MainActivity activity = this.openScheduleWithClass();
		// New class is reached through the floating add menu.
		ScheduleSeeds.clickId(activity, R.id.component_fab_menu_overlay_add_button);
		AppHarness.click(activity, "New class");
		assertTrue(textsAfter("Courses").toString(), textsAfter("Courses").contains("CS101"));
		AppHarness.clickRow(activity, "Algorithms");
		AppHarness.run(1500);
		assertTrue(AppHarness.showScreen(activity, "schedule-class-from-list").contains("Grading mode: Letter"));
		back();

		// the school's other classes are found by part of their code or name
		String course = "{course_description:'',status:1,added_user_id:0,time_info:[]}";
		// Both courses are added after the app has started. Searching "calc" must find Calculus by
		// part of its name, ignoring case, and leave Linear algebra out.
		this.standIn.add("school_course", new JSONObject(course).put("id", 22).put("course_code", "MATH 201").put("course_name", "Calculus"));
		this.standIn.add("school_course", new JSONObject(course).put("id", 23).put("course_code", "MATH 210").put("course_name", "Linear algebra"));
		ScheduleSeeds.clickId(activity, R.id.header_search_button);
		AppHarness.type(activity, R.id.component_search_bar_search_edittext, "calc");
		AppHarness.run(1500);
		List<String> texts = AppHarness.showScreen(activity, "schedule-class-search");
		assertTrue(texts.toString(), texts.contains("Calculus") && !texts.contains("Linear algebra"));
	}
}
