/*
 * Stores each user's reminders in a SQLite table and turns them into wake-up alarms whose
 * broadcasts come back to a receiver in this process and become notifications. The public entry
 * points and the receiver post their work to the service queue, and the matching Run methods do
 * the database and AlarmManager work there. onCreate must run first: it opens the database,
 * fetches the AlarmManager, registers the receiver and queues a reload of the stored reminders. A
 * reminder is identified by its id, its type and the logged-in user's id, and its alarm by a
 * request code built from id and type. The lastNotifiedTime column keeps an alarm from being set
 * again for a time that was already notified.
 */
package com.dravizo.controller.service;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.format.DateUtils;

import com.dravizo.OLLAppConstants;
import com.dravizo.androidutils.DBCursorIterator;
import com.dravizo.controller.service.reminder.AbstractReminderInfo;
import com.dravizo.controller.service.reminder.OneShotReminderInfo;
import com.dravizo.controller.service.reminder.RecurringReminderInfo;
import com.dravizo.controller.service.reminder.ReminderDBHelper;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.utils.Callback;
import com.dravizo.utils.tuple.Tuple4NN;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Manager for reminders in the OLL app
 */
@SuppressLint("Recycle")
public class ReminderManager extends AbstractOLLServiceManager {

	/**
	 * Database file name; onCreate places it under the service's files directory.
	 */
	private static final String DB_FILENAME = "reminders.db";

	/**
	 * Keys of the alarm intent's extras, written in scheduleReminderInAlarmService and read in
	 * alarmEventReceivedRun; the message extra uses the literal "oll_intent_message" on both sides
	 * instead of a constant here.
	 */
	private static final String INTENT_EXTRA_REMINDER_ID_KEY = "id";
	private static final String INTENT_EXTRA_REMINDER_TYPE_KEY = "type";
	private static final String INTENT_EXTRA_RECURRING_KEY = "recurring";
	private static final String INTENT_EXTRA_RECURRING_TIME_INFO = "recurringTimeInfo";
	private static final String INTENT_EXTRA_TIME_KEY = "time";
	private static final String INTENT_EXTRA_TITLE_KEY = "title";

	/**
	 * Set in onCreate; every database method depends on onCreate having run.
	 */
	private ReminderDBHelper databaseHelper;

	/**
	 * Stays null until onCreate, so no alarm can be set or cancelled before then.
	 */
	private AlarmManager am = null;

	/**
	 * Broadcast action, the package name plus ".reminder". It is both the receiver's filter and
	 * the action of every alarm intent, so the two must stay equal for fired alarms to arrive.
	 */
	private final String intentNameFilter;

