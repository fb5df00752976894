package com.dravizo.view.page.schedule;

import com.dravizo.AppHarness;
import com.dravizo.controller.mainactivity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import slmapi.standin.SLMAPIStandIn;

/**
 * The host of the schedule tests: the API stand-in with the school, the user who signs in and the
 * fields the service gives new records, and the app they launch (closed after each test)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public abstract class ScheduleTestBase {

	protected SLMAPIStandIn standIn;
	protected ActivityController<MainActivity> app;
	protected int userId;

	@Before
	public void startStandIn() throws Exception {
		this.standIn = AppHarness.startStandIn();
		this.userId = AppHarness.seedSchoolAndUser(this.standIn).getInt("id");
	}

	@After
	public void stopStandIn() throws Exception {
		AppHarness.close(this.app);
		this.standIn.stop();
	}

	/**
	 * Seeds the user's term and its class CS101 (today's weekday 9:00), opens the schedule tab
	 * @return the activity
	 */
	protected MainActivity openScheduleWithClass() throws Exception {
		ScheduleSeeds.addSemester(this.standIn, this.userId, "Fall term");
		ScheduleSeeds.addCourse(this.standIn, this.userId, "CS101", "Algorithms");
		this.app = ScheduleSeeds.openSchedule();
		AppHarness.runUntilShown(this.app.get(), "CS101", 5000);
		return this.app.get();
	}

	protected void back() throws InterruptedException {
		this.app.get().onBackPressed();
		AppHarness.run(800);
	}

	protected boolean shown(String _text) {
		return AppHarness.visibleTexts(this.app.get()).contains(_text);
	}

	/**
	 * @return the visible texts after the last one equal to the text (those of the page it titles)
	 */
	protected java.util.List<String> textsAfter(String _text) {
		java.util.List<String> texts = AppHarness.visibleTexts(this.app.get());
		return texts.subList(texts.lastIndexOf(_text) + 1, texts.size());
	}

	protected boolean requested(String _requestStart) {
		for (String request : this.standIn.getRequestLog()) {
			if (request.startsWith(_requestStart)) {
				return true;
			}
		}
		return false;
	}
}
