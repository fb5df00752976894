/*
 * Tests posting on the campus wall with Robolectric against a local SLMAPIStandIn service. Each
 * test starts the service and seeds a feed plus one campus thread with id 50, then launches
 * MainActivity on the feed. It acts through AppHarness clicks and typing, and checks both the
 * shown texts and the records and request log the service kept. The After step closes the activity
 * before it stops the service, and each test sets the app field itself.
 */
package com.dravizo.view.page.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.dravizo.AppHarness;
import com.dravizo.R;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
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
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import slmapi.standin.SLMAPIStandIn;

/**
 * Writing on the campus wall: comments of a thread, and a new post with a picture
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class FeedPostingTest {

	/**
	 * Holds the records each test seeds and every request the app sends, so assertions read posted
	 * data back from it.
	 */
	private SLMAPIStandIn standIn;
	/**
	 * Set inside each test rather than in setup, so the After step hands AppHarness.close whatever
	 * the test launched.
	 */
	private ActivityController<MainActivity> app;
	private int annId;

	@Before
	public void startStandIn() throws Exception {
		this.standIn = AppHarness.startStandIn();
		this.annId = FeedSeeds.seedFeed(this.standIn);
		// Thread 50 is the one whose comment count the first test opens and whose id its requests
		// and posted comment must carry.
		FeedSeeds.addCampusThread(this.standIn, 50, "Hello campus", 0, 1);
	}

	@After
	public void stopStandIn() throws Exception {
		AppHarness.close(this.app);
		this.standIn.stop();
	}

	@Test
	public void commentsShowAndABlankOneIsRefused() throws Exception {
		// Seeding one comment makes the thread's link read "1 comment" and leaves exactly one
		// campus_comment record before anything is sent.
		FeedSeeds.addComment(this.standIn, "campus_comment", "campus_thread_id", 50, "Nice one");
		this.app = FeedSeeds.launchOnFeed();
		AppHarness.click(this.app.get(), "1 comment");
		assertTrue(AppHarness.runUntilShown(this.app.get(), "Nice one", 3000));
		// Proves the comments were fetched for thread 50, the id seeded in setup.
		assertTrue(this.standIn.getRequestLog().toString().contains("/campus_comment/1-49?ver=620&lang=en&thread_id=50"));

		// a blank comment is refused, and nothing is sent
		AppHarness.type(this.app.get(), R.id.component_write_new_comment_footer_textview, "   ");
		// The text is three spaces, so the app must treat whitespace-only input as empty.
		AppHarness.click(this.app.get(), "Send");
		assertEquals(this.app.get().getString(R.string.message_text_cannot_be_empty), ShadowToast.getTextOfLatestToast());
		// Still one record, the seeded one, so the refused comment never reached the service.
		assertEquals(1, this.standIn.get("campus_comment").size());

		AppHarness.type(this.app.get(), R.id.component_write_new_comment_footer_textview, "Agreed");
		AppHarness.click(this.app.get(), "Send");
		// The user's name showing means the sent comment has appeared in the list.
		assertTrue(AppHarness.runUntilShown(this.app.get(), "Ann Lee", 3000));
		List<String> texts = AppHarness.showScreen(this.app.get(), "feed-comment-sent");
		assertTrue(texts.toString(), texts.contains("Agreed"));
		// Index 1 is the comment just sent; index 0 is the one seeded at the start of the test.
		JSONObject sent = this.standIn.get("campus_comment").get(1);
		assertEquals("Agreed", sent.getString("comment"));
		assertEquals(50, sent.getInt("thread_id"));
		// the field is emptied once the comment is posted
		assertEquals("", ((android.widget.TextView) this.app.get().findViewById(R.id.component_write_new_comment_footer_textview)).getText().toString());
	}

	@Test
	public void newPostWithAPicture() throws Exception {
		this.app = FeedSeeds.launchOnFeed();
		Activity activity = this.app.get();
		// Opens the new-post pages; touching "General" picks the post's category before the text
		// is typed.
		AppHarness.click(activity, "What's on your mind?");
		AppHarness.clickRow(activity, "General");
		AppHarness.type(activity, R.id.new_message_textfield, "Lost keys near the gym");
		// Picking the picture uploads it at once, before the post itself is validated, as the next
		// assertion checks.
		FeedSeeds.pickPicture(activity);
		assertTrue(this.standIn.getRequestLog().toString(), this.standIn.getRequestLog().toString().contains("POST /image/"));
		// Validating sends the post, which must then appear on the wall.
		activity.findViewById(R.id.header_validate_button).performClick();
		assertTrue(AppHarness.runUntilShown(activity, "Lost keys near the gym", 3000));
		List<String> texts = AppHarness.showScreen(activity, "feed-new-post");
		assertTrue(texts.toString(), texts.contains("Ann Lee"));
		// the post pages are closed
		assertFalse(texts.toString(), texts.contains(activity.getString(R.string.new_post)));
		// Index 1 is the new post; index 0 is the thread seeded in setup.
		JSONObject post = this.standIn.get("campus_thread").get(1);
		assertEquals(3, post.getInt("post_type"));
		assertEquals("Lost keys near the gym", post.getString("message"));
		// The image URL points into the service's uploaded images, so the post refers to the
		// picture the upload produced rather than a local file.
		assertTrue(post.getString("image_url").startsWith(this.standIn.getURL() + "/uploaded_image/"));
		// the picture the service keeps shows in the post
		AppHarness.run(1500);
		View row = CampusWallTest.rowOf(activity.getWindow().getDecorView(), "Lost keys near the gym");
		assertTrue(((WebImageView) row.findViewById(R.id.component_wallpost_message_image)).getImageView().getDrawable() != null);
	}

	@Test
	public void aPostWithAPictureAndNoTextIsSent() throws Exception {
		this.app = FeedSeeds.launchOnFeed();
		Activity activity = this.app.get();
		AppHarness.click(activity, "What's on your mind?");
		AppHarness.clickRow(activity, "General");
		FeedSeeds.pickPicture(activity);
		View validate = activity.findViewById(R.id.header_validate_button);
		// With no text typed, the picture alone is enough to enable validation.
		assertTrue(validate.isEnabled());
		validate.performClick();
		AppHarness.run(3000);
		// Two threads: the one seeded in setup plus the picture-only post.
		assertEquals(2, this.standIn.get("campus_thread").size());
		assertTrue(this.standIn.get("campus_thread").get(1).getString("image_url").startsWith(this.standIn.getURL() + "/uploaded_image/"));
	}
}