	/**
	 * Runs on the main thread and only hands the fired intent on to the service queue.
	 */
	private final BroadcastReceiver br = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			alarmEventReceived(intent);
		}
	};

	/**
	 * Builds the action string from the service's package; the database and AlarmManager are set
	 * up later, in onCreate.
	 */
	ReminderManager (OLLService _service) {
		super(_service);
		this.intentNameFilter = OLLAppConstants.getAppPackageName(_service) + ".reminder";
	}


	/**
	 * Posts the reload so that it runs on the service queue rather than inside onCreate.
	 */
	private void addAllRemindersFromDB () {

		this.service.serviceQueue.postRunnable(new Runnable () {
			@Override
			public void run() {
				ReminderManager.this.addAllRemindersFromDBRun();
			}
		});
	}

	/**
	 * Sets an alarm again for each of the current user's stored reminders.
	 * scheduleReminderInAlarmService skips times not after lastNotifiedTime, so reminders already
	 * shown do not fire again after a restart.
	 */
	private void addAllRemindersFromDBRun () {

		List<AbstractReminderInfo> reminderInfosList = this.readRemindersFromDBRun();
		for (AbstractReminderInfo r : reminderInfosList) {
			this.scheduleReminderInAlarmService(r);
		}
	}

	/**
	 * Null input is ignored. The row is written first because scheduling reads lastNotifiedTime
	 * back from it, so a new reminder is compared against the moment it was added.
	 */
	private void addReminderRun (AbstractReminderInfo _r) {

		if (_r == null) {
			return;
		}

		this.addRemindersToDB(_r);

		/* schedule alarm */
		this.scheduleReminderInAlarmService(_r);
	}

	/**
	 * Upserts the reminder's row. An existing row keeps its lastNotifiedTime, while a new row gets
	 * the current time, so a new one-shot reminder whose start time has passed is stored but never
	 * scheduled.
	 */
	private void addRemindersToDB (AbstractReminderInfo _reminder) {

		SQLiteDatabase db = this.databaseHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		int id = _reminder.reminderId;
		int type = _reminder.reminderType;
		int ollCurrentAppUserId = this.service.sessionManager.getUserId();

		long lastNotifiedTime = -1;
		String selection = "_id = " + id + " and "
				+ "type = " + type + " and "
				+ "OLLCurrentAppUserId = " + ollCurrentAppUserId;
		Cursor cursor = this.databaseHelper.getReadableDatabase().query("reminder", new String[] {
				"lastNotifiedTime",
		}, selection, null, null, null, null);
		if (cursor.getCount()>0){
			cursor.moveToFirst();
			lastNotifiedTime = cursor.getLong(0);
		}
		else {
			/* this means that we are adding this reminder for the first time */
			lastNotifiedTime = System.currentTimeMillis();
		}
		cursor.close();

		values.put("_id", id);
		values.put("type", type);
		values.put("OLLCurrentAppUserId", ollCurrentAppUserId);
		values.put("recuring", _reminder.isRecurring() ? 1 : 0);
		values.put("recuringTimeInfo", _reminder.getRecurringTimeInfoListString());
		values.put("startTime", _reminder.getStartTimeMillis());
		values.put("title", _reminder.title);
		values.put("message", _reminder.message);
		values.put("initialAlertTime", _reminder.getInitialAlertTimeMillis());
		values.put("lastNotifiedTime", lastNotifiedTime);

		// CONFLICT_REPLACE replaces a row that conflicts under the table's constraints instead of
		// failing, so adding an edited reminder again updates it.
		db.insertWithOnConflict("reminder", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Posts the handling of the fired alarm to the service queue, carrying the received intent
	 * with it.
	 */
	private void alarmEventReceived (final Intent _intent) {

		this.service.serviceQueue.postRunnable(new Runnable () {
			@Override
			public void run() {
				ReminderManager.this.alarmEventReceivedRun(_intent);
			}
		});
	}

	/**
	 * Title and message come from the intent's extras, not from the database, so a fired alarm
	 * shows what was stored when it was scheduled.
	 */
	private void alarmEventReceivedRun (Intent _intent) {

		int reminderId = _intent.getExtras().getInt(INTENT_EXTRA_REMINDER_ID_KEY);
		int reminderType = _intent.getExtras().getInt(INTENT_EXTRA_REMINDER_TYPE_KEY);
		boolean recurring = _intent.getExtras().getBoolean(INTENT_EXTRA_RECURRING_KEY);
		String title = _intent.getExtras().getString(INTENT_EXTRA_TITLE_KEY);
		String message = _intent.getExtras().getString("oll_intent_message");

		/* re-schedule recurring alarm */
		if (recurring) {
			// Rescheduling happens before the login check below, so a recurring alarm keeps being
			// set again even when user id 0 (logged out) later skips the notification and the
			// lastNotifiedTime update.
			long reminderTime = _intent.getExtras().getLong(INTENT_EXTRA_TIME_KEY);
			List<Tuple4NN<Integer, Long, Long, Long>> recurringTimeInfoList = RecurringReminderInfo.stringToRecurringTimeInformationQuadrupletList(
					_intent.getExtras().getString(INTENT_EXTRA_RECURRING_TIME_INFO));

			long nextTimeToAlert = this.computeReminderTimeForRecurringReminder(recurringTimeInfoList);
			// A value of -1 means there is no occurrence in the coming days, so nothing is set
			// again here; the database row stays.
			if ((nextTimeToAlert != -1) && (reminderTime != nextTimeToAlert)) {
				// The request code must come from getPendingIntentRequestCode, as in
				// scheduleReminderInAlarmService, so this replaces the same pending alarm. The
				// received intent is reused, so its time extra still holds the previous fire time.
				PendingIntent pi = PendingIntent.getBroadcast(this.service, getPendingIntentRequestCode(reminderId, reminderType), _intent, PendingIntent.FLAG_UPDATE_CURRENT);
				this.am.set (AlarmManager.RTC_WAKEUP, nextTimeToAlert, pi);
			}
		}

		/* if the user is no longer logged in, don't show any notification */
		if (this.service.getSessionManager().getUserId() == 0){
			return;
		}

		/* Get OLL notification tag from reminder type */
		OLLNotificationsManager.NotificationsTag tag;
		// Type -1 maps to the course tag, 2 to to-do, 3 to exam, and any other value, such as 0 or
		// 1, to event.
		if (reminderType == -1){
			tag = OLLNotificationsManager.NotificationsTag.APP_REMINDER_COURSE;
		}
		else if(reminderType == 2){
			tag =OLLNotificationsManager.NotificationsTag.APP_REMINDER_TODO;
		}
		else if(reminderType == 3){
			tag =OLLNotificationsManager.NotificationsTag.APP_REMINDER_EXAM;
		}
		else {
			tag =OLLNotificationsManager.NotificationsTag.APP_REMINDER_EVENT;
		}

		/* update the last notified time in database */
		this.updateReminderLastNotifiedToNow (reminderId, reminderType);

		/* Show reminder notification */
		OLLNotificationsManager.showNotification(this.service, tag.name(), reminderId, title, message, null);
	}

	/**
	 * Computes the next time for the next occurrence of a recurring reminder,
	 * as a unix timestamp in milliseconds, or -1 if there is none within the next 7 days
	 */
	private long computeReminderTimeForRecurringReminder (List<Tuple4NN<Integer, Long, Long, Long>> _recurringTimeInfoList){
		GregorianCalendar today = new GregorianCalendar();
		int currentYear = today.get(Calendar.YEAR);
		int currentMonth = today.get(Calendar.MONTH);
		int currentDay = today.get(Calendar.DAY_OF_MONTH);
		long timeNow = System.currentTimeMillis();

		long minSecondsFromNowToNextOccurance = Long.MAX_VALUE;
		GregorianCalendar nextAlert = null;

		// Day 0 is today, so only reminder times still ahead today qualify on it; day 7 is today's
		// weekday of next week, when today's time has passed. The loop stops at the first day
		// that has any candidate, which keeps the earliest upcoming day.
		for (int i = 0; i <= 7; ++i){
			// The calendar is lenient, so a day past the month's end rolls over: 31 January plus 1
			// gives 1 February. Each candidate starts at midnight, and the hour and minute are set
			// only after the loop.
			nextAlert = new GregorianCalendar(currentYear, currentMonth, currentDay+i);

			for (Tuple4NN<Integer,Long,Long,Long> t : _recurringTimeInfoList){

				// The first value is a day code converted to Calendar.DAY_OF_WEEK numbering
				// (Sunday 1 to Saturday 7). The interval bounds are stored in seconds and scaled
				// to milliseconds; the fourth value is seconds after midnight.
				int day = UserEvent.getGregorianCodeFromDayCode(t.get1());
				long startTimeMillis = t.get2()*1000;
				long endTimeMillis = t.get3()*1000;
				long secondsFromDayStartToReminderTime = t.get4();

				if (day==nextAlert.get(Calendar.DAY_OF_WEEK)){
					/* this means, the recurringTimeInfo contains info regarding this day's reminder timings*/
					/* If the interval has not ended, this day is not before the interval's first day and the reminder time on this day is still ahead,
					 * keep the earliest reminder time of the day (a reminder set before an occurrence at the interval's very start belongs to it) */
					long occurrenceMillis = nextAlert.getTimeInMillis()+1000*secondsFromDayStartToReminderTime;
					// Example: for an interval starting Monday at 14:00, a 09:00 time on that
					// Monday still qualifies, because the day's end lies after the start; a day
					// that ends before the start is rejected.
					if (nextAlert.getTimeInMillis()+DateUtils.DAY_IN_MILLIS>startTimeMillis && timeNow<endTimeMillis
							&& timeNow < occurrenceMillis
							){
						// Despite the names, this value and minSecondsFromNowToNextOccurance hold
						// milliseconds after midnight of the candidate day, not seconds from now.
						long secondsLeftTillAlert = 1000*secondsFromDayStartToReminderTime;
						if (minSecondsFromNowToNextOccurance > secondsLeftTillAlert){
							minSecondsFromNowToNextOccurance = secondsLeftTillAlert;
						}
					}
				}
			}
			if (minSecondsFromNowToNextOccurance != Long.MAX_VALUE){
				break;
			}
		}
		// When a candidate was found, nextAlert is the day the loop broke on, which is why it is
		// reused below.
		if (minSecondsFromNowToNextOccurance == Long.MAX_VALUE){
			return -1;
		}
		/* time in milliseconds from the start of the day to the reminder */
		long timeTillAlertInMillis = minSecondsFromNowToNextOccurance;
		/* time in seconds from the start of the day to the reminder */
		long timeTillAlertInSeconds = timeTillAlertInMillis/1000;
		// Splits the millisecond offset into hour and minute. Example: 34,200 s becomes 34,200,000
		// ms, hour 9, remainder 1,800,000 ms, 1800 s, minute 30. Leftover seconds are dropped, and
		// the seconds field stays 0 from the constructor.
		int alertHour = (int) (timeTillAlertInSeconds /3600);
		int secondsLeftAfterhours = (int) (minSecondsFromNowToNextOccurance - alertHour*3600*1000);
		int seconds = (int)(secondsLeftAfterhours/1000);
		int minutes = (int)(seconds/60);

		nextAlert.set(Calendar.HOUR_OF_DAY, alertHour);
		nextAlert.set(Calendar.MINUTE, minutes);
		return nextAlert.getTimeInMillis();
	}

	/**
	 * Every schedule, reschedule and cancel of the same reminder must use this code to reach the
	 * same pending alarm. Example: id 5 and type 2 give 157.
	 */
	private static int getPendingIntentRequestCode (int _reminderId, int _reminderType) {
		return 31 * _reminderId + _reminderType;
	}

	/**
	 * Returns -1 when the current user has no row for the reminder, so any computed fire time
	 * passes the check in scheduleReminderInAlarmService.
	 */
	private long getLastNotifiedTime (AbstractReminderInfo _r) {

		long lastNotifiedTime = -1;
		String selection = "_id = " + _r.reminderId + " and "
				+ "type = " + _r.reminderType + " and "
				+ "OLLCurrentAppUserId = " + this.service.sessionManager.getUserId();
		Cursor cursor = this.databaseHelper.getReadableDatabase().query("reminder", new String[] {
				"lastNotifiedTime",
		}, selection, null, null, null, null);
		if (cursor.getCount()>0){
			cursor.moveToFirst();
			lastNotifiedTime = cursor.getLong(0);
		}
		cursor.close();
		return lastNotifiedTime;
	}

	/**
	 * Reads the current user's reminders from the Database
	 */
	private List<AbstractReminderInfo> readRemindersFromDBRun () {

		// Reads only the rows of the logged-in user; the column order here fixes the indexes used
		// in getItem.
		Cursor cursor = this.databaseHelper.getReadableDatabase().rawQuery("select _id,type,recuring,recuringTimeInfo,"
				+ "startTime,title,message,initialAlertTime from reminder "
				+ "where OLLCurrentAppUserId = " + this.service.sessionManager.getUserId(), null);
		List<AbstractReminderInfo> returnList = new ArrayList<AbstractReminderInfo>();
		// The iterator is given returnList, which this method returns.
		new DBCursorIterator<AbstractReminderInfo> (cursor) {
			@Override
			protected AbstractReminderInfo getItem(Cursor _cursor) {

				int reminderId = _cursor.getInt(0);
				int reminderType = _cursor.getInt(1);
				// Any stored value other than 1 counts as one-shot. One-shot reminders take their
				// time from startTime, and recurring ones from the parsed time info.
				boolean recurring = (_cursor.getInt(2)==1)?true:false;
				String recurringTimeInfo = _cursor.getString(3);
				long startTime = _cursor.getLong(4);
				String title = _cursor.getString(5);
				String message = _cursor.getString(6);
				long initialAlertTime = _cursor.getLong(7);

				AbstractReminderInfo reminderInfo;
				if (recurring){
					List<Tuple4NN<Integer,Long,Long,Long>> recurringTimeInfoList = RecurringReminderInfo.stringToRecurringTimeInformationQuadrupletList(recurringTimeInfo);
					reminderInfo = new RecurringReminderInfo(reminderId, reminderType, title, message, initialAlertTime, recurringTimeInfoList);
				}
				else{
					reminderInfo = new OneShotReminderInfo(reminderId, reminderType, title, message, startTime, initialAlertTime);
				}
				return reminderInfo;
			}
		}.getResultsList(returnList);
		return returnList;
	}

	private void removeReminderFromDB (int _id, int _type) {

		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		String whereClause = "_id = " + _id + " and "
				+ "type = " + _type + " and "
				+ "OLLCurrentAppUserId = " + this.service.sessionManager.getUserId();

		db.delete("reminder", whereClause, null);
	}

	/**
	 * The arguments are type first, then id, the reverse of removeReminderFromDB. The method
	 * cancels the alarm and then deletes the row, so a removed reminder is not set again on the
	 * next reload.
	 */
	private void removeReminderRun (int _reminderType, int _reminderId) {

		Intent intent = new Intent(this.intentNameFilter);
		// Intent matching ignores extras, so a bare intent with the same action and request code
		// refers to the same pending alarm that was scheduled with full extras.
		PendingIntent pIntent = PendingIntent.getBroadcast(this.service, getPendingIntentRequestCode(_reminderId, _reminderType), intent, PendingIntent.FLAG_CANCEL_CURRENT);
		this.am.cancel(pIntent);
		this.removeReminderFromDB(_reminderId, _reminderType);
	}

	/**
	 * A recurring reminder with no occurrence ahead is removed for good, row included. Otherwise
	 * the alarm is set only when its time is after lastNotifiedTime: if the last notification was
	 * at 10:00, a time of 10:00 is skipped and 10:05 is set.
	 */
	private void scheduleReminderInAlarmService (AbstractReminderInfo _r) {

		int pendingIntentId = getPendingIntentRequestCode(_r.reminderId, _r.reminderType);

		/* schedule alarm */
		Intent intent = new Intent(this.intentNameFilter);
		intent.putExtra(INTENT_EXTRA_REMINDER_ID_KEY, _r.reminderId);
		intent.putExtra(INTENT_EXTRA_REMINDER_TYPE_KEY, _r.reminderType);
		intent.putExtra(INTENT_EXTRA_RECURRING_KEY, _r.isRecurring());
		intent.putExtra(INTENT_EXTRA_RECURRING_TIME_INFO, _r.getRecurringTimeInfoListString());
		intent.putExtra(INTENT_EXTRA_TITLE_KEY, _r.title);
		intent.putExtra("oll_intent_message", _r.message);

		long pendingIntentTimeToFireInMillis;
		if (_r.isRecurring()){
			pendingIntentTimeToFireInMillis = this.computeReminderTimeForRecurringReminder(((RecurringReminderInfo)_r).recurringTimeInformationQuadrupletList);
		}
		else {
			pendingIntentTimeToFireInMillis = _r.getStartTimeMillis();
		}
		// The time extra lets alarmEventReceivedRun compare the fired time with the next computed
		// one.
		intent.putExtra(INTENT_EXTRA_TIME_KEY, pendingIntentTimeToFireInMillis);

		if (pendingIntentTimeToFireInMillis == -1){
			/* no further occurrence of the recurring reminder, remove it */
			this.removeReminderRun(_r.reminderType, _r.reminderId);
		}
		/* only schedule if the reminder time is later than the last time it was notified */
		else if (pendingIntentTimeToFireInMillis > this.getLastNotifiedTime(_r)){
			/* cancelling the reminder's pending alarm first; its database row stays */
			this.am.cancel(PendingIntent.getBroadcast(this.service, pendingIntentId, new Intent(this.intentNameFilter), PendingIntent.FLAG_CANCEL_CURRENT));

			// FLAG_UPDATE_CURRENT stores this intent's extras in the pending intent; RTC_WAKEUP
			// wakes the device at that wall-clock time.
			PendingIntent pIntent = PendingIntent.getBroadcast(this.service, pendingIntentId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			this.am.set(AlarmManager.RTC_WAKEUP, pendingIntentTimeToFireInMillis, pIntent);
		}
	}


	/**
	 * Stamps the current time as lastNotifiedTime, and later scheduling skips any time not after
	 * it. If the row has been deleted, the update changes nothing.
	 */
	private void updateReminderLastNotifiedToNow (int _id, int _type) {

		int ollCurrentAppUserId = this.service.sessionManager.getUserId();

		String selection = "_id = " + _id + " and "
				+ "type = " + _type + " and "
				+ "OLLCurrentAppUserId = " + ollCurrentAppUserId;
		Cursor cursor = this.databaseHelper.getReadableDatabase().query("reminder", new String[] {
				"lastNotifiedTime",
		}, selection, null, null, null, null);
		if (cursor.getCount()>0){
			cursor.moveToFirst();
		}
		cursor.close();

		ContentValues values = new ContentValues();
		values.put("_id", _id);
		values.put("type", _type);
		values.put("OLLCurrentAppUserId", ollCurrentAppUserId);
		values.put("lastNotifiedTime", System.currentTimeMillis());
		this.databaseHelper.getWritableDatabase().update("reminder", values, selection, null);
	}

	/**
	 * Returns at once; the row write and the alarm happen later on the service queue.
	 */
	public void addReminder (final AbstractReminderInfo _reminder) {

		this.service.serviceQueue.postRunnable(new Runnable () {
			@Override
			public void run() {
				ReminderManager.this.addReminderRun(_reminder);
			}
		});
	}

	/**
	 * Passes back the stored initialAlertTime, or -1 when the current user has no such reminder;
	 * the callback is called from the queued runnable, not on the caller's thread.
	 */
	public void getReminderValueMillis (final int _reminderType, final int _reminderId, final Callback<Long> _callback) {

		this.service.serviceQueue.postRunnable(new Runnable () {
			@Override
			public void run() {

				String query = "select initialAlertTime from reminder where type = " + _reminderType + " and _id = " + _reminderId +
						" and OLLCurrentAppUserId = " + ReminderManager.this.service.sessionManager.getUserId();

				Cursor c = ReminderManager.this.databaseHelper.getReadableDatabase().rawQuery(query, null);

				Long i = new DBCursorIterator<Long>(c) {
					@Override
					protected Long getItem(Cursor _cursor) {
						return c.getLong(0);
					}
				}.getFirstResult();

				_callback.result((i == null) ? -1 : i);
			}
		});
	}

	@Override
	void onCreate() {

		// The database file lives in the service's private files directory.
		String dbFileName = this.service.getFilesDir().getAbsolutePath() + File.separator + DB_FILENAME;
		this.databaseHelper = new ReminderDBHelper(this.service, dbFileName);
		this.am = (AlarmManager)((AlarmManager)this.service.getSystemService(Context.ALARM_SERVICE));

		// API 33 and above requires an explicit exported flag. The receiver only handles this
		// app's own reminder broadcasts: below 33 a signature permission keeps other apps out.
		if (Build.VERSION.SDK_INT >= 33) {
			this.service.registerReceiver(this.br, new IntentFilter(this.intentNameFilter), Context.RECEIVER_NOT_EXPORTED);
		}
		else {
			this.service.registerReceiver(this.br, new IntentFilter(this.intentNameFilter), OLLAppConstants.getAppPackageName(this.service) + ".permission.REMINDER", null);
		}

		// Queues the reload only after the receiver is registered.
		this.addAllRemindersFromDB();
	}

	void onDestroy() {

		// Only the receiver is removed; alarms already handed to AlarmManager stay set.
		this.service.unregisterReceiver(this.br);
	}

    @Override
    public void onUserLogout() {
        // removeReminderRun also deletes each row, so logging out removes the user's stored
        // reminders, not just their alarms. The user id is read when the runnable runs.
        this.service.serviceQueue.postRunnable(new Runnable() {
            @Override
            public void run() {

                /* unschedule all reminders for the current logged out user */
                List<AbstractReminderInfo> reminderList = readRemindersFromDBRun();
                for (AbstractReminderInfo r : reminderList){

                    ReminderManager.this.removeReminderRun(r.reminderType, r.reminderId);
                }
            }
        });
    }

    /**
     * The arguments are type, then id; the removal runs later on the service queue.
     */
    public void removeReminder (final int _reminderType, final int _reminderId) {

		this.service.serviceQueue.postRunnable(new Runnable () {
			@Override
			public void run() {
				ReminderManager.this.removeReminderRun(_reminderType, _reminderId);
			}
		});
	}

}
