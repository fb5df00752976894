/*
 * Checks that the guide's default tiles follow the school's service_status counts. With the campus
 * events count set to zero, the Events tile is gone and the other tiles still show. Each test gets
 * a freshly seeded SLMAPIStandIn, and after it the activity is closed before the SLMAPIStandIn is
 * stopped.
 */
package com.dravizo.view.page.guide;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravizo.AppHarness;
import com.dravizo.controller.mainactivity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

import slmapi.standin.SLMAPIStandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class CampusGuideTest {

	private SLMAPIStandIn standIn;
	private ActivityController<MainActivity> app;

	@Before
	public void startStandIn() throws Exception {
		this.standIn = AppHarness.startStandIn();
		AppHarness.seedSchoolAndUser(this.standIn);
	}

	@After
	public void stopStandIn() throws Exception {
		AppHarness.close(this.app);
		this.standIn.stop();
	}

	@Test
	public void defaultTilesFollowTheSchoolFeatures() throws Exception {
		// a school with no campus events: its feature is off, the others on
		GuideSeeds.addAppConfig(this.standIn, GuideSeeds.ALL_SERVICES.replace("num_campus_events:1", "num_campus_events:0"), null);
		// openGuide launches the app only after the app_config record is added, so the first
		// configuration the app can fetch already has the zero count.
		this.app = GuideSeeds.openGuide();
		List<String> texts = AppHarness.showScreen(this.app.get(), "guide-default");
		// The whole text list is the failure message, so a failed check shows everything that was
		// on screen.
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Challenges", "Groups and clubs", "Campus directory")));
		// Only the exact text "Events" is checked, so a longer label containing that word would
		// not fail this check.
		assertFalse(texts.toString(), texts.contains("Events"));
	}
}
