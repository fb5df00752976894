/*
 * Shared helpers for the profile and settings tests. Static seeders add app_config, group and user
 * records to an SLMAPIStandIn, and serviceRequest changes its records over HTTP. dialogTexts,
 * toggle and isOn read or act on the views of whatever activity the launch helpers returned.
 * Seeders must run before openSettings or openProfileTab when the app is to see their records at
 * sign-in. The class keeps no state besides BOB_ID and cannot be instantiated.
 */
package com.dravizo.view.page.profile;

import com.dravizo.AppHarness;
import com.dravizo.controller.mainactivity.MainActivity;

import org.json.JSONObject;
import org.robolectric.android.controller.ActivityController;

import slmapi.standin.SLMAPIStandIn;

/**
 * Seeds of the profile tests: the records the profile pages read from the API, and the way a user
 * reaches the profile tab.
 */
final class ProfileSeeds {

	/**
	 * Fixed id of the user addBob creates, so other records such as inbox rows can point at that
	 * user.
	 */
	static final int BOB_ID = 40;

	private ProfileSeeds() {
	}

	/**
	 * The school's app configuration, with chat (an XMPP host), the feed, groups and events on
	 */
	static void addAppConfig(SLMAPIStandIn _standIn) throws Exception {
		// feature_info turns on the campus wall, campus events and user events and leaves every
		// other feature off; the other keys are filled with empty, zero or false values.
		_standIn.add("app_config", new JSONObject("{feature_info:{campus_wall_enabled:true,campus_events_enabled:true,deals_enabled:false,campus_game_enabled:false,"
				+ "campus_tour_enabled:false,campus_map_enabled:false,nearby_users_enabled:false,user_events_enabled:true,school_campaign_enabled:false,campus_services_enabled:false},"
				+ "xmpp_host:'chat.north.edu',post_char_limit:500,chat_char_limit:500,thread_hidden_threshold:5,has_update:false,is_update_mandatory:false,campus_wall_fb_share_url:'',"
				+ "event_fb_share_url:'',club_fb_share_url:'',has_guide_customization:false,guide_customization:[],service_status:{}}"));
	}

	/**
	 * A group of the school (a general group, type 0), with the given fields over the plain ones
	 */
	static JSONObject addGroup(SLMAPIStandIn _standIn, int _id, String _name, String _fields) throws Exception {
		// is_member and receive_notification start true, giving a joined group whose notification
		// and visibility switches the settings tests can turn off.
		JSONObject group = new JSONObject("{image_url:'',group_type:0,member_count:2,memberlist_visibility_level:0,creator_id:0,related_obj_id:0,is_read_only:false,"
				+ "is_photo_only:false,allow_thread_user_search:true,is_member:true,joined_time:1,member_type:1,receive_notification:true,num_unread_threads:0,last_message:'',"
				+ "last_message_has_image:false,last_message_user_display_name:'',last_message_time:0}").put("id", _id).put("name", _name);
		// _fields is parsed as JSON and each of its keys overwrites or adds to the record. "{}"
		// keeps the defaults, and invalid JSON throws before anything is added. Since id and name
		// are put first, _fields can even replace them.
		JSONObject extra = new JSONObject(_fields);
		for (java.util.Iterator<String> keys = extra.keys(); keys.hasNext();) {
			String key = keys.next();
			group.put(key, extra.get(key));
		}
		return _standIn.add("group", group);
	}

	/**
	 * Another user of the school, Bob, with the given fields over the plain ones
	 */
	static JSONObject addBob(SLMAPIStandIn _standIn, String _fields) throws Exception {
		// school_id 7 is the school id that SettingsTest updates through serviceUpdate.
		JSONObject bob = new JSONObject("{id:" + BOB_ID + ",username:'bob',firstname:'Bob',lastname:'Roy',school_id:7,status:1,has_avatar:false,avatar_url:'',avatar_thumb_url:'',"
				+ "cover_photo_url:'',jid:'bob@chat',looking_for:'',relationship_status:0,profile_likes:0,profile_hots:0,profile_crushes:0,num_friends:0,twitter_handler:'',"
				+ "instagram_handler:'',instagram_uid:0,campus_thread_points:0,campus_comment_points:0}");
		// Same merge as in addGroup: a key in _fields overrides the base one, so overriding id
		// would make BOB_ID no longer match this user.
		JSONObject extra = new JSONObject(_fields);
		for (java.util.Iterator<String> keys = extra.keys(); keys.hasNext();) {
			String key = keys.next();
			bob.put(key, extra.get(key));
		}
		return _standIn.add("user", bob);
	}

