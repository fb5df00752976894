/*
 * Runs the app under Robolectric against the SLMAPIStandIn service, which holds records and logs
 * each request, and checks the friendship flows on another user's page. Each test gets a fresh
 * standIn, seeded in start with the school, the user ann and the app config. The test then changes
 * the records it needs, opens the profile tab through ProfileSeeds and taps views by their text.
 * It finally checks either what is shown or what standIn stored or logged. Records changed after
 * the app has opened play the part of changes made elsewhere while a page is already showing.
 */
package com.dravizo.view.page.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dravizo.AppHarness;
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

import java.util.List;

import slmapi.standin.SLMAPIStandIn;

/**
 * Friends: the friends list of the profile tab, another user's page and its friendship actions
 * (send a request, accept or refuse one, unfriend, block)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class FriendsTest {

	/**
	 * Fresh for every test, so no record or logged request carries over from one test to the next
	 */
	private SLMAPIStandIn standIn;
	private ActivityController<MainActivity> app;
	/**
	 * Ann's record as seedSchoolAndUser returned it, with an id; requests from Bob name this id as
	 * their recipient
	 */
	private JSONObject ann;

	@Before
	public void start() throws Exception {
		// The service must be running before anything is seeded into it, and seeding must finish
		// before the app opens, because the app reads these records when it starts
		this.standIn = AppHarness.startStandIn();
		this.ann = AppHarness.seedSchoolAndUser(this.standIn);
		ProfileSeeds.addAppConfig(this.standIn);
	}

	@After
	public void stop() throws Exception {
		// The activity is closed while standIn still answers, and only then is the service stopped
		AppHarness.close(this.app);
		this.standIn.stop();
	}

	/**
	 * Opens Bob's page from the student search of the profile tab's friends list
	 */
	private MainActivity openBob(String _bobFields) throws Exception {
		// _bobFields is lenient JSON text such as "{is_friend:true}" or "{is_blocked:true}", and
		// it sets the relationship Bob's page shows
		ProfileSeeds.addBob(this.standIn, _bobFields);
		this.app = ProfileSeeds.openProfileTab(this.standIn);
		AppHarness.click(this.app.get(), "My friends");
		AppHarness.click(this.app.get(), "Search");
		AppHarness.type(this.app.get(), com.dravizo.R.id.subpage_search_overlay_header_edittext, "bob");
		// Waits up to 3000 ms for the search result row; the row only appears once the service has
		// answered the search
		assertTrue(AppHarness.runUntilShown(this.app.get(), "bob", 3000));
		AppHarness.clickRow(this.app.get(), "bob");
		// "Message" showing is the sign that Bob's page has opened; every test that starts from
		// this method relies on it
		assertTrue(AppHarness.runUntilShown(this.app.get(), "Message", 3000));
		return this.app.get();
	}

	private boolean shown(String _text) {
		// True when some shown view under the activity's decor view carries this exact text
		return AppHarness.findShownView(this.app.get().getWindow().getDecorView(), _text) != null;
	}

	private JSONObject lastRequest(String _resource) throws Exception {
		List<JSONObject> records = this.standIn.get(_resource);
		// Returns the newest record of the resource, or null when there is none; a caller that
		// then calls getInt fails with a NullPointerException rather than an assertion
		return records.isEmpty() ? null : records.get(records.size() - 1);
	}

	@Test
	public void sendAFriendRequestAndOpenTheChatFromAUsersPage() throws Exception {
		MainActivity activity = this.openBob("{}");
		AppHarness.showScreen(activity, "profile-other-user");
		AppHarness.click(activity, "Add friend");
		assertTrue(AppHarness.runUntilShown(activity, "Friend request sent", 3000));
		// The request record the app created must name Bob as its recipient
		assertEquals(ProfileSeeds.BOB_ID, this.lastRequest("friend_request").getInt("recipient_user_id"));

		AppHarness.click(activity, "Message");
		// A fixed one-second run instead of waiting for a text, because the chat page is found by
		// its input view and not by a label
		AppHarness.run(1000);
		assertTrue(activity.findViewById(com.dravizo.R.id.page_component_chat_input_textview).isShown());
	}

	@Test
	public void aFailedFriendRequestOffersAddFriendAgain() throws Exception {
		// Bob's account is gone by the time Ann asks: the service refuses the request
		MainActivity activity = this.openBob("{}");
		// Bob is removed only after his page has opened, so "Add friend" is still offered but the
		// service has no recipient to take the request
		this.standIn.remove("user", ProfileSeeds.BOB_ID);
		AppHarness.click(activity, "Add friend");
		AppHarness.run(1500);
		assertTrue(this.shown("Add friend"));
		// After the failure, the page must go back to offering the request and must show no
		// confirmation
		assertTrue(!this.shown("Friend request sent"));
	}

	/**
	 * Bob sent Ann a friend request
	 */
	private JSONObject addRequestFromBob() throws Exception {
		// The record standIn.add returns carries the id the service assigned, which the tests read
		// back to match logged requests
		return this.standIn.add("friend_request", new JSONObject().put("user_id", ProfileSeeds.BOB_ID)
				.put("recipient_user_id", this.ann.getInt("id")).put("message", "").put("time_sent", 1));
	}

	@Test
	public void acceptAFriendRequest() throws Exception {
		// The request must exist before the page opens, so that Bob's page offers Accept and
		// Decline
		int requestId = this.addRequestFromBob().getInt("id");
		MainActivity activity = this.openBob("{}");
		AppHarness.click(activity, "Accept");
		// "View timetable" appears only once the two are friends, so waiting for it shows that the
		// accept took effect on the page
		assertTrue(AppHarness.runUntilShown(activity, "View timetable", 3000));
		assertTrue(this.shown("Friends"));
		// Accepting is a PUT on this request's id; the whole request log is searched as a single
		// string
		assertTrue(this.standIn.getRequestLog().toString().contains("PUT /friend_request/" + requestId));
		// Bob is now among Ann's friends
		AppHarness.close(this.app);
		this.app = AppHarness.launch();
		AppHarness.run(1500);
		AppHarness.click(this.app.get(), "Profile");
		AppHarness.click(this.app.get(), "My friends");
		assertTrue(AppHarness.runUntilShown(this.app.get(), "bob", 3000));
	}

	@Test
	public void refuseAFriendRequest() throws Exception {
		this.addRequestFromBob();
		MainActivity activity = this.openBob("{}");
		AppHarness.click(activity, "Decline");
		AppHarness.run(1500);
		// Declining removes the request record from the service, and no friendship follows
		assertTrue(this.standIn.get("friend_request").isEmpty());
		assertTrue(!this.shown("View timetable"));
		// The accept button is hidden once the request has been answered
		assertTrue(!activity.findViewById(com.dravizo.R.id.component_other_profile_footer_receive_friendship_request_accept_button).isShown());
	}

	@Test
	public void answeringARequestThatIsGoneSendsNoAnswer() throws Exception {
		int requestId = this.addRequestFromBob().getInt("id");
		MainActivity activity = this.openBob("{}");
		// The request is removed after the page has opened, so the page still offers Accept for a
		// request the service no longer holds
		this.standIn.remove("friend_request", requestId);
		AppHarness.click(activity, "Accept");
		AppHarness.run(1500);
		// On Accept the app reads Bob's pending requests again; the query is matched verbatim, so
		// any change in its parameters or their order breaks this check
		assertTrue(this.standIn.getRequestLog().toString().contains("GET /friend_request/?ver=620&lang=en&other_user_id=40"));
		// No request is left to answer, so no PUT may be sent
		assertTrue(!this.standIn.getRequestLog().toString().contains("PUT /friend_request/"));
		assertTrue(!this.shown("View timetable"));
	}

	@Test
	public void unfriend() throws Exception {
		// With is_friend true, Bob's page shows a "Friends" button whose dialog offers Unfriend
		MainActivity activity = this.openBob("{is_friend:true}");
		AppHarness.click(activity, "Friends");
		AppHarness.clickInDialog("Unfriend");
		// Once unfriended, the page goes back to offering "Add friend" and drops the timetable row
		assertTrue(AppHarness.runUntilShown(activity, "Add friend", 3000));
		assertTrue(!this.shown("View timetable"));
	}

	@Test
	public void blockAUserFromTheirPage() throws Exception {
		MainActivity activity = this.openBob("{is_blocked:false}");
		// Blocking takes two dialogs, the "More" menu and then a confirmation; the page then hides
		// "Message"
		AppHarness.click(activity, "More");
		AppHarness.clickInDialog("Block this user");
		AppHarness.clickInDialog("Block");
		AppHarness.run(1500);
		assertTrue(!this.shown("Message"));
	}

	@Test
	public void aFriendsTimetable() throws Exception {
		// Bob's class time: 9 * 3600 = 32400 and 10 * 3600 + 1800 = 37800, so the slot runs 5400
		// apart, an hour and a half if read as seconds; its calendar_name "Fall term" is the text
		// the test waits for
		JSONObject time = new JSONObject().put("id", 31).put("calendar_id", 11).put("calendar_name", "Fall term").put("school_course_id", 21).put("added_user_id", ProfileSeeds.BOB_ID)
				.put("start_time", 9 * 3600).put("end_time", 10 * 3600 + 1800).put("day_of_week", 1).put("location", "B12");
		// A course that Bob added, holding that one time slot, which the friend's timetable loads
		this.standIn.add("school_course", new JSONObject().put("id", 21).put("course_name", "Algebra").put("course_code", "MATH 101").put("status", 1)
				.put("course_description", "").put("added_user_id", ProfileSeeds.BOB_ID).put("time_info", new org.json.JSONArray().put(time)));
		// Friends with user_cal_share true, so the timetable is open to Ann
		MainActivity activity = this.openBob("{is_friend:true,pending_friend_request_received:false,pending_friend_request_sent:false,user_cal_share:true}");
		AppHarness.click(activity, "View timetable");
		assertTrue(AppHarness.runUntilShown(activity, "Fall term", 3000));
		AppHarness.showScreen(activity, "profile-friend-timetable");
		// The request log is also the failure message; a timetable request must name user_id=40
		assertTrue(this.standIn.getRequestLog().toString(), this.standIn.getRequestLog().toString().contains("user_id=40"));
		assertTrue(activity.findViewById(com.dravizo.R.id.subpage_other_user_timetable_timetableui).isShown());
	}

	@Test
	public void aFriendsTimetableNotSharedIsLocked() throws Exception {
		MainActivity activity = this.openBob("{is_friend:true,pending_friend_request_received:false,pending_friend_request_sent:false,user_cal_share:false}");
		AppHarness.click(activity, "View timetable");
		AppHarness.run(1000);
		// With sharing off, the page shows the locked text instead of the timetable
		assertTrue(activity.findViewById(com.dravizo.R.id.subpage_other_user_timetable_locked_textview).isShown());
		// And no course request is sent for the user at all
		assertTrue(!this.standIn.getRequestLog().toString().contains("school_course/?ver=620&lang=en&user_id"));
	}

	@Test
	public void inviteAFriendAndSearchAStudentFromTheFriendsList() throws Exception {
		JSONObject bob = ProfileSeeds.addBob(this.standIn, "{}");
		// Cleo is a copy of Bob's record with its own id, username, first name and jid, so the
		// search can be checked to filter by name
		this.standIn.add("user", new JSONObject(bob.toString()).put("id", 41).put("username", "cleo").put("firstname", "Cleo").put("jid", "cleo@chat"));
		this.app = ProfileSeeds.openProfileTab(this.standIn);
		MainActivity activity = this.app.get();
		AppHarness.click(activity, "My friends");
		AppHarness.run(1000);
		// no friend yet: no student listed
		assertTrue(!this.shown("bob") && !this.shown("cleo"));
		AppHarness.click(activity, "Invite a friend");
		// "Invite a friend" starts a send intent; Robolectric records it instead of starting
		// another app
		android.content.Intent invite = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(android.content.Intent.ACTION_SEND, invite.getAction());
		// The shared text must contain "NC"
		assertTrue(invite.getStringExtra(android.content.Intent.EXTRA_TEXT).contains("NC"));
		AppHarness.click(activity, "Search");
		AppHarness.type(activity, com.dravizo.R.id.subpage_search_overlay_header_edittext, "bob");
		AppHarness.run(2000);
		AppHarness.showScreen(activity, "profile-student-search");
		// The search request carries the typed name, and only the matching user is listed
		assertTrue(this.standIn.getRequestLog().toString().contains("name=bob"));
		assertTrue(!this.shown("cleo"));
		AppHarness.clickRow(activity, "bob");
		// Bob is not a friend, so his page offers "Add friend"
		assertTrue(AppHarness.runUntilShown(activity, "Add friend", 3000));
	}

	@Test
	public void unblockAUserFromTheirPage() throws Exception {
		MainActivity activity = this.openBob("{is_blocked:true}");
		AppHarness.click(activity, "More");
		// These labels are read from the app's string resources instead of literal text, so they
		// match whatever the resources hold
		AppHarness.clickInDialog(activity.getString(com.dravizo.R.string.unblock_this_user));
		AppHarness.clickInDialog(activity.getString(com.dravizo.R.string.unblock));
		AppHarness.run(1500);
		assertTrue(this.shown("Message"));
	}

	@Test
	public void theUserPageOfAUserGoneCloses() throws Exception {
		ProfileSeeds.addBob(this.standIn, "{is_friend:true}");
		this.app = ProfileSeeds.openProfileTab(this.standIn);
		AppHarness.click(this.app.get(), "My friends");
		assertTrue(AppHarness.runUntilShown(this.app.get(), "bob", 3000));
		// Bob is removed after the friends list has loaded, so his row is still there to tap
		this.standIn.remove("user", ProfileSeeds.BOB_ID);
		AppHarness.clickRow(this.app.get(), "bob");
		AppHarness.run(1500);
		// His page cannot load and closes again, back to the friends list, where "Invite a friend"
		// shows
		assertTrue(!this.shown("Message"));
		assertTrue(this.shown("Invite a friend"));
	}
}
