package com.dravizo.view.page.schedule;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravizo.AppHarness;
import com.dravizo.controller.mainactivity.MainActivity;

import org.json.JSONObject;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import slmapi.standin.SLMAPIStandIn;

/**
 * Seeds of the schedule tests: the records the schedule reads from the API, and the way a user
 * reaches the schedule tab.
 */
final class ScheduleSeeds {

	static final int SEMESTER_ID = 11;
	static final int COURSE_ID = 21;

	private ScheduleSeeds() {
	}

	/**
	 * @return today's local midnight, in epoch seconds
	 */
	static long todayStartSeconds() {
		GregorianCalendar now = new GregorianCalendar();
		return new GregorianCalendar(now.get(GregorianCalendar.YEAR), now.get(GregorianCalendar.MONTH), now.get(GregorianCalendar.DATE)).getTimeInMillis() / 1000;
	}

	/**
	 * @return today's day code (1 Monday .. 7 Sunday)
	 */
	static int todayDayCode() {
		int gregorian = new GregorianCalendar().get(GregorianCalendar.DAY_OF_WEEK);
		return gregorian == GregorianCalendar.SUNDAY ? 7 : gregorian - 1;
	}

	/**
	 * A semester (a school courses calendar) of the user running from 30 days ago to 60 days on
	 */
	static JSONObject addSemester(SLMAPIStandIn _standIn, int _userId, String _name) throws Exception {
		long today = todayStartSeconds();
		return _standIn.add("user_calendar", new JSONObject().put("id", SEMESTER_ID).put("creator_id", _userId).put("creator_type", 1).put("type", 1)
				.put("color", "#3366CC").put("active_from", today - 30 * 86400).put("active_until", today + 60 * 86400).put("name", _name)
				.put("description", "").put("is_subscribed", true).put("status", 1).put("privilege_level", 3).put("last_content_edit_time", 1));
	}

	/**
	 * A course of the user with one time in the semester, today's weekday 9:00 to 10:30 in room B12
	 */
	static JSONObject addCourse(SLMAPIStandIn _standIn, int _userId, String _code, String _name) throws Exception {
		JSONObject time = new JSONObject().put("id", 31).put("calendar_id", SEMESTER_ID).put("school_course_id", COURSE_ID).put("added_user_id", _userId)
				.put("start_time", 9 * 3600).put("end_time", 10 * 3600 + 1800).put("day_of_week", todayDayCode()).put("location", "B12");
		return _standIn.add("school_course", new JSONObject().put("id", COURSE_ID).put("course_name", _name).put("course_code", _code).put("status", 1)
				.put("course_description", "").put("added_user_id", _userId).put("time_info", new org.json.JSONArray().put(time))
				.put("extra_info", new org.json.JSONArray().put(new JSONObject().put("calendar_id", SEMESTER_ID).put("grading_mode_str", "Letter").put("final_grade", "A-"))));
	}

	/**
	 * A required textbook of the course, and a final exam of it 10 days on
	 */
	static void addMaterialAndExam(SLMAPIStandIn _standIn, String _code, String _name) throws Exception {
		_standIn.add("course_material", new JSONObject().put("school_course_id", COURSE_ID).put("school_course_code", _code).put("title", "Intro to Algorithms")
				.put("author_name", "Cormen").put("requirement_type", 1).put("price_cts", 9900).put("price_currency", "USD"));
		long start = todayStartSeconds() + 10 * 86400 + 14 * 3600;
		_standIn.add("exam_time", new JSONObject().put("school_course_id", COURSE_ID).put("course_name", _name).put("course_code", _code)
				.put("section_name", "A").put("instructor_name", "Dr. Knuth").put("name_start", "A").put("name_end", "M").put("start_time", start).put("end_time", start + 7200).put("location", "Gym"));
	}

	/**
	 * A user event (of the given type) of no calendar, today from the given hour for an hour
	 */
	static JSONObject addUserEvent(SLMAPIStandIn _standIn, int _userId, int _type, String _title, int _hour) throws Exception {
		return addUserEvent(_standIn, _userId, _type, _title, _hour, 0);
	}

	/**
	 * The same, with a reminder the given number of seconds before its start
	 */
	static JSONObject addUserEvent(SLMAPIStandIn _standIn, int _userId, int _type, String _title, int _hour, long _alertSeconds) throws Exception {
		long start = todayStartSeconds() + _hour * 3600;
		return _standIn.add("user_event", userEvent(_userId, _type, _title, start, start + 3600).put("is_all_day", false).put("alert_time", _alertSeconds));
	}

	/**
	 * An all-day user event of no calendar, today
	 */
	static JSONObject addAllDayEvent(SLMAPIStandIn _standIn, int _userId, String _title) throws Exception {
		return _standIn.add("user_event", userEvent(_userId, 0, _title, todayStartSeconds(), todayStartSeconds() + 86400).put("is_all_day", true));
	}

