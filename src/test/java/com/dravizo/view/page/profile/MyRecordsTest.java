/*
 * Checks the records the profile tab opens, against the SLMAPIStandIn service: the curriculum of
 * the school account's current term, the attended events and the upcoming events. start turns on
 * attendance verification and campus events in the app config before any test opens the app.
 * Events are placed relative to the current time, so the "past" and "upcoming" cases hold whenever
 * the tests run. Each test seeds its records, taps through the rows and checks the visible texts
 * and the logged requests.
 */
package com.dravizo.view.page.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravizo.AppHarness;
import com.dravizo.controller.mainactivity.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import slmapi.standin.SLMAPIStandIn;

/**
 * The user's records reached from the profile tab: the curriculum details (through the school
 * account's current term), the attended events and the upcoming events
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class MyRecordsTest {

	private SLMAPIStandIn standIn;
	private ActivityController<MainActivity> app;
	private JSONObject ann;

	@Before
	public void start() throws Exception {
		this.standIn = AppHarness.startStandIn();
		this.ann = AppHarness.seedSchoolAndUser(this.standIn);
		ProfileSeeds.addAppConfig(this.standIn);
		// events and their attendance on
		JSONObject config = this.standIn.get("app_config").get(0);
		config.getJSONObject("feature_info").put("attendance_verification_enabled", true);
		config.put("service_status", new JSONObject().put("num_campus_events", 2));
		ProfileSeeds.serviceUpdate(this.standIn, "app_config", config.getInt("id"), config.toString());
	}

	@After
	public void stop() throws Exception {
		AppHarness.close(this.app);
		this.standIn.stop();
	}

	/**
	 * A campus event of the school, from _startOffset to _endOffset seconds from now
	 */
	private JSONObject addEvent(int _id, String _title, long _startOffset, long _endOffset, String _fields) throws Exception {
		// now is in seconds, and so are the offsets; for example, -86400 * 3 is three days before
		// now, and adding 7200 gives an end two hours later
		long now = System.currentTimeMillis() / 1000L;
		JSONObject event = new JSONObject("{store_id:0,store_name:'',store_logo_url:'',description:'Music and food',poster_thumb_url:'',poster_url:'',"
				+ "is_repeated:false,time_info:[],room_data:'',location:'Main hall',latitude:45.51,longitude:-73.61,likes:0,dislikes:0,attends:0,checkins:0,"
				+ "user_attend:0,is_featured:false,avg_rating_percent:-1,rating_scale_maximum:5,attend_verification_methods:[2],user_rating_percent:-1}");
		// The caller's fields replace the template's fields of the same name
		JSONObject extra = new JSONObject(_fields);
		for (java.util.Iterator<String> keys = extra.keys(); keys.hasNext();) {
			String key = keys.next();
			event.put(key, extra.get(key));
		}
		// id, title, start and end are put last, so these arguments win over any of the same names
		// in _fields
		return this.standIn.add("event", event.put("id", _id).put("title", _title).put("start", now + _startOffset).put("end", now + _endOffset));
	}

	private boolean requested(String _start) {
		// True when any logged request begins with _start, such as "GET /event/61"
		for (String request : this.standIn.getRequestLog()) {
			if (request.startsWith(_start)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void theCurriculumDetailsShowTheTermsCurriculum() throws Exception {
		// The integration's short name "Portal" gives the "Connect to Portal" row on the profile
		// tab
		this.standIn.add("integration_data", new JSONObject("{id:5,integration_name:'North College Portal',integration_short_name:'Portal',auth_method:2,"
				+ "app_academic_account_required:false,app_acad_acc_username_restriction:0,allow_registration:false,allow_app_auth:false,has_user_data:true,"
				+ "has_course_data:true,has_user_event_data:false,has_payment:false,app_credential_prompt_text:'',app_username_prompt:'',app_password_prompt:'',"
				+ "app_forgot_password_text:'',app_add_account_prompt_text:'',app_register_prompt_text:'',app_sync_prompt_text:'',app_add_password_text:'',img_url:''}"));
		// Calendar 12 of type 10 belongs to Ann; it is the term opened through "Current term"
		this.standIn.add("user_calendar", new JSONObject("{id:12,creator_id:" + this.ann.getInt("id") + ",creator_type:1,type:10,active_from:-1,active_until:-1,"
				+ "name:'Fall 2026',description:'',is_subscribed:true,status:1,privilege_level:1,last_content_edit_time:1}"));
		// This curriculum sits on calendar 12, so the term page lists it
		this.standIn.add("user_curriculum", new JSONObject("{calendar_id:12,name:'BSc',program_id:'P1',faculty_name:'Faculty of Science',program_name:'Biology honours',"
				+ "degree_name:'Bachelor of Science',academic_status:'U',year_of_study:2,curriculum_type:1,extra_info:{departments:[],"
				+ "majors:[{name:'Biology',concentrations:['Genetics','Ecology']}],minors:[{name:'Chemistry',concentrations:[]}]}}"));
		// This one sits on calendar 99, which is not the current term, so "Old degree" must not
		// show
		this.standIn.add("user_curriculum", new JSONObject("{calendar_id:99,name:'Old',program_id:'P0',faculty_name:'',program_name:'',degree_name:'Old degree',"
				+ "academic_status:'G',year_of_study:1,curriculum_type:2}"));
		this.app = ProfileSeeds.openProfileTab(this.standIn);
		MainActivity activity = this.app.get();
		AppHarness.click(activity, "Connect to Portal");
		AppHarness.run(1500);
		AppHarness.click(activity, "Current term");
		assertTrue(AppHarness.runUntilShown(activity, "Bachelor of Science", 4000));
		List<String> texts = AppHarness.showScreen(activity, "profile-term");
		assertFalse(texts.toString(), texts.contains("Old degree"));
		assertTrue(this.requested("GET /user_curriculum/"));

		AppHarness.clickRow(activity, "Bachelor of Science");
		AppHarness.run(1000);
		texts = AppHarness.showScreen(activity, "profile-curriculum-details");
		assertTrue(texts.toString(), texts.contains("Faculty of Science"));
		assertTrue(texts.contains("Biology honours"));
		// A major shows as its name followed by its concentrations in parentheses, joined by
		// commas: "Biology(Genetics,Ecology)"
		assertTrue(texts.contains("Biology(Genetics,Ecology)"));
		assertTrue(texts.contains("Chemistry"));
		// departments is empty, so no "Departments" row shows
		assertFalse(texts.contains("Departments"));
		// The curriculum shown has curriculum_type 1 and academic_status 'U', and the page must
		// show "Primary" and "Undergraduate"
		assertTrue(texts.contains("Primary"));
		assertTrue(texts.contains("Undergraduate"));
		// the last row (below the screen): the year of study
		android.widget.ListAdapter rows = ((android.widget.ListView) activity.findViewById(com.dravizo.R.id.subpage_curriculum_details_textview)).getAdapter();
		// Each row is a Tuple2NN whose second value is the shown value; the last row holds
		// year_of_study 2 as text
		assertEquals("2", ((com.dravizo.utils.tuple.Tuple2NN<?, ?>) rows.getItem(rows.getCount() - 1)).get2());
	}

	@Test
	public void myAttendedEventsListTheVerifiedOnesAndOneOpensToBeRated() throws Exception {
		// Only this event has verified attendance; both events ended in the past
		this.addEvent(61, "Spring concert", -86400 * 3, -86400 * 3 + 7200, "{verified_attended_only:1,user_attend_verified:true}");
		this.addEvent(62, "Chess night", -86400 * 2, -86400 * 2 + 7200, "{verified_attended_only:0,user_attend_verified:false}");
		this.app = ProfileSeeds.openProfileTab(this.standIn);
		MainActivity activity = this.app.get();
		AppHarness.click(activity, "My attended events");
		assertTrue(AppHarness.runUntilShown(activity, "Spring concert", 4000));
		List<String> texts = AppHarness.showScreen(activity, "profile-attended-events");
		// The unverified event is left out of the list
		assertFalse(texts.toString(), texts.contains("Chess night"));
		// The attended events list is read through a GET on /event/ whose path begins with "1-"
		assertTrue(this.standIn.getRequestLog().toString(), this.requested("GET /event/1-"));

		AppHarness.clickRow(activity, "Spring concert");
		AppHarness.run(1500);
		// Opening a row fetches that one event by its id
		assertTrue(this.standIn.getRequestLog().toString(), this.requested("GET /event/61"));
		texts = AppHarness.showScreen(activity, "profile-attended-event");
		assertTrue(texts.toString(), texts.contains("Event details"));

		// the user rates it: the rating is theirs, still there when the event is read again
		((android.widget.RatingBar) activity.findViewById(com.dravizo.R.id.subpage_event_detail_my_rating_ratingbar)).setRating(4);
		AppHarness.run(1500);
		activity.findViewById(com.dravizo.R.id.subpage_item_rating_submit_button).performClick();
		AppHarness.run(1500);
		// Leaving the page and opening it again reads the event once more from the service
		activity.onBackPressed();
		AppHarness.run(1000);
		AppHarness.clickRow(activity, "Spring concert");
		AppHarness.run(1500);
		// The edit button replaces the rating input once the user's own rating is stored
		assertTrue(activity.findViewById(com.dravizo.R.id.subpage_event_detail_my_rating_edit_button).isShown());
		// the event's first rating is its average
		android.view.View average = activity.findViewById(com.dravizo.R.id.subpage_event_detail_average_ratingbar);
		assertTrue(average.isShown());
		// The only rating was 4 of 5, so the average is that same 80 percent
		assertEquals(80, ((com.dravizo.androidutils.view.uicomponents.ratingbar.TintableRatingBar) average).getRatingPercent());
	}

	@Test
	public void myUpcomingEventsListTheScheduledCampusEventsAndARowOpensItsEvent() throws Exception {
		// A campus event one day ahead that the user attends
		this.addEvent(71, "Career fair", 86400, 86400 + 7200, "{user_attend:1}");
		long now = System.currentTimeMillis() / 1000L;
		// the user's schedule holds the event (a campus event, type 3) and a past one
		this.standIn.add("user_event", new JSONObject("{calendar_id:0,is_recurring:false,description:'',image_url:'',location:'',latitude:0,longitude:0,"
				+ "alert_time:0,status:1,type:3,extra_str:'',extra_status:0,rank:0,is_all_day:false,title:'Career fair',extra_id:71}")
				.put("user_id", this.ann.getInt("id")).put("start", now + 86400).put("end", now + 86400 + 7200));
		// Its copy, two days in the past, must stay off the upcoming list
		this.standIn.add("user_event", new JSONObject("{calendar_id:0,is_recurring:false,description:'',image_url:'',location:'',latitude:0,longitude:0,"
				+ "alert_time:0,status:1,type:3,extra_str:'',extra_status:0,rank:0,is_all_day:false,title:'Past fair',extra_id:72}")
				.put("user_id", this.ann.getInt("id")).put("start", now - 86400 * 2).put("end", now - 86400 * 2 + 7200));
		this.app = ProfileSeeds.openProfileTab(this.standIn);
		MainActivity activity = this.app.get();
		AppHarness.click(activity, "My upcoming events");
		assertTrue(AppHarness.runUntilShown(activity, "Career fair", 4000));
		List<String> texts = AppHarness.showScreen(activity, "profile-upcoming-events");
		assertFalse(texts.toString(), texts.contains("Past fair"));

		AppHarness.clickRow(activity, "Career fair");
		AppHarness.run(1500);
		// Opening the row fetches event 71, the id held in the entry's extra_id
		assertTrue(this.standIn.getRequestLog().toString(), this.requested("GET /event/71"));
		texts = AppHarness.showScreen(activity, "profile-upcoming-event");
		assertTrue(texts.toString(), texts.contains("Event details"));
	}
}
