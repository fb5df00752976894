/*
 * Drives the settings pages against an SLMAPIStandIn that start() seeds with a school, a user and
 * the app config. Each setting is then checked on screen and where it lands: in the standIn's
 * records, in its request log, or in the controller's settings manager. Tests seed any extra
 * records before calling openSettings, because the app reads them after sign-in. The
 * ActivityController is kept in app so stop() can close it before the standIn stops.
 */
package com.dravizo.view.page.profile;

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
import org.robolectric.annotation.GraphicsMode;

import slmapi.standin.SLMAPIStandIn;

/**
 * The settings the campus guide's header opens: password, email addresses, notifications,
 * privacy and its block list, unit system, version
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class SettingsTest {

	private SLMAPIStandIn standIn;
	private ActivityController<MainActivity> app;
	/**
	 * The seeded user record; only its id is read later, as the key annRecord searches by.
	 */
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

	private MainActivity openSettings() throws Exception {
		this.app = ProfileSeeds.openSettings(this.standIn);
		return this.app.get();
	}

	/**
	 * Scans the standIn's current user records for the seeded id on every call, so each assertion
	 * sees the latest copy. It returns null once none matches, which closeTheAccount relies on.
	 */
	private JSONObject annRecord() throws Exception {
		for (JSONObject user : this.standIn.get("user")) {
			if (user.getInt("id") == this.ann.getInt("id")) {
				return user;
			}
		}
		return null;
	}

	/**
	 * Each attempt retypes all three fields, so several attempts can run on the same page in a
	 * row.
	 */
	private void typePasswords(MainActivity _activity, String _current, String _new, String _confirm) throws Exception {
		AppHarness.type(_activity, R.id.subpage_user_profile_edit_password_current_textview, _current);
		AppHarness.type(_activity, R.id.subpage_user_profile_edit_password_new_textview, _new);
		AppHarness.type(_activity, R.id.subpage_user_profile_edit_password_confirm_textview, _confirm);
		// This same label opened the page from the settings, so clicking it here submits the form.
		AppHarness.click(_activity, "Change password");
		AppHarness.run(1000);
	}

	@Test
	public void changePassword() throws Exception {
		MainActivity activity = this.openSettings();
		AppHarness.click(activity, "Change password");
		// The current password is the seeded one, so only the new value differs.
		// aPasswordTheServiceRefusesIsReported shows what happens when it is wrong.
		typePasswords(activity, AppHarness.PASSWORD, "newsecret", "newsecret");
		assertTrue(ProfileSeeds.dialogTexts().toString(), ProfileSeeds.dialogTexts().contains(activity.getString(R.string.password_successfully_changed)));
		// a later sign-in takes the new password
		AppHarness.click(activity, "Log out");
		AppHarness.clickInDialog("Yes");
		AppHarness.runUntilShown(activity, "Sign in", 5000);
		AppHarness.click(activity, "Sign in");
		AppHarness.type(activity, R.id.login_email_input, AppHarness.EMAIL);
		AppHarness.type(activity, R.id.login_passwd_input, "newsecret");
		activity.findViewById(R.id.subpage_login_log_in_button).performClick();
		AppHarness.run(2000);
		// signed in: the login page is gone
		assertTrue(activity.findViewById(R.id.subpage_login_log_in_button) == null);
	}

	@Test
	public void aNewPasswordMustBeConfirmedDifferentAndLongEnough() throws Exception {
		MainActivity activity = this.openSettings();
		AppHarness.click(activity, "Change password");
		// Three invalid attempts in turn: a mismatched confirmation, a new password equal to the
		// current one, and a five-character one.
		typePasswords(activity, AppHarness.PASSWORD, "newsecret", "other");
		assertTrue(ProfileSeeds.dialogTexts().contains(activity.getString(R.string.passwords_do_not_match)));
		typePasswords(activity, AppHarness.PASSWORD, AppHarness.PASSWORD, AppHarness.PASSWORD);
		assertTrue(ProfileSeeds.dialogTexts().contains(activity.getString(R.string.passwords_identical)));
		typePasswords(activity, AppHarness.PASSWORD, "short", "short");
		assertTrue(ProfileSeeds.dialogTexts().contains(activity.getString(R.string.password_too_short)));
		// No PUT to the user resource may appear in the log, which shows all three checks happen
		// before anything is sent; the log is used as the failure message.
		assertFalse(this.standIn.getRequestLog().toString(), this.standIn.getRequestLog().toString().contains("PUT /user/"));
	}

	@Test
	public void aPasswordTheServiceRefusesIsReported() throws Exception {
		MainActivity activity = this.openSettings();
		AppHarness.click(activity, "Change password");
		// A wrong current password passes the app's own checks, so incorrect_password can only
		// come from the standIn's answer.
		typePasswords(activity, "not-my-password", "newsecret", "newsecret");
		assertTrue(ProfileSeeds.dialogTexts().contains(activity.getString(R.string.incorrect_password)));
	}

	@Test
	public void emailAddressesResendAVerificationLink() throws Exception {
		MainActivity activity = this.openSettings();
		AppHarness.click(activity, "Email addresses");
		assertTrue(AppHarness.runUntilShown(activity, AppHarness.EMAIL, 3000));
		AppHarness.showScreen(activity, "profile-emails");
		AppHarness.clickRow(activity, AppHarness.EMAIL);
		AppHarness.clickInDialog(activity.getString(R.string.resend));
		AppHarness.run(1500);
		// The resend request is read back as the second app_config record, after the one
		// addAppConfig stored in start(); its email and request_verification_email fields are what
		// the app sent.
		JSONObject request = this.standIn.get("app_config").get(1);
		assertEquals(AppHarness.EMAIL, request.getString("email"));
		assertEquals(1, request.getInt("request_verification_email"));
	}

	@Test
	public void addAndRemoveASchoolEmail() throws Exception {
		// The school gets an official suffix and the user an existing secondary address before
		// launch, so the emails page has a row to remove.
		ProfileSeeds.serviceUpdate(this.standIn, "school", 7, "{official_email_suffixes:['mail.north.edu']}");
		ProfileSeeds.serviceUpdate(this.standIn, "user", this.ann.getInt("id"), "{secondary_emails:[{secondary_email:'old@mail.north.edu',status:1}]}");
		MainActivity activity = this.openSettings();
		AppHarness.click(activity, "Email addresses");
		assertTrue(AppHarness.runUntilShown(activity, "old@mail.north.edu", 3000));
		AppHarness.clickRow(activity, "old@mail.north.edu");
		AppHarness.clickInDialog(activity.getString(R.string.remove));
		AppHarness.run(1000);
		assertFalse(AppHarness.visibleTexts(activity).contains("old@mail.north.edu"));

		AppHarness.click(activity, activity.getString(R.string.add_school_email));
		AppHarness.type(activity, R.id.subpage_add_school_email_text_input, "ann@gmail.com");
		// run(300) gives the page time to update the save button before isShown is read.
		AppHarness.run(300);
		assertFalse(activity.findViewById(R.id.subpage_add_school_email_save_button).isShown());
		AppHarness.type(activity, R.id.subpage_add_school_email_text_input, "ann@xmail.north.edu");
		AppHarness.run(300);
		assertFalse(activity.findViewById(R.id.subpage_add_school_email_save_button).isShown());
		AppHarness.type(activity, R.id.subpage_add_school_email_text_input, "ann@mail.north.edu");
		AppHarness.run(300);
		activity.findViewById(R.id.subpage_add_school_email_save_button).performClick();
		assertTrue(AppHarness.runUntilShown(activity, "ann@mail.north.edu", 3000));
	}

	@Test
	public void notificationSettings() throws Exception {
		// A feed category with notifications on. Its receive_notification is later read as 0 from
		// the first social_post_category record.
		this.standIn.add("social_post_category", new JSONObject("{id:61,name:'Housing',description:'',receive_notification:true,type:1,is_default:false,is_postable:true,user_num_unread:0}"));
		MainActivity activity = this.openSettings();
		AppHarness.click(activity, "Notifications");
		AppHarness.showScreen(activity, "profile-notifications");
		ProfileSeeds.toggle(activity, activity.getString(R.string.chat_notifications));
		// The chat switch is checked in the controller's settings manager. The email switch is
		// checked in the user's record, after a wait for the request.
		assertFalse(activity.getController().getSettingsManager().isChatNotifications());
		ProfileSeeds.toggle(activity, activity.getString(R.string.email_notifications));
		AppHarness.run(1000);
		assertEquals(1, this.annRecord().getInt("receive_app_social_emails"));

		AppHarness.click(activity, activity.getString(R.string.campus_feed_notifications));
		assertTrue(AppHarness.runUntilShown(activity, "Housing", 2000));
		ProfileSeeds.toggle(activity, "Housing");
		AppHarness.run(1000);
		assertEquals(0, this.standIn.get("social_post_category").get(0).getInt("receive_notification"));
		AppHarness.click(activity, "Back");

		// Turning off the app-wide switch must also hide the container of the per-app notification
		// rows.
		ProfileSeeds.toggle(activity, activity.getString(R.string.notifications));
		assertFalse(activity.getController().getSettingsManager().isAppWideNotifications());
		assertFalse(activity.findViewById(R.id.subpage_user_profile_notification_settings_app_notifications_container).isShown());
	}

	@Test
	public void advancedNotificationSettings() throws Exception {
		MainActivity activity = this.openSettings();
		AppHarness.click(activity, "Notifications");
		AppHarness.click(activity, activity.getString(R.string.advanced_settings));
		AppHarness.showScreen(activity, "profile-notifications-advanced");
		// The vibrate assertion compares the shown switch with the stored value, not a fixed one,
		// so it holds whichever way vibrate started.
		ProfileSeeds.toggle(activity, activity.getString(R.string.notification_use_phone_settings));
		assertFalse(activity.getController().getSettingsManager().isNotificationSystemDefault());
		ProfileSeeds.toggle(activity, activity.getString(R.string.notification_vibrate));
		assertEquals(ProfileSeeds.isOn(activity, activity.getString(R.string.notification_vibrate)), activity.getController().getSettingsManager().isNotificationVibrate());
		AppHarness.click(activity, activity.getString(R.string.notification_led_color_red));
		assertEquals(android.graphics.Color.RED, activity.getController().getSettingsManager().getNotificationLEDColor());
		AppHarness.click(activity, activity.getString(R.string.notification_led_frequency_fast));
		assertEquals(4, activity.getController().getSettingsManager().getNotificationLEDFrequency());
	}

	@Test
	public void privacySettings() throws Exception {
		MainActivity activity = this.openSettings();
		AppHarness.click(activity, "Privacy");
		// The timetable switch starts on. One toggle must both send user_cal_share 0 and show the
		// switch off.
		assertTrue(ProfileSeeds.isOn(activity, activity.getString(R.string.show_my_timetable_on_my_profile)));
		ProfileSeeds.toggle(activity, activity.getString(R.string.show_my_timetable_on_my_profile));
		AppHarness.run(1000);
		assertEquals(0, this.annRecord().getInt("user_cal_share"));
		assertFalse(ProfileSeeds.isOn(activity, activity.getString(R.string.show_my_timetable_on_my_profile)));
		ProfileSeeds.toggle(activity, activity.getString(R.string.show_my_groups_on_my_profile));
		AppHarness.run(1000);
		assertEquals(0, this.annRecord().getInt("is_membership_visible"));
	}

	@Test
	public void unblockAUserFromTheBlockList() throws Exception {
		// The second user is marked blocked in its user record and in an inbox row that links the
		// seeded user to BOB_ID, with the user nested as other_user. The block list is then loaded
		// from the inbox with blocked_only, as the last assertion checks.
		JSONObject bob = ProfileSeeds.addBob(this.standIn, "{is_blocked:true}");
		this.standIn.add("inbox", new JSONObject().put("user_id", this.ann.getInt("id")).put("other_user_id", ProfileSeeds.BOB_ID).put("other_user_jid", "bob@chat")
				.put("is_friend", false).put("friend_since", 0).put("last_message_time", 0).put("last_message", "").put("last_message_is_image", false).put("num_unread", 0)
				.put("last_message_was_received", false).put("is_blocked", true).put("other_user", bob));
		MainActivity activity = this.openSettings();
		AppHarness.click(activity, "Privacy");
		AppHarness.click(activity, activity.getString(R.string.blocked_users));
		assertTrue(AppHarness.runUntilShown(activity, "bob", 3000));
		AppHarness.showScreen(activity, "profile-block-list");
		AppHarness.clickRow(activity, "bob");
		AppHarness.clickInDialog(activity.getString(R.string.yes));
		AppHarness.run(1000);
		assertFalse(AppHarness.visibleTexts(activity).contains("bob"));
		// The whole query string, ver and lang included, must match the logged request exactly.
		assertTrue(this.standIn.getRequestLog().toString().contains("GET /inbox/?ver=620&lang=en&blocked_only=1"));
	}

	@Test
	public void closeTheAccount() throws Exception {
		MainActivity activity = this.openSettings();
		AppHarness.click(activity, "Privacy");
		AppHarness.click(activity, activity.getString(R.string.close_account));
		AppHarness.clickInDialog(activity.getString(R.string.yes));
		assertTrue(AppHarness.runUntilShown(activity, activity.getString(R.string.sign_in), 5000));
		// Closing the account must delete the user's record from the standIn, not just sign out.
		assertEquals(null, this.annRecord());
	}

	@Test
	public void unitSystemAndVersion() throws Exception {
		MainActivity activity = this.openSettings();
		AppHarness.click(activity, "Unit system");
		AppHarness.click(activity, activity.getString(R.string.imperial));
		// Imperial is stored as 1. Reopening the page then checks that the radio buttons follow
		// the stored choice.
		assertEquals(1, activity.getController().getSettingsManager().getUnitSystem());
		AppHarness.click(activity, "Back");
		AppHarness.click(activity, "Unit system");
		assertTrue(((android.widget.RadioButton) AppHarness.findShownView(activity.getWindow().getDecorView(), activity.getString(R.string.imperial))).isChecked());
		assertFalse(((android.widget.RadioButton) AppHarness.findShownView(activity.getWindow().getDecorView(), activity.getString(R.string.metric))).isChecked());
		AppHarness.click(activity, "Back");

		AppHarness.click(activity, "Version information");
		// The version page must show the full version string the app computes for this activity.
		assertTrue(AppHarness.visibleTexts(activity).toString().contains(com.dravizo.OLLAppConstants.getAppVersionFullString(activity)));
	}

	@Test
	public void aGroupsNotificationsAndVisibilityOnTheProfile() throws Exception {
		// Group 70 is the only group record, so index 0 is read back after each toggle.
		ProfileSeeds.addGroup(this.standIn, 70, "Chess club", "{}");
		MainActivity activity = this.openSettings();
		AppHarness.click(activity, "Notifications");
		AppHarness.click(activity, activity.getString(R.string.groups_feed_notifications));
		assertTrue(AppHarness.runUntilShown(activity, "Chess club", 2000));
		ProfileSeeds.toggle(activity, "Chess club");
		AppHarness.run(1000);
		assertEquals(0, this.standIn.get("group").get(0).getInt("receive_notification"));
		assertFalse(ProfileSeeds.isOn(activity, "Chess club"));
		// The two Backs leave the group list and then the notifications page, returning to the
		// settings where Privacy is opened.
		AppHarness.click(activity, "Back");
		AppHarness.click(activity, "Back");

		AppHarness.click(activity, "Privacy");
		assertTrue(AppHarness.runUntilShown(activity, "Chess club", 2000));
		// On the privacy page the same group name labels a membership visibility switch, sent as
		// is_membership_visible 0.
		ProfileSeeds.toggle(activity, "Chess club");
		AppHarness.run(1000);
		assertEquals(0, this.standIn.get("group").get(0).getInt("is_membership_visible"));
		assertFalse(ProfileSeeds.isOn(activity, "Chess club"));
	}
}
