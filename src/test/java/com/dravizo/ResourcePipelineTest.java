/*
 * Checks that Robolectric's application context has the app's package name, and that the label
 * loaded from its application info equals the app_name string, so the manifest and resources are
 * both read.
 */
package com.dravizo;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcePipelineTest {

	@Test
	public void appResourcesAreReadThroughAStartedContext() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("com.dravizo", context.getPackageName());
		assertEquals(context.getString(R.string.app_name), context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
	}
}
