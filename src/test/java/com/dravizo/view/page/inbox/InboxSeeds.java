/*
 * Builds the JSON records that the inbox and chat tests store in an SLMAPIStandIn, and walks the
 * app from launch to the inbox tab. addSchoolAndAnn must come first: it stores the school that
 * users point to through school_id 7, the app_config holding the chat host, and Ann as the user
 * who signs in. user() makes a full user record that addBob stores and tests reuse.
 * addConversation then needs that stored record for the other user's id and jid.
 */
package com.dravizo.view.page.inbox;

import com.dravizo.AppHarness;
import com.dravizo.controller.mainactivity.MainActivity;

import org.json.JSONObject;
import org.robolectric.android.controller.ActivityController;

import java.util.Iterator;

import slmapi.standin.SLMAPIStandIn;

/**
 * Seeds of the inbox tests: the records the inbox pages read from the API, and the way a user
 * reaches the inbox tab.
 */
final class InboxSeeds {

	/**
	 * These ids also appear as bare numbers in the tests' JSON and expected request paths, such as
	 * user_id:41 or other_user_id=40, so changing one means changing those too.
	 */
	static final int ANN_ID = 1;
	static final int BOB_ID = 40;
	static final int CLEO_ID = 41;
	/**
	 * Used both as the chat server's account passwords and as Ann's jid_pass, so the app's chat
	 * login matches the server.
	 */
	static final String ANN_CHAT_PASSWORD = "ann-chat";
	static final String BOB_CHAT_PASSWORD = "bob-chat";

	private InboxSeeds() {
	}

	/**
	 * The school, its app configuration with chat at the given XMPP host, and Ann, who signs in
	 * with AppHarness.EMAIL and PASSWORD and chats as "ann"
	 */
	static void addSchoolAndAnn(SLMAPIStandIn _standIn, String _xmppHost) throws Exception {
		// The school id 7 is the school_id every user() record carries.
		_standIn.add("school", new JSONObject("{id:7,name:'North College',short_name:'NC',is_verified:true,latitude:45.5,longitude:-73.6,logo_url:'',"
				+ "main_union_store_id:0,wall_unlocked:true,wall_unlock_num:0,premium_level:1,app_url_ios:'',app_url_android:'',has_multi_campus:false}"));
		// The app_config's chat host is the one value that varies between tests: a live server in
		// ChatTest, a closed port in InboxTest.
		_standIn.add("app_config", new JSONObject("{feature_info:{campus_wall_enabled:true,campus_events_enabled:false,deals_enabled:false,campus_game_enabled:false,"
				+ "campus_tour_enabled:false,campus_map_enabled:false,nearby_users_enabled:false,user_events_enabled:false,school_campaign_enabled:false,campus_services_enabled:false},"
				+ "post_char_limit:500,chat_char_limit:200,thread_hidden_threshold:5,has_update:false,is_update_mandatory:false,campus_wall_fb_share_url:'',"
				+ "event_fb_share_url:'',club_fb_share_url:'',has_guide_customization:false,guide_customization:[],service_status:{}}").put("xmpp_host", _xmppHost));
		// Ann signs in with the harness credentials, and her record gets jid_pass on top of the
		// plain user fields.
		_standIn.addUser(AppHarness.EMAIL, AppHarness.PASSWORD, user(ANN_ID, "ann", "Ann", "{jid_pass:'" + ANN_CHAT_PASSWORD + "'}"));
	}

	/**
	 * A user of the school, who chats as his username, with the given fields over the plain ones
	 */
	static JSONObject user(int _id, String _username, String _firstname, String _fields) throws Exception {
		// The jid equals the username, so a user's chat address is his username; addConversation
		// copies it into other_user_jid.
		JSONObject user = new JSONObject("{username:'" + _username + "',firstname:'" + _firstname + "',lastname:'Roy',school_id:7,status:1,has_avatar:false,avatar_url:'',"
				+ "avatar_thumb_url:'',cover_photo_url:'',jid:'" + _username + "',looking_for:'',relationship_status:0,profile_likes:0,profile_hots:0,profile_crushes:0,"
				+ "num_friends:0,twitter_handler:'',instagram_handler:'',instagram_uid:0,campus_thread_points:0,campus_comment_points:0}").put("id", _id);
		// Each key in _fields overwrites or adds to the plain record. For example,
		// "{is_friend:true}" adds is_friend, and "{}" leaves the record as it is.
		JSONObject extra = new JSONObject(_fields);
		for (Iterator<String> keys = extra.keys(); keys.hasNext();) {
			String key = keys.next();
			user.put(key, extra.get(key));
		}
		return user;
	}

	static JSONObject addBob(SLMAPIStandIn _standIn) throws Exception {
		// The returned record is the stored one, which addConversation reads for id and jid.
		return _standIn.add("user", user(BOB_ID, "bob", "Bob", "{is_friend:true,is_blocked:false}"));
	}

	/**
	 * Ann's conversation with the other user, its last message that many seconds ago
	 */
	static void addConversation(SLMAPIStandIn _standIn, JSONObject _otherUser, String _lastMessage, long _secondsAgo, int _unread) throws Exception {
		// Epoch seconds, so 60 gives a last message one minute before now.
		long time = System.currentTimeMillis() / 1000 - _secondsAgo;
		// The inbox row embeds the whole other_user record, and its num_unread is the count the
		// inbox shows.
		_standIn.add("inbox", new JSONObject("{is_friend:true,friend_since:0,last_message_is_image:false,last_message_was_received:true,is_blocked:false}")
				.put("user_id", ANN_ID).put("other_user_id", _otherUser.getInt("id")).put("other_user_jid", _otherUser.getString("jid"))
				.put("last_message_time", time).put("last_message", _lastMessage).put("num_unread", _unread).put("other_user", _otherUser));
		// The same text and time are stored as a read message from the other user to Ann, so the
		// chat shows the message the inbox row names.
		_standIn.add("chat_message", new JSONObject().put("from_user_id", _otherUser.getInt("id")).put("to_user_id", ANN_ID).put("user_id", _otherUser.getInt("id"))
				.put("other_user_id", _otherUser.getInt("id")).put("message", _lastMessage).put("time", time).put("is_read", true));
	}

	/**
	 * Launches the app, signs in as Ann and opens the inbox tab
	 */
	static ActivityController<MainActivity> openInbox() throws Exception {
		// Waits for the sign-in screen before signing in, then switches to the Inbox tab after
		// 1000 ms and gives it 1500 ms to load.
		ActivityController<MainActivity> app = AppHarness.launch();
		AppHarness.runUntilShown(app.get(), "Sign in", 5000);
		AppHarness.signIn(app.get());
		AppHarness.run(1000);
		AppHarness.click(app.get(), "Inbox");
		AppHarness.run(1500);
		return app;
	}
}
