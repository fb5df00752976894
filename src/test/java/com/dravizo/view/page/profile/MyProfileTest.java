/*
 * Checks the user's own profile tab and its edit page against the SLMAPIStandIn service. Each edit
 * is saved through the service, and the test reads the stored user record back to check what the
 * app sent. The picture flows answer the system picker with a generated PNG. The profile picture
 * passes through the cropping page before upload, while the cover uploads straight away.
 */
package com.dravizo.view.page.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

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

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import slmapi.standin.SLMAPIStandIn;

/**
 * The profile tab (the user's own profile and the rows it opens) and the edit profile page: the
 * name and bio fields and the picture through the image cropping page
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class MyProfileTest {

	private SLMAPIStandIn standIn;
	private ActivityController<MainActivity> app;
	private JSONObject ann;

	@Before
	public void start() throws Exception {
		this.standIn = AppHarness.startStandIn();
		this.ann = AppHarness.seedSchoolAndUser(this.standIn);
		ProfileSeeds.addAppConfig(this.standIn);
	}

	@After
	public void stop() throws Exception {
		AppHarness.close(this.app);
		this.standIn.stop();
	}

	/**
	 * Only the seeded user exists in these tests, so the first user record is Ann's as the service
	 * holds it after each save
	 */
	private JSONObject annRecord() throws Exception {
		return this.standIn.get("user").get(0);
	}

	@Test
	public void myProfileShowsTheUserAndTheirRows() throws Exception {
		// The bio is set on the service before the app opens, so the profile tab shows it on first
		// load
		ProfileSeeds.serviceUpdate(this.standIn, "user", this.ann.getInt("id"), "{looking_for:'Looking for a study group'}");
		this.app = ProfileSeeds.openProfileTab(this.standIn);
		MainActivity activity = this.app.get();
		java.util.List<String> texts = AppHarness.showScreen(activity, "profile-my-profile");
		assertTrue(texts.toString(), texts.contains("ann"));
		assertTrue(texts.contains("Looking for a study group"));
		assertTrue(texts.contains(activity.getString(R.string.my_friends)));
		assertTrue(texts.contains(activity.getString(R.string.my_groups)));
		assertTrue(texts.contains(activity.getString(R.string.my_courses)));
	}

	@Test
	public void editTheNameAndBio() throws Exception {
		this.app = ProfileSeeds.openProfileTab(this.standIn);
		MainActivity activity = this.app.get();
		AppHarness.click(activity, activity.getString(R.string.edit));
		assertTrue(AppHarness.runUntilShown(activity, "Ann", 3000));
		AppHarness.showScreen(activity, "profile-edit");
		// Tapping the first name opens the text field page, whose input replaces the name
		AppHarness.click(activity, "Ann");
		AppHarness.type(activity, R.id.subpage_text_field_value_edit_edittext, "Anna");
		AppHarness.click(activity, activity.getString(R.string.save));
		assertTrue(AppHarness.runUntilShown(activity, "Anna", 3000));
		// The save reached the service and not only the page
		assertEquals("Anna", this.annRecord().getString("firstname"));

		// Clicked through its view id, since the bio row is not found by a text here
		activity.findViewById(R.id.subpage_user_profile_edit_bio_button).performClick();
		AppHarness.run(500);
		AppHarness.type(activity, R.id.subpage_text_field_value_edit_edittext, "Hello there");
		AppHarness.click(activity, activity.getString(R.string.save));
		AppHarness.run(1500);
		assertEquals("Hello there", this.annRecord().getString("looking_for"));
		AppHarness.click(activity, "Back");
		// Going back to the profile tab shows the new bio
		assertTrue(AppHarness.runUntilShown(activity, "Hello there", 3000));
	}

	@Test
	public void changeTheProfilePictureThroughTheCroppingPageAndTheCover() throws Exception {
		this.app = ProfileSeeds.openProfileTab(this.standIn);
		MainActivity activity = this.app.get();
		AppHarness.click(activity, activity.getString(R.string.edit));
		AppHarness.run(1000);
		AppHarness.click(activity, activity.getString(R.string.change_picture));
		// The photo library choice starts the system picker for a result, which pickAPicture then
		// answers
		AppHarness.clickInDialog(activity.getString(R.string.photo_library));

		this.pickAPicture(activity);
		assertTrue(AppHarness.runUntilShown(activity, activity.getString(R.string.crop_picture), 3000));
		AppHarness.showScreen(activity, "profile-crop");
		AppHarness.click(activity, activity.getString(R.string.save));
		AppHarness.run(2000);
		assertFalse(AppHarness.visibleTexts(activity).contains(activity.getString(R.string.crop_picture)));
		// Saving the crop uploads the picture through a POST to /image/
		assertTrue(this.standIn.getRequestLog().toString().contains("POST /image/"));
		// The avatar now points at the upload's address on the service
		assertTrue(this.annRecord().toString(), this.annRecord().getString("avatar_url").startsWith(this.standIn.getURL() + "/uploaded_image/"));

		// the cover picture goes without cropping
		AppHarness.click(activity, activity.getString(R.string.change_cover));
		AppHarness.clickInDialog(activity.getString(R.string.photo_library));
		this.pickAPicture(activity);
		AppHarness.run(2000);
		assertFalse(AppHarness.visibleTexts(activity).contains(activity.getString(R.string.crop_picture)));
		assertTrue(this.annRecord().getString("cover_photo_url").startsWith(this.standIn.getURL() + "/uploaded_image/"));
	}

	/**
	 * The system's picture picker answers with a picture
	 */
	private void pickAPicture(MainActivity _activity) {
		// A plain 300x200 image compressed to PNG gives the app real picture bytes to decode
		Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.rgb(200, 80, 40));
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri uri = Uri.parse("content://media/external/images/media/1");
		// The content resolver hands these bytes out for this uri, as the media store would
		shadowOf(_activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
		// Takes the picker request the app started for a result; it must be called after the
		// picker has opened, and each call uses up the next such request
		Intent pick = shadowOf(_activity).getNextStartedActivityForResult().intent;
		// Answers that request with RESULT_OK and the uri, as if the user had picked the picture
		shadowOf(_activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
	}
}
