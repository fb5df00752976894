package com.dravizo.controller.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dravizo.AppHarness;
import com.dravizo.R;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.controller.service.academicaccount.AcademicAccountInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import slmapi.standin.SLMAPIStandIn;

/**
 * The academic integration: signing in to the school account (native and web view pages), the
 * account details, and the course and event syncs, from the schedule where a user reaches them
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AcademicIntegrationTest {

	/**
	 * Replaced in each setup; its stored records and request log are what the asserts read.
	 */
	private SLMAPIStandIn standIn;
	/**
	 * Set by each launch; a test that relaunches closes the previous app first, and the last one
	 * is closed after the test.
	 */
	private ActivityController<MainActivity> app;

	@Before
	public void startStandIn() throws Exception {
		this.standIn = AppHarness.startStandIn();
		AppHarness.seedSchoolAndUser(this.standIn);
	}

	@After
	public void stopStandIn() throws Exception {
		AppHarness.close(this.app);
		this.standIn.stop();
	}

	/**
	 * @return the school's integration "Portal" (id 5) with that auth method and data
	 */
	private static JSONObject integration(int _authMethod, boolean _courses, boolean _events) throws Exception {
		// Id 5 is the integration_data_id later checked on created accounts. The tests pass auth
		// method 2 where they use the native sign-in page, 1 for the web view page and 0 for the
		// case with neither. The course and event flags vary per test.
		return new JSONObject().put("id", 5).put("integration_name", "North College Portal").put("integration_short_name", "Portal")
				.put("auth_method", _authMethod).put("app_academic_account_required", false).put("app_acad_acc_username_restriction", 0)
				.put("allow_registration", false).put("allow_app_auth", false).put("has_user_data", false).put("has_course_data", _courses)
				.put("has_user_event_data", _events).put("has_payment", false).put("app_credential_prompt_text", "Sign in with your student number")
				.put("app_username_prompt", "Student number").put("app_password_prompt", "Password").put("app_forgot_password_text", "")
				.put("app_add_account_prompt_text", "").put("app_register_prompt_text", "").put("app_sync_prompt_text", "").put("app_add_password_text", "")
				.put("img_url", "");
	}

	private void launchAndOpenSchedule() throws Exception {
		// Launch, wait for the sign in page, sign in, then open the schedule and give it 2000 of
		// run time to load.
		this.app = AppHarness.launch();
		AppHarness.runUntilShown(this.app.get(), "Sign in", 5000);
		AppHarness.signIn(this.app.get());
		AppHarness.click(this.app.get(), "Schedule");
		AppHarness.run(2000);
	}

	/**
	 * Opens the schedule's drawer with its header button and clicks the row showing the text
	 */
	private void clickDrawerRow(String _row) throws Exception {
		// Climbs from the found view to the first ancestor with a click listener, since the view
		// holding the id may not take the click itself.
		View button = shownView(this.app.get().getWindow().getDecorView(), R.id.header_drawer_button);
		while (!button.hasOnClickListeners()) {
			button = (View) button.getParent();
		}
		button.performClick();
		// the drawer slides open as the screen is drawn
		View root = this.app.get().getWindow().getDecorView();
		// The decor view must already have a size for this bitmap; the 20 draws, each followed by
		// a short run, step the drawer's slide open.
		Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 20; i++) {
			root.draw(canvas);
			AppHarness.run(30);
		}
		AppHarness.runUntilShown(this.app.get(), _row, 5000);
		AppHarness.click(this.app.get(), _row);
	}

	/**
	 * @return the last shown view of that id (the topmost page's), or null
	 */
	private static View shownView(View _view, int _id) {
		// A view that is not shown prunes its whole subtree, so nothing under it is ever returned.
		if (!_view.isShown()) {
			return null;
		}
		View found = _view.getId() == _id ? _view : null;
		if (_view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) _view).getChildCount(); i++) {
				View inChild = shownView(((ViewGroup) _view).getChildAt(i), _id);
				// A later child's match replaces an earlier one, so when two stacked pages hold
				// the id, the one added last, drawn on top, wins; a child with no match keeps the
				// earlier find.
				found = inChild == null ? found : inChild;
			}
		}
		return found;
	}

	/**
	 * Fills the native sign-in page and taps its sign in button
	 */
	private void signInOnTheNativePage(String _username, String _password) throws Exception {
		((android.widget.TextView) shownView(this.app.get().getWindow().getDecorView(), R.id.login_email_input)).setText(_username);
		((android.widget.TextView) shownView(this.app.get().getWindow().getDecorView(), R.id.login_passwd_input)).setText(_password);
		// The fields are filled directly, then the page's button is clicked and the app runs for
		// 4000 so the sign-in requests can finish.
		shownView(this.app.get().getWindow().getDecorView(), R.id.subpage_login_log_in_button).performClick();
		AppHarness.run(4000);
	}

	private List<String> requestsSince(int _index) {
		// The index is meant to be getRequestLog().size() taken before an action, so only what
		// that action caused is returned.
		List<String> log = this.standIn.getRequestLog();
		return log.subList(_index, log.size());
	}

	private static int indexOfRequest(List<String> _log, String _start) {
		for (int i = 0; i < _log.size(); i++) {
			// A prefix match, so a query string after the path still matches; returns the first
			// such request or -1.
			if (_log.get(i).startsWith(_start)) {
				return i;
			}
		}
		return -1;
	}

	private boolean shown(String _text) {
		return AppHarness.findShownView(this.app.get().getWindow().getDecorView(), _text) != null;
	}

	private static boolean startsOneOf(List<String> _texts, String _start) {
		for (String text : _texts) {
			// For texts with a variable end, such as the time after "Last sync: ".
			if (text.startsWith(_start)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void signingInToTheSchoolAccountLinksItSyncsTheCoursesAndShowsItsDetails() throws Exception {
		// put returns the same object, so has_user_data set here replaces the false from
		// integration().
		this.standIn.add("integration_data", integration(2, true, false).put("has_user_data", true));
		launchAndOpenSchedule();
		clickDrawerRow("Connect to Portal");
		AppHarness.click(this.app.get(), "Connect with Portal");
		// Log size before sign-in, so the sync requests below are only those sign-in caused.
		int signInStart = this.standIn.getRequestLog().size();
		signInOnTheNativePage("s1234", "pw");

		List<String> texts = AppHarness.showScreen(this.app.get(), "integration-signed-in");
		assertTrue(texts.toString(), texts.contains("s1234"));
		assertTrue(texts.toString(), startsOneOf(texts, "Last sync: "));
		JSONObject account = this.standIn.get("academic_account").get(0);
		assertEquals("s1234", account.getString("username"));
		assertEquals(5, account.getInt("integration_data_id"));
		// the user sync sent the account's stored cipher password (the stand-in keeps what the PUT /user/ sent on the user)
		assertEquals(account.getString("password_ciphertext"), this.standIn.get("user").get(0).getString("password_ciphertext"));
		// the course sync started on the server, then the schedule was synced again
		List<String> requests = requestsSince(signInStart);
		int syncStart = indexOfRequest(requests, "POST /school_course/");
		// The course sync must start after sign-in, not as its first request.
		assertTrue(requests.toString(), syncStart > 0);
		// Searched only from the course sync on, so the calendar reload must follow it.
		assertTrue(requests.toString(), indexOfRequest(requests.subList(syncStart, requests.size()), "GET /user_calendar/") > 0);

		// the account details
		AppHarness.click(this.app.get(), "s1234");
		texts = AppHarness.visibleTexts(this.app.get());
		assertTrue(texts.toString(), texts.contains("This information comes from your Portal account."));
		assertTrue(texts.toString(), texts.contains("s1234"));

		// unlinking it
		int unlinkStart = this.standIn.getRequestLog().size();
		AppHarness.click(this.app.get(), "Unlink account");
		AppHarness.clickInDialog("Yes");
		AppHarness.run(1500);
		// Confirming the dialog must delete the account on the server.
		assertTrue(requestsSince(unlinkStart).toString(), indexOfRequest(requestsSince(unlinkStart), "DELETE /academic_account/") >= 0);
		assertTrue(AppHarness.visibleTexts(this.app.get()).toString(), shown("Connect with Portal"));
		// The app's courses account info holds no account any more.
		assertNull(this.app.get().getService().getAcademicAccountManager().getCoursesAcademicAccountInfo().getAcademicAccount());
	}

	@Test
	public void theWebViewSignInTakesTheTemporaryPasswordFromThePageItReaches() throws Exception {
		// One client auth cycle: load the login address in the web view, then wait for a page
		// whose address matches the done pattern, taking $temp_password from that address.
		JSONObject cycle = new JSONObject("{request:{url:'https://portal.north.edu/login',request_method:'GET',request_env:'web',body:{},headers:{}},"
				+ "response:{match_field:'response.url',match_str:'https://portal.north.edu/done*','$temp_password':'response.url'}}");
		this.standIn.add("integration_data", integration(1, true, false).put("client_auth", new JSONArray().put(cycle)));
		launchAndOpenSchedule();
		clickDrawerRow("Connect to Portal");
		AppHarness.click(this.app.get(), "Connect with Portal");
		WebView webView = (WebView) shownView(this.app.get().getWindow().getDecorView(), R.id.subpage_integration_auth_webview);
		// The web view was pointed at the cycle's request address.
		assertEquals("https://portal.north.edu/login", Shadows.shadowOf(webView).getLastLoadedUrl());
		// Page loads are simulated by calling this client's onPageFinished directly.
		WebViewClient client = Shadows.shadowOf(webView).getWebViewClient();

		// the login page itself matches nothing: the page stays
		client.onPageFinished(webView, "https://portal.north.edu/login");
		AppHarness.run(300);
		assertTrue(webView.isShown());
		assertTrue(this.standIn.get("academic_account").isEmpty());

		// This address matches the done pattern, so it becomes the temporary password and sign-in
		// goes on.
		client.onPageFinished(webView, "https://portal.north.edu/done?session=abc");
		AppHarness.run(4000);
		assertEquals("Authentication succeeded", ShadowToast.getTextOfLatestToast());
		assertFalse(webView.isShown());
		// the account is the signed-in user's, with the reached page's address as password
		assertEquals(AppHarness.EMAIL, this.standIn.get("academic_account").get(0).getString("username"));
		List<String> texts = AppHarness.visibleTexts(this.app.get());
		assertTrue(texts.toString(), texts.contains(AppHarness.EMAIL));
		assertTrue(texts.toString(), startsOneOf(texts, "Last sync: "));
	}

	@Test
	public void theEventsSyncStartsOnSignInOnSyncMyDataAndAtEachStart() throws Exception {
		// Events data only, no course data.
		this.standIn.add("integration_data", integration(2, false, true));
		launchAndOpenSchedule();
		// the schedule asks to connect the events account
		AppHarness.runUntilShown(this.app.get(), "Connect Portal", 5000);
		AppHarness.click(this.app.get(), "Connect Portal");
		AppHarness.click(this.app.get(), "Connect with Portal");
		int start = this.standIn.getRequestLog().size();
		signInOnTheNativePage("s1234", "pw");
		// Signing in must by itself start the events sync on the server.
		assertTrue(requestsSince(start).toString(), indexOfRequest(requestsSince(start), "POST /user_event/") >= 0);
		AcademicAccountInfo info = this.app.get().getService().getAcademicAccountManager().getEventsAcademicAccountInfo();
		assertEquals(AcademicAccountInfo.ACCOUNT_CONFIGURED_VALID, info.getAccountStatus());
		// The same info object is checked again after Sync my data below.
		assertEquals(AcademicAccountInfo.SYNC_FINISHED_SUCCESS, info.getSyncStatus());

		start = this.standIn.getRequestLog().size();
		AppHarness.click(this.app.get(), "Sync my data");
		AppHarness.run(5000);
		List<String> requests = requestsSince(start);
		int syncStart = indexOfRequest(requests, "POST /user_event/");
		assertTrue(requests.toString(), syncStart >= 0);
		// After starting the sync, the app must also read the events back.
		assertTrue(requests.toString(), indexOfRequest(requests.subList(syncStart, requests.size()), "GET /user_event/") > 0);
		assertEquals(AcademicAccountInfo.SYNC_FINISHED_SUCCESS, info.getSyncStatus());

		// a new start syncs the account again, with the stored credentials
		AppHarness.close(this.app);
		start = this.standIn.getRequestLog().size();
		this.app = AppHarness.launch();
		AppHarness.run(4000);
		requests = requestsSince(start);
		// With no sign-in, the new launch reads the account from the server and syncs with the
		// stored credentials.
		assertTrue(requests.toString(), indexOfRequest(requests, "GET /academic_account/") >= 0);
		assertTrue(requests.toString(), indexOfRequest(requests, "POST /user_event/") >= 0);
	}

	@Test
	public void aRefusedOrAbandonedSignInSendsNothingAndALostAccountAsksToSignInAgain() throws Exception {
		this.standIn.add("integration_data", integration(2, true, false));
		launchAndOpenSchedule();
		clickDrawerRow("Connect to Portal");

		// empty fields are refused on the page; leaving it gives no credentials
		AppHarness.click(this.app.get(), "Connect with Portal");
		// The empty password must be refused on the page with a dialog.
		signInOnTheNativePage("s1234", "");
		assertNotNull(ShadowDialog.getLatestDialog());
		AppHarness.clickInDialog("OK");
		// Leaving the page sends nothing and shows the connect button again.
		AppHarness.click(this.app.get(), "Back");
		AppHarness.run(1000);
		assertTrue(this.standIn.get("academic_account").isEmpty());
		assertTrue(shown("Connect with Portal"));

		AppHarness.click(this.app.get(), "Connect with Portal");
		signInOnTheNativePage("s1234", "pw");
		assertTrue(shown("s1234"));

		// the server no longer has the account: the next sync unlinks it and asks to sign in again
		int accountId = this.standIn.get("academic_account").get(0).getInt("id");
		HttpURLConnection delete = (HttpURLConnection) new URL(this.standIn.getURL() + "/academic_account/" + accountId).openConnection();
		delete.setRequestMethod("DELETE");
		delete.setRequestProperty("Authorization", "OToke test");
		assertEquals(204, delete.getResponseCode());
		AppHarness.click(this.app.get(), "Sync my data");
		AppHarness.run(3000);
		AcademicAccountInfo info = this.app.get().getService().getAcademicAccountManager().getCoursesAcademicAccountInfo();
		// The sync that finds the account gone marks it invalid and drops it.
		assertEquals(AcademicAccountInfo.ACCOUNT_CONFIGURED_INVALID, info.getAccountStatus());
		assertNull(info.getAcademicAccount());
		assertTrue(AppHarness.visibleTexts(this.app.get()).toString(), shown("Connect with Portal"));
	}

	@Test
	public void aNoAuthAccountNeedsAVerifiedSchoolEmailAndIsLinkedFromTheServerAtTheNextStart() throws Exception {
		// Auth method 0 with an add-account prompt, answered by its button text below.
		this.standIn.add("integration_data", integration(0, true, false).put("app_add_account_prompt_text", "Link your Portal account?"));
		// the account the server made for the user
		this.standIn.add("academic_account", new JSONObject().put("integration_data_id", 5).put("username", "ann").put("last_successful_sync_time", 1000));
		launchAndOpenSchedule();
		clickDrawerRow("Connect to Portal");
		AppHarness.click(this.app.get(), "Connect with Portal");
		// Accepts the add-account prompt shown by the connect button.
		AppHarness.clickInDialog("Yes, continue");
		// the user has no verified school email: the email settings are offered, nothing is sent
		AppHarness.clickInDialog("Cancel");
		// Still only the seeded account: cancelling created none.
		assertEquals(1, this.standIn.get("academic_account").size());
		assertTrue(shown("Connect with Portal"));

		AppHarness.close(this.app);
		int start = this.standIn.getRequestLog().size();
		this.app = AppHarness.launch();
		AppHarness.run(4000);
		// At the next start the app asks the server for this integration's account, filtered by
		// integration_data_id 5.
		assertTrue(requestsSince(start).toString(), indexOfRequest(requestsSince(start), "GET /academic_account/?ver=620&lang=en&integration_data_id=5") >= 0);
		AcademicAccountInfo info = this.app.get().getService().getAcademicAccountManager().getCoursesAcademicAccountInfo();
		assertEquals(AcademicAccountInfo.ACCOUNT_CONFIGURED_VALID, info.getAccountStatus());
		// The app has linked the account the server made, with its username.
		assertEquals("ann", info.getAcademicAccount().username);
	}
}
