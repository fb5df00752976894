/*
 * Checks under Robolectric that the app's layouts inflate inside a running MainActivity while
 * SLMAPIStandIn listens at the app's web address. The first test inflates every R.layout field
 * that has a file in src/main/res/layout, each into a throwaway FrameLayout, and collects failures
 * so that all broken layouts are reported together. The second test inflates one footer layout at
 * xxhdpi density.
 */
package com.dravizo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.dravizo.controller.mainactivity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import slmapi.standin.SLMAPIStandIn;

/**
 * Every layout of the app inflates in the started main activity.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {

	@Test
	public void everyLayoutInflates() throws Exception {
		SLMAPIStandIn standIn = AppHarness.startStandIn();
		ActivityController<MainActivity> app = AppHarness.launch();
		List<String> failures = new ArrayList<>();
		int inflated = 0;
		try {
			// Lets the activity's startup work settle before its themed inflater is used.
			AppHarness.run(1000);
			LayoutInflater inflater = app.get().getLayoutInflater();
			for (Field field : R.layout.class.getFields()) {
				if (!new File("src/main/res/layout/" + field.getName() + ".xml").exists()) {
					continue; // the support library's own layouts
				}
				try {
					// a layout whose root is <merge> needs a parent to attach to
					inflater.inflate(field.getInt(null), new FrameLayout(app.get()), true);
					inflated++;
				} catch (Throwable e) {
					// Catching Throwable keeps errors such as InflateException or a missing
					// resource from stopping the loop, so every layout gets tried.
					failures.add(field.getName() + ": " + e);
				}
			}
		} finally {
			AppHarness.close(app);
			standIn.stop();
		}
		assertEquals(failures.toString(), 0, failures.size());
		// The count must equal the number of files in the layout folder, so a layout file with no
		// matching R.layout field makes this fail.
		assertEquals(new File("src/main/res/layout").list().length, inflated);
		assertTrue(inflated > 0);
	}

	@Test
	@Config(qualifiers = "xxhdpi")
	public void theCommentFooterWithItsPictureRowInflatesOnADenseScreen() throws Exception {
		SLMAPIStandIn standIn = AppHarness.startStandIn();
		ActivityController<MainActivity> app = AppHarness.launch();
		try {
			AppHarness.run(1000);
			app.get().getLayoutInflater().inflate(R.layout.component_write_new_comment_footer, new FrameLayout(app.get()), true);
		} finally {
			AppHarness.close(app);
			standIn.stop();
		}
	}
}
