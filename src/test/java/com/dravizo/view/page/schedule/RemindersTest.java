/*
 * Checks that a user event's reminder becomes an alarm set at its start minus its alert time, and
 * that firing that alarm's intent posts a notification with the event title. It also checks that a
 * weekly event gets an alarm only for its first coming occurrence. Alarms are read through
 * Robolectric's shadow of the AlarmManager and told apart by the title in each intent's
 * "oll_intent_message" extra.
 */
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

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Collections;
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
			// Other alarms may be scheduled too, so the reminder is the one whose pending intent
			// carries the event title; alarms with no pending intent are skipped.
			if (alarm.operation != null && "Seminar".equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("oll_intent_message"))) {
				reminder = alarm;
			}
		}
		assertTrue(shadowOf(alarmManager).getScheduledAlarms().toString(), reminder != null);
		// The event starts at today's midnight plus (24 + 14) hours, which is tomorrow 14:00. One
		// alert hour earlier gives midnight + 86400 + 13 * 3600 seconds, tomorrow 13:00, and the
		// alarm time is that value times 1000 in milliseconds.
		assertEquals((ScheduleSeeds.todayStartSeconds() + 86400 + 13 * 3600) * 1000L, reminder.getTriggerAtMs());

		// the alarm goes off
		activity.sendBroadcast(shadowOf(reminder.operation).getSavedIntent());
		AppHarness.run(2000);
		List<Notification> notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		boolean notified = false;
		for (Notification notification : notifications) {
			// String.valueOf turns a missing text into "null", so a notification without text
			// simply does not match instead of failing the loop.
			notified |= "Seminar".equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
		}
		assertTrue(notifications.toString(), notified);
	}

	@Test
	public void weeklyEventStartingTomorrowIsRemindedTomorrow() throws Exception {
		// tomorrow 14:00 and then weekly for a month, a reminder an hour before
		JSONObject event = ScheduleSeeds.addUserEvent(this.standIn, this.userId, 0, "Yoga", 24 + 14, 3600);
		this.standIn.remove("user_event", event.getInt("id"));
		// todayDayCode() % 7 + 1 is tomorrow's day code, wrapping Sunday 7 round to Monday 1;
		// Wednesday 3 gives 4.
		JSONObject tomorrow = new JSONObject().put("recurring_day_of_week", ScheduleSeeds.todayDayCode() % 7 + 1).put("recurring_start_time", 14 * 3600).put("recurring_end_time", 15 * 3600);
		this.standIn.add("user_event", event.put("is_recurring", true).put("end", event.getLong("start") + 30 * 86400L).put("recurring_time_info", new JSONArray().put(tomorrow)));
		MainActivity activity = this.openScheduleWithClass();
		AppHarness.run(2000);
		List<Long> yogaAlarms = new ArrayList<>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			if (alarm.operation != null && "Yoga".equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("oll_intent_message"))) {
				yogaAlarms.add(alarm.getTriggerAtMs());
			}
		}
		// The event recurs for 30 days, yet exactly one Yoga alarm is expected, at tomorrow 13:00.
		assertEquals(Collections.singletonList((ScheduleSeeds.todayStartSeconds() + 86400 + 13 * 3600) * 1000L), yogaAlarms);
	}
}
