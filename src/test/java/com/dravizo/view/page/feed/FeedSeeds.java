/*
 * Builds the records the feed tests seed into an SLMAPIStandIn, and the user's paths to the feed
 * pages. Seeding first adds a school and a signed-in user, through AppHarness or built here with
 * developer flags, then one shared step adds the app configuration, the General channel with id 3
 * and Bob with id BOB_ID. Tests add threads, comments and groups afterwards, each pointing at Bob
 * and at those ids. The launch and click helpers wait a fixed time after each action so the app's
 * requests can settle.
 */
package com.dravizo.view.page.feed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.dravizo.AppHarness;
import com.dravizo.R;
import com.dravizo.controller.mainactivity.MainActivity;

import org.json.JSONObject;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import slmapi.standin.SLMAPIStandIn;

/**
 * Records of the feed in the shapes the resources' JSON constructors read, and the user's ways
 * to the feed pages
 */
final class FeedSeeds {

	/**
	 * Author of every seeded thread and comment, and the user the who-liked list finds.
	 */
	static final int BOB_ID = 40;

	private FeedSeeds() {
	}

	/**
	 * School, user, app configuration (the message pages need its post limit), the "General"
	 * campus channel (id 3), and Bob
	 * @return the signed in user's id
	 */
	static int seedFeed(SLMAPIStandIn _standIn) throws Exception {
		// AppHarness seeds a school and user; the user's id is carried through the shared seeding
		// and returned.
		return seedFeed(_standIn, AppHarness.seedSchoolAndUser(_standIn).getInt("id"));
	}

	/**
	 * As {@link #seedFeed(SLMAPIStandIn)}, the user being a developer (her settings show the dev
	 * console, whose info view opens the recommended content view) who set up her persona
	 */
	static int seedFeedForDeveloper(SLMAPIStandIn _standIn) throws Exception {
		// School id 7 matches the school_id of the users and threads seeded here.
		_standIn.add("school", new JSONObject("{id:7,name:'North College',short_name:'NC',is_verified:true,latitude:45.5,longitude:-73.6,logo_url:'',"
				+ "main_union_store_id:0,wall_unlocked:true,wall_unlock_num:0,premium_level:1,app_url_ios:'',app_url_android:'',has_multi_campus:false}"));
		// is_dev makes the dev console reachable, and persona_attributes_initialized marks the
		// persona as set up.
		JSONObject ann = _standIn.addUser(AppHarness.EMAIL, AppHarness.PASSWORD, new JSONObject("{username:'ann',firstname:'Ann',lastname:'Lee',school_id:7,status:1,"
				+ "has_avatar:false,avatar_url:'',avatar_thumb_url:'',cover_photo_url:'',jid:'ann@chat',looking_for:'',relationship_status:0,profile_likes:0,profile_hots:0,"
				+ "profile_crushes:0,num_friends:0,twitter_handler:'',instagram_handler:'',instagram_uid:0,campus_thread_points:0,campus_comment_points:0,"
				+ "is_dev:true,persona_attributes_initialized:true}"));
		return seedFeed(_standIn, ann.getInt("id"));
	}

	private static int seedFeed(SLMAPIStandIn _standIn, int annId) throws Exception {
		// Only the campus wall is enabled; post_char_limit is the post limit the message pages
		// read.
		_standIn.add("app_config", new JSONObject("{feature_info:{campus_wall_enabled:true,campus_events_enabled:false,deals_enabled:false,campus_game_enabled:false,"
				+ "campus_tour_enabled:false,campus_map_enabled:false,nearby_users_enabled:false,user_events_enabled:false,school_campaign_enabled:false,campus_services_enabled:false},"
				+ "xmpp_host:'',post_char_limit:40,chat_char_limit:500,thread_hidden_threshold:-5,has_update:false,is_update_mandatory:false,campus_wall_fb_share_url:'',"
				+ "event_fb_share_url:'',club_fb_share_url:'',has_guide_customization:false,guide_customization:[],service_status:{}}"));
		// Id 3 is the default channel, and campus threads use it as their post_type.
		_standIn.add("social_post_category", new JSONObject("{id:3,name:'General',description:'All',type:1,is_default:true,is_postable:true,user_num_unread:0}"));
		// liked_content_obj_id 50 is what matches Bob in the who-liked request for thread 50.
		_standIn.add("user", new JSONObject("{id:" + BOB_ID + ",username:'bob',firstname:'Bob',lastname:'Roy',school_id:7,status:1,has_avatar:false,avatar_url:'',avatar_thumb_url:'',"
				+ "cover_photo_url:'',jid:'bob@chat',looking_for:'',relationship_status:0,profile_likes:0,profile_hots:0,profile_crushes:0,num_friends:0,twitter_handler:'',"
				+ "instagram_handler:'',instagram_uid:0,campus_thread_points:0,campus_comment_points:0,liked_content_obj_id:50}"));
		return annId;
	}

	/**
	 * A campus wall thread by Bob in the "General" channel
	 */
	static void addCampusThread(SLMAPIStandIn _standIn, int _id, String _message, int _likes, int _comments) throws Exception {
		// Bob authors it under the display name "Bob".
		addCampusThread(_standIn, _id, BOB_ID, "Bob", _message, _likes, _comments);
	}

