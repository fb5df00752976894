/*
 * Follows a campus event from the events list into its page, into the user's schedule and into
 * attendance, against two events seeded in the service. Adding the event must create a user_event
 * record that points back to the campus event, and the attending state must come back when the
 * page is opened again.
 */
package com.dravizo.view.page.places;

import static org.junit.Assert.assertEquals;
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

import java.util.Arrays;
import java.util.List;

import slmapi.standin.SLMAPIStandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h900dp-mdpi")
public class EventsTest {

	private SLMAPIStandIn standIn;
	private ActivityController<MainActivity> app;

	@Before
	public void startStandIn() throws Exception {
		this.standIn = AppHarness.startStandIn();
		PlacesSeeds.seedSchoolWithFeatures(this.standIn);
	}

	@After
	public void stopStandIn() throws Exception {
		AppHarness.close(this.app);
		this.standIn.stop();
	}

	@Test
	public void eventsListOpensAnEventThatGoesIntoMyScheduleAndIsAttended() throws Exception {
		// Starts 86400 s from now and lasts 3600 s; Chess night comes a day later.
		this.standIn.add("event", PlacesSeeds.event(30, "Spring party", 86400, 90000));
		this.standIn.add("event", PlacesSeeds.event(31, "Chess night", 2 * 86400, 2 * 86400 + 3600));
		this.app = PlacesSeeds.launchSignedIn();

		AppHarness.click(this.app.get(), "Events");
		AppHarness.run(1500);
		AppHarness.showScreen(this.app.get(), "places-events");
		AppHarness.clickRow(this.app.get(), "Spring party");
		AppHarness.run(1500);
		AppHarness.showScreen(this.app.get(), "places-event");
		// Music and food is the description every PlacesSeeds.event carries.
		assertTrue(AppHarness.visibleTexts(this.app.get()).containsAll(Arrays.asList("Spring party", "Music and food")));

		// added to the schedule: a user event of the campus event goes to the service
		AppHarness.click(this.app.get(), "Add");
		AppHarness.run(3000);
		List<String> texts = AppHarness.showScreen(this.app.get(), "places-event-added");
		assertTrue(this.standIn.getRequestLog().toString(), this.standIn.getRequestLog().toString().contains("POST /user_event/"));
		JSONObject added = this.standIn.get("user_event").get(0);
		assertEquals("Spring party", added.getString("title"));
		// extra_id ties the user event to campus event 30.
		assertEquals(30, added.getInt("extra_id"));
		// Once the event is added, the Add button is no longer shown.
		assertTrue(texts.toString(), !texts.contains("Add"));

		// attending, still so when the event is read again
		AppHarness.click(this.app.get(), "Attend");
		assertTrue(AppHarness.runUntilShown(this.app.get(), "Attending", 3000));
		// Going back and reopening the event has to show Attending again after the page reads the
		// event anew.
		this.app.get().onBackPressed();
		AppHarness.run(1000);
		AppHarness.clickRow(this.app.get(), "Spring party");
		assertTrue(AppHarness.runUntilShown(this.app.get(), "Attending", 3000));
	}
}