	/**
	 * Changes a record of the stand-in as the service itself does when it carries out an action
	 * (through the stand-in's own PUT, with a token)
	 */
	static void serviceUpdate(SLMAPIStandIn _standIn, String _resource, int _id, String _fields) throws Exception {
		// _fields is parsed and written out again, so relaxed JSON such as {is_dev:true} is sent
		// as strict JSON. The path is resource/id, for example user/5 for resource user and id 5.
		serviceRequest(_standIn, "PUT", _resource + "/" + _id, new JSONObject(_fields).toString());
	}

	/**
	 * Sends a request to the stand-in as the service's own staff would (with a token), to change
	 * what it holds between two steps of a test
	 */
	static void serviceRequest(SLMAPIStandIn _standIn, String _method, String _path, String _body) throws Exception {
		// The URL is the standIn's base URL, a slash, then _path, so _path must not start with a
		// slash.
		java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(_standIn.getURL() + "/" + _path).openConnection();
		connection.setRequestMethod(_method);
		connection.setRequestProperty("Authorization", "OToke test");
		// A null _body sends no body and leaves output off.
		if (_body != null) {
			connection.setDoOutput(true);
			connection.getOutputStream().write(_body.getBytes("UTF-8"));
		}
		// getResponseCode sends the request and reads the status. Any code of 300 or more fails
		// the test with the method, path and code.
		if (connection.getResponseCode() >= 300) {
			throw new AssertionError(_method + " " + _path + ": " + connection.getResponseCode());
		}
		connection.disconnect();
	}

	/**
	 * @return the texts of the last dialog shown, if it still shows
	 */
	static java.util.List<String> dialogTexts() {
		// Returns an empty list when no dialog has been shown or the last one is closed, so a
		// caller's contains() check fails instead of throwing.
		java.util.List<String> texts = new java.util.ArrayList<>();
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			collectTexts(dialog.getWindow().getDecorView(), texts);
		}
		return texts;
	}

	/**
	 * Walks the view tree depth first, a parent before its children, keeping each shown TextView
	 * with non-empty text. Buttons are TextView subclasses, so their labels are collected too.
	 */
	private static void collectTexts(android.view.View _view, java.util.List<String> _texts) {
		if (_view.isShown() && _view instanceof android.widget.TextView && ((android.widget.TextView) _view).getText().length() > 0) {
			_texts.add(((android.widget.TextView) _view).getText().toString());
		}
		if (_view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) _view).getChildCount(); i++) {
				collectTexts(((android.view.ViewGroup) _view).getChildAt(i), _texts);
			}
		}
	}

	/**
	 * Turns the switch of the shown settings row with that name, as a touch on it does
	 */
	static void toggle(android.app.Activity _activity, String _name) throws InterruptedException {
		// The switch is taken to be the parent's child at index 1. The row layout must therefore
		// hold the label and put the switch second.
		android.view.View text = AppHarness.findShownView(_activity.getWindow().getDecorView(), _name);
		if (text == null) {
			throw new AssertionError("no shown \"" + _name + "\" in " + AppHarness.visibleTexts(_activity));
		}
		((android.view.ViewGroup) text.getParent()).getChildAt(1).performClick();
		AppHarness.run(500);
	}

	/**
	 * @return the shown settings row's switch state
	 */
	static boolean isOn(android.app.Activity _activity, String _name) {
		// The label's parent is cast straight to OnOffOptionView. A missing label or a different
		// parent type makes this throw, not return false.
		android.view.View text = AppHarness.findShownView(_activity.getWindow().getDecorView(), _name);
		return ((com.dravizo.androidutils.view.uicomponents.OnOffOptionView) text.getParent()).isChecked();
	}

	/**
	 * Launches the app, signs in as Ann and opens the settings from the campus guide's header
	 */
	static ActivityController<MainActivity> openSettings(SLMAPIStandIn _standIn) throws Exception {
		// Sign-in waits for the Sign in text first; the fixed runs afterwards let the signed-in
		// screen settle before Settings is clicked.
		ActivityController<MainActivity> app = AppHarness.launch();
		AppHarness.runUntilShown(app.get(), "Sign in", 5000);
		AppHarness.signIn(app.get());
		AppHarness.run(1000);
		AppHarness.click(app.get(), "Settings");
		AppHarness.run(1000);
		return app;
	}

	/**
	 * Launches the app, signs in as Ann and opens the profile tab
	 */
	static ActivityController<MainActivity> openProfileTab(SLMAPIStandIn _standIn) throws Exception {
		// Same start as openSettings, but it clicks Profile and waits longer afterwards.
		ActivityController<MainActivity> app = AppHarness.launch();
		AppHarness.runUntilShown(app.get(), "Sign in", 5000);
		AppHarness.signIn(app.get());
		AppHarness.run(1000);
		AppHarness.click(app.get(), "Profile");
		AppHarness.run(1500);
		return app;
	}
}
