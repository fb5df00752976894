/*
 * Drives the whole app inside Robolectric for end-to-end tests. startStandIn reads the web service
 * URL from the app's raw config and listens on that port, and seedSchoolAndUser gives it an
 * account that can sign in. launch binds OLLService by hand before it builds MainActivity. Every
 * touch helper ends with run, so posted work and clock-driven callbacks settle before the test
 * looks again. Views are found by their shown text, case-insensitively, in a depth-first walk of
 * the decor view where the last match wins. A test usually goes startStandIn, seedSchoolAndUser,
 * launch, signIn, then clicks and runUntilShown, and ends with close and stop.
 */
package com.dravizo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.controller.service.OLLService;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import slmapi.standin.SLMAPIStandIn;

/**
 * Plays the app's host for the tests: the API stand-in at the URL of the app's setting, the
 * service binding Android makes, the main looper, and what a user sees and touches.
 */
public final class AppHarness {

	/**
	 * signIn types these two values and seedSchoolAndUser registers the same pair, so the two must
	 * change together.
	 */
	public static final String EMAIL = "ann@north.edu";
	public static final String PASSWORD = "secret";

	private AppHarness() {
	}

	/**
	 * Starts the API stand-in on the port of com.dravizo.ws.url (res/raw/wl_config.json)
	 */
	public static SLMAPIStandIn startStandIn() throws Exception {
		// The relative path resolves against the working directory, so the tests must run from the
		// module root. If the key is missing, getString throws JSONException.
		String wsURL = new JSONObject(new String(Files.readAllBytes(new File("src/main/res/raw/wl_config.json").toPath()), StandardCharsets.UTF_8)).getString("com.dravizo.ws.url");
		// URL.getPort returns -1 when the URL names no port, so the configured URL must carry an
		// explicit port.
		SLMAPIStandIn standIn = new SLMAPIStandIn(new URL(wsURL).getPort());
		standIn.start();
		return standIn;
	}

	/**
	 * Fills the stand-in with a school and a user who can sign in with EMAIL and PASSWORD
	 * @return the user's record
	 */
	public static JSONObject seedSchoolAndUser(SLMAPIStandIn _standIn) throws Exception {
		// org.json parses these leniently, which is why unquoted keys and single-quoted strings
		// are accepted.
		_standIn.add("school", new JSONObject("{id:7,name:'North College',short_name:'NC',is_verified:true,latitude:45.5,longitude:-73.6,logo_url:'',"
				+ "main_union_store_id:0,wall_unlocked:true,wall_unlock_num:0,premium_level:1,app_url_ios:'',app_url_android:'',has_multi_campus:false}"));
		// school_id 7 points back at the school added above, so the user belongs to that school.
		return _standIn.addUser(EMAIL, PASSWORD, new JSONObject("{username:'ann',firstname:'Ann',lastname:'Lee',school_id:7,status:1,has_avatar:false,"
				+ "avatar_url:'',avatar_thumb_url:'',cover_photo_url:'',jid:'ann@chat',looking_for:'',relationship_status:0,profile_likes:0,profile_hots:0,"
				+ "profile_crushes:0,num_friends:0,twitter_handler:'',instagram_handler:'',instagram_uid:0,campus_thread_points:0,campus_comment_points:0}"));
	}

	/**
	 * Launches the app as Android does: the service, its binding, then the main activity
	 */
	public static ActivityController<MainActivity> launch() {
		Application application = RuntimeEnvironment.getApplication();
		// The service is only created, not started through the system. The binder from its onBind
		// is handed to the shadow application, so any bindService call for OLLService receives it.
		OLLService service = Robolectric.buildService(OLLService.class).create().get();
		// This must come before buildActivity(...).setup(), because setup runs onCreate through
		// onResume, and a binding made there needs this binder registered already.
		shadowOf(application).setComponentNameAndServiceForBindService(new ComponentName(application, OLLService.class), service.onBind(new Intent()));
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	/**
	 * Closes the app as Android does when the user leaves it: a new MainActivity waits until the
	 * previous one is destroyed
	 */
	public static void close(ActivityController<MainActivity> _app) throws InterruptedException {
		// A null controller, as after a failed launch, is ignored, so close can sit in a finally
		// block.
		if (_app != null) {
			_app.pause().stop().destroy();
			// Gives the teardown work posted by destroy 200 ms to run before any next launch.
			run(200);
		}
	}

	/**
	 * Runs the main looper for about the given time, a bounded number of tasks at a time (some
	 * pages post a new layout task from every layout pass), with the clock moving on
	 */
	public static void run(long _millis) throws InterruptedException {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// The deadline is wall-clock time, while the app clock moves 25 ms per pass. With about 10
		// ms of sleep per pass, run(1000) makes roughly 100 passes and moves the app clock about
		// 2500 ms.
		long end = System.currentTimeMillis() + _millis;
		while (System.currentTimeMillis() < end) {
			// If the queue is still busy after 500 tasks, the rest waits for the next pass, after
			// the clock has moved and the deadline has been checked.
			for (int i = 0; i < 500 && !looper.isIdle(); i++) {
				looper.runOneTask();
			}
			// Under Robolectric's paused looper the clock stands still unless advanced, so delayed
			// posts would otherwise never become due.
			ShadowSystemClock.advanceBy(Duration.ofMillis(25));
			// The real sleep is what lets the wall-clock deadline pass.
			Thread.sleep(10);
		}
	}

	/**
	 * Runs the main looper until the given text shows, or the time is out
	 * @return true if the text shows
	 */
	public static boolean runUntilShown(Activity _activity, String _text, long _maxMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + _maxMillis;
		while (System.currentTimeMillis() < end) {
			// The text is only checked between 100 ms runs, so the call can return up to about one
			// run past _maxMillis.
			run(100);
			if (findShownView(_activity.getWindow().getDecorView(), _text) != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Collects texts depth-first over the shown tree. The AssertionError messages use the result
	 * to report what was on screen.
	 */
	public static List<String> visibleTexts(Activity _activity) {
		List<String> texts = new ArrayList<>();
		collectTexts(_activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collectTexts(View _view, List<String> _texts) {
		// isShown is false when this view or any ancestor is not VISIBLE, so whole hidden subtrees
		// are skipped.
		if (!_view.isShown()) {
			return;
		}
		if (_view instanceof TextView) {
			CharSequence text = ((TextView) _view).getText();
			// Null and empty texts are left out.
			if (text != null && text.length() > 0) {
				_texts.add(text.toString());
			}
		}
		if (_view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) _view).getChildCount(); i++) {
				collectTexts(((ViewGroup) _view).getChildAt(i), _texts);
			}
		}
	}

	/**
	 * @return the last shown text view showing the text (the topmost page's), or null
	 */
	public static View findShownView(View _view, String _text) {
		// Later matches overwrite earlier ones, so with two pages stacked in one container, the
		// match in the child added last is returned.
		View found = null;
		if (!_view.isShown()) {
			return null;
		}
		// The match ignores case, so "sign in" finds a view whose text is "Sign In".
		if (_view instanceof TextView && _text.equalsIgnoreCase(String.valueOf(((TextView) _view).getText()))) {
			found = _view;
		}
		if (_view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) _view).getChildCount(); i++) {
				View inChild = findShownView(((ViewGroup) _view).getChildAt(i), _text);
				if (inChild != null) {
					found = inChild;
				}
			}
		}
		return found;
	}

