/*
 * Drives the Feed tab's campus wall through the real MainActivity under Robolectric, with the app
 * talking to an SLMAPIStandIn seeded before each test. Each test adds its threads, launches signed
 * in on the Feed tab, touches views by their shown text, and checks both the screen and the
 * service's request log or stored records. The @After closes the app before stopping the service.
 * rowOf is shared with the other feed tests to reach a list row from text shown inside it.
 */
package com.dravizo.view.page.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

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

import java.util.List;

import slmapi.standin.SLMAPIStandIn;

/**
 * The campus wall of the Feed tab: its threads, likes, who liked, its channels and search
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class CampusWallTest {

	private SLMAPIStandIn standIn;
	private ActivityController<MainActivity> app;

	@Before
	public void startStandIn() throws Exception {
		this.standIn = AppHarness.startStandIn();
		// seedFeed adds the General channel and Bob, whom the threads and the who-liked list name.
		FeedSeeds.seedFeed(this.standIn);
	}

	@After
	public void stopStandIn() throws Exception {
		// The app is closed first so no request is still going when the service stops.
		AppHarness.close(this.app);
		this.standIn.stop();
	}

	@Test
	public void campusWallShowsThreadsAndSendsLikes() throws Exception {
		FeedSeeds.addCampusThread(this.standIn, 50, "Hello campus", 2, 0);
		this.app = FeedSeeds.launchOnFeed();
		List<String> texts = AppHarness.showScreen(this.app.get(), "feed-campus-wall");
		// Thread 50 is seeded with 2 likes; that label and its channel name both show.
		assertTrue(texts.toString(), texts.contains("Hello campus") && texts.contains("2 likes") && texts.contains("General"));

		AppHarness.click(this.app.get(), "Like");
		assertTrue(AppHarness.runUntilShown(this.app.get(), "3 likes", 2000));
		// Gives the like request time to reach the service before the app is closed, so the
		// relaunch reads the stored count.
		AppHarness.run(500);

		// the like is still there when the app reads the feed again
		AppHarness.close(this.app);
		// A fresh launch reads the feed again from the service, so "3 likes" here proves the like
		// was stored and not only shown.
		this.app = AppHarness.launch();
		AppHarness.run(1500);
		AppHarness.click(this.app.get(), "Feed");
		assertTrue(AppHarness.runUntilShown(this.app.get(), "3 likes", 3000));

		// a second touch takes the like back
		AppHarness.click(this.app.get(), "Like");
		assertTrue(AppHarness.runUntilShown(this.app.get(), "2 likes", 2000));
	}

	@Test
	public void theLikesCountOpensWhoLiked() throws Exception {
		FeedSeeds.addCampusThread(this.standIn, 50, "Hello campus", 1, 0);
		this.app = FeedSeeds.launchOnFeed();
		AppHarness.click(this.app.get(), "1 like");
		assertTrue(AppHarness.runUntilShown(this.app.get(), "bob", 3000));
		assertTrue(AppHarness.visibleTexts(this.app.get()).contains(this.app.get().getString(R.string.people_who_liked)));
		// Bob's seeded record carries liked_content_obj_id 50, which matches this filter, so he is
		// the one listed.
		assertTrue(this.standIn.getRequestLog().toString(), this.standIn.getRequestLog().toString().contains("liked_content_obj_type=1&liked_content_obj_id=50"));
	}

	@Test
	public void channelsSearchAndEmptyWall() throws Exception {
		this.standIn.add("social_post_category", new JSONObject("{id:4,name:'Sports',description:'Games',type:1,is_default:false,is_postable:true,user_num_unread:0}"));
		this.standIn.add("social_post_category", new JSONObject("{id:5,name:'Housing',description:'Rooms',type:1,is_default:false,is_postable:true,user_num_unread:0}"));
		FeedSeeds.addCampusThread(this.standIn, 50, "Hello campus", 0, 0);
		// The second thread reuses the first record's fields, with id 51, channel 4 (Sports) and
		// its own message.
		this.standIn.add("campus_thread", this.standIn.get("campus_thread").get(0).put("id", 51).put("post_type", 4).put("message", "Match won"));
		this.app = FeedSeeds.launchOnFeed();
		// The wall with no channel chosen asks for the posts of all three channels, the commas
		// percent-encoded.
		assertTrue(this.standIn.getRequestLog().toString().contains("post_types=3%2C4%2C5"));

		// a channel of the drawer narrows the wall to its posts
		this.chooseChannel(2);
		List<String> texts = AppHarness.showScreen(this.app.get(), "feed-channel");
		assertTrue(texts.toString(), texts.contains("Match won"));
		assertFalse(texts.toString(), texts.contains("Hello campus"));
		assertTrue(this.standIn.getRequestLog().toString().contains("post_types=4"));

		// a search with no match says so
		AppHarness.type(this.app.get(), R.id.component_search_bar_search_edittext, "zebra");
		assertTrue(AppHarness.runUntilShown(this.app.get(), this.app.get().getString(R.string.wall_posts_no_results_message), 3000));
		assertTrue(this.standIn.getRequestLog().toString().contains("search_str=zebra"));
		assertNull(AppHarness.findShownView(this.app.get().getWindow().getDecorView(), "Match won"));

		// a channel without posts invites to post
		AppHarness.type(this.app.get(), R.id.component_search_bar_search_edittext, "");
		// Clearing the search first keeps "zebra" from filtering the Housing channel, so the
		// message shown is the no-posts one.
		this.chooseChannel(3);
		assertTrue(AppHarness.runUntilShown(this.app.get(), this.app.get().getString(R.string.wall_posts_empty_message), 3000));
	}

	/**
	 * Opens the channels drawer and touches its row at the position (0 is all channels)
	 */
	private void chooseChannel(int _position) throws InterruptedException {
		this.app.get().findViewById(R.id.header_drawer_button).performClick();
		AppHarness.run(1000);
		ListView channels = (ListView) this.app.get().findViewById(R.id.page_feed_drawer_listview);
		// Row 0 (all channels) plus General, Sports and Housing in the order they were added, so
		// position 2 is Sports and 3 is Housing.
		assertEquals(4, channels.getCount());
		// Clicks through the list so its item click listener runs, as a touch on the row would.
		channels.performItemClick(channels.getChildAt(_position), _position, 0);
		// Waits for the drawer to close and the channel's posts to load.
		AppHarness.run(1500);
	}

	/**
	 * @return the list row showing the text
	 */
	static View rowOf(View _root, String _text) {
		View row = AppHarness.findShownView(_root, _text);
		// Climbs from the text view to the direct child of the ListView; the text must be shown
		// inside a list row, since a null view or a view outside any ListView fails here.
		while (!(row.getParent() instanceof ListView)) {
			row = (View) row.getParent();
		}
		return row;
	}
}