	/**
	 * A campus wall thread in the "General" channel
	 */
	static void addCampusThread(SLMAPIStandIn _standIn, int _id, int _userId, String _userName, String _message, int _likes, int _comments) throws Exception {
		// Fields common to every campus thread come from the literal, and the varying ones are set
		// after it with put, so post_type stays 3, the General channel.
		_standIn.add("campus_thread", new JSONObject("{school_id:7,is_anonymous:false,is_global:false,post_type:3,has_image:false,image_url:'',image_thumb_url:'',"
				+ "added_time:1700000000,last_comment_time:0,num_unread_comments:0,dislikes:0,user_like:0,avatar_thumb:''}")
				.put("id", _id).put("user_id", _userId).put("display_name", _userName).put("message", _message).put("likes", _likes).put("comment_count", _comments));
	}

	/**
	 * A comment by Bob on a thread; the record holds thread_id, the filter the comment lists ask for
	 */
	static void addComment(SLMAPIStandIn _standIn, String _resource, String _threadField, int _threadId, String _comment) throws Exception {
		// Writes the thread id under both the given field and thread_id, since the comment lists
		// filter on thread_id.
		_standIn.add(_resource, new JSONObject("{user_id:" + BOB_ID + ",display_name:'Bob',is_anonymous:false,post_type:3,has_image:false,image_url:'',image_thumb_url:'',"
				+ "added_time:1700000050,likes:0,dislikes:0,user_like:0,avatar_thumb:''}").put(_threadField, _threadId).put("thread_id", _threadId).put("comment", _comment));
	}

	/**
	 * A social group the user is a member of (member type 1), with one thread by Bob
	 */
	static void addGroupWithThread(SLMAPIStandIn _standIn, int _groupId, String _name, int _minPostingMemberType, int _threadId, String _message) throws Exception {
		// The name is spliced into the JSON source, so it must hold no single quote. The user's
		// member_type is 1, so a _minPostingMemberType above 1 leaves the group read-only for her,
		// as the Board group shows.
		_standIn.add("group", new JSONObject("{name:'" + _name + "',image_url:'',group_type:0,member_count:2,memberlist_visibility_level:0,creator_id:" + BOB_ID + ","
				+ "related_obj_id:0,is_read_only:false,is_photo_only:false,allow_thread_user_search:true,is_member:true,joined_time:1690000000,member_type:1,"
				+ "receive_notification:true,num_unread_threads:0,last_message:'',last_message_has_image:false,last_message_user_display_name:'',last_message_time:0}").put("id", _groupId)
				.put("min_posting_member_type", _minPostingMemberType));
		// The group's thread has post_type 0 and is tied to the group by group_id.
		_standIn.add("group_thread", new JSONObject("{user_id:" + BOB_ID + ",school_id:7,display_name:'Bob',is_anonymous:false,post_type:0,has_image:false,image_url:'',"
				+ "image_thumb_url:'',added_time:1700000000,comment_count:0,last_comment_time:0,num_unread_comments:0,likes:0,dislikes:0,user_like:0,avatar_thumb:''}")
				.put("id", _threadId).put("group_id", _groupId).put("message", _message));
	}

	/**
	 * Launches the app and signs in
	 */
	static ActivityController<MainActivity> launchSignedIn() throws Exception {
		ActivityController<MainActivity> app = AppHarness.launch();
		// Waits up to five seconds for the sign-in screen before filling it.
		AppHarness.runUntilShown(app.get(), "Sign in", 5000);
		AppHarness.signIn(app.get());
		return app;
	}

	/**
	 * Launches the app, signs in and touches the Feed tab
	 */
	static ActivityController<MainActivity> launchOnFeed() throws Exception {
		ActivityController<MainActivity> app = launchSignedIn();
		AppHarness.click(app.get(), "Feed");
		// Lets the Feed tab load its channels and first threads.
		AppHarness.run(1500);
		return app;
	}

	/**
	 * Clicks the shown view with that text inside the given root (a dialog's), or its first
	 * clickable parent
	 */
	static void clickIn(View _root, String _text) throws InterruptedException {
		// Searches only under _root, so passing a dialog's decor view keeps the search inside that
		// dialog.
		View view = AppHarness.findShownView(_root, _text);
		if (view == null) {
			throw new AssertionError("no shown \"" + _text + "\"");
		}
		// Climbs from a text view to its first clickable ancestor, since row text is often not
		// clickable itself; if none is clickable, the topmost View is clicked.
		while (!view.isClickable() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		view.performClick();
		AppHarness.run(300);
	}

	/**
	 * Touches the "+" picture slot, picks "Photo library" and hands a picked PNG back through the
	 * activity result, as the system picker does
	 */
	static void pickPicture(Activity _activity) throws Exception {
		clickIn(_activity.getWindow().getDecorView(), "+");
		// The "+" slot opens a chooser dialog, taken as the latest one shown.
		Dialog chooser = ShadowDialog.getLatestDialog();
		clickIn(chooser.getWindow().getDecorView(), _activity.getString(R.string.photo_library));
		// Takes the intent the app started for a result, so the answer is routed back to the same
		// request.
		ShadowActivity.IntentForResult picker = Shadows.shadowOf(_activity).getNextStartedActivityForResult();
		Uri picked = Uri.parse("content://media/external/images/media/7");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 16 by 16 bitmap compressed to PNG gives real image bytes for the app to decode.
		Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// Registers the bytes under the picked URI, so the app's read through its content resolver
		// returns them.
		Shadows.shadowOf(_activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
		Shadows.shadowOf(_activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
		// Gives the app time to read the picture and upload it.
		AppHarness.run(1500);
	}
}
