/*
 * Drives the app against an SLMAPIStandIn seeded with a developer user, an app config and two
 * persona attributes: one of value_type 1 with no choices, and one of value_type 2 with two
 * choices. start() must run first, because openEditProfileAsPersonalized() reaches the developer
 * console only through the is_dev flag set here. The test then opens each attribute through
 * editAttribute and checks both the shown text and what the standIn logged or holds.
 */
package com.dravizo.view.page.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import slmapi.standin.SLMAPIStandIn;

/**
 * Persona attributes of the edit profile page (shown in the "personalized" A/B variation, which a
 * developer user sets from the developer console): editing a free text and a single choice one
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class PersonaAttributesTest {

	private SLMAPIStandIn standIn;
	private ActivityController<MainActivity> app;

	@Before
	public void start() throws Exception {
		this.standIn = AppHarness.startStandIn();
		JSONObject ann = AppHarness.seedSchoolAndUser(this.standIn);
		// is_dev is set with a direct PUT before any launch, so the settings read after sign-in
		// already offer the developer console.
		ProfileSeeds.serviceUpdate(this.standIn, "user", ann.getInt("id"), "{is_dev:true}");
		ProfileSeeds.addAppConfig(this.standIn);
		// The records are added in this order, which is why the final check reads index 1 of
		// persona_attribute for the value_type 2 attribute.
		this.standIn.add("persona_attribute", new JSONObject("{id:81,value_type:1,title:'Hometown',display_text:'Where are you from?',hint_text:'Your hometown',choices:[],user_values:''}"));
		this.standIn.add("persona_attribute", new JSONObject("{id:82,value_type:2,title:'Year',display_text:'Your year of study',hint_text:'Pick your year',"
				+ "choices:[{text:'First'},{text:'Second'}],user_values:[]}"));
	}

	@After
	public void stop() throws Exception {
		// app is only assigned inside openEditProfileAsPersonalized, so it is still null here when
		// a test fails before reaching it.
		AppHarness.close(this.app);
		this.standIn.stop();
	}

	/**
	 * Sets the A/B variation through the developer console of the settings, then opens the edit
	 * profile page of the profile tab
	 */
	private MainActivity openEditProfileAsPersonalized() throws Exception {
		this.app = ProfileSeeds.openSettings(this.standIn);
		MainActivity activity = this.app.get();
		AppHarness.click(activity, "Open dev console");
		AppHarness.click(activity, "Dev");
		AppHarness.click(activity, "A/B testing variation not overriden");
		((android.widget.EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content_edittext)).setText("personalized");
		AppHarness.clickInDialog(activity.getString(R.string.ok));
		AppHarness.click(activity, "Dev");
		AppHarness.click(activity, "Profile");
		AppHarness.click(activity, activity.getString(R.string.edit));
		// Waiting for the Hometown title makes sure the attribute list is on screen before
		// editAttribute looks for its rows.
		AppHarness.runUntilShown(activity, "Hometown", 3000);
		return activity;
	}

	/**
	 * Clicks the persona attribute container found under the title's parent, so the title and its
	 * container must sit in the same row layout; run(800) gives the editing page time to open
	 * before the caller types or clicks.
	 */
	private void editAttribute(MainActivity _activity, String _title) throws InterruptedException {
		View title = AppHarness.findShownView(_activity.getWindow().getDecorView(), _title);
		((View) title.getParent()).findViewById(R.id.subpage_user_profile_edit_persona_attribute_view_container).performClick();
		AppHarness.run(800);
	}

	@Test
	public void editAFreeTextAndASingleChoiceAttribute() throws Exception {
		MainActivity activity = this.openEditProfileAsPersonalized();
		editAttribute(activity, "Hometown");
		assertTrue(AppHarness.visibleTexts(activity).contains("Where are you from?"));
		// The value_type 1 attribute is edited through the onboarding text input, which appears
		// together with its display_text.
		AppHarness.type(activity, R.id.subpage_onboarding_setup_text_input_edittext, "Montreal");
		AppHarness.click(activity, activity.getString(R.string.save));
		assertTrue(AppHarness.runUntilShown(activity, "Montreal", 3000));
		// Only the method and resource prefix is checked, so any id in the PUT path passes.
		assertTrue(this.standIn.getRequestLog().toString().contains("PUT /persona_attribute/"));

		editAttribute(activity, "Year");
		AppHarness.click(activity, "Second");
		AppHarness.click(activity, activity.getString(R.string.save));
		assertTrue(AppHarness.runUntilShown(activity, "Second", 3000));
		AppHarness.showScreen(activity, "profile-persona-attributes");
		// A single picked choice is expected to be stored as a one-element JSON array of its text.
		assertEquals("[\"Second\"]", this.standIn.get("persona_attribute").get(1).get("user_values").toString());
	}
}
