/*
 * Exercises sign up, sign in and log out against the SLMAPIStandIn, checking both the screens and
 * the requests it logs. Setup seeds the school, the user and a default app configuration. Each
 * test launches the app itself, or through openGuide for log out, and reads dialogs through
 * GuideSeeds.dialogTexts. The sign-up check depends on order: the account must be created before a
 * session is opened, which the test reads from the positions of the first POST /user/ and POST
 * /session/ entries in the log.
 */
package com.dravizo.view.page.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravizo.AppHarness;
import com.dravizo.R;
import com.dravizo.controller.mainactivity.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

import slmapi.standin.SLMAPIStandIn;

/**
 * The session jobs: sign up, sign in (and a refused password), log out
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class SessionTest {

	private SLMAPIStandIn standIn;
	private ActivityController<MainActivity> app;

	@Before
	public void startStandIn() throws Exception {
		this.standIn = AppHarness.startStandIn();
		AppHarness.seedSchoolAndUser(this.standIn);
		GuideSeeds.addAppConfig(this.standIn, GuideSeeds.ALL_SERVICES, null);
	}

	@After
	public void stopStandIn() throws Exception {
		AppHarness.close(this.app);
		this.standIn.stop();
	}

	@Test
	public void signUpFindsTheSchoolThenCreatesTheAccountAndSignsIn() throws Exception {
		// A second school is seeded so the search below has something to exclude.
		this.standIn.add("school", new JSONObject("{id:8,name:'South Institute',short_name:'SI',is_verified:true,latitude:45.5,longitude:-73.6,logo_url:'',"
				+ "main_union_store_id:0,wall_unlocked:true,wall_unlock_num:0,premium_level:1,app_url_ios:'',app_url_android:'',has_multi_campus:false}"));
		this.app = AppHarness.launch();
		AppHarness.runUntilShown(this.app.get(), "Sign up", 5000);
		AppHarness.click(this.app.get(), "Sign up");
		// part of the school's name finds it, and only it
		AppHarness.type(this.app.get(), R.id.component_search_bar_search_edittext, "north");
		AppHarness.run(1500);
		assertFalse(AppHarness.visibleTexts(this.app.get()).contains("South Institute"));
		AppHarness.clickRow(this.app.get(), "North College");
		AppHarness.run(1500);
		// a visitor reaches the sign up form from a tile that needs an account
		GuideSeeds.clickTile(this.app.get(), "Courses");
		AppHarness.type(this.app.get(), R.id.subpage_create_new_profile_first_name_input, "Cy");
		AppHarness.type(this.app.get(), R.id.subpage_create_new_profile_last_name_input, "Doe");
		AppHarness.type(this.app.get(), R.id.subpage_create_new_profile_email_input, "cy@north.edu");
		// The form is filled field by field before validating; the header's validate button then
		// submits it.
		AppHarness.type(this.app.get(), R.id.subpage_create_new_profile_password_input, "pw1");
		this.app.get().findViewById(R.id.header_validate_button).performClick();
		AppHarness.run(2500);

		assertTrue(GuideSeeds.dialogTexts().toString(), GuideSeeds.dialogTexts().contains("Registration successful!"));
		// Index 1 is the user record added after the one list entry that exists before sign up,
		// that is, the account the form created.
		JSONObject created = this.standIn.get("user").get(1);
		// The four values are joined into one string, so a single assertion shows them all,
		// including school_id 7 of the school picked from the search.
		assertEquals("cy@north.edu Cy Doe 7", created.getString("email") + " " + created.getString("firstname") + " " + created.getString("lastname") + " " + created.getInt("school_id"));
		List<String> log = this.standIn.getRequestLog();
		// The first POST /session/ must come later in the log than the first POST /user/, so the
		// sign-in follows account creation. If either request is missing, Optional.get throws and
		// the test fails.
		assertTrue(log.toString(), log.indexOf(log.stream().filter(r -> r.startsWith("POST /session/")).findFirst().get()) > log.indexOf(log.stream().filter(r -> r.startsWith("POST /user/")).findFirst().get()));
		// "First name" no longer shown means the sign up form has closed.
		assertFalse(AppHarness.visibleTexts(this.app.get()).contains("First name"));
	}

	@Test
	public void aRefusedPasswordKeepsTheLoginPageAndSaysWhy() throws Exception {
		this.app = AppHarness.launch();
		AppHarness.runUntilShown(this.app.get(), "Sign in", 5000);
		AppHarness.click(this.app.get(), "Sign in");
		// Pressing log in with both fields empty must produce a dialog on its own, after only 300
		// ms.
		this.app.get().findViewById(R.id.subpage_login_log_in_button).performClick();
		AppHarness.run(300);
		assertTrue(GuideSeeds.dialogTexts().contains("Email and password cannot be empty."));

		AppHarness.type(this.app.get(), R.id.login_email_input, AppHarness.EMAIL);
		AppHarness.type(this.app.get(), R.id.login_passwd_input, "wrong");
		this.app.get().findViewById(R.id.subpage_login_log_in_button).performClick();
		AppHarness.run(2000);
		// Only part of the refusal message, "not valid", is matched.
		assertTrue(GuideSeeds.dialogTexts().toString(), GuideSeeds.dialogTexts().toString().contains("not valid"));
		assertTrue(this.app.get().findViewById(R.id.subpage_login_log_in_button).isShown());
		// No GET /user/ request means the refused login did not go on to load the user.
		assertFalse(this.standIn.getRequestLog().toString().contains("GET /user/"));
	}

	@Test
	public void logOutEndsTheSessionAndShowsTheOnboarding() throws Exception {
		this.app = GuideSeeds.openGuide();
		AppHarness.click(this.app.get(), "Settings");
		AppHarness.click(this.app.get(), "Log out");
		// Log out asks for confirmation, and "Yes" is the choice that ends the session.
		AppHarness.clickInDialog("Yes");
		AppHarness.runUntilShown(this.app.get(), "Sign in", 5000);
		assertTrue(AppHarness.visibleTexts(this.app.get()).contains("Sign up"));
		// The session must have been ended with a DELETE /session/ request, not just dropped
		// locally.
		assertTrue(this.standIn.getRequestLog().toString(), this.standIn.getRequestLog().stream().anyMatch(r -> r.startsWith("DELETE /session/")));
	}
}
