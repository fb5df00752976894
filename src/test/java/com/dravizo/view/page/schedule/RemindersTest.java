package com.dravizo.view.page.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.dravizo.AppHarness;
import com.dravizo.controller.mainactivity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

public class RemindersTest extends ScheduleTestBase {

	@Test
	public void eventReminderIsSetBeforeTheEventAndNotifies() throws Exception {
		// tomorrow 14:00, a reminder an hour before
		ScheduleSeeds.addUserEvent(this.standIn, this.userId, 0, "Seminar", 24 + 14, 3600);
		MainActivity activity = this.openScheduleWithClass();
		AppHarness.run(2000);
		AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm reminder = null;
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
			if (alarm.operation != null && "Seminar".equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("oll_intent_message"))) {
				reminder = alarm;
			}
		}
		assertTrue(shadowOf(alarmManager).getScheduledAlarms().toString(), reminder != null);
		assertEquals((ScheduleSeeds.todayStartSeconds() + 86400 + 13 * 3600) * 1000L, reminder.getTriggerAtMs());

		// the alarm goes off
		activity.sendBroadcast(shadowOf(reminder.operation).getSavedIntent());
		AppHarness.run(2000);
		List<Notification> notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		boolean notified = false;
		for (Notification notification : notifications) {
			notified |= "Seminar".equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
		}
		assertTrue(notifications.toString(), notified);
	}
}
