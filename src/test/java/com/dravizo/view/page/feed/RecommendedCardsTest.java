/*
 * Checks the recommended content view, reached through the developer console, with a campus
 * announcement and recommendation cards for a post and an event. Setup seeds a developer user, the
 * announcement and two recommendations whose ids equal their content ids. The tests read the
 * cards' texts, vote with the arrows and check the stored votes, and open a post card before and
 * after its thread exists on the service.
 */
package com.dravizo.view.page.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.dravizo.AppHarness;
import com.dravizo.R;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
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
 * The recommended content view: campus announcement, recommended post and event cards, votes
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class RecommendedCardsTest {

	private SLMAPIStandIn standIn;
	private ActivityController<MainActivity> app;

	@Before
	public void startStandIn() throws Exception {
		this.standIn = AppHarness.startStandIn();
		// Developer seeding is needed because only the dev console opens this view.
		FeedSeeds.seedFeedForDeveloper(this.standIn);
		// The doubled backslashes give JSON newline escapes, so the message holds four lines, one
		// of them blank.
		this.standIn.add("store_announcement", new JSONObject("{id:3,subject:'Library hours',sent_time:1700000000,message:'Open late\\n\\nall week\\nThe library team'}"));
		// a recommendation's id is its content's id
		this.standIn.add("recommendation_feed", new JSONObject("{id:50,obj_type:1,vote_type:0,display_name:'Bob',message:'Great talk today',comment_count:2}"));
		// vote_type 1 marks the event as already voted up, and start is a time in seconds.
		this.standIn.add("recommendation_feed", new JSONObject("{id:80,obj_type:3,vote_type:1,title:'Spring fair',start:1700000000}"));
	}

	@After
	public void stopStandIn() throws Exception {
		AppHarness.close(this.app);
		this.standIn.stop();
	}

	@Test
	public void cardsShowAndTakeVotes() throws Exception {
		this.app = this.openRecommendedContent();
		Activity activity = this.app.get();
		List<String> texts = AppHarness.showScreen(activity, "feed-recommended");
		assertTrue(texts.toString(), texts.contains(activity.getString(R.string.campus_announcements)) && texts.contains("Library hours"));
		// the announcement keeps its first line and the filled lines after it, without the last
		assertTrue(texts.toString(), texts.contains("Open late\nall week"));
		assertTrue(texts.toString(), texts.contains("Great talk today") && texts.contains("2 Comments"));
		ListView cards = ((PullToRefreshListViewContainer) activity.findViewById(R.id.page_recommended_content_main_listview)).getListView();
		// Scrolls to the last card so the event row is laid out, since a ListView creates rows
		// only for shown positions.
		cards.setSelection(cards.getCount() - 1);
		AppHarness.run(500);
		String date = ((TextView) CampusWallTest.rowOf(cards, "Spring fair").findViewById(R.id.page_recommended_content_card_regular_description)).getText().toString();
		// The event's start shows as a date that includes its year.
		assertTrue(date, date.contains("2023"));
		assertTrue(AppHarness.visibleTexts(activity).contains(activity.getString(R.string.are_these_recommendations_relevant_to_you)));

		// up on the post votes it up; up on the event, voted up already, takes the vote back
		this.touchArrow("Great talk today", R.id.page_recommended_content_card_component_up_button);
		this.touchArrow("Spring fair", R.id.page_recommended_content_card_component_up_button);
		// Each arrow touch stores one vote record, in touch order.
		List<JSONObject> votes = this.standIn.get("user_content_vote");
		assertEquals(2, votes.size());
		// The post (obj_type 1) goes from no vote to up, stored as vote_type 1.
		assertEquals("50 1 1", votes.get(0).getInt("content_id") + " " + votes.get(0).getInt("content_type") + " " + votes.get(0).getInt("vote_type"));
		// The event was up already, so the same arrow stores vote_type 0, taking the vote back.
		assertEquals("80 3 0", votes.get(1).getInt("content_id") + " " + votes.get(1).getInt("content_type") + " " + votes.get(1).getInt("vote_type"));
	}

	@Test
	public void aPostCardOpensItsThreadOrClosesWhenTheThreadIsGone() throws Exception {
		this.app = this.openRecommendedContent();
		Activity activity = this.app.get();
		String commentsTitle = activity.getString(R.string.comments);
		// the thread isn't on the service: its comments page closes itself
		this.touchCard("Great talk today");
		AppHarness.run(1500);
		// Touching the card fetches thread 50 by its id, and with no such thread on the service
		// the comments title is gone.
		assertTrue(this.standIn.getRequestLog().toString().contains("GET /campus_thread/50"));
		assertNull(AppHarness.findShownView(activity.getWindow().getDecorView(), commentsTitle));

		// Now thread 50 exists, with a longer message that the comments page shows.
		FeedSeeds.addCampusThread(this.standIn, 50, "Great talk today, thanks", 0, 0);
		this.touchCard("Great talk today");
		assertTrue(AppHarness.runUntilShown(activity, "Great talk today, thanks", 3000));
		assertTrue(AppHarness.visibleTexts(activity).contains(commentsTitle));
	}

	/**
	 * Signs in, opens the settings from the campus guide, the dev console and its info view, and
	 * touches "Open recommended content view"
	 */
	private ActivityController<MainActivity> openRecommendedContent() throws Exception {
		ActivityController<MainActivity> launched = FeedSeeds.launchSignedIn();
		AppHarness.click(launched.get(), "Settings");
		AppHarness.click(launched.get(), "Open dev console");
		// "Dev" opens the console's info view, which holds the button to the recommended content
		// view.
		AppHarness.click(launched.get(), "Dev");
		AppHarness.click(launched.get(), "Open recommended content view");
		// closes the console's info view
		AppHarness.click(launched.get(), "Dev");
		// Lets the view load the announcement and the recommendations.
		AppHarness.run(1500);
		return launched;
	}

	private void touchArrow(String _cardText, int _arrowId) throws InterruptedException {
		CampusWallTest.rowOf(this.app.get().getWindow().getDecorView(), _cardText).findViewById(_arrowId).performClick();
		// Lets the vote request reach the service before the next touch.
		AppHarness.run(800);
	}

	private void touchCard(String _cardText) throws InterruptedException {
		CampusWallTest.rowOf(this.app.get().getWindow().getDecorView(), _cardText).findViewById(R.id.page_recommended_content_card_post_whole_clickable_view).performClick();
		// A short wait only; callers wait longer where the opened page has to load.
		AppHarness.run(300);
	}
}
