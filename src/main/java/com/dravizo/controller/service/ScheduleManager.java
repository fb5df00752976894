package com.dravizo.controller.service;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.OLLAppConstants;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.controller.service.reminder.AbstractReminderInfo;
import com.dravizo.controller.service.reminder.OneShotReminderInfo;
import com.dravizo.controller.service.reminder.RecurringReminderInfo;
import com.dravizo.controller.service.schedule.Day;
import com.dravizo.controller.service.schedule.ScheduleDatabase;
import com.dravizo.controller.service.schedule.Week;
import com.dravizo.controller.service.schedule.eventinfo.ScheduledEventInfo;
import com.dravizo.controller.service.schedule.eventinfo.SchoolCourseInfo;
import com.dravizo.controller.service.schedule.eventinfo.TodoEventInfo;
import com.dravizo.controller.service.schedule.listener.OLLScheduleFireer;
import com.dravizo.controller.service.schedule.listener.OLLScheduleListener;
import com.dravizo.controller.service.settings.OLLSettingsAdapter;
import com.dravizo.controller.service.studytimer.SchoolCourseTimerInfo;
import com.dravizo.studentlifemobileapi.SLMAPIBridge;
import com.dravizo.studentlifemobileapi.resource.CampusGame;
import com.dravizo.studentlifemobileapi.resource.Event;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.SchoolCourseExamTime;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.RecurringTimeInformation;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.dravizo.utils.Callback;
import com.dravizo.utils.CallbackNN;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;

import org.json.JSONException;

public class ScheduleManager extends AbstractOLLServiceManager {

	/**
	 * Sends every listener notification in this class; listeners join and leave through
	 * addScheduleListener and removeScheduleListener.
	 */
	private final OLLScheduleFireer fireer = new OLLScheduleFireer();

	/**
	 * Sync status values stored per record; DONE means nothing is waiting. Besides the status,
	 * setSyncStatusRun and getSyncStatusRun take a key argument. In this class that key is
	 * SYNCING_STATUS_DONE for calendars, the literal 1 for user events and
	 * SYNCING_STATUS_DOWN_SYNC for school courses.
	 */
	public static final int SYNCING_STATUS_DONE = 0;
	public static final int SYNCING_STATUS_PENDING = 1;
	public static final int SYNCING_STATUS_DOWN_SYNC = 2;
	static final int SYNCING_STATUS_UP_SYNC = 3;

	/**
	 * The number of weeks before today to include in the schedule
	 */
	private final static int NUM_WEEKS_BEFORE = 52;

	/**
	 * The number of weeks after today to include in the schedule
	 */
	private final static int NUM_WEEKS_AFTER = 52;

	/**
	 * Name of the subdirectory of the app's files directory that is handed to ScheduleDatabase as
	 * its path.
	 */
	private static final String DB_DIR_NAME = "scheduledb";

	/**
	 * Today's date
	 */
	private GregorianCalendar today;
	/**
	 * The first day of the schedule
	 */
	private GregorianCalendar firstDay;

	/**
	 * Package-visible so other service parts can reach the store; methods ending in Run are the
	 * ones this class calls from inside database-queue tasks.
	 */
	final ScheduleDatabase dataBase;

	/**
	 * Maps a calendar id to the tokens of its unfinished modifications; the calendar counts as
	 * being modified while its list is non-empty. Every access synchronizes on the map itself.
	 */
	private final Map<Integer, List<Object>> currentCalendarModifiers = new HashMap<Integer, List<Object>>();

	/**
	 * Order matters: the receiver and today/firstDay are set up before dataBase is assigned, so
	 * updateTodayAndFirstDay sees dataBase as null here and skips the cache invalidation.
	 */
	ScheduleManager(OLLService service) {
		super(service);

		// listen for date and time changes to keep the current day up to date
		String systemDateChangedActionString = Intent.ACTION_DATE_CHANGED;
		// TIME_TICK arrives every minute, so the receiver re-checks the date once a minute; the
		// cache is only invalidated when the date actually differs.
		String timeTickActionString = Intent.ACTION_TIME_TICK;
		String timeSetActionString = Intent.ACTION_TIME_CHANGED;
		String timeZoneChangedActionString = Intent.ACTION_TIMEZONE_CHANGED;

		// Anonymous IntentFilter subclass whose instance initializer adds the four actions
		// captured from the locals above.
		this.service.registerReceiver(this.timeChangedReceiver, new IntentFilter() {

			{
				this.addAction(systemDateChangedActionString);
				this.addAction(timeTickActionString);
				this.addAction(timeSetActionString);
				this.addAction(timeZoneChangedActionString);
			}
		});

		// Must run before anything calls getDay, getDayIndex or isToday, which all read today or
		// firstDay.
		this.updateTodayAndFirstDay();

		// For example, a files directory of /data/x/files gives /data/x/files/scheduledb.
		String dir_path = service.getFilesDir().getAbsolutePath() + File.separator + DB_DIR_NAME;

		// initialize the schedule database
		this.dataBase = new ScheduleDatabase(new ScheduleDatabase.ScheduleDBContext(this.service) {

			// Read on every call, so the database follows whichever app user is current at that
			// moment.
			@Override
			protected int getUserId() {
				return ScheduleManager.this.service.getCurrentAppUserId();
			}

		}, dir_path) {

			@Override
			protected void cacheInvalidated() {
				// Passed on to listeners as scheduleDBCacheInvalidated.
				notifyScheduleDBCacheInvalidated();
			}

			@Override
			protected void schoolCourseTimesChanged(Set <Integer> schoolCourseLocalIds) {

				// The database reports local ids of courses whose time slots changed; each id that
				// still resolves to a course gets its reminder rebuilt, and ids with no course are
				// skipped.
				for (Integer schoolCourseLocalId : schoolCourseLocalIds) {
					SchoolCourse course = this.getSchoolCourseRun(schoolCourseLocalId.intValue());
					if (course != null) {
						updateReminderForSchoolCourse(course);
					}
				}
			}
		};

		// A change to the system-calendar sync settings changes which events the cached schedule
		// should contain, so the whole cache is dropped.
		OLLSettingsAdapter settingsAdapter = new OLLSettingsAdapter() {

			@Override
			public void systemCalendarsSyncSettingsChanged() {
				ScheduleManager.this.dataBase.invalidateCache();
			}

		};
		this.service.getSettingsManager().addOLLSettingsListener(settingsAdapter);
	}

	/**
	 * Updates today and the first day when the date, the time or the time zone changes
	 */
	private final BroadcastReceiver timeChangedReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String intent_action = intent.getAction();

