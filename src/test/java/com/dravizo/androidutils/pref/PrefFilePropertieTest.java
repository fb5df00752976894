/*
 * Tests the typed preference properties. Each property is made from a context, a file name, a key
 * and a default. A new property on the same file and key reads back what another property stored,
 * while a different file keeps its own value. The integer, long and string kinds are covered,
 * including what storing null does.
 */
package com.dravizo.androidutils.pref;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefFilePropertieTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void valuesAreWrittenToTheFileAndReadBackByAnyPropertyOnTheSameKey() {
		IntegerPrefFilePropertie quota = new IntegerPrefFilePropertie(this.context, "Analytics", "quota", 0);
		assertEquals(Integer.valueOf(0), quota.getValue());
		// Reads 0, adds 12 and writes 12.
		quota.setValue(quota.getValue() + 12);
		assertEquals(Integer.valueOf(12), new IntegerPrefFilePropertie(this.context, "Analytics", "quota", 0).getValue());
		// another file keeps its own value
		assertEquals(Integer.valueOf(-1), new IntegerPrefFilePropertie(this.context, "UIState", "quota", -1).getValue());
		// storing null brings the default back
		quota.setValue(null);
		assertEquals(Integer.valueOf(0), quota.getValue());

		LongPrefFilePropertie lastSync = new LongPrefFilePropertie(this.context, "Integration", "integration_3last_sync", -1L);
		// 1500000000000 does not fit in an int, so it needs the long kind.
		lastSync.setValue(1500000000000L);
		assertEquals(Long.valueOf(1500000000000L), new LongPrefFilePropertie(this.context, "Integration", "integration_3last_sync", -1L).getValue());

		StringPrefFilePropertie username = new StringPrefFilePropertie(this.context, "Integration", "integration_3username", "");
		username.setValue("jdoe");
		assertEquals("jdoe", username.getValue());
		// null is stored as an empty string
		username.setValue(null);
		// The read gives "" instead of this property's default "default", so what is stored is an
		// empty string, not a missing key.
		assertEquals("", new StringPrefFilePropertie(this.context, "Integration", "integration_3username", "default").getValue());
	}
}
