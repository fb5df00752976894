/*
 * Checks a club's Twitter tab against a TwitterTimelineStandIn listening on the port of the
 * timeline URL in the app's own wl_config.json, so the app's configured URL reaches it unchanged.
 * The SLMAPIStandIn is seeded before the timeline server starts, and teardown stops them in
 * reverse order. Three tweets are seeded for two handles, and only the club's two must show,
 * newest first, each as name, time and text.
 */
package com.dravizo.view.page.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravizo.AppHarness;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.utils.DateFormatUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import slmapi.standin.SLMAPIStandIn;
import slmapi.standin.TwitterTimelineStandIn;

/**
 * A club's Twitter tab: the tweets of its handle, from the Twitter stand-in at the URL of
 * com.dravizo.twitter.timeline.url
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StoreTwitterTest {

	private SLMAPIStandIn standIn;
	private TwitterTimelineStandIn twitter;
	private ActivityController<MainActivity> app;

	@Before
	public void startStandIns() throws Exception {
		this.standIn = AppHarness.startStandIn();
		AppHarness.seedSchoolAndUser(this.standIn);
		GuideSeeds.addAppConfig(this.standIn, GuideSeeds.ALL_SERVICES, null);
		// The file path is relative to the working directory and is read as UTF-8. Only the port
		// of the configured URL is used.
		String timelineURL = new JSONObject(new String(Files.readAllBytes(new File("src/main/res/raw/wl_config.json").toPath()), StandardCharsets.UTF_8))
				.getString("com.dravizo.twitter.timeline.url");
		this.twitter = new TwitterTimelineStandIn(new URL(timelineURL).getPort());
		this.twitter.start();
	}

	@After
	public void stopStandIns() throws Exception {
		AppHarness.close(this.app);
		// The app is closed first, then the timeline server, then the SLMAPIStandIn.
		this.twitter.stop();
		this.standIn.stop();
	}

	@Test
	public void aClubsTwitterTabShowsItsTweetsNewestFirst() throws Exception {
		this.standIn.add("store", new JSONObject("{id:5,name:'Chess club',secondary_name:'',category_id:0,franchise_id:0,franchise_name:'',franchise_logo_url:'',"
				+ "latitude:45.5,longitude:-73.6,logo_url:'',item_preview:'',total_item_count:0,twitter_info:{twitter_handle:'@north_chess'}}"));
		// Times are in milliseconds. This tweet is 1700086400000 - 1700000000000 = 86400000 ms
		// after the next one, so it must be listed first.
		this.twitter.add("north_chess", "North Chess", "Tournament results are up", 1700086400000L);
		this.twitter.add("north_chess", "North Chess", "Board night moves to Thursday", 1700000000000L);
		// This tweet belongs to another handle and must not appear.
		this.twitter.add("north_robots", "North Robots", "Robot parade at noon", 1700050000000L);
		this.app = GuideSeeds.openGuide();
		GuideSeeds.clickTile(this.app.get(), "Groups and clubs");
		AppHarness.runUntilShown(this.app.get(), "Chess club", 3000);
		AppHarness.clickRow(this.app.get(), "Chess club");
		AppHarness.run(1500);
		AppHarness.click(this.app.get(), "Twitter");
		// The older tweet is awaited because it comes last in the list, so both tweets are shown
		// once it appears.
		assertTrue(AppHarness.visibleTexts(this.app.get()).toString(), AppHarness.runUntilShown(this.app.get(), "Board night moves to Thursday", 3000));
		List<String> texts = AppHarness.visibleTexts(this.app.get());
		// The six texts starting at the first "North Chess" are two tweets of three texts each. If
		// fewer than six follow, subList throws.
		List<String> tweets = texts.subList(texts.indexOf("North Chess"), texts.indexOf("North Chess") + 6);
		// The expected times are formatted from seconds, that is, the seeded milliseconds divided
		// by 1000.
		assertEquals(Arrays.asList("North Chess", DateFormatUtils.getDateTimeStringWithoutYearFromTimeEpochSeconds(1700086400L), "Tournament results are up",
				"North Chess", DateFormatUtils.getDateTimeStringWithoutYearFromTimeEpochSeconds(1700000000L), "Board night moves to Thursday"), tweets);
		assertFalse(texts.toString(), texts.contains("Robot parade at noon"));
	}
}
