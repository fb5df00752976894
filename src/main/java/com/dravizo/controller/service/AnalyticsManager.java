/*
 * Records app analytics events into a local SQLite table and uploads them in batches to the web
 * service from a dedicated background thread, alongside Amplitude and Google Analytics reporting.
 * Events are inserted through the service queue, while the analytics thread first obtains a device
 * identifier, then repeatedly waits for a trigger or timeout, waits for network and drains the
 * table batch by batch. A persisted daily quota limits how many events are uploaded per period
 * when Wi-Fi is not connected. Preference files hold the device identifier, the last reported OS
 * version, the quota counters and a termination status used to tag app starts.
 */
package com.dravizo.controller.service;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.support.annotation.NonNull;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.pref.IntegerPrefFilePropertie;
import com.dravizo.androidutils.pref.LongPrefFilePropertie;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.controller.service.analytics.AnalyticsEvent;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLABackgroundEvent;
import com.dravizo.controller.service.analytics.OLLADBHelper;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.logs.OLLLogsManager;
import com.dravizo.logs.OLLLogsManager.LogCategory;
import com.dravizo.model.SchoolInfoSubModel;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.AppEvent;
import com.dravizo.studentlifemobileapi.resource.DeviceIdentifier;
import com.dravizo.studentlifemobileapi.resource.PlainTextResource;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.utils.DateFormatUtils;
import com.dravizo.utils.Utils;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppScreen;
import com.dravizo.utils.queue.RunnableQueue;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class AnalyticsManager extends AbstractOLLServiceManager {

	/**
	 * Sends some internal Google Analytics events if set to true
	 */
	private static final boolean GOOGLE_ANALYTICS_ENABLED = true;

	/**
	 * Maximum number of events that may be uploaded per quota period over a non-Wi-Fi connection;
	 * the check uses <=, so a batch started at 16000 still goes out.
	 */
	private static final int MAX_EVENTS_QUOTA = 16000;

	private static final String DB_DIR_NAME = "analytics";
	private static final String DB_FILE_NAME = "analytics.db";
	private static final String PREF_FILE_NAME = "AnalyticsInfo";

	/**
	 * One quota period is 24 hours: 1000 * 60 * 60 * 24 = 86,400,000 ms.
	 */
	private static final long QUOTA_PERIOD_DURATION_MILLIS = 1000 * 60 * 60 * 24;

	/**
	 * Upper bound on rows read per query, so one upload request carries at most 500 events.
	 */
	private static final int APP_EVENT_BATCH_SIZE_LIMIT = 500;

	/**
	 * How long to wait between 2 write attempt of the past logs to the WS
	 */
	private static final long WRITE_LOG_TO_WS_INTERVAL_MILLIS = 1000 * 30;

	/**
	 * Amount of time to remain passed out before a new attempt to contact the WS if the network is down
	 */
	private static final long NETWORK_DOWN_RETRY_COOLDOWN = 1000 * 10;

	/**
	 * Amount of time to remain passed out before a new attempt to contact the WS if obtaining an identifier for this device fails
	 */
	private static final long OBTAIN_IDENTIFIER_FROM_WS_RETRY_COOLDOWN_MILLIS = 1000 * 30;

	private static final String KEY_DEVICE_IDENTIFIER_ID = "DeviceIdentifierId";
	private static final String KEY_LAST_SENT_OS_VER = "lastSentOSVer";

	private static final String KEY_TERMINATION_STATUS = "terminationStatus";
	private static final String KEY_QUOTA = "currentQuota";
	private static final String KEY_QUOTA_PERIOD_START_EPOCH_MILLIS = "nextQuotaPeriodStartEpochMillis";


	/**
	 * Lazily created, process-wide tracker shared by every instance and by the static helpers;
	 * stays null while GOOGLE_ANALYTICS_ENABLED is false.
	 */
	private static Tracker GOOGLE_ANALYTICS_TRACKER = null;

	/**
	 * Monitor the analytics thread waits on between upload rounds; triggerEventsSend notifies it
	 * to end the wait early.
	 */
	private final Object loopRunWaitObject = new Object();
	private OLLADBHelper analyticsDB;
	private final String dbDirPath;

	/**
	 * Zero means no identifier is known yet; obtainIdentifierId keeps the thread blocked until it
	 * becomes nonzero.
	 */
	private int deviceIdentifierId;

	/**
	 * Persisted epoch-millis at which the next quota period begins; defaults to 0, so the first
	 * quota check always starts a new period.
	 */
	private LongPrefFilePropertie nextPeriodStartMillis;
	/**
	 * Persisted count of events uploaded off Wi-Fi during the current period.
	 */
	private IntegerPrefFilePropertie currentQuota;



	public AnalyticsManager(@NonNull OLLService service) {
		super(service);
		// Only the path is computed here; the database itself is opened in onCreate.
		this.dbDirPath = service.getFilesDir().getAbsolutePath() + File.separator + DB_DIR_NAME;

		// Keeps Amplitude's current user in step with the session manager on every user change.
		service.sessionManager.addSessionManagerListener(new OLLSessionManagerAdapter() {

			@Override
			public void currentUserChanged() {
				AmplitudeAnalyticsManager.setCurrentUser(service.sessionManager.getCurrentUser());
			}
		});
	}

	/**
	 * Rolls the quota period forward when it has elapsed and decides whether uploading may
	 * proceed. Example: with nextPeriodStartMillis at 1,000 and now at 5,000, the quota is reset
	 * to 0 and the next start becomes 86,405,000.
	 */
	private boolean checkForQuota() {
		long currentTimeMillis = System.currentTimeMillis();
		long nextPeriodStartTimeEpochMillis = this.nextPeriodStartMillis.getValue();

		Date d = new Date(nextPeriodStartTimeEpochMillis);
		if (currentTimeMillis < nextPeriodStartTimeEpochMillis) {
			OLLLogsManager.logPrintln(LogCategory.ANALYTICS_OLL_ADVANCED, "Next quota period is in the future: " + DateFormatUtils.getLogDateFormat().format(d));
		} else {
			//we are in a new quota period, the current quota needs to be reset
			this.currentQuota.setValue(0);
			// The new period is measured from this check, not from the end of the previous period.
			this.nextPeriodStartMillis.setValue(currentTimeMillis + QUOTA_PERIOD_DURATION_MILLIS);
			OLLLogsManager.logPrintln(LogCategory.ANALYTICS_OLL_ADVANCED, "Next quota period start was in the past (" + DateFormatUtils.getLogDateFormat().format(d) + "). The current quota was reset to 0. Updated next quota period start to " + DateFormatUtils.getLogDateFormat().format(new Date(this.nextPeriodStartMillis.getValue())));
		}

		boolean uploadEnabled = false; //if the service should send the old event to the server

		// Wi-Fi uploads bypass the quota entirely, and performEventsSend does not count them
		// against it either.
		if (AndroidUtils.isWifiConnectionConnected(this.service)) {
			OLLLogsManager.logPrintln(LogCategory.ANALYTICS_OLL_ADVANCED, "WIFI connected, ignoring quota: " + this.currentQuota.getValue() + "/" + AnalyticsManager.MAX_EVENTS_QUOTA);
			uploadEnabled = true;
		} else {
			if (this.currentQuota.getValue() <= AnalyticsManager.MAX_EVENTS_QUOTA) {
				uploadEnabled = true;
			}

			if (uploadEnabled) {
				OLLLogsManager.logPrintln(LogCategory.ANALYTICS_OLL_ADVANCED, "Current events quota: " + this.currentQuota.getValue() + "/" + AnalyticsManager.MAX_EVENTS_QUOTA);
			} else {
				OLLLogsManager.logPrintln(LogCategory.ANALYTICS_OLL_ADVANCED, "Events quota exceeded: " + this.currentQuota.getValue() + "/" + AnalyticsManager.MAX_EVENTS_QUOTA + ", waiting for next quota period");
			}
		}
		return uploadEnabled;
	}

	/**
	 * Creates the tracker at most once using double-checked locking on the class, and on that
	 * first creation chains a process-wide uncaught exception handler.
	 */
	private static Tracker getGoogleAnalyticsTracker(Context context) {
		if (!AnalyticsManager.GOOGLE_ANALYTICS_ENABLED) {
			return null;
		}
		if (AnalyticsManager.GOOGLE_ANALYTICS_TRACKER == null) {
			synchronized (AnalyticsManager.class) {
				if (AnalyticsManager.GOOGLE_ANALYTICS_TRACKER == null) {

					//google play services analytics
					GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
					AnalyticsManager.GOOGLE_ANALYTICS_TRACKER = analytics.newTracker("UA-00000000-0");
					AnalyticsManager.GOOGLE_ANALYTICS_TRACKER.enableExceptionReporting(true);
					AnalyticsManager.GOOGLE_ANALYTICS_TRACKER.enableAutoActivityTracking(true);

					//getting previous default uncaught exception handler
					final Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

					Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
						@Override
						public void uncaughtException(Thread thread, Throwable ex) {
							// The crash is reported to Google Analytics first, then handed to the
							// previous handler so normal crash handling still happens.
							AnalyticsManager.logExceptionWithGA(context, thread, ex);
							defaultUncaughtExceptionHandler.uncaughtException(thread, ex);
						}
					});

				}
			}
		}
		return AnalyticsManager.GOOGLE_ANALYTICS_TRACKER;
	}

	/**
	 * Builds a short description from the thread and throwable and sends it as a non-fatal
	 * exception hit; nothing is sent when tracking is disabled.
	 */
	private static void logExceptionWithGA(Context context, Thread thread, Throwable ex) {
		String str = Utils.getExceptionShortDescriptionString(thread, ex);
		Tracker tracker = AnalyticsManager.getGoogleAnalyticsTracker(context);
		if (tracker != null) {
			HitBuilders.ExceptionBuilder b = new HitBuilders.ExceptionBuilder();
			b.setDescription(str);
			b.setFatal(false);
			tracker.send(b.build());
		}
	}

	/**
	 * Public entry point for caught exceptions, attributing them to the calling thread.
	 */
	public static void logExceptionWithGA(Context context, Throwable ex) {
		AnalyticsManager.logExceptionWithGA(context, Thread.currentThread(), ex);
	}


	/**
	 * One round of the upload loop: waits up to 30 s or until notified, blocks until a network is
	 * available, then sends batches until one reports zero events sent (empty table, quota
	 * exceeded, or network failure).
	 */
	private void loopRun() {
		OLLLogsManager.logPrintln(LogCategory.ANALYTICS_OLL_ADVANCED, "Waiting " + AnalyticsManager.WRITE_LOG_TO_WS_INTERVAL_MILLIS + "ms or main activity background");
		synchronized (this.loopRunWaitObject) {
			// Holding the monitor is required for wait; a notify sent while the thread is not
			// waiting here is not remembered, so the next round simply waits out the full
			// interval.
			Utils.waitOnObject(this.loopRunWaitObject, AnalyticsManager.WRITE_LOG_TO_WS_INTERVAL_MILLIS);
		}

		this.waitNetworkAvailable();
		while (this.performEventsSend() > 0) ;
	}


	/**
	 * Also initializes the Google Analytics tracker, which installs the uncaught exception handler
	 * on the first activity start.
	 */
	public static void mainActivityStart(@NonNull Activity activity) {
		AmplitudeAnalyticsManager.activityStart(activity);
		GoogleAnalytics.getInstance(activity).reportActivityStart(activity);
		AnalyticsManager.getGoogleAnalyticsTracker(activity); //initialize tracker
	}
	public static void mainActivityStop(Activity activity) {
		GoogleAnalytics.getInstance(activity).reportActivityStop(activity);
	}

	/**
	 * Loads the stored identifier (0 when absent) and either creates one on the web service or
	 * refreshes its OS version; both paths retry until they succeed, blocking the analytics
	 * thread.
	 */
	private void obtainIdentifierId() {
		OLLLogsManager.logPrintln(LogCategory.ANALYTICS_OLL, "Reading device identifier id from local file...");
		this.deviceIdentifierId = AndroidUtils.getSharedPreferenceInteger(this.service, AnalyticsManager.PREF_FILE_NAME, AnalyticsManager.KEY_DEVICE_IDENTIFIER_ID, 0);

		// The OS version is cut to at most 60 characters before being sent and before being
		// compared with the stored value.
		String newOS_VER = Utils.stringToMaxLengthString(android.os.Build.VERSION.RELEASE, 60);
		if (this.deviceIdentifierId == 0) {
			obtainIdentifierIdCreate(newOS_VER);
		} else {
			this.obtainIdentifierIdUpdate(newOS_VER);
		}
	}

	private void obtainIdentifierIdCreate(String newOS_VER) {
		OLLLogsManager.logPrintln(LogCategory.ANALYTICS_OLL, "Device identifier id not found");
		String newDEVICE_NAME = Build.MANUFACTURER + " " + Build.MODEL;
		newDEVICE_NAME = Utils.stringToMaxLengthString(newDEVICE_NAME, 60);
		// Each attempt waits for network first; on failure it sleeps 30 s and retries
		// indefinitely.
		while (this.deviceIdentifierId == 0) {
			this.waitNetworkAvailable();
			OLLLogsManager.logPrintln(LogCategory.ANALYTICS_OLL, "Attempting to create a device identifier on the WS...");
			PostRequestCallBack<DeviceIdentifier> reqCallback = new PostRequestCallBack<DeviceIdentifier>() {

				@Override
				protected void requestResult(DeviceIdentifier result) {
					if (result != null) {
						// Runs in the request callback; the loop reads the field after
						// waitForRequestCompletion returns, so a null result leaves it at 0 and
						// triggers another attempt.
						AnalyticsManager.this.deviceIdentifierId = result.id;
					}
				}
			};
			this.service.getWsAPIBridge().postDeviceIdentifier(newOS_VER, newDEVICE_NAME, reqCallback);
			reqCallback.waitForRequestCompletion();

			if (this.deviceIdentifierId == 0) {
				OLLLogsManager.logPrintln(LogCategory.ANALYTICS_OLL, "Device identifier could not be created");
				Utils.sleep(AnalyticsManager.OBTAIN_IDENTIFIER_FROM_WS_RETRY_COOLDOWN_MILLIS);
			} else {
				// The identifier and the OS version it was created with are persisted together, so
				// the next start takes the update path and finds nothing to change.
				AndroidUtils.writeIntegerSharedPreference(this.service, AnalyticsManager.PREF_FILE_NAME, AnalyticsManager.KEY_DEVICE_IDENTIFIER_ID, this.deviceIdentifierId);
				AndroidUtils.writeStringSharedPreference(this.service, AnalyticsManager.PREF_FILE_NAME, AnalyticsManager.KEY_LAST_SENT_OS_VER, newOS_VER);
				OLLLogsManager.logPrintln(LogCategory.ANALYTICS_OLL, "Device identifier created successfully: " + this.deviceIdentifierId);
			}
		}
	}

	private void obtainIdentifierIdUpdate(String newOS_VER) {
		OLLLogsManager.logPrintln(LogCategory.ANALYTICS_OLL, "Device identifier id found: " + this.deviceIdentifierId);
		//make sure the OS_VER currently part of the DeviceIdentifier on the WS is what it is according to the app
		String lastSentOS_VER = AndroidUtils.getSharedPreferenceString(this.service, AnalyticsManager.PREF_FILE_NAME, AnalyticsManager.KEY_LAST_SENT_OS_VER, "");
		// Only a changed OS version causes a request; an unchanged one returns immediately.
		if (!newOS_VER.equals(lastSentOS_VER)) {
			OLLLogsManager.logPrintln(LogCategory.ANALYTICS_OLL, "The current device identifier needs to be updated, because the OS_VER string changed from \"" + lastSentOS_VER + "\" to \"" + newOS_VER + "\"");
			// A one-element array lets the anonymous callback write a result the enclosing loop
			// can read.
			final boolean[] requestSuccessfull = new boolean[] { false };
			do {

				OLLLogsManager.logPrintln(LogCategory.ANALYTICS_OLL, "Starting request to update OS_VER for device identifier " + this.deviceIdentifierId + "...");
				PutRequestCallBack<DeviceIdentifier> reqCallback = new PutRequestCallBack<DeviceIdentifier>() {

					@Override
					public void requestResult(DeviceIdentifier deviceIdentifier, int httpErrorCode, String errorStr) {
						// Only HTTP 200 counts as success; any other code, including errors, leads
						// to a 30 s sleep and another attempt.
						requestSuccessfull[0] = (httpErrorCode == 200);
					}
				};
				this.service.getWsAPIBridge().putDeviceIdentifier(this.deviceIdentifierId, newOS_VER, reqCallback);
				reqCallback.waitForRequestCompletion();
				if (requestSuccessfull[0]) {
					OLLLogsManager.logPrintln(LogCategory.ANALYTICS_OLL, "Request successful");
					AndroidUtils.writeStringSharedPreference(this.service, AnalyticsManager.PREF_FILE_NAME, AnalyticsManager.KEY_LAST_SENT_OS_VER, newOS_VER);
				} else {
					OLLLogsManager.logPrintln(LogCategory.ANALYTICS_OLL, "Request failed");
					Utils.sleep(AnalyticsManager.OBTAIN_IDENTIFIER_FROM_WS_RETRY_COOLDOWN_MILLIS);
				}
			} while (!requestSuccessfull[0]);
		}
	}

	/**
	 * @return the number of events sent (>= 0 values)
	 */
	private int performEventsSend() {
		// When the quota is exhausted a Google Analytics event is sent and 0 is returned, which
		// ends the current upload round in loopRun.
		if (!this.checkForQuota()) {
			Tracker tracker = AnalyticsManager.getGoogleAnalyticsTracker(this.service);
			if (tracker != null) {
				tracker.send(new HitBuilders.EventBuilder("internal_analytics", "exceeded_quota").build());
			}
			return 0;
		} else {//we can send data

			OLLLogsManager.logPrintln(LogCategory.ANALYTICS_OLL_ADVANCED, "Reading events from DB");
			SQLiteDatabase readableDatabase = this.analyticsDB.getReadableDatabase();

			String tableName = "app_event";
			String[] columnNames = new String[] {
					"_id",

					"user_id",
					"current_context_id",
					"action_id",
					"next_context_id",
					"time",
					"has_extra_int",
					"extra_int",
			};
			String selection = null;
			String[] selectionArgs = null;
			String groupBy = null;
			String having = null;
			// Ordering by _id sends events oldest first, assuming ids grow with insertion.
			String orderBy = "_id";
			String limit = String.valueOf(AnalyticsManager.APP_EVENT_BATCH_SIZE_LIMIT);
			Cursor cursor = readableDatabase.query(tableName, columnNames, selection, selectionArgs, groupBy, having, orderBy, limit);
			int cursorCount = cursor.getCount();
			if (cursorCount == 0) {
				OLLLogsManager.logPrintln(LogCategory.ANALYTICS_OLL_ADVANCED, "No events in the DB");
				cursor.close();
				return 0;
			}

			OLLLogsManager.logPrintln(LogCategory.ANALYTICS_OLL_ADVANCED, cursorCount + " events read from DB, creating batch");
			//read from the db to create the batch
			List<AppEvent> events = new ArrayList<>();
			Set<Integer> dbIDs = new TreeSet<>();
			// Only the leading run of rows sharing one user id is taken, so a 500-row read may
			// produce a smaller batch.
			int userId = this.readUserEventsFromDBCursor(cursor, cursorCount, events, dbIDs);
			cursor.close();

			OLLLogsManager.logPrintln(LogCategory.ANALYTICS_OLL_ADVANCED, "Batch of " + dbIDs.size() + " events created with user id " + userId);
			int sentEventsCount = this.sendAppEventsToWS(events, dbIDs, userId);
			// Quota is charged only when not on Wi-Fi; on Wi-Fi the count is logged unchanged.
			if (AndroidUtils.isWifiConnectionConnected(this.service)) {
				OLLLogsManager.logPrintln(LogCategory.ANALYTICS_OLL_ADVANCED, "WIFI is connected, quota did not change: " + this.currentQuota.getValue() + "/" + AnalyticsManager.MAX_EVENTS_QUOTA);
			} else {
				this.currentQuota.setValue(this.currentQuota.getValue() + sentEventsCount);
				OLLLogsManager.logPrintln(LogCategory.ANALYTICS_OLL_ADVANCED, "WIFI is not connected, new quota: " + this.currentQuota.getValue() + "/" + AnalyticsManager.MAX_EVENTS_QUOTA);
			}
			return sentEventsCount;
		}
	}

	/**
	 *
	 *  creates a batch of events with the same user id
	 *
	 * @param eventsToAdd
	 *            the events to add will be added to this list
	 * @return the user id for this batch of events
	 */
	private int readUserEventsFromDBCursor(Cursor cursor, int cursorCount, List<AppEvent> eventsToAdd, Set<Integer> dbIDsToAdd) {
		int lastUserId = -1;
		if (cursorCount > 0) {
			cursor.moveToFirst();
			while (true) {
				int dbID = cursor.getInt(0);
				int current_user_id = cursor.getInt(1);
				int currentContextId = cursor.getInt(2);
				int actionId = cursor.getInt(3);
				int nextContextId = cursor.getInt(4);
				long timeEpochSecs = cursor.getLong(5);
				int hasExtraIntValue = cursor.getInt(6);
				int extraIntValue = cursor.getInt(7);

				// lastUserId is -1 only on the first row, so the first row is always accepted.
				if (lastUserId != current_user_id && lastUserId != -1) {
					//we are dealing with a new user. Send events from 1 user at a time
					break;
				}

				dbIDsToAdd.add(dbID);
				// The extra value is passed as null unless the stored flag is 1, because the
				// integer column alone cannot tell a missing value from 0.
				eventsToAdd.add(new AppEvent(currentContextId, actionId, nextContextId, timeEpochSecs, hasExtraIntValue == 1 ? extraIntValue : null));

				if (!cursor.moveToNext()) {
					// Reached when the last row was accepted, returning that row's user id since
					// lastUserId has not been updated yet.
					return current_user_id;
				}
				lastUserId = current_user_id;
			}
		}
		return lastUserId;
	}

	/**
	 * Runs on the service queue; reports to Amplitude, then inserts one row into app_event stamped
	 * with the current user and time in epoch seconds.
	 */
	private void recordNewAppEventRun(AnalyticsEvent analyticsEvent) {
		AmplitudeAnalyticsManager.recordNewAppEvent(this.service, analyticsEvent);
		long dateEpochSeconds = System.currentTimeMillis() / 1000;
		IAnalyticsAppScreen nextContext;
		// Events without a next context are stored as staying on the current context.
		if (analyticsEvent.nextContext == null) {
			nextContext = analyticsEvent.currentContext;
		} else {
			nextContext = analyticsEvent.nextContext;
		}

		ContentValues values = new ContentValues();
		values.put("user_id", this.service.getSessionManager().getUserId());
		values.put("current_context_id", analyticsEvent.currentContext.getId());
		values.put("action_id", analyticsEvent.action.getId());
		values.put("next_context_id", nextContext.getId());
		values.put("time", dateEpochSeconds);

		// has_extra_int records whether extra_int was set; readUserEventsFromDBCursor relies on
		// this flag.
		if (analyticsEvent.extraInt == null) {
			values.put("has_extra_int", 0);
		} else {
			values.put("has_extra_int", 1);
			values.put("extra_int", analyticsEvent.extraInt);
		}

		this.analyticsDB.getWritableDatabase().insert("app_event", null, values);
		OLLLogsManager.logPrintln(LogCategory.ANALYTICS_OLL, "From: " + analyticsEvent.currentContext + " To: " + nextContext + " Action: " + analyticsEvent.action + " ExtraInt: " + analyticsEvent.extraInt);

		// Moving to the background wakes the upload thread so pending events are sent without
		// waiting for the 30 s interval.
		if (OLLAAppAction.INACTIVE_TO_BACKGROUND.equals(analyticsEvent.action)) {
			this.triggerEventsSend();
		}
	}

	/**
	 * Posts one batch for the given user and blocks until the request finishes; returns how many
	 * events were treated as sent, which is 0 or the batch size.
	 */
	private int sendAppEventsToWS(List<AppEvent> events, Set<Integer> dbIDs, int userId) {
		OLLLogsManager.logPrintln(LogCategory.ANALYTICS_OLL_ADVANCED, "Sending events batch");

		// Stays -1 unless the callback reports a code, and -1 is read as a network failure.
		final int[] httpErrorCode = { -1 };
		PostRequestCallBack<PlainTextResource> reqcb = new PostRequestCallBack<PlainTextResource>() {

			@Override
			public void requestResult(PlainTextResource result, int httpErrorCode2, String errorDescription) {
				httpErrorCode[0] = httpErrorCode2;
			}
		};

		this.service.getWsAPIBridge().postAppEventBatch(this.deviceIdentifierId, userId, events, reqcb);
		reqcb.waitForRequestCompletion();

		int sentEventsCount;
		// On network failure the rows remain in the table and are retried in a later round.
		if (httpErrorCode[0] == -1) { //the request failed due to a network error
			OLLLogsManager.logPrintln(LogCategory.ANALYTICS_OLL, "Sending events failed due to network error");
			sentEventsCount = 0;
		} else {
			if (httpErrorCode[0] == 201) { //the events have been correctly recorded on the ws
				OLLLogsManager.logPrintln(LogCategory.ANALYTICS_OLL_ADVANCED, "Sending events succeeded, deleting those " + dbIDs.size() + " events from the local DB");
			} else {
				// unexpected error, usually means that the WS failed to process the req. We will not retry sending the data, because it will probably fail the next time too.
				OLLLogsManager.logPrintln(LogCategory.ANALYTICS_OLL, "Sending events failed with unhandled server error (code " + httpErrorCode[0] + "). Those events are considered as sent because another attempt to send them would fail the same way.");
			}

			// Each row is deleted with its own statement, built from the integer ids collected
			// from the cursor.
			for (Integer dbID : dbIDs) {
				//delete those events from the local DB
				this.analyticsDB.getWritableDatabase().delete("app_event", "_id = " + dbID, null);
			}
			// Reached for both 201 and unhandled server codes, so both are charged to the quota.
			sentEventsCount = events.size();
		}

		return sentEventsCount;
	}

	/**
	 * Wakes the analytics thread if it is waiting in loopRun.
	 */
	private void triggerEventsSend() {
		synchronized (this.loopRunWaitObject) {
			this.loopRunWaitObject.notifyAll();
		}
	}
	/**
	 * Polls every 10 s with no upper bound on how long it waits.
	 */
	private void waitNetworkAvailable() {
		//wait until there is a network connection
		while (!AndroidUtils.isNetworkAvailable(this.service)) {
			Utils.sleep(AnalyticsManager.NETWORK_DOWN_RETRY_COOLDOWN);
		}
	}


	public int getDeviceIdentifierId() {
		return this.deviceIdentifierId;
	}


	/**
	 * Writing 0 marks that the activity paused normally, which onActivityStart reads on the next
	 * start.
	 */
	public void onActivityPause() {
		AndroidUtils.writeIntegerSharedPreference(this.service, AnalyticsManager.PREF_FILE_NAME, AnalyticsManager.KEY_TERMINATION_STATUS, 0);
	}

	/**
	 * Reads the status written during the previous run (0 after a pause, 1 if started without a
	 * later pause, 2 if never written), sets it to 1, and records it as the extra value of an
	 * ACTIVE_FROM_BACKGROUND event.
	 */
	void onActivityStart() {
		int last_termination_status = AndroidUtils.getSharedPreferenceInteger(this.service, AnalyticsManager.PREF_FILE_NAME, AnalyticsManager.KEY_TERMINATION_STATUS, 2);
		AndroidUtils.writeIntegerSharedPreference(this.service, AnalyticsManager.PREF_FILE_NAME, AnalyticsManager.KEY_TERMINATION_STATUS, 1);

		MainActivity mainActivity = this.service.getCurrentActivity();
		OLLController controller = null;
		if (mainActivity != null) {
			controller = mainActivity.getController();
		}
		IAnalyticsAppScreen fromContext;
		// Without an activity or controller the event is attributed to the BACKGROUND context.
		if (controller == null) {
			fromContext = OLLAAppContext.BACKGROUND;
		} else {
			fromContext = controller.getCurrentAnalyticsContext();
		}

		// BACKGROUND is passed first and the resolved screen third, which AnalyticsEvent stores as
		// the current and next contexts that recordNewAppEventRun writes.
		this.recordNewAppEvent(new AnalyticsEvent(OLLAAppContext.BACKGROUND, OLLAAppAction.ACTIVE_FROM_BACKGROUND, fromContext, last_termination_status));
	}

	@Override
	void onCreate() {
		// The database and both quota preferences must exist before the thread is started, because
		// its loop uses them.
		this.analyticsDB = new OLLADBHelper(this.service, this.dbDirPath + File.separator + DB_FILE_NAME);

		//quota management
		this.nextPeriodStartMillis = new LongPrefFilePropertie(this.service, AnalyticsManager.PREF_FILE_NAME, AnalyticsManager.KEY_QUOTA_PERIOD_START_EPOCH_MILLIS, 0L);
		this.currentQuota = new IntegerPrefFilePropertie(this.service, AnalyticsManager.PREF_FILE_NAME, AnalyticsManager.KEY_QUOTA, 0);

		RunnableQueue newEventsThreadQueue = new RunnableQueue("OLLService - Analytics");
		// The analytics thread runs the identifier setup, then A/B testing initialization, then
		// uploads forever; any throwable ends it after being printed and reported to Google
		// Analytics.
		newEventsThreadQueue.postRunnable(new Runnable() {

			@Override
			public void run() {
				try {
					obtainIdentifierId();
					service.getAbTestingManager().initializeABTesting();
					while (true) {
						loopRun();
					}
				} catch(Throwable t) {
					t.printStackTrace();
					AnalyticsManager.logExceptionWithGA(service, Thread.currentThread(), t);
				}
			}
		});
	}

	@Override
	void onPostModelCreate() {
		// The listener keeps Amplitude's A/B test, app configuration and school properties current
		// as the model changes.
		this.service.getModel().addOLLModelListener(new OLLModelAdapter() {

			@Override
			public void abTestingManagerInitialized() {
				ABTestingManager abTestingManager = service.getAbTestingManager();
				AmplitudeAnalyticsManager.setABTesting(abTestingManager.getExperimentName(), abTestingManager.getVariationString());
			}

			@Override
			public void appConfigurationChanged() {
				SchoolInfoSubModel schoolInfo = AnalyticsManager.this.service.getModel().getSchoolInfo();
				AmplitudeAnalyticsManager.setCurrentAppConfiguration(schoolInfo, schoolInfo.getAppConfiguration());
			}

			@Override
			public void schoolChanged() {
				AmplitudeAnalyticsManager.setCurrentSchool(AnalyticsManager.this.service.getModel().getSchoolInfo().getSchool());
			}
		});
		SchoolInfoSubModel schoolInfo = this.service.getModel().getSchoolInfo();
		// Pushes the current configuration once now, since the listener only reports later
		// changes.
		AmplitudeAnalyticsManager.setCurrentAppConfiguration(schoolInfo, schoolInfo.getAppConfiguration());
	}

	/**
	 * Posts the insertion to the service queue so callers never block on the database.
	 */
	public void recordNewAppEvent(final AnalyticsEvent analyticsEvent) {
		this.service.serviceQueue.postRunnable(new Runnable() {

			@Override
			public void run() {
				AnalyticsManager.this.recordNewAppEventRun(analyticsEvent);
			}
		});
	}

	public void recordNewBackgroundEvent(@NonNull OLLABackgroundEvent type) {
		AmplitudeAnalyticsManager.recordNewBackgroundEvent(type);
	}

	public enum EventProperties {TILE_NAME("tile_name"), TILE_TYPE("tile_type"), APP_PAGE("app_page"), OBJECT_NAME("object_name"), OBJECT_ID("object_id"), TYPE("type");
		public final String friendlyName;

		EventProperties(String friendlyName) {
			this.friendlyName = friendlyName;
		}
	}

	/**
	 * Collects string properties into a map; build returns the same map instance, so later set
	 * calls also change a map already returned.
	 */
	public static final class EventPropertiesBuilder {
		private final Map<String, String> res = new HashMap<>();

		public EventPropertiesBuilder() {
		}

		public Map<String, String> build() {
			return res;
		}

		public void set(String property, String value) {
			res.put(property, value);
		}
	}
}