	/**
	 * Clicks the shown view with that text, or its first clickable parent, as a touch does
	 */
	public static void click(Activity _activity, String _text) throws InterruptedException {
		View view = findShownView(_activity.getWindow().getDecorView(), _text);
		if (view == null) {
			throw new AssertionError("no shown \"" + _text + "\" in " + visibleTexts(_activity));
		}
		// Climbs to the nearest clickable ancestor, because the matched text view may not be
		// clickable itself while a container holding it is.
		while (!view.isClickable() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		view.performClick();
		// The 300 ms run lets work posted by the click, such as a page change, take place.
		run(300);
	}

	/**
	 * Clicks the row of a list (an AdapterView) that shows the text, as a touch on the row does
	 */
	public static void clickRow(Activity _activity, String _text) throws InterruptedException {
		View view = findShownView(_activity.getWindow().getDecorView(), _text);
		if (view == null) {
			throw new AssertionError("no shown \"" + _text + "\" in " + visibleTexts(_activity));
		}
		View row = view;
		// Stops at the direct child of the AdapterView, because that row is the view
		// getPositionForView can resolve.
		while (row.getParent() instanceof View && !(row.getParent() instanceof android.widget.AdapterView)) {
			row = (View) row.getParent();
		}
		// The text must sit inside an AdapterView; otherwise the parent reached here is something
		// else and this cast throws ClassCastException.
		android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
		int position = list.getPositionForView(row);
		// performItemClick calls the list's OnItemClickListener with the row, its position and its
		// adapter id, as a tap on the row would.
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		run(300);
	}

	/**
	 * Clicks the view with that text (or its first clickable parent) in the last dialog shown, as
	 * a touch does
	 */
	public static void clickInDialog(String _text) throws InterruptedException {
		// Only the most recently shown dialog is searched; an older dialog still showing beneath
		// it is never examined.
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		// A latest dialog that has been dismissed counts as no dialog.
		View view = dialog == null || !dialog.isShowing() ? null : findShownView(dialog.getWindow().getDecorView(), _text);
		if (view == null) {
			throw new AssertionError("no dialog showing \"" + _text + "\"");
		}
		while (!view.isClickable() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		view.performClick();
		run(300);
	}

	/**
	 * Types the text in the shown text field of that id
	 */
	public static void type(Activity _activity, int _id, String _text) {
		// The field is looked up by id only, without checking that it is shown. The cast needs the
		// id to name a TextView or a subclass such as EditText, and an id missing from the tree
		// gives a NullPointerException on the next line.
		TextView field = (TextView) _activity.getWindow().getDecorView().findViewById(_id);
		// The text is set directly, so TextWatchers fire but no key events are sent.
		field.setText(_text);
	}

	/**
	 * Signs in through the login page, as a user does from the first screen
	 */
	public static void signIn(Activity _activity) throws InterruptedException {
		// The label comes from the app's string resource, so it matches whatever text the button
		// shows. The login field ids below must exist in the tree after this click.
		click(_activity, _activity.getString(R.string.sign_in));
		type(_activity, R.id.login_email_input, EMAIL);
		type(_activity, R.id.login_passwd_input, PASSWORD);
		// The log-in button is clicked by id, and the longer 2000 ms run leaves time for the work
		// the click starts.
		_activity.getWindow().getDecorView().findViewById(R.id.subpage_login_log_in_button).performClick();
		run(2000);
	}

	/**
	 * Prints the visible texts and saves the screen as target/screens/<name>.png
	 */
	public static List<String> showScreen(Activity _activity, String _name) throws Exception {
		View root = _activity.getWindow().getDecorView();
		List<String> texts = visibleTexts(_activity);
		System.out.println("Visible texts of " + _name + ": " + texts);
		// Width and height are zero before the first layout, and createBitmap throws
		// IllegalArgumentException for them, so call this only after the activity has been laid
		// out.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and a repeated name overwrites the
		// earlier screen.
		File file = new File("target/screens/" + _name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved to " + file.getAbsolutePath());
		return texts;
	}
}
