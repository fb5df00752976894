/*
 * Covers the feeds reached from the Profile tab: a social group's threads, likes, comments and new
 * thread, a group that can only be read, and the list of the signed-in user's own campus posts
 * with deletion. Each test seeds groups or threads, signs in, walks Profile's menus to the page
 * and checks the screen together with the service's request log and stored records. annId,
 * returned by seeding, lets a thread be authored by the signed-in user.
 */
package com.dravizo.view.page.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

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

import java.util.List;

import slmapi.standin.SLMAPIStandIn;

/**
 * The feeds the Profile tab opens: a social group's threads and comments, and my posts
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class FeedFromProfileTest {

	private SLMAPIStandIn standIn;
	private ActivityController<MainActivity> app;
	/**
	 * The signed-in user's id, so a seeded thread can count as hers.
	 */
	private int annId;

	@Before
	public void startStandIn() throws Exception {
		this.standIn = AppHarness.startStandIn();
		this.annId = FeedSeeds.seedFeed(this.standIn);
	}

	@After
	public void stopStandIn() throws Exception {
		AppHarness.close(this.app);
		this.standIn.stop();
	}

	@Test
	public void groupThreadsLikesAndNewThread() throws Exception {
		FeedSeeds.addGroupWithThread(this.standIn, 60, "Chess club", 0, 61, "Match tonight");
		this.app = this.openGroup("Chess club");
		Activity activity = this.app.get();
		List<String> texts = AppHarness.showScreen(activity, "feed-group");
		// member_count 2 from the group seed shows as "2 members".
		assertTrue(texts.toString(), texts.contains("Match tonight") && texts.contains("2 members"));
		// The group feed asks for its first page of threads, filtered by the group's id.
		assertTrue(this.standIn.getRequestLog().toString().contains("/group_thread/1-49?ver=620&lang=en&group_id=60"));

		AppHarness.click(activity, "Like");
		assertTrue(AppHarness.runUntilShown(activity, "1 like", 2000));
		AppHarness.run(500);
		// A group thread's like is sent as an update of thread 61.
		assertTrue(this.standIn.getRequestLog().toString().contains("PUT /group_thread/61"));

		AppHarness.click(activity, "What's on your mind?");
		AppHarness.type(activity, R.id.new_message_textfield, "Who brings boards?");
		activity.findViewById(R.id.header_validate_button).performClick();
		assertTrue(AppHarness.runUntilShown(activity, "Who brings boards?", 3000));
		// Index 0 is the seeded thread, so the new thread is the second record; it carries the
		// group's id.
		JSONObject thread = this.standIn.get("group_thread").get(1);
		assertEquals(60, thread.getInt("group_id"));
		assertEquals("Who brings boards?", thread.getString("message"));
	}

	@Test
	public void groupCommentsAndAGroupClosedToPosting() throws Exception {
		FeedSeeds.addGroupWithThread(this.standIn, 60, "Chess club", 0, 61, "Match tonight");
		FeedSeeds.addComment(this.standIn, "group_comment", "group_thread_id", 61, "I'm in");
		// members below the posting type read the group only
		FeedSeeds.addGroupWithThread(this.standIn, 70, "Board", 2, 71, "Rules posted");

		this.app = this.openGroup("Chess club");
		Activity activity = this.app.get();
		AppHarness.click(activity, "Comment");
		assertTrue(AppHarness.runUntilShown(activity, "I'm in", 3000));
		AppHarness.type(activity, R.id.component_write_new_comment_footer_textview, "Count me");
		AppHarness.click(activity, "Send");
		assertTrue(AppHarness.runUntilShown(activity, "Count me", 3000));
		JSONObject sent = this.standIn.get("group_comment").get(1);
		// The sent comment is stored after the seeded one, and its thread_id ties it to thread 61.
		assertEquals(61, sent.getInt("thread_id"));
		assertEquals("Count me", sent.getString("comment"));
		// The first back leaves the comments page and the second the group feed, returning to My
		// groups where Board is listed.
		activity.onBackPressed();
		AppHarness.run(800);
		activity.onBackPressed();
		AppHarness.run(800);

		AppHarness.clickRow(activity, "Board");
		assertTrue(AppHarness.runUntilShown(activity, "Rules posted", 3000));
		// Group 70 requires member type 2 while the user is type 1, so no new-thread prompt shows.
		assertNull(AppHarness.findShownView(activity.getWindow().getDecorView(), "What's on your mind?"));
	}

	@Test
	public void myPostsListsAndDeletesMine() throws Exception {
		// Thread 52 is authored by annId, so it belongs to the signed-in user's posts.
		FeedSeeds.addCampusThread(this.standIn, 52, this.annId, "Ann Lee", "Selling a bike", 0, 0);
		this.app = FeedSeeds.launchSignedIn();
		Activity activity = this.app.get();
		AppHarness.click(activity, "Profile");
		AppHarness.click(activity, activity.getString(R.string.my_feed_posts));
		assertTrue(AppHarness.runUntilShown(activity, "Selling a bike", 3000));
		// My posts asks the campus wall for the user's own posts only.
		assertTrue(this.standIn.getRequestLog().toString().contains("self_post_only=1"));

		// The row's more button opens a dialog offering deletion, which then asks for
		// confirmation.
		CampusWallTest.rowOf(activity.getWindow().getDecorView(), "Selling a bike").findViewById(R.id.component_wallpost_more_button).performClick();
		AppHarness.run(300);
		FeedSeeds.clickIn(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.delete_post));
		FeedSeeds.clickIn(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.yes));
		AppHarness.run(1000);
		assertNull(AppHarness.findShownView(activity.getWindow().getDecorView(), "Selling a bike"));
		assertTrue(this.standIn.getRequestLog().toString().contains("DELETE /campus_thread/52"));
		// The only thread was deleted from the service's store, leaving none.
		assertEquals(0, this.standIn.get("campus_thread").size());
	}

	/**
	 * Signs in and opens the group through Profile, My groups
	 */
	private ActivityController<MainActivity> openGroup(String _name) throws Exception {
		ActivityController<MainActivity> launched = FeedSeeds.launchSignedIn();
		AppHarness.click(launched.get(), "Profile");
		AppHarness.click(launched.get(), launched.get().getString(R.string.my_groups));
		// Lets My groups load before its row is looked up.
		AppHarness.run(1000);
		AppHarness.clickRow(launched.get(), _name);
		// Lets the group feed load its threads before the caller reads the screen.
		AppHarness.run(1500);
		return launched;
	}
}
