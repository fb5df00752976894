/*
 * Checks OLLService's background work by running the whole app under Robolectric against an
 * SLMAPIStandIn server that is seeded with a school and a user before each test. A test launches
 * MainActivity and signs in through AppHarness, then advances the looper with AppHarness.run so
 * the posted work can finish. It then reads the outcome from the records the server got, the
 * shadow AlarmManager and the shadow NotificationManager. Push messages come in as ordered
 * broadcasts. Robolectric only records the services the app starts, so deliverStartedServices
 * hands those intents to the service's onStartCommand itself.
 */
package com.dravizo.controller.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dravizo.AppHarness;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.controller.service.NotificationCenterManager.StoredNotificationEntry;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.subresource.RecurringTimeInformation;
import com.dravizo.utils.CallbackNN;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

import slmapi.standin.SLMAPIStandIn;

/**
 * The background jobs of OLLService: push registration, analytics, reminders and push messages
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

	private SLMAPIStandIn standIn;
	private JSONObject user;
	private ActivityController<MainActivity> app;
	/**
	 * Taken from the activity in launchAndSignIn, so receivePush and deliverStartedServices work
	 * only after that has run.
	 */
	private OLLService service;
	private final Application application = RuntimeEnvironment.getApplication();
	/**
	 * Kept for the shadow queries, which list every notification the app has posted and not
	 * cancelled.
	 */
	private final NotificationManager notificationManager = (NotificationManager) this.application.getSystemService(Context.NOTIFICATION_SERVICE);

	@Before
	public void startStandIn() throws Exception {
		this.standIn = AppHarness.startStandIn();
		// The returned user JSON holds the id that the analytics batch is checked against.
		this.user = AppHarness.seedSchoolAndUser(this.standIn);
	}

	@After
	public void stopStandIn() throws Exception {
		// The app is closed before the server stops, so its shutdown still has a server to reach.
		AppHarness.close(this.app);
		this.standIn.stop();
	}

	/**
	 * The service is read before signing in, because the sign-in runs through it, and the second
	 * run gives the work that follows a sign-in time to finish.
	 */
	private void launchAndSignIn() throws Exception {
		this.app = AppHarness.launch();
		AppHarness.runUntilShown(this.app.get(), "Sign in", 5000);
		this.service = this.app.get().getService();
		AppHarness.signIn(this.app.get());
		AppHarness.run(1000);
	}

	/**
	 * Hands the push message to the app as Google's service does: an ordered broadcast to
	 * C2DMMessageReceiver, which starts OLLService with it
	 */
	private void receivePush(String _message, String _customData) throws Exception {
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
		push.putExtra("message", _message);
		push.putExtra("custom_data", _customData);
		// No receiver permission is passed, so any receiver for the action gets it; the short run
		// lets the receiver start the service before the started intents are drained.
		this.application.sendOrderedBroadcast(push, null);
		AppHarness.run(300);
		deliverStartedServices();
	}

	/**
	 * Hands the services the app started to the service, as Android does
	 */
	private void deliverStartedServices() throws Exception {
		// Polls until the shadow has no started intent left, so intents started while earlier ones
		// are handled are delivered too; flags 0 and start id 1 are passed every time.
		for (Intent started; (started = shadowOf(this.application).getNextStartedService()) != null;) {
			this.service.onStartCommand(started, 0, 1);
			// Lets the work that onStartCommand posts finish before the next intent is handed
			// over.
			AppHarness.run(300);
		}
	}

	@Test
	public void pushRegistrationSendsTheInstallTokenOnceSignedIn() throws Exception {
		this.app = AppHarness.launch();
		AppHarness.runUntilShown(this.app.get(), "Sign in", 5000);
		// no school yet: nothing to register for
		assertTrue(this.standIn.get("gcm_reg_id").isEmpty());

		AppHarness.signIn(this.app.get());
		AppHarness.run(1000);
		// Exactly one record is expected, so a sign-in that registers twice fails here.
		List<JSONObject> registrations = this.standIn.get("gcm_reg_id");
		assertEquals(registrations.toString(), 1, registrations.size());
		assertNotNull(this.app.get().getService().getGCMRegistrationId());
		assertEquals(this.app.get().getService().getGCMRegistrationId(), registrations.get(0).getString("gcm_reg_id"));
	}

	@Test
	public void analyticsEventsAreSentPerUserWhenTheAppGoesToTheBackground() throws Exception {
		launchAndSignIn();
		assertTrue(this.standIn.get("app_event").isEmpty());

		// Pausing the activity is what moves the app to the background and starts the send.
		this.app.pause();
		AppHarness.run(2000);
		List<JSONObject> batches = this.standIn.get("app_event");
		// The first device identifier the server holds is the one the batch must name.
		int deviceIdentifier = this.standIn.get("device_identifier").get(0).getInt("id");
		// the events before the sign-in (user 0) and the signed-in user's go in separate batches
		assertEquals(batches.toString(), 2, batches.size());
		assertEquals(0, batches.get(0).getInt("user_id"));
		JSONObject userBatch = batches.get(1);
		assertEquals(this.user.getInt("id"), userBatch.getInt("user_id"));
		assertEquals(deviceIdentifier, userBatch.getInt("device_identifier"));
		JSONArray events = userBatch.getJSONArray("app_events");
		// INACTIVE_TO_BACKGROUND (103) is the last event, and the one that sent them
		assertEquals(103, events.getJSONObject(events.length() - 1).getInt("action_id"));
	}

	@Test
	public void aReminderOfAnEventSetsAnAlarmThatShowsANotificationAndGoesWithNoReminder() throws Exception {
		launchAndSignIn();
		AlarmManager alarmManager = (AlarmManager) this.application.getSystemService(Context.ALARM_SERVICE);
		ScheduleManager scheduleManager = this.app.get().getController().getScheduleManager();
		// One hour ahead, so that a reminder 15 minutes before the start is still in the future.
		long start = System.currentTimeMillis() + 3600000L;
		// an event without a reminder sets no alarm
		scheduleManager.applyUserEventCreate(1, "Club meeting", "", false, start, start + 3600000L, -1, null, null, null, null, null);
		AppHarness.run(1500);
		assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());

		// 900000 ms is the 15-minute reminder; worked through: with start at now + 3600000 the
		// alarm is due at now + 2700000.
		scheduleManager.applyUserEventCreate(1, "Lab report", "", false, start, start + 3600000L, 900000L, null, null, null, null, null);
		AppHarness.run(1500);
		List<ScheduledAlarm> alarms = shadowOf(alarmManager).getScheduledAlarms();
		assertEquals(1, alarms.size());
		// 15 minutes before the start (the event keeps its times in seconds)
		assertEquals((start - 900000L) / 1000, alarms.get(0).triggerAtTime / 1000);

		// Fires the alarm's PendingIntent directly, as AlarmManager would at the trigger time.
		alarms.get(0).operation.send();
		AppHarness.run(1500);
		List<Notification> notifications = shadowOf(this.notificationManager).getAllNotifications();
		assertEquals(1, notifications.size());
		assertEquals("Lab report", shadowOf(notifications.get(0)).getContentText().toString());

		// choosing "No reminder" (-1) on the event takes its alarm away
		final List<UserEvent> events = new ArrayList<>();
		// The lookup is asynchronous; the callback fills the final list, and the run that follows
		// gives it time to answer before the loop reads it.
		scheduleManager.getAllUserEventsForCalendarId(0, new CallbackNN<List<UserEvent>>() {
			@Override
			public void result(List<UserEvent> _result) {
				events.addAll(_result);
			}
		});
		AppHarness.run(500);
		for (UserEvent event : events) {
			if ("Lab report".equals(event.title)) {
				// Only the event titled "Lab report" is changed; it is found by its local id.
				scheduleManager.applyUserEventModifyReminder(event.local_id, -1);
			}
		}
		AppHarness.run(1500);
		assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());

		// a weekly event whose time has passed today: its reminder is next week's, at 0:00 (0:15 less 15 minutes)
		GregorianCalendar today = new GregorianCalendar();
		int todayCode = UserEvent.getDayCodeFromGregorianCode(today.get(Calendar.DAY_OF_WEEK));
		long now = System.currentTimeMillis();
		// The event is active from a day ago to 30 days ahead, so next week's occurrence is inside
		// its range.
		scheduleManager.applyUserEventCreate(1, "Seminar", "", false, now - 86400000L, now + 30 * 86400000L, 900000L,
				Collections.singletonList(new RecurringTimeInformation(todayCode, 900, 4500)), null, null, null, null);
		AppHarness.run(1500);
		alarms = shadowOf(alarmManager).getScheduledAlarms();
		assertEquals(1, alarms.size());
		// The lenient GregorianCalendar rolls the date over the month end and gives local
		// midnight; for example, the 28th of a 30-day month plus 7 gives the 5th of the next month
		// at 0:00.
		assertEquals(new GregorianCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DATE) + 7).getTimeInMillis(), alarms.get(0).triggerAtTime);
	}

	@Test
	public void aPushMessageInTheBackgroundShowsANotificationAndLandsInTheNotificationCenter() throws Exception {
		launchAndSignIn();
		// The same custom data is sent twice, so the second push differs from the first only in
		// the setting.
		String customData = "{type:1,user_id:12,related_obj_id:40,extra_obj_id:0}";
		// Pausing first puts the app in the background before any push arrives.
		this.app.pause();
		// with the campus feed notifications off in the settings, nothing shows
		this.service.getSettingsManager().setCampusFeedNotifications(false);
		receivePush("Bo posted on the wall", customData);
		assertTrue(shadowOf(this.notificationManager).getAllNotifications().isEmpty());
		// An unshown push leaves no entry in the notification center either.
		assertTrue(this.service.getNotificationCenterManager().getNotificationsList().isEmpty());

		this.service.getSettingsManager().setCampusFeedNotifications(true);
		receivePush("Bo posted on the wall", customData);
		List<Notification> notifications = shadowOf(this.notificationManager).getAllNotifications();
		assertEquals(1, notifications.size());
		assertEquals("Bo posted on the wall", shadowOf(notifications.get(0)).getContentText().toString());
		List<StoredNotificationEntry> entries = this.service.getNotificationCenterManager().getNotificationsList();
		assertEquals(1, entries.size());
		assertEquals("Bo posted on the wall", entries.get(0).description);
		assertFalse(entries.get(0).read);

		// a touch on the notification takes it away and marks it read
		notifications.get(0).contentIntent.send();
		// Any service that the content intent starts is handed over here, before the checks.
		deliverStartedServices();
		assertTrue(shadowOf(this.notificationManager).getAllNotifications().isEmpty());
		assertTrue(this.service.getNotificationCenterManager().getNotificationsList().get(0).read);
	}
}
