package com.dravizo.controller.mainactivity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravizo.AppHarness;
import com.dravizo.view.page.guide.GuideSeeds;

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
public class AppStartTest {

	private SLMAPIStandIn standIn;
	private ActivityController<MainActivity> app;

	@Before
	public void startStandIn() throws Exception {
		this.standIn = AppHarness.startStandIn();
	}

	@After
	public void stopStandIn() throws Exception {
		AppHarness.close(this.app);
		this.standIn.stop();
	}

	@Test
	public void startWithNoSessionShowsTheOnboarding() throws Exception {
		this.app = AppHarness.launch();
		// Waits for the Sign in text, bounded by the 5000 given, and fails if it never shows.
		assertTrue(AppHarness.runUntilShown(this.app.get(), "Sign in", 5000));
		List<String> texts = AppHarness.showScreen(this.app.get(), "start-no-session");
		assertTrue(texts.toString(), texts.contains("Sign up"));
	}

	@Test
	public void startWithAStoredSessionShowsTheCampusGuide() throws Exception {
		AppHarness.seedSchoolAndUser(this.standIn);
		// the school's customized campus guide: a category with a feature tile and a link tile
		GuideSeeds.addAppConfig(this.standIn, GuideSeeds.ALL_SERVICES, "[{id:1,name:'Campus life',rank:1,tiles:["
				+ GuideSeeds.tile(3, "Events", 0, "", 1, -1) + "," + GuideSeeds.tile(40, "Library", 2, "[\"https://lib.north.edu\"]", 2, -1) + "]}]");
		this.app = AppHarness.launch();
		AppHarness.runUntilShown(this.app.get(), "Sign in", 5000);
		AppHarness.signIn(this.app.get());
		// Closing here leaves only the stored session for the next launch.
		AppHarness.close(this.app);

		this.app = AppHarness.launch();
		AppHarness.run(3000);
		List<String> texts = AppHarness.showScreen(this.app.get(), "start-stored-session");
		// Nothing from the sign in page may remain on screen.
		assertFalse(texts.toString(), texts.contains("Sign in"));
		assertTrue(texts.toString(), texts.contains("Campus announcements"));
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Campus life", "Events", "Library")));
	}
}