	private static JSONObject userEvent(int _userId, int _type, String _title, long _start, long _end) throws Exception {
		return new JSONObject().put("user_id", _userId).put("calendar_id", 0).put("start", _start).put("end", _end).put("is_recurring", false)
				.put("title", _title).put("description", "").put("image_url", "").put("location", "").put("latitude", 0).put("longitude", 0)
				.put("alert_time", 0).put("status", 1).put("type", _type).put("extra_id", 0).put("extra_str", "").put("extra_status", 0).put("rank", 0);
	}

	/**
	 * Clicks the last shown view of that id (the topmost page's), as a touch does
	 */
	static void clickId(Activity _activity, int _id) throws InterruptedException {
		View view = findShownById(_activity.getWindow().getDecorView(), _id);
		if (view == null) {
			throw new AssertionError("no shown view of id " + _activity.getResources().getResourceEntryName(_id) + " in " + AppHarness.visibleTexts(_activity));
		}
		view.performClick();
		AppHarness.run(500);
	}

	/**
	 * @return the last shown view of that id under the view, or null
	 */
	static View findShownById(View _view, int _id) {
		if (!_view.isShown()) {
			return null;
		}
		View found = _view.getId() == _id ? _view : null;
		if (_view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) _view).getChildCount(); i++) {
				View inChild = findShownById(((ViewGroup) _view).getChildAt(i), _id);
				if (inChild != null) {
					found = inChild;
				}
			}
		}
		return found;
	}

	/**
	 * Clicks the view showing the button text inside the list row showing the row text (as a touch
	 * on a row's own button does)
	 */
	static void clickInRow(Activity _activity, String _rowText, String _buttonText) throws InterruptedException {
		View row = AppHarness.findShownView(_activity.getWindow().getDecorView(), _rowText);
		if (row == null) {
			throw new AssertionError("no shown \"" + _rowText + "\" in " + AppHarness.visibleTexts(_activity));
		}
		while (!(row.getParent() instanceof android.widget.AdapterView)) {
			row = (View) row.getParent();
		}
		View button = AppHarness.findShownView(row, _buttonText);
		while (!button.isClickable()) {
			button = (View) button.getParent();
		}
		button.performClick();
		AppHarness.run(500);
	}

	/**
	 * Turns the switch of the on/off option showing the label, as a touch on it does
	 */
	static void toggleSwitch(Activity _activity, String _label) throws InterruptedException {
		View label = AppHarness.findShownView(_activity.getWindow().getDecorView(), _label);
		((ViewGroup) label.getParent()).getChildAt(1).performClick();
		AppHarness.run(500);
	}

	/**
	 * Opens the schedule's drawer from its header button
	 */
	static void openDrawer(Activity _activity) throws InterruptedException {
		View drawerLayout = findShownById(_activity.getWindow().getDecorView(), com.dravizo.R.id.page_schedule_drawer);
		if (!((android.support.v4.widget.DrawerLayout) drawerLayout).isDrawerOpen(android.view.Gravity.LEFT)) {
			drawerLayout.findViewById(com.dravizo.R.id.header_drawer_button).performClick();
			drawFrames(_activity);
		}
	}

	/**
	 * Draws the screen a few times, as the display does while an animation that moves on from each
	 * drawing (the drawer's slide) runs
	 */
	static void drawFrames(Activity _activity) throws InterruptedException {
		View root = _activity.getWindow().getDecorView();
		android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
		for (int i = 0; i < 4; i++) {
			AppHarness.run(200);
			root.draw(new android.graphics.Canvas(bitmap));
		}
	}

	/**
	 * Types the text in the last shown text field of that id
	 */
	static void typeId(Activity _activity, int _id, String _text) {
		((TextView) findShownById(_activity.getWindow().getDecorView(), _id)).setText(_text);
	}

	/**
	 * @return the records held under the resource path whose field has that value
	 */
	static List<JSONObject> recordsWith(SLMAPIStandIn _standIn, String _resource, String _field, Object _value) throws Exception {
		List<JSONObject> res = new ArrayList<>();
		for (JSONObject r : _standIn.get(_resource)) {
			if (String.valueOf(_value).equals(r.optString(_field, null))) {
				res.add(r);
			}
		}
		return res;
	}

	/**
	 * Launches the app, signs in and opens the schedule tab
	 */
	static ActivityController<MainActivity> openSchedule() throws Exception {
		ActivityController<MainActivity> app = AppHarness.launch();
		AppHarness.runUntilShown(app.get(), "Sign in", 5000);
		AppHarness.signIn(app.get());
		AppHarness.click(app.get(), "Schedule");
		AppHarness.run(2000);
		return app;
	}
}