			// Repeats the filter's four actions; any of them triggers a date check, but only a new
			// date changes state.
			if (intent_action.equals(Intent.ACTION_DATE_CHANGED) || intent_action.equals(Intent.ACTION_TIME_TICK) || intent_action.equals(Intent.ACTION_TIME_CHANGED) || intent_action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {

				ScheduleManager.this.updateTodayAndFirstDay();
			}
		}
	};

	/**
	 * Adds a modification token for a calendar and fires calendarModificationOnGoing(true) only on
	 * the idle-to-busy step. For example, two subscribes on calendar 5 fire true once; the second
	 * only grows the list to two tokens.
	 */
	private void addCalendarModifierObject(int _calendarId, Object _modifierObjectReference) {
		synchronized (this.currentCalendarModifiers) {
			boolean wasIdle = true;
			List <Object> modifierObjectList = this.currentCalendarModifiers.get(_calendarId);

			if (modifierObjectList == null) {
				modifierObjectList = new ArrayList <Object>();
				this.currentCalendarModifiers.put(_calendarId, modifierObjectList);
			}
			else {
				// A list that exists but is empty means an earlier modification finished, so this
				// one restarts the busy state.
				wasIdle = modifierObjectList.isEmpty();
			}

			modifierObjectList.add(_modifierObjectReference);

			// notify only when the first modification of the calendar starts
			if (wasIdle) {
				this.fireer.calendarModificationOnGoing(_calendarId, true);
			}
		}
	}

	/**
	 * Creates a user calendar in the local database and starts the up sync
	 *
	 * @param _color can be null to use the branding color
	 */
	private void applyCalendarCreate(final @Nullable Integer _color, final int _calendarType, final String _calendarName, final Long _calendarStartTimeMillis, final Long _calendarEndTimeMillis, final int _syncStatus, final Callback <UserCalendar> _callback) {

		// The whole creation runs as one queued task, so the *Run calls inside it execute on the
		// database queue.
		this.dataBase.runOnDatabaseOperationQueue(new Runnable() {

			@Override
			public void run() {
				// Calendars made here get a negative id from the database.
				int newUserCalendarId = ScheduleManager.this.dataBase.createUnusedNegativeUserCalendarIdRun();

				// Each new calendar gets a fresh random GUID.
				String guid = UUID.randomUUID().toString();

				String colorString;
				// A null color falls back to the branding color for UI controls, stored as a hex
				// string like the explicit color.
				if (_color == null) {
					colorString = AndroidUtils.intColorToHexString(AppBranding.getBrandingColorForUIControl(ScheduleManager.this.service));
				}
				else {
					colorString = AndroidUtils.intColorToHexString(_color.intValue());
				}

				// active_from & active_until are represented in seconds in the WS subsystem
				long fromSeconds = _calendarStartTimeMillis == null ? -1 : _calendarStartTimeMillis.longValue() / 1000;
				long toSeconds = _calendarEndTimeMillis == null ? -1 : _calendarEndTimeMillis.longValue() / 1000;

				final UserCalendar calendar = new UserCalendar(newUserCalendarId, ScheduleManager.this.service.getCurrentAppUserId(), _calendarType, fromSeconds, toSeconds, _calendarName, guid, colorString);

				ScheduleManager.this.dataBase.addOrUpdateUserCalendarRun(calendar);

				ScheduleManager.this.dataBase.setSyncStatusRun(ScheduleManager.SYNCING_STATUS_DONE, calendar.local_id, _syncStatus);

				notifyUserCalendarAdded(calendar);

				// Up sync starts only after the calendar and its status are written, so the sync
				// manager can see the new pending record.
				ScheduleManager.this.service.scheduleSyncManager.startUpSync();

				// The callback is optional and runs on the queue thread with the stored calendar.
				if (_callback != null) {
					_callback.result(calendar);
				}
			}
		});
	}

	/**
	 * An exam time without end time lasts 60 seconds
	 */
	private void applySchoolCourseExamTimeAddRun(SchoolCourseExamTime _examTime, String _title, String _description) {
		// Exam times are stored in seconds; a missing end (-1) gives a 60-second event. Example:
		// start 1000 s, end -1 → 1000000 to 1060000 ms. The event goes to calendar 0 with type 36,
		// no alert, extra_id set to the exam time id and ref_id to the course id. The creation is
		// queued as a new task rather than run inline.
		this.applyUserEventCreate(0, 36, _title, _description, false, _examTime.start_time * 1000L, _examTime.end_time == -1 ? (_examTime.start_time + 60) * 1000L : _examTime.end_time * 1000L, -1, null, _examTime.location, _examTime.latitude, _examTime.longitude, _examTime.id, _examTime.school_course_id, null);
	}

	/**
	 * Finds the course locally first, otherwise in the service's course list, stores the reminder
	 * offset, rebuilds the reminder, and then applies the slot changes, if any.
	 */
	private void applySchoolCourseModifyRun(int _schoolCourseId, List <SchoolCourseTime> _timeSlotsToAddList, Set <Integer> _timeSlotsToRemoveIdsSet, long _reminderBeforeTimeMillis) {

		SchoolCourse schoolCourse = this.dataBase.getSchoolCourseRun(_schoolCourseId);
		if(schoolCourse == null) {
			// A course not yet stored locally starts with an empty slot list, so after the changes
			// its slots are exactly the added ones.
			schoolCourse = this.service.getSchoolCoursesById(_schoolCourseId);

			if(schoolCourse == null) {
				return;
			}

			// discard paired schedule time slots
			schoolCourse.time_info.clear();
		}

		// Must come before updateReminderForSchoolCourse, which reads this offset back through
		// getSchoolCourseReminderTime.
		this.dataBase.updateSchoolCourseLocalInfo(schoolCourse.local_id, _reminderBeforeTimeMillis);

		this.updateReminderForSchoolCourse(schoolCourse);

		// With no slots to add or remove nothing needs syncing, so listeners only learn of the new
		// reminder setting.
		if(_timeSlotsToRemoveIdsSet.isEmpty() && _timeSlotsToAddList.isEmpty()) {
			this.dataBase.invalidateCache();
			this.notifySchoolCoursesChanged();
		}
		else {
			this.applySchoolCourseTimeSlotChangesRun(schoolCourse, _timeSlotsToAddList, _timeSlotsToRemoveIdsSet);
		}
	}

	/**
	 * Removes the marked slots, appends the new ones, stores the course, rebuilds its reminder,
	 * marks it pending and records the slot changes for sync.
	 */
	private void applySchoolCourseTimeSlotChangesRun(SchoolCourse _schoolCourse, List <SchoolCourseTime> _timeSlotsToAddList, Set <Integer> _timeSlotsToRemoveIdsSet) {
		if(_schoolCourse == null) {
			return;
		}

		// Remove all time slots marked as deleted
		List<SchoolCourseTime> deletedTimeSlotsList = new ArrayList<SchoolCourseTime>();
		// Walks backwards so remove(i) never shifts an entry not yet visited. A slot matches by
		// either its local_id or its server id; for example, removing index 1 of [a, b, c] leaves
		// [a, c] and the loop continues at index 0.
		for(int i = _schoolCourse.time_info.size() - 1; i >= 0; --i) {
			SchoolCourseTime timeSlot = _schoolCourse.time_info.get(i);
			if(_timeSlotsToRemoveIdsSet.contains(timeSlot.local_id) || _timeSlotsToRemoveIdsSet.contains(timeSlot.id)) {
				deletedTimeSlotsList.add(_schoolCourse.time_info.remove(i));
			}
		}

		// Add the time slots
		for(SchoolCourseTime timeSlot : _timeSlotsToAddList) {
			_schoolCourse.time_info.add(timeSlot);
		}

		// The course is written with its final slot list before the reminder is rebuilt from that
		// same object.
		this.dataBase.addOrUpdateSchoolCourseRun(_schoolCourse);

		this.updateReminderForSchoolCourse(_schoolCourse);

		// Marks the course pending under the school-course key; removeRemotelyRemovedSchoolCourses
		// reads that key and never deletes a course whose status is not DONE.
		this.dataBase.setSyncStatusRun(ScheduleManager.SYNCING_STATUS_DOWN_SYNC, _schoolCourse.local_id, ScheduleManager.SYNCING_STATUS_PENDING);

		ArrayList<SchoolCourseTime> addedSchoolCourseTimesList = new ArrayList<SchoolCourseTime>();
		addedSchoolCourseTimesList.addAll(_timeSlotsToAddList);
		// Added and deleted slots are recorded separately so the sync can send both kinds of
		// change.
		this.dataBase.addSyncSCTsRun(addedSchoolCourseTimesList, deletedTimeSlotsList);

		this.invalidateCacheAndStartSync();

		this.notifySchoolCoursesChanged();
	}

	/**
	 * Creates the todos calendar first if it does not exist yet
	 */
	private void applyTodoCreateRun(final String _todoTitle, final String todoDescription, final long _todoStartTimeMillis, final long _reminderTimeBeforeEventMillis, final int _schoolCourseLocalId) {

		int todosCalendar = this.dataBase.getFirstTodoCalendarIdRun();
		if (todosCalendar == 0) {

			this.applyCalendarCreate(null, 3, "todos", null, null, SYNCING_STATUS_DOWN_SYNC, new Callback <UserCalendar>() {

				@Override
				public void result(@Nullable UserCalendar _result) {
					if (_result != null) {
						ScheduleManager.this.applyTodoCreateRun2(_result.local_id, _todoTitle, todoDescription, _todoStartTimeMillis, _reminderTimeBeforeEventMillis, _schoolCourseLocalId);
					}
				}
			});
			return;
		}
		else {
			this.applyTodoCreateRun2(todosCalendar, _todoTitle, todoDescription, _todoStartTimeMillis, _reminderTimeBeforeEventMillis, _schoolCourseLocalId);
		}
	}

	private void applyTodoCreateRun2(int _todosLocalCalendarId, String _todoTitle, String todoDescription, long _todoStartTimeMillis, long _reminderTimeBeforeEventMillis, int _schoolCourseLocalId) {

		this.applyUserEventCreate(_todosLocalCalendarId, _schoolCourseLocalId == 0 ? 13 : 8, _todoTitle, todoDescription, false, _todoStartTimeMillis, _todoStartTimeMillis, _reminderTimeBeforeEventMillis, null, null, null, null, _schoolCourseLocalId, null, null);
	}

	/**
	 * Handles the server reply to a subscribe. A null reply stores nothing and only ends the
	 * modification. Any failure while storing also ends it, so the calendar never stays marked as
	 * busy.
	 */
	private void applyUserCalendarSubscribeRequestResult(final int userCalendarId, final UserCalendar _resource, final Object _modifierObjectReference) {

		if (_resource == null) {
			this.removeCalendarModifierObject(userCalendarId, _modifierObjectReference);
		}
		else {
			try {
				this.applyUserCalendarSubscribeUpdateCalendar(userCalendarId, _resource, _modifierObjectReference);
			}
			catch (Throwable e) {
				e.printStackTrace();

				this.removeCalendarModifierObject(userCalendarId, _modifierObjectReference);
			}
		}

	}

	/**
	 * Stores the calendar in two passes. First it stores a copy rebuilt from the reply's JSON with
	 * the constructor flag set to true. Next it pulls that calendar's events from the web service,
	 * then replaces the copy with the full reply. Only after both writes does it end the
	 * modification, notify listeners and start sync.
	 */
	private void applyUserCalendarSubscribeUpdateCalendar(final int _calendarId, final UserCalendar _resource, final Object _modifierObjectReference) throws JSONException {

		// A JSONException from serializing the reply reaches the caller, whose catch ends the
		// modification.
		UserCalendar dbCalendar = new UserCalendar(_resource.toJSONObject(), true);

		this.dataBase.addOrUpdateUserCalendar(dbCalendar, new Callback <Void>() {

			@Override
			public void result(@Nullable Void _result) {

				// updating db from full sync
				ScheduleManager.this.service.scheduleSyncManager.updateDBUserEventsFromWSRun(_calendarId);

				// replacing the calendar with the full one
				ScheduleManager.this.dataBase.addOrUpdateUserCalendar(_resource, new Callback <Void>() {

					@Override
					public void result(@Nullable Void _result) {
						// the operation is done, now can notify that
						ScheduleManager.this.removeCalendarModifierObject(_calendarId, _modifierObjectReference);

						ScheduleManager.this.notifyUserCalendarChanged(_resource);

						ScheduleManager.this.invalidateCacheAndStartSync();
					}

				});
			}
		});
	}

	private void applyUserEventCreate(final int _calendarId, final int _event_type, final String _title, final String _description, final boolean _is_all_day, final long _start_millis, final long _end_millis, final long _alert_time_millis, final List <RecurringTimeInformation> _recurring_time_info, final String _location, final Double _latitude, final Double _longitude, final Integer _extra_id, final Integer _ref_id, final Integer _extra_status) {

		this.dataBase.runOnDatabaseOperationQueue(new Runnable() {

			@Override
			public void run() {
				ScheduleManager.this.applyUserEventCreateRun(_calendarId, _event_type, _title, _description, null, _is_all_day, _start_millis, _end_millis, _alert_time_millis, _recurring_time_info, _location, _latitude, _longitude, _extra_id, _ref_id, _extra_status);
			}

		});
	}

	/**
	 * Builds a new UserEvent from millisecond inputs and saves it through updateUserEventRun. Null
	 * recurrence becomes an empty list, and is_recurring is true only when that list has entries.
	 * Null latitude, longitude, extra id or ref id become 0, while extra_status stays nullable.
	 */
	private void applyUserEventCreateRun(final int _calendar_id, final int _event_type, final String _title, final String _description, final @Nullable String _image_url, final boolean _is_all_day, final long _start_millis, final long _end_millis, final long _alert_time_millis, List <RecurringTimeInformation> _recurring_time_info, final String _location, final Double _latitude, final Double _longitude, final Integer _extra_id, final Integer _ref_id, final Integer _extra_status) {

		if (_recurring_time_info == null) {
			_recurring_time_info = new ArrayList <RecurringTimeInformation>();
		}

		// The event's local id comes from the database's unused negative event ids.
		int newEventId = this.dataBase.createUnusedNegativeEventIdRun();
		double _lat = _latitude == null ? 0 : _latitude.doubleValue();
		double _lon = _longitude == null ? 0 : _longitude.doubleValue();
		int _extra_id_int = _extra_id == null ? 0 : _extra_id.intValue();
		int _ref_id_int = _ref_id == null ? 0 : _ref_id.intValue();
		// Times become seconds; an alert of -1 stays -1. Example: 3600000 ms before → alert_time
		// 3600 s. The server id starts at 0.
		UserEvent event = new UserEvent(newEventId, this.service.getCurrentAppUserId(), _calendar_id, _start_millis / 1000, _end_millis / 1000, !_recurring_time_info.isEmpty(), _is_all_day, _title, _description, _image_url, _location, _lat, _lon, _alert_time_millis == -1 ? -1 : _alert_time_millis / 1000, /* alert_time */
		0, /* id */
		_event_type, _extra_id_int, _ref_id_int, _extra_status, _recurring_time_info);

		// Goes through the shared update path, so the new event is stored, announced, reminded,
		// marked pending and synced.
		this.updateUserEventRun(event);
	}

	/**
	 * Deletes the event only if it exists; it is read first because its reminder type can only be
	 * worked out from the stored event.
	 */
	private void applyUserEventDeleteRun(int _eventId) {

		UserEvent userEvent = this.dataBase.getUserEventByIdRun(_eventId);
		if(userEvent != null) {
			this.dataBase.deleteUserEventRun(_eventId);

			int reminderType = AbstractReminderInfo.getReminderTypeFromUserEvent(userEvent);
			this.service.getReminderManager().removeReminder(reminderType, _eventId);

			this.notifyUserEventRemoved(_eventId);

			// Starts up sync so the deletion can reach the server.
			this.invalidateCacheAndStartSync();
		}
	}

	/**
	 * Computes the index of the given date, counted in days from the first day of the schedule.
	 *
	 * @param calendar a date
	 * @return the index of the day
	 */
	private int getDayIndex(GregorianCalendar calendar) {

		// the difference in milli seconds between the selected day and the first day
		long diffMillis = calendar.getTimeInMillis() - this.firstDay.getTimeInMillis();

		if (diffMillis % (24 * 60 * 60) == 0) {
			return (int) (diffMillis / 1000 / (60 * 60 * 24));
		}
		else {
			return this.getDayIndexWithDichotomy(calendar);
		}

	}

	/**
	 * Fallback of {@link #getDayIndex(GregorianCalendar)}: finds the day index with a binary search.
	 *
	 * @param calendar
	 */
	private int getDayIndexWithDichotomy(GregorianCalendar calendar) {
		// Binary search over day offsets from firstDay. Each probe date is built by adding the
		// offset to firstDay's day of month, and the lenient calendar rolls the excess into later
		// months and years. The loop ends when i and last meet; an exact match sets both to the
		// middle, and a one-wide gap where the probe is still before the target steps i forward.
		int firstYear = this.firstDay.get(Calendar.YEAR);
		int firstMonth = this.firstDay.get(Calendar.MONTH);
		int firstDayOfMonth = this.firstDay.get(Calendar.DAY_OF_MONTH);

		int valueYear = calendar.get(Calendar.YEAR);

		int i = 0;
		// Upper bound of offsets: 366 days per year from firstDay's year through the target's
		// year. Example: a target one year after firstDay's year gives 366 * 2 = 732.
		int last = 366 * Math.abs(valueYear - firstYear + 1);

		while (i != last) {
			int middle = (last + i) / 2;
			// Probe dates fall at midnight, so after() and before() compare them as full instants
			// against the target.
			GregorianCalendar dateComp = new GregorianCalendar(firstYear, firstMonth, firstDayOfMonth + middle);
			if (dateComp.after(calendar)) {
				last = middle;
			}
			else if (dateComp.before(calendar)) {
				if (last - i == 1) {
					i++;
				}
				else {
					i = middle;
				}
			}
			else {
				i = middle;
				last = middle;
			}
		}
		return i;
	}

	private void notifyScheduleDBCacheInvalidated() {
		this.fireer.scheduleDBCacheInvalidated();
	}

	private void notifySchoolCoursesChanged() {
		this.fireer.schoolCoursesChanged();
	}

	private void notifyUserCalendarAdded(UserCalendar userCalendar) {
		this.fireer.userCalendarAdded(userCalendar);
	}

	/**
	 * A null calendar is dropped here; the unsubscribe reply handler passes the server's resource
	 * straight through.
	 */
	private void notifyUserCalendarChanged(@Nullable UserCalendar _userCalendar) {
		if(_userCalendar != null) {
			this.fireer.userCalendarChanged(_userCalendar);
		}
	}

	private void notifyUserCalendarRemoved(int calendarId) {
		this.fireer.userCalendarRemoved(calendarId);
	}

	private void notifyUserEventChanged(UserEvent _event) {
		this.fireer.userEventChanged(_event);
	}

	private void notifyUserEventRemoved(int _eventId) {
		this.fireer.userEventRemoved(_eventId);
	}

	/**
	 * Ends one modification token. If the calendar never had a list, an empty list is stored and
	 * nothing is fired. Otherwise one occurrence of the token is removed, and
	 * calendarModificationOnGoing(false) fires whenever the list is empty afterwards.
	 */
	private void removeCalendarModifierObject(int _calendarId, Object _modifierObjectReference) {
		synchronized (this.currentCalendarModifiers) {
			List <Object> modifierObjectList = this.currentCalendarModifiers.get(_calendarId);

			if (modifierObjectList == null) {
				modifierObjectList = new ArrayList <Object>();
				this.currentCalendarModifiers.put(_calendarId, modifierObjectList);
			}
			else {
				modifierObjectList.remove(_modifierObjectReference);
				if (modifierObjectList.isEmpty()) {
					this.fireer.calendarModificationOnGoing(_calendarId, false);
				}
			}
		}
	}

	/**
	 * Rebuilds a course's recurring reminder from two async database reads: the stored reminder
	 * offset, then the semester calendars that contain the course.
	 */
	private void updateReminderForSchoolCourse(final SchoolCourse _schoolCourse) {

		this.dataBase.getSchoolCourseReminderTime(_schoolCourse.local_id, new CallbackNN <Long>() {

			@Override
			public void result(final @NonNull Long _reminderBeforeTimeMillis) {
				ScheduleManager.this.dataBase.getSemestersListForSchoolCourse(_schoolCourse, new CallbackNN <List <UserCalendar>>() {

					@Override
					public void result(@NonNull List<UserCalendar> result) {
						// if reminderBeforeTimeMillis is -1 then no reminder will be added.
						boolean addReminder = !result.isEmpty() && _reminderBeforeTimeMillis.longValue() != -1;
						if (addReminder) {

							// Course reminders use reminder type -1 keyed by the course's local
							// id. Example: an offset of 900000 ms is passed as 900 s when building
							// the trigger quadruplets from the semesters and time slots.
							RecurringReminderInfo reminder = new RecurringReminderInfo(_schoolCourse.local_id, -1, OLLAppConstants.getAppName(ScheduleManager.this.service), _schoolCourse.course_code, _reminderBeforeTimeMillis, SchoolCourseTime.schoolCourseTimeInformationListToQuadrupletList(result, _schoolCourse.time_info, _reminderBeforeTimeMillis / 1000));

							ScheduleManager.this.service.getReminderManager().addReminder(reminder);

						}
						else {
							// Uses the same type -1 and local id that the add path above uses, so
							// a reminder added there is the one removed here.
							ScheduleManager.this.service.getReminderManager().removeReminder(-1, _schoolCourse.local_id);
						}
					}
				});

			}

		});

	}

	/**
	 * Uses the event's stored alert time; events that are null or have user_id 0 are left alone.
	 */
	private void updateReminderForUserEvent(UserEvent userEvent) {

		if (userEvent != null && userEvent.user_id != 0) {
			this.updateReminderForUserEvent(userEvent, userEvent.alert_time);
		}
	}

	/**
	 * @param userEvent
	 * @param alertTimeSeconds -1 removes the reminder
	 */
	private void updateReminderForUserEvent(UserEvent userEvent, long alertTimeSeconds) {

		if (userEvent != null) {

			// in millis
			long eventStartTime = userEvent.start * 1000;
			boolean has_alert = alertTimeSeconds != -1;

			if (has_alert) {

				if (userEvent.is_recurring) {

					// Recurring events get a RecurringReminderInfo of type 1 whose trigger times
					// come from the recurrence list and the offset in seconds.
					this.service.getReminderManager().addReminder(new RecurringReminderInfo(userEvent.local_id, 1, OLLAppConstants.getAppName(this.service), userEvent.title, alertTimeSeconds * 1000, RecurringTimeInformation.recurringTimeInformationListToQuadrupletList(userEvent, userEvent.recurring_time_info, alertTimeSeconds)));

				}
				else {
					// One-shot trigger = start minus offset. Example: start 1000000 s and alert
					// 900 s → 1000000000 − 900000 = 999100000 ms; the offset is also passed in
					// milliseconds.
					this.service.getReminderManager().addReminder(new OneShotReminderInfo(userEvent.local_id, AbstractReminderInfo.getReminderTypeFromUserEvent(userEvent), OLLAppConstants.getAppName(this.service), userEvent.title, eventStartTime - (alertTimeSeconds * 1000), alertTimeSeconds * 1000));

				}

			}
			else {
				// The reminder type is derived from the event, so the removal targets whatever
				// type the add path would have used.
				this.service.getReminderManager().removeReminder(AbstractReminderInfo.getReminderTypeFromUserEvent(userEvent), userEvent.local_id);
			}
		}
	}

	/**
	 * Recomputes today as local midnight and, only when the date changed, moves firstDay and drops
	 * the cache.
	 */
	private void updateTodayAndFirstDay() {

		GregorianCalendar c = new GregorianCalendar();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);

		// clear() zeroes every field, including the time of day, so c is midnight of today once
		// the date is set back.
		c.clear();
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month);
		c.set(Calendar.DAY_OF_MONTH, day);

		if (this.today == null || c.get(Calendar.YEAR) != this.today.get(Calendar.YEAR) || c.get(Calendar.MONTH) != this.today.get(Calendar.MONTH) || c.get(Calendar.DAY_OF_MONTH) != this.today.get(Calendar.DAY_OF_MONTH)) {
			this.today = c;

			// 52 weeks = 364 days back. Because 364 is a multiple of 7, this lands on the same
			// weekday as today.
			this.firstDay = new GregorianCalendar(this.today.get(Calendar.YEAR), this.today.get(Calendar.MONTH), this.today.get(Calendar.DAY_OF_MONTH) - NUM_WEEKS_BEFORE * 7);

			// moving the first day to the beginning of the week
			while (this.firstDay.get(Calendar.DAY_OF_WEEK) != GregorianCalendar.SUNDAY) {
				this.firstDay.set(Calendar.DAY_OF_WEEK, this.firstDay.get(Calendar.DAY_OF_WEEK) - 1);
			}

			// dataBase is still unassigned while the constructor is running, so the first call
			// skips this.
			if (this.dataBase != null) {
				this.dataBase.invalidateCache();
			}
		}
	}

	/**
	 * Shared save path for every event change: store, notify, update the reminder from alert_time,
	 * mark pending under the event key 1, then invalidate and start up sync.
	 */
	private void updateUserEventRun(UserEvent userEvent) {

		this.dataBase.addOrUpdateUserEventRun(userEvent);

		this.notifyUserEventChanged(userEvent);

		this.updateReminderForUserEvent(userEvent);

		this.dataBase.setSyncStatusRun(1, userEvent.local_id, ScheduleManager.SYNCING_STATUS_PENDING);

		this.invalidateCacheAndStartSync();
	}

	/**
	 * Adds or removes a campus event in the current user schedule
	 */
	public void addCampusEvent(final Event _event, final boolean _add, final Callback <Void> _callback) {

		if (_event != null) {
			this.dataBase.runOnDatabaseOperationQueue(new Runnable() {

				@Override
				public void run() {

					// The toast is only shown while an activity is present, and it is posted to
					// that activity's UI thread.
					Activity currentActivity = ScheduleManager.this.service.getCurrentActivity();
					if (currentActivity != null) {
						currentActivity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (_add) {
									AndroidUtils.showShortToastMessage(ScheduleManager.this.service, R.string.added_to_schedule);
								}
								else {
									AndroidUtils.showShortToastMessage(ScheduleManager.this.service, R.string.removed_from_schedule);
								}
							}
						});
					}


					UserEvent eventWithSameExtraId = ScheduleManager.this.dataBase.getUserEventWithTypeAndExtraIdRun(3, _event.id);

					if (eventWithSameExtraId != null) {
						ScheduleManager.this.applyUserEventDeleteRun(eventWithSameExtraId.local_id);
					}

					if (_add) {

						Double lat = null;
						Double lon = null;
						// Coordinates are kept only when at least one is non-zero; (0, 0) is
						// stored as no location.
						if (_event.latitude != 0d || _event.longitude != 0d) {
							lat = _event.latitude;
							lon = _event.longitude;
						}


						// Creates a type-3 event in calendar 0 with a one-hour alert (3600000 ms →
						// 3600 s), no recurrence, and extra_id set to the campus event id.
						ScheduleManager.this.applyUserEventCreateRun(0, 3, _event.title, _event.description, _event.getThumbImageUrl(), false, _event.start * 1000L, _event.end * 1000L, 1000 * 60 * 60, new ArrayList <RecurringTimeInformation>(), Event.getLocationString(_event), lat, lon, _event.id, null, null);
					}

					_callback.result(null);
				}
			});

			// Called right after queueing, on the caller's thread; the queued task also starts
			// sync through its delete and create helpers.
			this.invalidateCacheAndStartSync();
		}
	}

	/**
	 * Merges a server event list for a calendar into the local store. Events missing from the
	 * server are removed, while events with unsent local changes keep their local version.
	 */
	void addOrUpdateUserEventsIfNotWaitingForUpSync(final int _calendarId, final List <UserEvent> _resource) {

		this.dataBase.runOnDatabaseOperationQueue(new Runnable() {

			@Override
			public void run() {
				List <UserEvent> localResource = ScheduleManager.this.dataBase.getAllUserEventsForCalendarIdRun(_calendarId);

				// Starts with every local event of the calendar keyed by id; ids found in the
				// server list are removed, so what remains is missing from the server. Duplicate
				// local ids collapse to one entry.
				Map <Integer, UserEvent> toDeleteMap = new TreeMap <Integer, UserEvent>();

				for (UserEvent event : localResource) {
					toDeleteMap.put(Integer.valueOf(event.id), event);
				}

				for (UserEvent event : _resource) {

					toDeleteMap.remove(Integer.valueOf(event.id));

					UserEvent oldEventCopy = ScheduleManager.this.dataBase.getUserEventByIdRun(event.id);
					// in case the local id is not the saved one
					if (oldEventCopy != null) {
						// The server copy takes over the stored local_id, so the write below
						// replaces the existing row instead of adding a second one.
						event.local_id = oldEventCopy.local_id;
					}

					// if there was no old copy, add, if the event has not pending change, overwrite
					if (oldEventCopy == null || ScheduleManager.this.dataBase.getSyncStatusRun(1, oldEventCopy.local_id) == ScheduleManager.SYNCING_STATUS_DONE) {
						ScheduleManager.this.dataBase.addOrUpdateUserEventRun(event);
						ScheduleManager.this.notifyUserEventChanged(event);
						ScheduleManager.this.updateReminderForUserEvent(event);
					}
				}

				for (Integer eventId : toDeleteMap.keySet()) {
					// Only positive ids are deleted. Example: local ids {4, 7, 0} against server
					// ids {4, 9} deletes 7, keeps 0, adds 9 and updates 4 unless it is pending.
					if (eventId > 0) {
						UserEvent userEvent = toDeleteMap.get(eventId);
						// The second argument false is passed in this down-sync path, unlike the
						// single-argument delete used for user deletions.
						ScheduleManager.this.dataBase.deleteUserEventRun(eventId.intValue(), false);
						int reminderType = AbstractReminderInfo.getReminderTypeFromUserEvent(userEvent);
						ScheduleManager.this.service.getReminderManager().removeReminder(reminderType, eventId.intValue());

						ScheduleManager.this.notifyUserEventRemoved(eventId.intValue());
					}
				}
			}
		});

	}

	/**
	 * <b>Be careful with this.</b> Make sure to call {@link #removeScheduleListener(OLLScheduleListener)} when the listener is not needed anymore
	 *
	 * @param listener
	 */
	public void addScheduleListener(OLLScheduleListener listener) {
		// The fireer holds the listener until removeScheduleListener is called with the same
		// instance.
		this.fireer.addListener(listener);
	}

	/**
	 * Deletes a user calendar from the schedule
	 *
	 * @param _calendarId
	 */
	public void applyCalendarDelete(final int _calendarId) {

		this.dataBase.removeUserCalendar(_calendarId, new Callback <Void>() {

			@Override
			public void result(@Nullable Void _result) {
				ScheduleManager.this.notifyUserCalendarRemoved(_calendarId);

				ScheduleManager.this.invalidateCacheAndStartSync();
			}
		});

		this.removeTimelessSchoolCourseReminders();
	}

	/**
	 * Overwrites a calendar's name, color and active range; -1 for either bound is kept as -1, and
	 * other values are converted from milliseconds to seconds.
	 */
	public void applyCalendarModify(final int _calendarId, final int _color, final String _calendarName, final long _semesterStartTimeMillis, final long _semesterEndTimeMillis) {

		ScheduleManager.this.dataBase.runOnDatabaseOperationQueue(new Runnable() {

			@Override
			public void run() {
				UserCalendar userCalendar = ScheduleManager.this.dataBase.getUserCalendarRun(_calendarId);

				if (userCalendar != null) {
					userCalendar.name = _calendarName;
					userCalendar.active_from = (_semesterStartTimeMillis == -1 ? -1 : _semesterStartTimeMillis / 1000);
					userCalendar.active_until = (_semesterEndTimeMillis == -1 ? -1 : _semesterEndTimeMillis / 1000);

					userCalendar.color = AndroidUtils.intColorToHexString(_color);

					ScheduleManager.this.dataBase.addOrUpdateUserCalendar(userCalendar, new Callback <Void>() {

						@Override
						public void result(@Nullable Void _result) {
							// Marked pending only after the write completes, so the sync started
							// next finds the change.
							ScheduleManager.this.dataBase.setSyncStatusRun(ScheduleManager.SYNCING_STATUS_DONE, userCalendar.local_id, ScheduleManager.SYNCING_STATUS_PENDING);
							ScheduleManager.this.notifyUserCalendarChanged(userCalendar);
							ScheduleManager.this.invalidateCacheAndStartSync();
						}
					});
				}

			}
		});
	}

	/**
	 * Stores a campus game as a type-20 event in calendar 0 with no alert and an empty location.
	 * The 1000L factor makes the millisecond product a long.
	 */
	public void applyCampusGameAdd(final CampusGame game) {

		this.dataBase.runOnDatabaseOperationQueue(new Runnable() {

			@Override
			public void run() {
				ScheduleManager.this.applyUserEventCreateRun(0, 20, game.name, game.description, game.game_image_url, false, 1000L * game.start, 1000L * game.end, -1, null, "", null, null, game.id, null, null);
			}
		});

	}

	/**
	 * Deletes the first stored type-20 event whose extra id is the game id; nothing happens if
	 * there is none.
	 */
	public void applyCampusGameRemove(final int _campusGameId) {

		this.dataBase.runOnDatabaseOperationQueue(new Runnable() {

			@Override
			public void run() {
				UserEvent userEvent = ScheduleManager.this.dataBase.getUserEventWithTypeAndExtraIdRun(20, _campusGameId);

				if (userEvent != null) {
					ScheduleManager.this.applyUserEventDeleteRun(userEvent.local_id);
				}
			}

		});

	}

	/**
	 * Adds a custom school course to the schedule
	 */
	public void applySchoolCourseCreate(final String _schoolCourseCode, final String _schoolCourseName, final String _schoolCourseDescription, final Callback <SchoolCourse> _callback) {
		this.dataBase.runOnDatabaseOperationQueue(new Runnable() {

			@Override
			public void run() {
				int newCourseId = ScheduleManager.this.dataBase.createUnusedNegativeSchoolCourseIdRun();

				SchoolCourse newSchoolCourse = new SchoolCourse(newCourseId, _schoolCourseName, _schoolCourseCode, _schoolCourseDescription);

				ScheduleManager.this.dataBase.addOrUpdateSchoolCourseRun(newSchoolCourse);

				_callback.result(newSchoolCourse);
			}

		});
	}

	public void applySchoolCourseDelete(final int _schoolCourseLocalId) {
		this.dataBase.deleteSchoolCourse(_schoolCourseLocalId, new Callback <List <Void>>() {

			@Override
			public void result(@Nullable List <Void> _result) {

				// Removes the type -1 course reminder once the database delete has finished.
				ScheduleManager.this.service.getReminderManager().removeReminder(-1, _schoolCourseLocalId);
				ScheduleManager.this.notifySchoolCoursesChanged();

				ScheduleManager.this.invalidateCacheAndStartSync();
			}
		});
	}

	public void applySchoolCourseExamTimeAdd(final SchoolCourseExamTime _examTime, final String _title, final String _description) {
		this.dataBase.runOnDatabaseOperationQueue(new Runnable() {

			@Override
			public void run() {
				ScheduleManager.this.applySchoolCourseExamTimeAddRun(_examTime, _title, _description);
			}

		});
	}

	public void applySchoolCourseExamTimeRemove(final int _schoolCourseExamTImeId) {

		// Deletes only the first event whose extra id equals the exam time id, the same value the
		// add path stores as extra_id.
		this.dataBase.runOnDatabaseOperationQueue(new Runnable() {

			@Override
			public void run() {
				// delete the created user event for the exam time
				List <UserEvent> matchedFilesList = ScheduleManager.this.dataBase.getUserEventsWithExtraIdRun(_schoolCourseExamTImeId);

				if (!matchedFilesList.isEmpty()) {
					ScheduleManager.this.applyUserEventDeleteRun(matchedFilesList.get(0).local_id);

				}
			}

		});
	}

	/**
	 * Modifies an existing school course and applies any add/remove of time slots
	 */
	public void applySchoolCourseModify(final int _schoolCourseId, final List <SchoolCourseTime> _timeSlotsToAddList, final Set <Integer> _timeSlotsToRemoveIdsSet, final long _reminderBeforeTimeMillis) {
		this.dataBase.runOnDatabaseOperationQueue(new Runnable() {

			@Override
			public void run() {
				ScheduleManager.this.applySchoolCourseModifyRun(_schoolCourseId, _timeSlotsToAddList, _timeSlotsToRemoveIdsSet, _reminderBeforeTimeMillis);
			}
		});

	}

	/**
	 * Add a UserCalendar to the schedule
	 *
	 * @param _color can be null to use the branding color
	 * @param _name of the calendar to create
	 */
	public void applySemesterCalendarCreate(final @Nullable Integer _color, final String _name, final Long _calendarStartTimeMillis, final Long _calendarEndTimeMillis) {
		this.applySemesterCalendarCreate(_color, _name, _calendarStartTimeMillis, _calendarEndTimeMillis, SYNCING_STATUS_PENDING, null);
	}

	/**
	 * Add a UserCalendar to the schedule
	 *
	 * @param _color can be null to use the branding color
	 * @param _name of the calendar to create
	 */
	public void applySemesterCalendarCreate(final @Nullable Integer _color, final String _name, final Long _calendarStartTimeMillis, final Long _calendarEndTimeMillis, final int _syncStatus, final Callback <UserCalendar> _callback) {
		// Semester calendars are type 1, the same type removeAllCustomSchoolCourseTimes deletes.
		this.applyCalendarCreate(_color, 1, _name, _calendarStartTimeMillis, _calendarEndTimeMillis, _syncStatus, _callback);
	}

	/**
	 * Runs on db operation queue
	 */
	void applyStudySessionCreate(final int _schoolCourseLocalId, final String _html_name, final long _startTimeMillis, final long _endTimeMillis) {

		this.applyUserEventCreate(0, 15, this.service.getString(R.string.studied_x, _html_name), null, false, _startTimeMillis, _endTimeMillis, -1, null, null, null, null, _schoolCourseLocalId, null, null);
	}

	public void applyTodoCompleted(final int _eventId, final boolean _completed) {

		this.dataBase.runOnDatabaseOperationQueue(new Runnable() {

			@Override
			public void run() {
				UserEvent event = ScheduleManager.this.dataBase.getUserEventByIdRun(_eventId);
				if (event == null) {
					return;
				}
				// Completion is kept in extra_status, 1 for done and 0 for not done, and saved
				// through the full update path so it is synced.
				event.extra_status = _completed ? 1 : 0;
				ScheduleManager.this.updateUserEventRun(event);
			}
		});
    }

	public void applyTodoCreate(final String _todoTitle, final String _todoDescription, final long _todoStartTimeMillis, final long _reminderTimeBeforeEventMillis, final int _schoolCourseLocalId) {

		this.dataBase.runOnDatabaseOperationQueue(new Runnable() {

			@Override
			public void run() {
				ScheduleManager.this.applyTodoCreateRun(_todoTitle, _todoDescription, _todoStartTimeMillis, _reminderTimeBeforeEventMillis, _schoolCourseLocalId);
			}
		});
	}

	/**
	 * Recolors a calendar. Read-only calendar types are not marked pending, so their color change
	 * stays local. Only the cache is invalidated and no up sync is started here.
	 */
	public void applyUserCalendarColorChange(final int _calendarId, final int _color) {

		ScheduleManager.this.dataBase.runOnDatabaseOperationQueue(new Runnable() {

			@Override
			public void run() {
				final UserCalendar userCalendar = ScheduleManager.this.dataBase.getUserCalendarRun(_calendarId);

				if (userCalendar != null) {
					userCalendar.color = AndroidUtils.intColorToHexString(_color);

					ScheduleManager.this.dataBase.addOrUpdateUserCalendar(userCalendar, new Callback <Void>() {

						@Override
						public void result(@Nullable Void _result) {

							if (!UserCalendar.isReadOnlyCalendar(userCalendar.type)) {
								ScheduleManager.this.dataBase.setSyncStatusRun(ScheduleManager.SYNCING_STATUS_DONE, userCalendar.local_id, ScheduleManager.SYNCING_STATUS_PENDING);
							}

							ScheduleManager.this.notifyUserCalendarChanged(userCalendar);

							ScheduleManager.this.invalidateCache();
						}
					});

				}

			}
		});

	}

	/**
	 * Subscribes the current user to the calendar
	 *
	 * @param _calendarId
	 */
	public void applyUserCalendarSubscribe(final int _calendarId) {

		AndroidUtils.showShortToastMessage(this.service, R.string.added_to_schedule);

		final Object modifierObjectReference = new Object();

		PutRequestCallBack <UserCalendar> putCallback = new PutRequestCallBack <UserCalendar>() {

			@Override
			public void requestResult(UserCalendar _resource, int _statusCode, String _message) {
				applyUserCalendarSubscribeRequestResult(_calendarId, _resource, modifierObjectReference);
			}
		};

		// register the ongoing modification of the calendar
		this.addCalendarModifierObject(_calendarId, modifierObjectReference);

		this.service.wsAPIBridge.putCalendarSubscribe(_calendarId, putCallback);

	}

	/**
	 * remove the calendar, then launch the put request
	 *
	 * @param _calendarId
	 */
	public void applyUserCalendarUnSubscribe(final int _calendarId) {

		AndroidUtils.showShortToastMessage(this.service, R.string.removed_from_schedule);

		final Object modifierObjectReference = new Object();

		this.addCalendarModifierObject(_calendarId, modifierObjectReference);

		this.dataBase.removeUserCalendar(_calendarId, new Callback <Void>() {

			@Override
			public void result(@Nullable Void _result) {
				PutRequestCallBack <UserCalendar> putCallback = new PutRequestCallBack <UserCalendar>() {

					@Override
					public void requestResult(UserCalendar _resource, int _statusCode, String _message) {
						ScheduleManager.this.removeCalendarModifierObject(_calendarId, modifierObjectReference);
						ScheduleManager.this.notifyUserCalendarChanged(_resource);
						ScheduleManager.this.invalidateCacheAndStartSync();
					}
				};

				// put call in the back end
				ScheduleManager.this.service.wsAPIBridge.putCalendarUnSubscribe(_calendarId, putCallback);
			}
		});
	}

	/**
	 * Public entry for new events: always calendar 0, with no ref id and no extra status.
	 */
	public void applyUserEventCreate(final int _eventType, final String _eventTitle, final String _eventDescription, final boolean _isAllDay, final long _eventStartTimeMillis, final long _eventEndTimeMillis, final long _reminderTimeBeforeEventMillis, final List <RecurringTimeInformation> _recurringTimeInfolist,
	final String _locationDescription, final Double _latitude, final Double _longitude, final Integer _extra_id) {
		this.applyUserEventCreate(0, _eventType, _eventTitle, _eventDescription, _isAllDay, _eventStartTimeMillis, _eventEndTimeMillis, _reminderTimeBeforeEventMillis, _recurringTimeInfolist, _locationDescription, _latitude, _longitude, _extra_id, null, null);
	}

	public void applyUserEventDelete(final int _eventId) {

		this.dataBase.runOnDatabaseOperationQueue(new Runnable() {

			@Override
			public void run() {
				ScheduleManager.this.applyUserEventDeleteRun(_eventId);
			}
		});

	}

	/**
	 * Replaces the editable fields of a stored event and saves it through the shared update path;
	 * a missing event is ignored.
	 */
	public void applyUserEventModify(final int _eventId, final String _eventTitle, final String _eventDescription, final boolean _isAllDay, final long _eventStartTimeMillis, final long _eventEndTimeMillis, final long _reminderTimeBeforeEventMillis, final List <RecurringTimeInformation> _recurringTimeInfolist,
	final String _locationDescription, final Double _latitude, final Double _longitude, final Integer _extra_id) {

		this.dataBase.runOnDatabaseOperationQueue(new Runnable() {

			@Override
			public void run() {

				List <RecurringTimeInformation> recurring_time_info = _recurringTimeInfolist;
				if (recurring_time_info == null) {
					recurring_time_info = new ArrayList <RecurringTimeInformation>();
				}

				// getting the stored event
				UserEvent updatedEvent = ScheduleManager.this.dataBase.getUserEventByIdRun(_eventId);
				if (updatedEvent == null) {
					return;
				}

				// appending the changes to the event
				updatedEvent.title = _eventTitle;
				updatedEvent.description = _eventDescription;
				updatedEvent.start = _eventStartTimeMillis / 1000;
				updatedEvent.end = _eventEndTimeMillis / 1000;
				updatedEvent.alert_time = _reminderTimeBeforeEventMillis == -1 ? -1 : _reminderTimeBeforeEventMillis / 1000;
				// A null location becomes an empty string and null coordinates become 0, the same
				// defaults used at creation.
				updatedEvent.location = _locationDescription == null ? "" : _locationDescription;
				updatedEvent.latitude = _latitude == null ? 0 : _latitude.doubleValue();
				updatedEvent.longitude = _longitude == null ? 0 : _longitude.doubleValue();
				updatedEvent.is_recurring = !recurring_time_info.isEmpty();
				updatedEvent.is_all_day = _isAllDay;
				updatedEvent.recurring_time_info = recurring_time_info;

				// A null extra id leaves the stored one unchanged; calendar, type and image are
				// never changed here.
				if (_extra_id != null) {
					updatedEvent.extra_id = _extra_id.intValue();
				}

				ScheduleManager.this.updateUserEventRun(updatedEvent);
			}
		});
	}

	/**
	 * Changes only the reminder: the event itself is not written or marked pending.
	 */
	public void applyUserEventModifyReminder(final int _userEventId, final long _reminderTimeBeforeEventMillis) {
		this.dataBase.runOnDatabaseOperationQueue(new Runnable() {

			@Override
			public void run() {
				// Milliseconds to seconds; -1 (no reminder) stays -1, as when an event is created.
				ScheduleManager.this.updateReminderForUserEvent(ScheduleManager.this.dataBase.getUserEventByIdRun(_userEventId), _reminderTimeBeforeEventMillis == -1 ? -1 : _reminderTimeBeforeEventMillis / 1000);
			}
		});
	}

	public void getAllCalendarsListFromLocalDB(final CallbackNN <List <UserCalendar>> _dbCallback) {

		this.dataBase.getAllCalendarsList(new CallbackNN <List <UserCalendar>>() {

			@Override
			public void result(@NonNull List <UserCalendar> _result) {
				_dbCallback.result(_result);

			}
		});

	}

	/**
	 * getFullResourceList requests pages by offset and limit; this fetcher serves each page from
	 * the current user's calendars and the combined list goes to back.
	 */
	void getAllCalendarsListFromWS(final GetRequestCallBack <ResourcesListResource <UserCalendar>> back) {

		this.service.wsAPIBridge.getFullResourceList(new SLMAPIBridge.FullResourceListFetcher <UserCalendar>() {

			@Override
			public void getResourceList(final int offset, final int limit, final GetRequestCallBack <ResourcesListResource <UserCalendar>> _back) {

				ScheduleManager.this.service.wsAPIBridge.getCurrentUserCalendars(offset, limit, _back);
			}
		}, back);
	}

	public void getAllExamTimes(CallbackNN <List <UserEvent>> _callback) {
		this.dataBase.getAllExamTimes(_callback);
	}

	public void getAllUserEventsForCalendarId(int calendarId, CallbackNN <List <UserEvent>> _callback) {
		this.dataBase.getAllUserEventsForCalendarId(calendarId, _callback);
	}

	public void getCalendar(int _calendarId, final Callback <UserCalendar> _callback) {

		this.dataBase.getCalendar(_calendarId, new Callback <UserCalendar>() {

			@Override
			public void result(@Nullable UserCalendar _result) {
				_callback.result(_result);
			}
		});
	}

	/**
	 * Computes the number of hours that has elapsed since the beginning of the day. A return value of 12.3 means that it is
	 * 12:18 in the afternoon.
	 */
	public double getCurrentHourOfDay() {
		return (System.currentTimeMillis() - this.today.getTimeInMillis()) / (1000.0 * 60.0 * 60.0);
	}

	/**
	 * Returns a Day set to the day at the specified index (offset from the firstDay date)
	 */
	public Day getDay(int dayIndex) {
		// creates the calendar
		return new Day(this.firstDay.get(Calendar.YEAR), this.firstDay.get(Calendar.MONTH), this.firstDay.get(Calendar.DAY_OF_MONTH) + dayIndex);
	}

	/**
	 * Returns the total number of days in the schedule
	 */
	public int getDayCount() {
		// 104 weeks × 7 = 728 days.
		return this.getWeekCount() * 7;
	}

	/**
	 * Uses the Day's calendar, so the search fallback in getDayIndex applies here too.
	 */
	public int getDayIndex(Day day) {
		return this.getDayIndex(day.getGregorianCalendar());
	}

	public void getEventsListBySchoolCourseId(int _school_course_id, CallbackNN <List <UserEvent>> _dbCallBack) {

		this.dataBase.getEventsListBySchoolCourseId(_school_course_id, _dbCallBack);
	}

	public void getSchoolCourseInfo(int _courseId, final Callback <SchoolCourseInfo> _callback) {

		this.dataBase.getSchoolCourseInfo(_courseId, _callback);
	}

	public SchoolCourseTimerInfo getSchoolCourseTimerInfo() {
		return this.service.getStudyTimerManager().getSchoolCourseTimerInfo();
	}

	/**
	 * A non-null list is sorted in place with SchoolCourseInfo.COMPARATOR before it is passed on;
	 * null is passed through unchanged.
	 */
	public void getSchoolCoursesList(final Callback <List <SchoolCourseInfo>> _dbCallback) {

		this.dataBase.getCoursesList(new Callback <List <SchoolCourseInfo>>() {

			@Override
			public void result(@Nullable List <SchoolCourseInfo> _result) {
				if (_result != null) {
					Collections.sort(_result, SchoolCourseInfo.COMPARATOR);
				}
				_dbCallback.result(_result);
			}
		});
	}

	public void getSemestersList(final CallbackNN <List <UserCalendar>> _dbCallback) {
		this.dataBase.getSemestersList(new CallbackNN <List <UserCalendar>>() {

			@Override
			public void result(@NonNull List <UserCalendar> _result) {
				_dbCallback.result(_result);
			}
		});
	}

	public void getStudyHistory(int _schoolCourseId, final Callback <List <UserEvent>> _callBack) {
		this.dataBase.getAllStudySessionsForCourse(_schoolCourseId, _callBack);
	}

	public int getStudyTimerType() {
		return this.service.getSettingsManager().getStudyTimerType();
	}

	public int getSyncingStatus() {
		return this.service.scheduleSyncManager.getSyncingStatus();
	}

	/**
	 * Returns a Day representing today
	 */
	public Day getTodaysDay() {
		return new Day(this.today.get(Calendar.YEAR), this.today.get(Calendar.MONTH), this.today.get(Calendar.DAY_OF_MONTH));
	}

	public void getTodos(Day _day, CallbackNN <List <TodoEventInfo>> _callback) {

		this.dataBase.getTodosList(_day, _callback);
	}

	public void getTodosList(final Callback <List <TodoEventInfo>> callback) {
		this.getTodosListBySchoolCourseId(null, callback);
	}

	public void getTodosListByCalendarId(Integer calendarId, final CallbackNN <List <TodoEventInfo>> _dbCallBack) {

		this.dataBase.getTodosListByCalendarId(calendarId, new CallbackNN <List <TodoEventInfo>>() {

			@Override
			public void result(@NonNull List <TodoEventInfo> result) {

				// Sorts the database's list in place before handing it over.
				Collections.sort(result, TodoEventInfo.COMPARATOR);

				_dbCallBack.result(result);

			}
		});

	}

	public void getTodosListBySchoolCourseId(Integer schoolCourseLocalId, final Callback <List <TodoEventInfo>> _dbCallBack) {

		this.dataBase.getTodosListBySchoolCourseId(schoolCourseLocalId, new CallbackNN <List <TodoEventInfo>>() {

			@Override
			public void result(@NonNull List <TodoEventInfo> result) {

				Collections.sort(result, TodoEventInfo.COMPARATOR);

				_dbCallBack.result(result);

			}
		});
	}

	public void getUpcomingCampusEvents(final Callback <List <UserEvent>> _callback) {
		this.dataBase.getUpcomingCampusEvents(_callback);
	}

	public void getUserEventFromId(final int _eventId, final Callback <UserEvent> _callback) {
		this.dataBase.getUserEventFromId(_eventId, _callback);
	}

	public void getUserEventReminderTimeMillis(final int _eventId, int _eventType, final Callback <Long> _callback) {

		// The reminder type is derived from the event type, so the lookup uses the same type the
		// add paths use.
		this.service.getReminderManager().getReminderValueMillis(AbstractReminderInfo.getReminderTypeFromUserEventType(_eventType), _eventId, _callback);
	}

	public void getUserEvents(final Day _day, final View _view, final CallbackNN <List <ScheduledEventInfo>> _callback) {

		// The source system calendar ids and unchecked calendar ids are read from settings on
		// every call.
		this.dataBase.getUserEvents(this.service, this.service.getSettingsManager().getSourceSystemCalendarIds(), this.service.getSettingsManager().getUncheckedCalendarIds(), _day, _view, _callback);

	}

	public void getUserEventsCount(GregorianCalendar _day, final View _view, final CallbackNN <Integer> _callback) {
		this.dataBase.getUserEventsCount(this.service, this.service.getSettingsManager().getSourceSystemCalendarIds(), this.service.getSettingsManager().getUncheckedCalendarIds(), _day, _view, _callback);
	}

	/**
	 * Returns the week at the specified index (offset from the firstDay date)
	 */
	public Week getWeek(int weekIndex) {
		// Weeks are 7-day blocks from firstDay, so each week starts on a Sunday.
		return new Week(this.getDay(weekIndex * 7));
	}

	/**
	 * Returns the total number of weeks in the schedule
	 */
	public int getWeekCount() {
		// 52 + 52 = 104 weeks; with firstDay set by updateTodayAndFirstDay, today falls in week
		// index 52.
		return NUM_WEEKS_AFTER + NUM_WEEKS_BEFORE;
	}

	public int getWeekIndex(Day day) {
		int dayIndex = this.getDayIndex(day);
		// Integer division: for example, day index 366 is in week 52.
		return dayIndex / 7;
	}

	public void invalidateCache() {
		this.dataBase.invalidateCache();
	}

	/**
	 * Used after local writes so the change is both shown and sent.
	 */
	public void invalidateCacheAndStartSync() {
		this.dataBase.invalidateCache();
		this.service.scheduleSyncManager.startUpSync();
	}

	/**
	 * True while at least one subscribe or unsubscribe for the calendar has not yet ended.
	 */
	public boolean isCalendarModificationOnGoing(int _calendarId) {

		synchronized (this.currentCalendarModifiers) {
			List <Object> modifierObjectList = this.currentCalendarModifiers.get(_calendarId);
			return modifierObjectList != null && !modifierObjectList.isEmpty();
		}

	}

	public void isCampusEventInSchedule(int _campusEventId, final Callback <Boolean> _callback) {

		// Looks for event type 3, the type addCampusEvent creates.
		this.dataBase.isEventWithTypeAndExtraIdInSchedule(3, _campusEventId, new Callback <Boolean>() {

			@Override
			public void result(@Nullable Boolean _result) {
				_callback.result(_result);
			}
		});
	}

	public boolean isCustomCourseTimesEnabled() {
		// Custom course times are allowed only when the academic account manager holds no courses
		// account info.
		return this.service.getAcademicAccountManager().getCoursesAcademicAccountInfo() == null;
	}

	/**
	 * Determines if the given calendar refers to the current date
	 */
	public boolean isToday(GregorianCalendar _day) {
		return this.today.equals(_day);
	}

	public void isTreasureHuntEventInSchedule(int _courseId, final Callback <Boolean> _callback) {
		// Looks for event type 20, the type applyCampusGameAdd creates.
		this.dataBase.isEventWithTypeAndExtraIdInSchedule(20, _courseId, new Callback <Boolean>() {

			@Override
			public void result(@Nullable Boolean _result) {
				_callback.result(_result);
			}
		});

	}

	void notifySyncingStatusChanged() {
		this.fireer.syncingStatusChanged();
	}

	/**
	 * Pairs with the receiver registration in the constructor; without it the receiver stays
	 * registered with the service.
	 */
	void onDestroy() {
		this.service.unregisterReceiver(this.timeChangedReceiver);
	}

	@Override
	void onUserLogout() {
		// Drops cached data of the user who logged out.
		this.dataBase.invalidateCache();
	}

	public void pauseStudyingSchoolCourse() {
		this.service.getStudyTimerManager().pauseStudyingSchoolCourse();
	}

	/**
	 * Removes the user calendars and the locally created school courses
	 */
	void removeAllCustomSchoolCourseTimes() {
		// The Run deletions happen inside the callback of getAllCalendarsList.
		this.dataBase.getAllCalendarsList(new CallbackNN <List <UserCalendar>>() {

			@Override
			public void result(@NonNull List <UserCalendar> _result) {

				for (UserCalendar calendar : _result) {

					// Type 1 is the semester calendar type made by applySemesterCalendarCreate.
					if (calendar != null && calendar.type == 1) {
						ScheduleManager.this.dataBase.removeUserCalendarRun(calendar.local_id);
					}
				}

				for (SchoolCourseInfo info : ScheduleManager.this.dataBase.getAllSchoolCourseInfosRun()) {

					// Only courses with a negative local id, the kind applySchoolCourseCreate
					// makes, are deleted.
					if (info.course.local_id < 0) {
						ScheduleManager.this.dataBase.deleteSchoolCourseRun(info.course.local_id);
					}
				}

			}
		});

	}

	/**
	 * Deletes local courses that the server list no longer contains. Example: server ids {10, 12}
	 * and local ids {10, 11, -3} delete 11 if its status is DONE, while the non-positive -3 is
	 * kept. Each deleted course also loses its type -1 reminder.
	 */
	void removeRemotelyRemovedSchoolCourses(List <SchoolCourse> _list) {

		Set <Integer> ids = new TreeSet <Integer>();
		for (SchoolCourse course : _list) {
			ids.add(course.id);
		}

		List <SchoolCourse> localList = this.dataBase.getSchoolCourseListRun();

		for (SchoolCourse course : localList) {
			if (course.id > 0) {
				if (!ids.contains(course.id) && this.dataBase.getSyncStatusRun(ScheduleManager.SYNCING_STATUS_DOWN_SYNC, course.local_id) == SYNCING_STATUS_DONE) {

					this.dataBase.deleteSchoolCourseRun(course.local_id);
					this.service.getReminderManager().removeReminder(-1, course.local_id);

				}
			}
		}
	}

	/**
	 * Removes a listener. You cannot use anonymous listener with this method.
	 *
	 * @param listener
	 */
	public void removeScheduleListener(OLLScheduleListener listener) {
		this.fireer.removeListener(listener);
	}

	/**
	 * Removes the type -1 reminder of each course the database lists as timeless; null lists and
	 * null entries are skipped.
	 */
	void removeTimelessSchoolCourseReminders()
	{
		this.dataBase.getTimelessCoursesList(new Callback <List<SchoolCourse>>()
		{

			@Override
			public void result(@Nullable List <SchoolCourse> _result)
			{
				if(_result != null)
				{
					for(SchoolCourse sc : _result)
					{
						if(sc != null)
						{
							ScheduleManager.this.service.getReminderManager().removeReminder(-1, sc.local_id);
						}
					}
				}
			}
		});
	}

	public void resumeStudyingSchoolCourse() {
		this.service.getStudyTimerManager().resumeStudyingSchoolCourse();
	}

	public void setStudyTimerType(int _type) {
		this.service.getSettingsManager().setStudyTimerType(_type);
	}

	public void startFullSync() {
		this.service.scheduleSyncManager.startFullSync();
	}

	/**
	 * The study timer is kept by the study timer manager; this and the other study methods only
	 * pass calls through to it.
	 */
	public void startStudyingSchoolCourse(int _schoolCourseId, String _schoolCourseName) {
		this.service.getStudyTimerManager().startStudyingSchoolCourse(_schoolCourseId, _schoolCourseName);
	}

	public void stopStudyingSchoolCourse() {
		this.service.getStudyTimerManager().stopStudyingSchoolCourse();
	}

}
