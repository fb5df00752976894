package com.dravizo.controller.service.schedule;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.OLLAppConstants;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.DBCursorIterator;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.systemcalendars.SystemEventInfo;
import com.dravizo.controller.service.schedule.eventinfo.ScheduledEventInfo;
import com.dravizo.controller.service.schedule.eventinfo.SchoolCourseInfo;
import com.dravizo.controller.service.schedule.eventinfo.TestExamEventInfo;
import com.dravizo.controller.service.schedule.eventinfo.TodoEventInfo;
import com.dravizo.logs.OLLLogsManager;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.subresource.RecurringTimeInformation;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.dravizo.utils.Callback;
import com.dravizo.utils.CallbackNN;
import com.dravizo.utils.Utils;
import com.dravizo.utils.queue.RunnableQueue;
import com.dravizo.utils.tuple.Tuple2NN;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;

import org.json.JSONException;

@SuppressLint("Recycle")
public class ScheduleDatabase {

	
	/*********************************************
	 * Constants
	 *********************************************/

	public static final int RESOURCE_TYPE_CALENDAR = 0;
	public static final int RESOURCE_TYPE_USER_EVENT = 1;
	public static final int RESOURCE_TYPE_SCHOOL_COURSE = 2;
	
	public static final int SYNC_STATUS_UP_TO_DATE = 0;
	public static final int SYNC_STATUS_OVERWRITE_QUEUED = 1;
	public static final int SYNC_STATUS_MERGE_QUEUED = 2;
	private static final int SYNC_STATUS_DELETE_QUEUED = 3;
	public static final int SYNC_STATUS_SYNCING = 4;
	
	private static final String DB_FILE_NAME = "schedule.db";
	
	
	/******************************************
	 * The context associated with this instance of the database
	 ******************************************/
	private final ScheduleDBContext dbContext;

	
	/*********************************************
	 * The underlying Database Helper instance
	 *********************************************/
	private ScheduleDBHelper databaseHelper;



	/*********************************************
	 * Thread/Queue stuff
	 *********************************************/

	
	/**
	 * 
	 * this RunnableQueue will execute all runnables managing the database
	 * (in background, to avoid using UI thread)
	 * IT IS CRITICAL TO USE THIS QUEUE WHEN ACCESSING THE DATABASE
	 */
	private final RunnableQueue databaseOperationsQueue = new RunnableQueue("ScheduledDataBase - RunnableQueue");

	
	
	
	/*********************************************
	 * Cache Management stuff
	 *********************************************/
	
	/**
	 * The Map keeping track of the last request sent for every view
	 * - keys represent the views
	 * - values represent the last request count sent for the corresponding view
	 */
	private final Map<View, Integer> viewRequestCountMap = new HashMap<View, Integer>();
	
	/**
	 * The Map where all (day, events) pair are stored
	 */
	private final Map<Long, List<ScheduledEventInfo>> userEventsPerDayMap = Collections.synchronizedMap(new HashMap<Long, List<ScheduledEventInfo>>());
	private final Map<Long, List<TodoEventInfo>> userTodosPerDayMap = Collections.synchronizedMap(new HashMap<Long, List<TodoEventInfo>>());
	
	
	
	
	/*********************************************
	 * Constructors
	 *********************************************/
	
	/**
	 * Constructs a new ScheduleDataBase
	 * 
	 * @param dbContext the context of this database (used to get system calendars info and the current user id)
	 * @param _dbDirPath the directory where the database should be stored
	 */
	public ScheduleDatabase(final ScheduleDBContext dbContext, final String _dbDirPath) {
		
		this.dbContext = dbContext;
		
		// The helper is built on the queue thread, as a priority runnable, so it exists before any
		// other queued database work runs. Anything reading databaseHelper off the queue before
		// this has run would see null.
		databaseOperationsQueue.postPriorityRunnable(new Runnable() {

			@Override
			public void run() {
				databaseHelper = new ScheduleDBHelper(dbContext.context, _dbDirPath + File.separator + DB_FILE_NAME);
			}
		});
		
	}
	
	
	
	/*********************************************
	 * Public Runnables of the queue
	 * Those methods should never be called from the Queue Thread itself.
	 * Only use them for THREAD CONTROL
	 * NOT FOR FETCHING (calling the _Run version instead)
	 *********************************************/
	
	/************************
	 * DB Content update
	 ************************/
	
	/**
	 * increases the request count for the given view and queue a runnable to get its events for the given day 
	 * @param _context the context
	 * @param _includedSystemCalendarIds the ids of the system calendars to include events from
	 * @param _excludedCalendarIds the ids of the calendars whose events are excluded
	 * @param _day the day
	 * @param _view the view requesting the events
	 * @param _callback the callback that will receive the result list
	 */
	public void getUserEvents(final Context _context, @NonNull final Set<Long> _includedSystemCalendarIds, @NonNull final Set<String> _excludedCalendarIds, final Day _day, final View _view , final CallbackNN<List<ScheduledEventInfo>> _callback) {
		getUserEvents(_context, _includedSystemCalendarIds, _excludedCalendarIds, _day.getGregorianCalendar(), _view, true, _callback);
	}
	
	/**
	 * increases the request count for the given view and queue a runnable to count its events for the given day 
	 * @param _context the context
	 * @param _includedSystemCalendarIds the ids of the system calendars to include events from
	 * @param _excludedCalendarIds the ids of the calendars whose events are excluded
	 * @param _day the day
	 * @param _view the view requesting the events
	 * @param _callback the callback that will receive the number of events
	 */
	public void getUserEventsCount(final Context _context, final Set<Long> _includedSystemCalendarIds, @NonNull final Set<String> _excludedCalendarIds, final GregorianCalendar _day, final View _view, final CallbackNN<Integer> _callback) {
		getUserEvents(_context, _includedSystemCalendarIds, _excludedCalendarIds, _day, _view, false, new CallbackNN<List<ScheduledEventInfo>>() {

			
			@Override
			public void result(@NonNull List<ScheduledEventInfo> scheduledEventsList) {
				if(_callback != null) {
					_callback.result(scheduledEventsList.size());
				}
			}
			
		});
	}
	
	
	
	/*
	 * GET Methods 
	 */
	/**
	 * gets the user calendar with given local ID (_PK in database)
	 * @param _calendarId the local ID (_PK in database) of the calendar to get
	 * @param _callback the callback that will receive the result or null if not in DB
	 */
	public void getCalendar(final int _calendarId, final Callback<UserCalendar> _callback) {
		
		databaseOperationsQueue.postRunnable(new Runnable() {
			
			@Override
			public void run() {
				_callback.result(getUserCalendarRun(_calendarId));
			}
		});
		
		
	}
	
	/**
	 * 
	 * @param _dbCallback the callback that will receive the list of all calendars
	 * should never be called on the queue thread
	 */
	public void getAllCalendarsList(final CallbackNN<List<UserCalendar>> _dbCallback) {
		
		databaseOperationsQueue.postRunnable(new Runnable() {
			
			@Override
			public void run() {
				_dbCallback.result(getAllCalendarsListRun());
			}
		});
		
	}
	
	/**
	 * Gets the user event with _id = _eventId
	 * should never be called on the queue thread
	 * @param _eventId the id of the event, may be in negative value
	 * @param _dbCallback called with the event, if it exists, null otherwise
	 */
	public void getUserEventFromId(final int _eventId, final Callback<UserEvent> _dbCallback) {
		
		this.databaseOperationsQueue.postRunnable(new Runnable() {

			@Override
			public void run() {
				if(_dbCallback != null) {
					_dbCallback.result(getUserEventByIdRun(_eventId));
				}
			}
		});
	}
	
	
	/**
	 * Get all event times of exams a user has
	 * 
	 * @param _callback, the callback that will receive the result list
	 */
	public void getAllExamTimes(final CallbackNN<List<UserEvent>> _callback ) {
		
		databaseOperationsQueue.postRunnable(new Runnable() {
			
			@Override
			public void run() {
				getAllExamTimesRun(_callback);
			}
		});
	}
	
	
	/**
	 * Get all events that have type = _eventType from the database
	 * 
	 * @param _callback
	 * 		The callback.result(List<UserEvent>) will contain all the events of the type passed as param
	 * @param _eventType
	 * 		the type of event to search (see constant in UserEvent.UserEventType)
	 */
	private void getAllEventsWithType(final CallbackNN<List<UserEvent>> _callback, final int _eventType) {
		_callback.result(getAllEventsWithTypeRun(_eventType));
	}


	/**
	 * gets the school course infos of the user, one per semester the course is active at,
	 * plus an empty info for every semester without course
	 * 
	 * 
	 * @param _dbCallback the callback that will receive the result list, should never be null
	 * 
	 * should never be called on the queue thread
	 */
	public void getCoursesList(final Callback<List<SchoolCourseInfo>> _dbCallback) {
		
		databaseOperationsQueue.postRunnable(new Runnable() {
			
			@Override
			public void run() {
				_dbCallback.result(getAllSchoolCourseInfosRun());

			}
		}
				, new Runnable() {
					
					@Override
					public void run() {
						// The second runnable is called with null, so callers must accept a null
						// list.
						_dbCallback.result(null);
					}

		});
	}


	/**
	 * gets all courses or classes that are not in any semester
	 * 
	 * 
	 * @param _dbCallback the callback that will receive the result list, should never be null
	 * 
	 * should never be called on the queue thread
	 */
	public void getTimelessCoursesList(final Callback<List<SchoolCourse>> _dbCallback) {

		databaseOperationsQueue.postRunnable(new Runnable() {

			@Override
			public void run() {
				_dbCallback.result(getTimelessSchoolCoursesListRun());

			}
		}

				, new Runnable() {

					@Override
					public void run() {
						_dbCallback.result(null);
					}

		});
	}
	
	public void getSchoolCourseReminderTime(final int _schoolCourseId, final CallbackNN<Long> _dbCallback) {
		
		databaseOperationsQueue.postRunnable(new Runnable() {

			@Override
			public void run() {
				_dbCallback.result(getSchoolCourseReminderTimeRun(_schoolCourseId));
			}
		});
		
		
	}
	
	public void getSchoolCourseInfo(final int _schoolCourseId, final Callback<SchoolCourseInfo> _dbCallBack) {
		
		databaseOperationsQueue.postRunnable(new Runnable() {
			
			@Override
			public void run() {
				_dbCallBack.result(getSchoolCourseInfoRun(_schoolCourseId));
			}
		});
	}
	
	
	/**
	 * gets all Semesters a user has
	 * 
	 * 
	 * @param _dbCallback the callback that will receive the result list, should never be null
	 * 
	 * should never be called on the queue thread
	 */
	public void getSemestersList(final CallbackNN<List<UserCalendar>> _dbCallback) {

		databaseOperationsQueue.postRunnable(new Runnable() {

			@Override
			public void run() {
				_dbCallback.result(getAllSemesterCalendarsListRun());

			}
		});
	}
	
	

	/**
	 * gets all Semesters a school course was taking place at (is active at)
	 * 
	 * 
	 * @param _dbCallback the callback that will receive the result list, should never be null
	 * 
	 * should never be called on the queue thread
	 */
	public void getSemestersListForSchoolCourse(final SchoolCourse _schoolCourse, final CallbackNN<List<UserCalendar>> _dbCallback) {

		
		databaseOperationsQueue.postRunnable(new Runnable() {
			
			@Override
			public void run() {
				_dbCallback.result(getSemesterListForSchoolCourseRun(_schoolCourse));
				
			}
		});
	}
	
	
	/**
	 * Get all study sessions for a course given by its id
	 * 
	 * @param _schoolCourseId, the id of the course
	 * @param _callback, the callback that will receive the result list
	 */
	public void getAllStudySessionsForCourse(final int _schoolCourseId, final Callback<List<UserEvent>> _callback){
		
		this.databaseOperationsQueue.postRunnable(new Runnable() {
			
			@Override
			public void run() {
				_callback.result(getAllStudySessionsForCourseRun(_schoolCourseId));
			}
		});
		
	}
	
	public void getEventsListBySchoolCourseId(final int _schoolCourseId, final CallbackNN<List<UserEvent>> _dbCallback) {
		
		databaseOperationsQueue.postRunnable(new Runnable() {

			@Override
			public void run() {

				_dbCallback.result(getUserEventsWithExtraIdRun(_schoolCourseId));
			}
		});
	}
	
	public void getTodosListBySchoolCourseId(final Integer _schoolCourseId, final CallbackNN<List<TodoEventInfo>> _dbCallback) {
		
		databaseOperationsQueue.postRunnable(new Runnable() {

			@Override
			public void run() {

				_dbCallback.result(getTodosListRun(null, _schoolCourseId));
			}
		});
	}
	
	public void getTodosListByCalendarId(final Integer _calendarId, final CallbackNN<List<TodoEventInfo>> _dbCallback) {
		
		databaseOperationsQueue.postRunnable(new Runnable() {

			@Override
			public void run() {
				_dbCallback.result(getTodosListRun(_calendarId, null));
			}
		});
		
	}
	
	/**
	 * Asynchronously gets all todos for the given day
	 * 
	 * @param _callback, the callback that will receive the result list, never null
	 */
	public void getTodosList(final Day _day, final CallbackNN<List<TodoEventInfo>> _callback) {

		final GregorianCalendar day = _day.getGregorianCalendar();

		// Holding the map lock while checking and posting keeps the cache read and the decision to
		// query in one step. The callback itself runs on the queue thread on a miss, and on the
		// caller's thread on a hit.
		synchronized (this.userTodosPerDayMap) {

			List<TodoEventInfo> todos = this.userTodosPerDayMap.get(day.getTimeInMillis());

			if(todos == null) {

				databaseOperationsQueue.postRunnable(new Runnable() {

					@Override
					public void run() {
						// The callback is answered through getTodosListRun, which fills the cache
						// for this day if it was empty. The two lines after it read the same day
						// from the database again and overwrite the cache entry.
						getTodosListRun(_day.getGregorianCalendar(), _callback);
						ArrayList<TodoEventInfo> todos = getUserTodosFromDBRun(day);
						userTodosPerDayMap.put(day.getTimeInMillis(), todos);
					}
				});
			}
			else {
				_callback.result(todos);
			}
		}
	}

	
	/**
	 * gets all campus event that are NOT in the past
	 * 
	 * @param _userEventListCallback the callback that will receive the list of campus events
	 */
	public void getUpcomingCampusEvents(final Callback<List<UserEvent>> _userEventListCallback) {
		
		this.databaseOperationsQueue.postRunnable(new Runnable() {

			@Override
			public void run() {
				_userEventListCallback.result(getUpcomingCampusEventsRun());
			}
		});
	}
	
	
	/**
	 * 
	 * Gets ids of resources with given statuses and of the given type 
	 * {@link #RESOURCE_TYPE_CALENDAR} or {@link #RESOURCE_TYPE_USER_EVENT} or {@link #RESOURCE_TYPE_SCHOOL_COURSE}
	 * @param _resourceType the type of resource to fetch
	 * @param _syncStatuses the syncStatuses of the resources to be included
	 * @return the resources ids which sync status is in _syncStatuses 
	 * 
	 * should never be called on the queue/UI thread
	 */
	private List<Integer> getScheduleResourcesIdsWithSyncStatuses(final int _resourceType, final int... _syncStatuses) {
		final List<Integer> res = new ArrayList<Integer>();
		this.runOnDatabaseOperationQueueAndWait(new Runnable() {
			
			@Override
			public void run() {
				res.addAll(getScheduleResourcesIdsWithSyncStatusesRun(_resourceType, _syncStatuses));
			}
		});
		return res;
	}
	public List<Integer> getToSyncModifyUserEvents() {
		return getScheduleResourcesIdsWithSyncStatuses(RESOURCE_TYPE_USER_EVENT, SYNC_STATUS_OVERWRITE_QUEUED);
	}
	

	public List<Integer> getToSyncDeleteUserEvents() {
		return getScheduleResourcesIdsWithSyncStatuses(RESOURCE_TYPE_USER_EVENT, SYNC_STATUS_DELETE_QUEUED);
	}
	
	
	public List<Integer> getToSyncModifyCalendars() {
		return getScheduleResourcesIdsWithSyncStatuses(RESOURCE_TYPE_CALENDAR, SYNC_STATUS_OVERWRITE_QUEUED);
	}
	
	public List<Integer> getToSyncMergeCalendars() {
		return getScheduleResourcesIdsWithSyncStatuses(RESOURCE_TYPE_CALENDAR, SYNC_STATUS_MERGE_QUEUED);
	}
	
	public List<Integer> getToSyncDeleteCalendars() {
		return getScheduleResourcesIdsWithSyncStatuses(RESOURCE_TYPE_CALENDAR, SYNC_STATUS_DELETE_QUEUED);
	}
	
	public List<Integer> getToSyncModifySchoolCourses() {
		// Course updates and course deletions are both returned in the same list.
		return getScheduleResourcesIdsWithSyncStatuses(RESOURCE_TYPE_SCHOOL_COURSE, SYNC_STATUS_OVERWRITE_QUEUED, SYNC_STATUS_DELETE_QUEUED);
	}
	
	/**
	 * 
	 * @param _eventType
	 * @param _extraId
	 * @param _callback the callback called with false, or true if the event of that type and extraid is in the schedule
	 */
	public void isEventWithTypeAndExtraIdInSchedule(final int _eventType, final int _extraId, final Callback<Boolean> _callback) {
		
		runOnDatabaseOperationQueue(new Runnable() {
			
			@Override
			public void run() {
				UserEvent userEvent = getUserEventWithTypeAndExtraIdRun(_eventType, _extraId);
				_callback.result(userEvent != null);
			}
		});
	}
	
	
	/*
	 * UPDATE Methods
	 */


	/**
	 * Adds the given user calendar to the database
	 * should never be called on the queue thread
	 * @param _calendar the calendar to add
	 * @param _dbCallBack the callback that will be called when update is over
	 */
	public void addOrUpdateUserCalendar(final UserCalendar _calendar, final Callback<Void> _dbCallBack) {
		
		databaseOperationsQueue.postRunnable(new Runnable() {
			
			@Override
			public void run() {
				addOrUpdateUserCalendarRun(_calendar);
				if(_dbCallBack != null) {
					_dbCallBack.result(null);
				}
				

			}
		}, new Runnable() {
			
			@Override
			public void run() {
				if(_dbCallBack != null) {
					_dbCallBack.result(null);
				}
			}
		});
		
	}
	
	public void removeUserCalendar(final int _calendarId, final Callback<Void> _dbCallBack) {
		
		databaseOperationsQueue.postRunnable(new Runnable() {
			
			@Override
			public void run() {
				removeUserCalendarRun(_calendarId);
				if(_dbCallBack != null) {
					_dbCallBack.result(null);
				}
			}
		});
	}

	/**
	 * Updates in the DB the local info related to the school course with id _schoolCourseId
	 * 
	 * 
	 * @param _schoolCourseId
	 * 		The id of the school course of which we want to update the info
	 * @param _reminderBeforeTimeMillis
	 * 		The deltaT, in millis, before the schoolCourse to set the reminder
	 */
	public void updateSchoolCourseLocalInfo(final int _schoolCourseId, final long _reminderBeforeTimeMillis){
		
		databaseOperationsQueue.postRunnable(new Runnable() {

			@Override
			public void run() {
				updateSchoolCourseReminderTimeRun(_schoolCourseId, _reminderBeforeTimeMillis);
			}
		});
	}

	
	
	
	/*
	 * DELETE methods
	 */
	/**
	 * Deletes the school course with given id from the database
	 * should never be called on the queue thread
	 * @param _schoolCourseId the school course id
	 * @param _dbCallBack the callback that will be called when deletion is over
	 */
	public void deleteSchoolCourse(final int _schoolCourseId, final Callback<List<Void>> _dbCallBack) {
		
		databaseOperationsQueue.postRunnable(new Runnable() {

			@Override
			public void run() {
				deleteSchoolCourseRun(_schoolCourseId);
				if( _dbCallBack != null) {
					_dbCallBack.result(null);
				}

			}
		});
	}
	
	
	
	public void addSyncSCTsRun(List<SchoolCourseTime> addedSCTs, List<SchoolCourseTime> removedSCTs) {
		
		for(SchoolCourseTime sct : addedSCTs) {
			try {
				addSyncSCTAddRun(sct);
			}catch (Throwable e) {
				e.printStackTrace();
			}
		}
		for(SchoolCourseTime sct : removedSCTs) {
			try {
				addSyncSCTRemoveRun(sct);
			}catch (Throwable e) {
				e.printStackTrace();
			}
		}
		
	}
	public void removeSyncSCTsRun(List<SchoolCourseTime> addedSCTs, List<SchoolCourseTime> removedSCTs) {
		
		for(SchoolCourseTime sct : addedSCTs) {
			int local_id = sct.local_id;
			SQLiteDatabase db = this.databaseHelper.getWritableDatabase();
			db.delete("sct_to_synch_add", "_id = "+local_id +" and OLLCurrentAppUserId = " + dbContext.getUserId(), null);
		}
		for(SchoolCourseTime sct : removedSCTs) {
			int local_id = sct.local_id;
			SQLiteDatabase db = this.databaseHelper.getWritableDatabase();
			db.delete("sct_to_synch_remove", "_id = "+local_id +" and OLLCurrentAppUserId = " + dbContext.getUserId(), null);
		}
		
	}
	
	public List<SchoolCourseTime> getSyncAddSCTRun(int scWSID) {
		return getElementsListFromDBRun(new CursorToElementBuilder<SchoolCourseTime>() {

			@Override
			protected SchoolCourseTime buildElementWithCurrentCursor(Cursor cursor) throws JSONException {
				return new SchoolCourseTime(cursor.getString(0), dbContext.getUserId());
			}
		}, "jsonObjContent", "sct_to_synch_add", "schoolCourseId = " + scWSID);
	}
	public List<SchoolCourseTime> getSyncRemoveSCTRun(int scWSID) {
		return getElementsListFromDBRun(new CursorToElementBuilder<SchoolCourseTime>() {

			@Override
			protected SchoolCourseTime buildElementWithCurrentCursor(Cursor cursor) throws JSONException {
				return new SchoolCourseTime(cursor.getString(0), dbContext.getUserId());
			}
		}, "jsonObjContent", "sct_to_synch_remove", "schoolCourseId = " + scWSID);
	}
	
	private void addSyncSCTAddRun(SchoolCourseTime sct) {
		
		ContentValues values = new ContentValues();
		values.put("OLLCurrentAppUserId", dbContext.getUserId());
		values.put("_id", sct.local_id);
		values.put("schoolCourseId", sct.school_course_id);
		values.put("jsonObjContent", sct.toJSONString());
		SQLiteDatabase db = this.databaseHelper.getWritableDatabase();
		
		// CONFLICT_REPLACE keeps a single pending add per course time local id.
		db.insertWithOnConflict("sct_to_synch_add", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}
	private void addSyncSCTRemoveRun(SchoolCourseTime sct) {
		int local_id = sct.local_id;
		
		SQLiteDatabase db = this.databaseHelper.getWritableDatabase();
		// A course time queued for removal is first taken out of the add queue, so it is never
		// both added and removed.
		db.delete("sct_to_synch_add", "_id = "+local_id +" and OLLCurrentAppUserId = " + dbContext.getUserId(), null);
		
		ContentValues values = new ContentValues();
		values.put("OLLCurrentAppUserId", dbContext.getUserId());
		values.put("_id", local_id);
		values.put("schoolCourseId", sct.school_course_id);
		values.put("jsonObjContent", sct.toJSONString());
		db.insertWithOnConflict("sct_to_synch_remove", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		
	}
	
	/**
	 *  
	 *  NOT-THREAD_SAFE
	 *  
	 *  
	 *  returns a negative int such that there isn't any SCTlocal-id with the same value in the DB
	 */
	private int createUnusedNegativeSchoolCourseTimeIdRun() {
		return createUnusedNegativeIdForTableRun("school_course_time");
	}
	
	/**
	 * Returns a non-used, negative, id for the given table
	 */
	private int createUnusedNegativeIdForTableRun(String tableName) {
		
		int res;
		
		Cursor cursor = null;
		
		SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
		do {
			if(cursor != null) {
				cursor.close();
			}
			
			// Picks a random id in [-(Integer.MAX_VALUE/2), -1], e.g. Math.random() = 0.5 gives -1
			// - 536870911 = -536870912. Because the id is always negative it can never collide
			// with a positive server id, and the loop re-rolls until no row of this user in the
			// table has that _id.
			res = -1 - (int) (Math.random() * (Integer.MAX_VALUE / 2));
			String query = "select _id from "+ tableName +" where OLLCurrentAppUserId = " + dbContext.getUserId() + " and _id = " + res;
			cursor = db.rawQuery(query, null);
		}while(cursor.moveToFirst());
		cursor.close();
					
		return res;
	}
	
	
	/**
	 * Add or update the given school courses to the database,
	 * except the ones already present that are waiting to be synced up server side
	 * 
	 * @param schoolCourses the courses to add
	 */
	public void addOrUpdateSchoolCoursesIfNotWaitingForUpSyncRun(List<SchoolCourse> schoolCourses)
	{
		for(int i = schoolCourses.size() -1 ; i >= 0 ; --i) {
			SchoolCourse currentCourse = schoolCourses.get(i);

			//check if course exists in DB
			SchoolCourse course = getSchoolCourseRun(currentCourse.id);

			if(course != null) {
				// Copying the existing local id makes the later insert replace the stored row
				// instead of creating a second copy of the course.
				currentCourse.local_id = course.local_id;
			}

			// Courses whose local copy still has a pending sync status are taken out of the list,
			// so server data does not overwrite local edits that are not yet uploaded. The list is
			// walked backwards so that removing an item does not shift the indexes still to visit.
			if(course != null && this.getSyncStatusRun(RESOURCE_TYPE_SCHOOL_COURSE, course.local_id) != SYNC_STATUS_UP_TO_DATE) {
				schoolCourses.remove(i);
			}
		}
		addOrUpdateSchoolCoursesRun(schoolCourses);
	}
	private void addOrUpdateSchoolCoursesRun(List<SchoolCourse> schoolCourses) {
		
		for(SchoolCourse sc : schoolCourses) {
			addOrUpdateSchoolCourseRun(sc);
		}
		
	}
	public void addOrUpdateSchoolCourseRun(SchoolCourse course)
	{
		
		
		SQLiteDatabase db = this.databaseHelper.getWritableDatabase();
		
		//check if course exists in DB
		SchoolCourse oldCourse = getSchoolCourseRun(course.local_id);
		
		if(oldCourse != null) {
			course.local_id = oldCourse.local_id;
			
			//delete every trace of the old course
			db.delete("school_course", "_id = "+ oldCourse.local_id +" and OLLCurrentAppUserId = " + dbContext.getUserId(), null);
			db.delete("school_course_time", "schoolCourseId = "+ oldCourse.local_id +" and OLLCurrentAppUserId = " + dbContext.getUserId(), null);
			
		}
		//get all semester UserCalendar
		Map<Integer, UserCalendar> allSemesterCalendars = getWSIdToAllSemesterCalendarsMapRun();

		/*
		 * insert SCTs in the DB
		 */
		for(SchoolCourseTime sct : course.time_info) {
			ContentValues values = new ContentValues();
			
			// A course time with local_id 0 has never been stored, so it gets a fresh negative
			// local id.
			if(sct.local_id == 0) {
				sct.local_id = this.createUnusedNegativeSchoolCourseTimeIdRun();
			}
			// A positive calendar_id is a server id. It is mapped to the local id of the semester
			// calendar, because the course time rows reference calendars by local id. An id that
			// cannot be mapped is kept as it is and logged.
			if(sct.calendar_id != null && sct.calendar_id.intValue() > 0) {
				
				UserCalendar uc = allSemesterCalendars.get(sct.calendar_id);
				
				
				if(uc == null) {
					OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.SCHEDULE_DB, "SCT added with non-local calendar ID: "+sct, true);
				}
				else {
					sct.calendar_id = uc.local_id;
				}
			
			}
			
			
			
			values.put("_id", sct.local_id);
			values.put("OLLCurrentAppUserId", dbContext.getUserId());
			values.put("schoolCourseId", course.local_id);
			values.put("calendarId", sct.calendar_id);
			// A start or end date coming from the calendar falls back to Long.MIN_VALUE or
			// Long.MAX_VALUE when the calendar is missing, so the course time is treated as
			// open-ended on that side.
			values.put("startDate", sct.getActiveFromEpochTimeMillis(getCalendarStartDate(sct.calendar_id)));
			values.put("endDate", sct.getActiveUntilEpochTimeMillis(getCalendarEndDate(sct.calendar_id))); 
			values.put("dayOfWeek", sct.day_of_week);
			// start_time and end_time are seconds from midnight and are stored in milliseconds,
			// e.g. 9:00 gives 32400 * 1000 = 32400000.
			values.put("startTime", sct.start_time * 1000L);
			values.put("endTime", sct.end_time * 1000L);
			values.put("isDependingOnCalendarTime", sct.isOnGoing());
			values.put("locationString", sct.location);
			values.put("latitude", sct.latitude);
			values.put("longitude", sct.longitude);

			db.insertWithOnConflict("school_course_time", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		}
		
		
		
		/*
		 * insert school course in the DB
		 */
		
		//create values
		ContentValues values = new ContentValues();
		values.put("_id", course.local_id);
		values.put("WSID", course.id);
		values.put("OLLCurrentAppUserId", dbContext.getUserId());
		values.put("jsonObjContent", course.toJSONString());
		
		//insert it
		db.insert("school_course", null, values);
		

		// Once the course has a server id (positive), events linked to it by its local id are
		// switched over to that server id.
		if(course.id > 0) {
			
			//update events associated with this course to the real WS id
			List<UserEvent> userEvents = getUserEventsWithExtraIdRun(course.local_id);
			
			for(UserEvent event : userEvents) {

				event.extra_id = course.id;
				addOrUpdateUserEventRun(event);
			}
		}//if > 0

	}
	
	
	/**
	 * Adds the given user calendar to the database,
	 * unless it is already present and waiting to be synced up server side
	 * @param _calendar the calendar to add
	 */
	public void addOrUpdateUserCalendarIfNotWaitingForUpSyncRun(UserCalendar _calendar) {
		
		//check if calendar already exists in db
		UserCalendar oldCal = getUserCalendarByWSIDRun(_calendar.id);
		if(oldCal != null) {
			_calendar.local_id = oldCal.local_id;
		}

		// A calendar that is waiting to be uploaded keeps its local version; only calendars that
		// are missing or already up to date take the server copy.
		if(oldCal == null || this.getSyncStatusRun(RESOURCE_TYPE_CALENDAR, oldCal.local_id) == SYNC_STATUS_UP_TO_DATE) {
			addOrUpdateUserCalendarRun(_calendar);
		}

	}
	
	public void addOrUpdateUserCalendarRun(UserCalendar _calendar) {
		
		long startDate = _calendar.getActiveFromValueMillis();
		long endDate = _calendar.getActiveUntilValueMillis();
		
		
		SQLiteDatabase db = this.databaseHelper.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("_id", _calendar.local_id);
		values.put("WSID", _calendar.id);
		values.put("OLLCurrentAppUserId", dbContext.getUserId());
		values.put("startDate", startDate);
		values.put("endDate", endDate);
		values.put("calendarType", _calendar.type);
		values.put("lastModifiedDate", _calendar.last_content_edit_time);
		values.put("jsonObjContent", _calendar.toJSONString());
		
		//check if needs to be deleted first
		boolean hasToUpdateDepending = false;
		// When the calendar already exists, the old row is deleted and a new one inserted.
		// Afterwards, every course time that depends on this calendar is given the calendar's new
		// start and end dates.
		if(isUserCalendarExistsInDBRun(_calendar.local_id)) {
			
			hasToUpdateDepending = true;
			db.delete("calendar", "_id = "+_calendar.local_id+" and OLLCurrentAppUserId = " + dbContext.getUserId(), null);
		}
		
		//insert it
		db.insert("calendar", null, values);
		
		/*
		 * Depending School Course Time has to update their dates
		 */
		if(hasToUpdateDepending){
			
			//List of the school course ID that have their SCT that changed their start/end date
			Set<Integer> changedSchoolCourseTimeIds = new TreeSet<Integer>();
			List<Tuple2NN<Integer,Integer>> SCandSCTIds = this.getDependingSCAndSCTIdsListForCalendarId(_calendar.local_id);
			for(Tuple2NN<Integer,Integer> t : SCandSCTIds) {
				changedSchoolCourseTimeIds.add(t.get1());
				
				ContentValues SCTUpdateValues = new ContentValues();
				int localID = t.get2();
				SCTUpdateValues.put("_id", localID);
				SCTUpdateValues.put("startDate", startDate);
				SCTUpdateValues.put("endDate", endDate);
				
				db.update("school_course_time", SCTUpdateValues, "_id = "+localID+" and OLLCurrentAppUserId = " + dbContext.getUserId(), null);
			}
			if(!changedSchoolCourseTimeIds.isEmpty()) {
				schoolCourseTimesChanged(changedSchoolCourseTimeIds);
			}
		}
		
	}
	
	/**
	 * 
	 * @param _calendarId the local id of the calendar
	 * @return the (school course id, school course time id) pairs of the school course times depending on the calendar time
	 */
	private List<Tuple2NN<Integer, Integer>> getDependingSCAndSCTIdsListForCalendarId(int _calendarId) {
		
		List<Tuple2NN<Integer, Integer>> res = new ArrayList<Tuple2NN<Integer, Integer>>();
		
		SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
		String query = "select schoolCourseId,_id from school_course_time where calendarId = " + _calendarId
				+ " and isDependingOnCalendarTime = 1 and OLLCurrentAppUserId = " + dbContext.getUserId();
		Cursor cursor = db.rawQuery(query, null);
		
		DBCursorIterator<Tuple2NN<Integer, Integer>> it = new DBCursorIterator<Tuple2NN<Integer, Integer>>(cursor) {
			
			@Override
			protected Tuple2NN<Integer, Integer> getItem(Cursor cursor) {
				return new Tuple2NN<Integer, Integer>(cursor.getInt(0), cursor.getInt(1));
			}
		};
		it.getResultsList(res);
		
		return res;
	}
	
	/**
	 * 
	 * @param _calendarId the local id of the calendar
	 * @return true if a calendar with the given local id is in the DB, false otherwise or if _calendarId is null
	 */
	private boolean isUserCalendarExistsInDBRun(Integer _calendarId) {
		
		if(_calendarId == null) {
			return false;
		}
		
		SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
		String query = "select _id from calendar where _id = " + _calendarId + " and OLLCurrentAppUserId = " + dbContext.getUserId();
		Cursor cursor = db.rawQuery(query, null);
		
		DBCursorIterator<Boolean> it = new DBCursorIterator<Boolean>(cursor) {
			
			@Override
			protected Boolean getItem(Cursor cursor) {
				return Boolean.TRUE;
			}
		};
		
		return it.getFirstResult() != null;
	}
	
	public void removeUserCalendarRun(int _calendarId) {
		//get the calendar
		UserCalendar cal = getUserCalendarRun(_calendarId);
		if(cal != null) {
			SQLiteDatabase db = this.databaseHelper.getWritableDatabase();
			//delete its trace in db
			db.delete("calendar", "_id = "+_calendarId +" and OLLCurrentAppUserId = " + dbContext.getUserId(), null);
			
			//if private, update removed calendar IDs
			if(cal.id > 0 && (cal.creator_id == dbContext.getUserId() || UserCalendar.isIntegrationCalendar(cal.type))) {
				setSyncStatusRun(RESOURCE_TYPE_CALENDAR, cal.id, SYNC_STATUS_DELETE_QUEUED);
			}
			else {
				removeUserCalendarSyncStatusRun(cal.local_id);
			}
			//delete events associated with this calendar
			db.delete("event", "calendarId = "+_calendarId +" and OLLCurrentAppUserId = " + dbContext.getUserId(), null);
		}
		
	}
	
	public void removeUserCalendarSyncStatusRun(int _localCalendarID) {
		SQLiteDatabase db = this.databaseHelper.getWritableDatabase();
		db.delete("resources_synch_status", "_id = "+_localCalendarID +" and OLLCurrentAppUserId = " + dbContext.getUserId() +" and resourceType = "+ ScheduleDatabase.RESOURCE_TYPE_CALENDAR, null);
	}
	public void removeUserEventSyncStatusRun(int _localEventID) {
		SQLiteDatabase db = this.databaseHelper.getWritableDatabase();
		db.delete("resources_synch_status", "_id = "+_localEventID +" and OLLCurrentAppUserId = " + dbContext.getUserId() +" and resourceType = "+ ScheduleDatabase.RESOURCE_TYPE_USER_EVENT, null);
	}
	
	/**
	 * Adds or modify the user event
	 * Must be called outside UI thread
	 * 
	 * @param event the event to add
	 */
	public void addOrUpdateUserEventRun(UserEvent event) {

		SQLiteDatabase db = this.databaseHelper.getWritableDatabase();
		UserEvent oldEvent = getUserEventByIdRun(event.local_id);

		if(oldEvent != null) {
			//delete the old version before inserting the new one
			deleteUserEventRun(oldEvent.local_id, false);
		}
		
		// Event start and end are in seconds and are stored in milliseconds.
		long eventStartTimeMillis = event.start * 1000L;
		long eventEndTimeMillis = event.end * 1000L;

		ContentValues values = new ContentValues();
		values.put("_id", event.local_id);
		values.put("WSID", event.id);
		values.put("OLLCurrentAppUserId", dbContext.getUserId());
		values.put("calendarId", event.calendar_id);
		values.put("startDate", eventStartTimeMillis);
		values.put("endDate", eventEndTimeMillis);
		values.put("isRecuring", event.is_recurring);
		values.put("extraId", event.extra_id);
		values.put("jsonObjContent", event.toJSONString());

		//insert the event
		db.insert("event", null, values);

		//if repetitive, then insert INFO about repetition time in other table
		if(event.is_recurring) {
			// Each recurring time info gets its own row, carrying the event's overall start and
			// end dates as the range in which it repeats.
			for(RecurringTimeInformation timeInfo : event.recurring_time_info) {
				ContentValues showLimitTimesInfoAsRecuringContentValues = new ContentValues();
				showLimitTimesInfoAsRecuringContentValues.put("eventId", event.local_id);
				showLimitTimesInfoAsRecuringContentValues.put("OLLCurrentAppUserId", dbContext.getUserId());
				showLimitTimesInfoAsRecuringContentValues.put("startDate", eventStartTimeMillis);
				showLimitTimesInfoAsRecuringContentValues.put("endDate", eventEndTimeMillis);
				showLimitTimesInfoAsRecuringContentValues.put("dayOfWeek", timeInfo.recurring_day_of_week);
				showLimitTimesInfoAsRecuringContentValues.put("startTime", timeInfo.recurring_start_time*1000L);
				showLimitTimesInfoAsRecuringContentValues.put("endTime", timeInfo.recurring_end_time*1000L);
				db.insert("recuring_time_information", null, showLimitTimesInfoAsRecuringContentValues);
			}//for all repeating day code

		}//if recurring

	}//addOrUpdate

	
	/**
	 * Deletes the user event with given id (local id or WSID) and queues its deletion up server side
	 * 
	 * @param eventId
	 * 		the id of the event to delete
	 */
	public void deleteUserEventRun(int eventId){
		deleteUserEventRun(eventId, true);
	}

	private void deleteUserEventRun(UserEvent event, boolean deleteSync) {

		if(event == null) {
			return;
		}

		//delete all trace of the event from the DB
		SQLiteDatabase db = this.databaseHelper.getWritableDatabase();
		db.delete("event", "_id = "+event.local_id + " and OLLCurrentAppUserId = " + dbContext.getUserId(), null);
		db.delete("recuring_time_information", "eventId = "+event.local_id + " and OLLCurrentAppUserId = " + dbContext.getUserId(), null);

		if(deleteSync) {

			// An event with a server id has its deletion queued. An event that only exists locally
			// just loses any pending status, since there is nothing on the server to delete.
			if(event.id != 0) {
				setSyncStatusRun(RESOURCE_TYPE_USER_EVENT, event.id, SYNC_STATUS_DELETE_QUEUED);
			}
			else {

				removeUserEventSyncStatusRun(event.local_id);
			}
		}

	}

	/**
	 * @param localId the id of the event to delete
	 * @param deleteSync if true, queue event to delete up server side
	 */
	public void deleteUserEventRun(int localId, boolean deleteSync){
		deleteUserEventRun(getUserEventByIdRun(localId), deleteSync);

	}

	/**
	 * Deletes the school course with given id from the database and queue updates up server side
	 * @param _schoolCourseId the school course id to delete
	 */
	public void deleteSchoolCourseRun(int _schoolCourseId) {
		
		
		SchoolCourse oldCourse = this.getSchoolCourseRun(_schoolCourseId);
	
		
		SQLiteDatabase db = this.databaseHelper.getWritableDatabase();
		db.delete("school_course_time", "schoolCourseId = "+_schoolCourseId + " and OLLCurrentAppUserId = " + dbContext.getUserId(), null);
		db.delete("table_school_course_pre_reminder_time", "_id = "+_schoolCourseId + " and OLLCurrentAppUserId = " + dbContext.getUserId(), null);

		int resourceLocalId = _schoolCourseId;
		// The course's deletion is queued even when the course is not in the database.
		setSyncStatusRun(RESOURCE_TYPE_SCHOOL_COURSE, resourceLocalId, SYNC_STATUS_DELETE_QUEUED);
		
		if(oldCourse != null) {
			/*
			 * Queue SCTs to be removed
			 */
			try {
				// Each course time is queued for removal upload. The course is then stored again
				// with no times, so its row stays for the sync step while its times are gone.
				for(SchoolCourseTime sct : oldCourse.time_info) {
					addSyncSCTRemoveRun(sct);
				}
				// Clearing time_info before re-adding the course means addOrUpdateSchoolCourseRun
				// inserts no course times for it.
				oldCourse.time_info.clear();
				addOrUpdateSchoolCourseRun(oldCourse);
			}
			catch (Throwable t) {
				t.printStackTrace();
			}
		}

	}//delete
	
	
	


	
	
	/*******************************************
	 * 
	 * Getter methods to fetch information from Database
	 * 
	 *******************************************/

	
	/**
	 * Should only be called from the queue directly
	 * @return the first todo calendar id in the db, 0 if none
	 */
	public int getFirstTodoCalendarIdRun() {
		int res = 0;
		
		SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
		String query = "select _id from calendar where calendarType = 3 and OLLCurrentAppUserId = " + dbContext.getUserId();
		Cursor cursor = db.rawQuery(query, null);
		DBCursorIterator<Integer> it = new DBCursorIterator<Integer>(cursor) {
			
			@Override
			protected Integer getItem(Cursor cursor) {
				return cursor.getInt(0);
			}
		};
		Integer firstResult = it.getFirstResult();
		if(firstResult != null) {
			res = firstResult;
		}
		
		return res;
	}
	
	
	/**
	 * gets a list of all campus events that are not finished, sorted by start time
	 * 
	 * @return the list of campus events
	 */
	private List<UserEvent> getUpcomingCampusEventsRun() {
		
		SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
		
		String query = "select jsonObjContent from event where extraId IS NOT NULL and OLLCurrentAppUserId = " + dbContext.getUserId();
		Cursor cursor = db.rawQuery(query, null);
		
		DBCursorIterator<UserEvent> it = new DBCursorIterator<UserEvent>(cursor) {
			
			@Override
			protected UserEvent getItem(Cursor cursor) throws JSONException {
				String JSON = cursor.getString(0);
				UserEvent ue = new UserEvent(JSON);
				
				
				return ue;
			}
		};
		
		List<UserEvent> res = new ArrayList<UserEvent>();
		it.getResultsList(res);
		
		long now = System.currentTimeMillis()/1000;
		
		for(int i = res.size() - 1; i >= 0; --i) {
			UserEvent event = res.get(i);
			
			// The type test here uses 3, and events whose end (in seconds) is earlier than now are
			// dropped, so an event that is still running is kept.
			if(event.type != 3 || event.end < now) {
				//not campus event or finished
				res.remove(i);
			}
			
		}
		//sort the list
		Collections.sort(res, new Comparator<UserEvent>() {

			@Override
			public int compare(UserEvent lhs, UserEvent rhs) {
				// Event starts are in seconds. The difference is cast to int, so it overflows when
				// two starts are more than about 68 years apart.
				return (int) (lhs.start - rhs.start);
			}
		});
		
		return res;
	}
	
	
	
	/**
	 * gets the user calendar with given local ID (_PK in database)
	 * @param _calendarId the local ID (_PK in database) of the calendar to get
	 * @return the calendar or null if not present in the DB
	 */
	@Nullable
	public UserCalendar getUserCalendarRun(int _calendarId) {
		
		SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
		
		String query = "select jsonObjContent from calendar where OLLCurrentAppUserId = " + dbContext.getUserId() + " and _id = " + _calendarId;
		Cursor cursor = db.rawQuery(query, null);
		
		DBCursorIterator<UserCalendar> it = new DBCursorIterator<UserCalendar>(cursor) {
			
			@Override
			protected UserCalendar getItem(Cursor cursor) throws JSONException {
				String JSON = cursor.getString(0);
				UserCalendar uc = new UserCalendar(JSON);
				return uc;
			}
		};
		
		return it.getFirstResult();
	}
	
	
	/**
	 * gets the user calendar with given WS ID
	 * @return the user calendar or null if not present in the DB
	 */
	public UserCalendar getUserCalendarByWSIDRun(int wsId) {
		
		SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
		
		String query = "select jsonObjContent from calendar where OLLCurrentAppUserId = " + dbContext.getUserId() + " and WSID = " + wsId;
		Cursor cursor = db.rawQuery(query, null);
		
		DBCursorIterator<UserCalendar> it = new DBCursorIterator<UserCalendar>(cursor) {
			
			@Override
			protected UserCalendar getItem(Cursor cursor) throws JSONException {
				String JSON = cursor.getString(0);
				UserCalendar uc = new UserCalendar(JSON);
				return uc;
			}
		};
		
		return it.getFirstResult();
	}
	
	/**
	 * 
	 * @return the list of all user calendars in the database
	 */
	@NonNull
	private List<UserCalendar> getAllCalendarsListRun() {
		

		List<UserCalendar> res = new ArrayList<UserCalendar>();
		
		
		SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
		String query = "select jsonObjContent from calendar where OLLCurrentAppUserId = " + dbContext.getUserId();
		Cursor cursor = db.rawQuery(query, null);
		
		DBCursorIterator<UserCalendar> it = new DBCursorIterator<UserCalendar>(cursor) {
			
			@Override
			protected UserCalendar getItem(Cursor cursor) throws JSONException {
				String JSON = cursor.getString(0);
				return new UserCalendar(JSON);

			}
		};
		
		it.getResultsList(res);
		
		return res;
	}
	
	
	/**
	 * 
	 * @return the list of all semester and session UserCalendars
	 */
	@NonNull
	private List<UserCalendar> getAllSemesterCalendarsListRun() {
		
		List<UserCalendar> res = new ArrayList<UserCalendar>();
		
		SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
		String query = "select jsonObjContent from calendar where (calendarType = 1 or calendarType = 10) and OLLCurrentAppUserId = " + dbContext.getUserId();
		Cursor cursor = db.rawQuery(query, null);
		
		DBCursorIterator<UserCalendar> it = new DBCursorIterator<UserCalendar>(cursor) {
			
			@Override
			protected UserCalendar getItem(Cursor cursor) throws JSONException {
				
				return new UserCalendar(cursor.getString(0));
			}
		};
		it.getResultsList(res);
			
		
		return res;
	}

	/**
	 * 
	 * @return a map to every semester UserCalendar with a WS ID, with given WS ID as key->value pair
	 */
	@NonNull
	private Map<Integer, UserCalendar> getWSIdToAllSemesterCalendarsMapRun() {
		Map<Integer, UserCalendar> res = new HashMap<>();

		for(UserCalendar uc : getAllSemesterCalendarsListRun()){
			if(uc.id > 0){
				res.put(uc.id, uc);
			}
		}
		return res;
	}
	

	/**
	 * 
	 * @return a map to every semester UserCalendar with given LOCAL ID as key->value pair
	 */
	@NonNull
	private Map<Integer, UserCalendar> getLocalIdToAllSemesterCalendarsMapRun() {

		Map<Integer, UserCalendar> res = new HashMap<Integer, UserCalendar>();

		List<UserCalendar> allSemesterCalendarsListRun = getAllSemesterCalendarsListRun();

		for(UserCalendar uc : allSemesterCalendarsListRun){
			res.put(uc.local_id, uc);
		}


		return res;
	}
	
	/**
	 * 
	 * @return the set of the LOCAL IDs of every semester UserCalendar
	 */
	@NonNull
	private Set<Integer> getSemestersLocalIdSet() {

		Set<Integer> res = new TreeSet<Integer>();

		List<UserCalendar> allSemesterCalendarsListRun = getAllSemesterCalendarsListRun();

		for(UserCalendar uc : allSemesterCalendarsListRun){
			if(uc != null) {
				res.add(uc.local_id);
			}
		}

		return res;
	}
	
	
	/**
	 * 
	 * @param _calendarId the id of the calendar to get info here
	 * @return the startDate (start date in LOCAL EPOCH TIME MILLIS) of the given user calendar, Long.MIN_VALUE if doesn't exists
	 */
	private long getCalendarStartDate(Integer _calendarId) {

		if(_calendarId == null) {
			// A null calendar id gives 0 here, not Long.MIN_VALUE, which is what a missing
			// calendar row gives.
			return 0L;
		}
		
		SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
		
		String query = "select startDate from calendar where _id = " + _calendarId + " and OLLCurrentAppUserId = " + dbContext.getUserId();
		Cursor cursor = db.rawQuery(query, null);
		
		DBCursorIterator<Long> it = new DBCursorIterator<Long>(cursor) {

			@Override
			protected Long getItem(Cursor cursor) {
				return cursor.getLong(0);
			}
		};
		
		Long res = it.getFirstResult();
		
		
		if(res == null) {
			return Long.MIN_VALUE;
		}
		
		return res;
	}
	
	/**
	 * 
	 * @param _calendarId the id of the calendar to get info here
	 * @return the endDate (end date in LOCAL EPOCH TIME MILLIS) of the given user calendar, Long.MAX_VALUE if doesn't exists
	 */
	private long getCalendarEndDate(Integer _calendarId) {
		
		if(_calendarId == null) {
			return Long.MAX_VALUE;
		}
		
		SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
		
		String query = "select endDate from calendar where _id = " + _calendarId + " and OLLCurrentAppUserId = " + dbContext.getUserId();
		Cursor cursor = db.rawQuery(query, null);
		
		DBCursorIterator<Long> it = new DBCursorIterator<Long>(cursor) {

			@Override
			protected Long getItem(Cursor cursor) {
				return cursor.getLong(0);
			}
		};
		
		Long res = it.getFirstResult();

		// A stored end date of -1 is treated the same as a missing calendar: open-ended.
		if(res == null || res == -1L) {
			return Long.MAX_VALUE;
		}
		
		return res;
	}
	

	
	/**
	 * gets all courses(SC) or classes a user has that are not in any semester
	 * 
	 * @return the list of schoolCourse
	 * should not be called on the UI thread (db consuming)
	 */
	private List<SchoolCourse> getTimelessSchoolCoursesListRun() {
		
		List<SchoolCourse> toReturn = new ArrayList<SchoolCourse>();
		
		SQLiteDatabase db = this.databaseHelper.getReadableDatabase();

		String query = "select jsonObjContent from school_course where OLLCurrentAppUserId = " + dbContext.getUserId();
		
		final Set<Integer> semestersLocalId = getSemestersLocalIdSet();

		Cursor cursor = db.rawQuery(query, null);
		DBCursorIterator<SchoolCourse> it = new DBCursorIterator<SchoolCourse>(cursor) {
			
			@Override
			protected SchoolCourse getItem(Cursor cursor) throws JSONException {
				SchoolCourse sc = new SchoolCourse(cursor.getString(0));
				for(SchoolCourseTime sct : sc.time_info) {
					// A course is left out when any of its times belongs to a semester calendar.
					// Returning null makes the iterator skip the row.
					if(sct != null && semestersLocalId.contains(sct.calendar_id)) {
						return null;
					}
				}
				
				//only add if is not in any semester
				return sc;
			}
		};
		it.getResultsList(toReturn);
		
		return toReturn;
	}
	
	
	
	/**
	 * gets the info of every course(SC) for every semester it is in,
	 * plus an info without course for every semester having no course
	 * 
	 * @return the list of schoolCourseInfo
	 * should not be called on the UI thread (db consuming)
	 */
	@NonNull
	public List<SchoolCourseInfo> getAllSchoolCourseInfosRun() {
		
		final List<SchoolCourseInfo> toReturn = new ArrayList<SchoolCourseInfo>();
		
		SQLiteDatabase db = this.databaseHelper.getReadableDatabase();

		String query = "select jsonObjContent from school_course where OLLCurrentAppUserId = " + dbContext.getUserId();
		
		//List of all semester Ids
		final Map<Integer, UserCalendar> semestersLocalIdToUCMap = getLocalIdToAllSemesterCalendarsMapRun();
		final List<Integer> allSemesterIds = new ArrayList<Integer>(semestersLocalIdToUCMap.keySet());


		Cursor cursor = db.rawQuery(query, null);
		DBCursorIterator<SchoolCourseInfo> it = new DBCursorIterator<SchoolCourseInfo>(cursor) {
			
			@Override
			protected SchoolCourseInfo getItem(Cursor cursor) throws JSONException {
				SchoolCourse sc = new SchoolCourse(cursor.getString(0));
				
				List<Integer> semesterIds = new ArrayList<Integer>();
				for(SchoolCourseTime sctInfo : sc.time_info) {
					Integer ucId = sctInfo.calendar_id;
					if(ucId != null) {
						// A course is listed once per distinct semester it is active in. Each
						// semester that gets a course is removed from allSemesterIds, so only the
						// semesters without any course remain there.
						if(semesterIds.contains(ucId)) {
							continue;
						}
						UserCalendar uc = semestersLocalIdToUCMap.get(ucId);
						if(uc != null){
							semesterIds.add(ucId);
							SchoolCourseInfo sci = new SchoolCourseInfo(sc, uc, getSchoolCourseReminderTimeRun(sc.local_id));
							
							toReturn.add(sci);
							
							//remove semester ID from list of all semester ids
							allSemesterIds.remove(ucId);
						}
					}
				}
				
				// The infos are added to toReturn directly inside the loop. Returning null makes
				// the iterator add nothing for this row.
				return null;
			}
		};
		it.getResultsList(toReturn);
		
		//call with all unassociated semester ids
		for(Integer semesterId : allSemesterIds){
			// A semester that has no course gets an info with a null course and a reminder time of
			// -1.
			toReturn.add(new SchoolCourseInfo(null, semestersLocalIdToUCMap.get(semesterId), -1L));
		}
		
		return toReturn;
	}
	
	
	private SchoolCourseInfo getSchoolCourseInfoRun(int _schoolCourseId) {
		
		// An id of 0 is never looked up and gives null. Any other id matches either the local id
		// or the server id.
		if(_schoolCourseId == 0) {
			return null;
		}
		
		SQLiteDatabase db = this.databaseHelper.getReadableDatabase();

		String query = "select jsonObjContent from school_course where (_id = "+ _schoolCourseId
			+ " or WSID = "+ _schoolCourseId +") and OLLCurrentAppUserId = " + dbContext.getUserId();

		Cursor cursor = db.rawQuery(query, null);
		SchoolCourseInfo res = new DBCursorIterator<SchoolCourseInfo>(cursor) {
			
			@Override
			protected SchoolCourseInfo getItem(Cursor cursor) throws JSONException {
				SchoolCourse sc = new SchoolCourse(cursor.getString(0));
				return new SchoolCourseInfo(sc, null, getSchoolCourseReminderTimeRun(sc.local_id));
			}
		}.getFirstResult();
		return res;
	}

	
	/**
	 * 
	 * @param _schoolCourseId the id of the school course to get the reminderTime
	 * @return the depending reminder time in millis in the database or 1 hour as default
	 */
	private long getSchoolCourseReminderTimeRun(int _schoolCourseId) {
		
		String query = "select preReminderTimeValue from table_school_course_pre_reminder_time"
				+ " where _id = "+ _schoolCourseId +" and OLLCurrentAppUserId = " + dbContext.getUserId();
		

		SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, null);
		
		
		DBCursorIterator<Long> it2 = new DBCursorIterator<Long>(cursor) {
			
			@Override
			protected Long getItem(Cursor cursor) {
				return cursor.getLong(0);
			}
		};
		
		Long beforeTime = it2.getFirstResult();
		
		// When no reminder time is stored, the default is one hour: 1 * 3600 * 1000 = 3600000 ms.
		return (beforeTime == null) ? 1 * 3600L * 1000L : beforeTime;
	}
	
	/**
	 * gets all Semesters a course(SC) was taking place at (is active at)
	 * 
	 * @return the list of semester UserCalendars
	 * should not be called on the UI thread (db consuming)
	 */
	@NonNull
	private List<UserCalendar> getSemesterListForSchoolCourseRun(SchoolCourse _course) {
		
		
		Set<Integer> calendarIds = new TreeSet<Integer>();
		for(SchoolCourseTime sct : _course.time_info) {
			if(sct.calendar_id != null) {
				calendarIds.add(sct.calendar_id);
			}
		}
		
		List<UserCalendar> res = new ArrayList<UserCalendar>();
		
		for(Integer calId : calendarIds) {
			UserCalendar userCalendarRun = getUserCalendarRun(calId);
			if(userCalendarRun != null) {
				res.add(userCalendarRun);
			}
		}
		
		
		return res;
		
	}
	
	
	
	/**
	 * gets all courses(SC) or classes a user has
	 * 
	 * 
	 * @return the list of schoolCourse
	 * should not be called on the UI thread (db consuming)
	 */
	public List<SchoolCourse> getSchoolCourseListRun() {
		
			
		SQLiteDatabase db = this.databaseHelper.getReadableDatabase();

		String query = "select jsonObjContent from school_course where OLLCurrentAppUserId = " + dbContext.getUserId();

		Cursor cursor = db.rawQuery(query, null);
		DBCursorIterator<SchoolCourse> it = new DBCursorIterator<SchoolCourse>(cursor) {
			
			@Override
			protected SchoolCourse getItem(Cursor cursor) throws JSONException {
				return new SchoolCourse(cursor.getString(0));
			}
		};
		ArrayList<SchoolCourse> res = new ArrayList<SchoolCourse>();
		it.getResultsList(res);
		return res;
	}
	
	
	public SchoolCourse getSchoolCourseRun(int _schoolCourseId) {
		
		
		SQLiteDatabase db = this.databaseHelper.getReadableDatabase();

		String query = "select jsonObjContent from school_course where (_id = "+ _schoolCourseId
				+ " or WSID = "+ _schoolCourseId +") and OLLCurrentAppUserId = " + dbContext.getUserId();

		Cursor cursor = db.rawQuery(query, null);
		DBCursorIterator<SchoolCourse> it = new DBCursorIterator<SchoolCourse>(cursor) {
			
			@Override
			protected SchoolCourse getItem(Cursor cursor) throws JSONException {
				return new SchoolCourse(cursor.getString(0));
			}
		};
		return it.getFirstResult();
	}
	
	
	
	/**
	 * 
	 * @return a list of all userEvent of type = _eventType in the database
	 */
	@NonNull
	private ArrayList<UserEvent> getAllEventsWithTypeRun(final int _eventType)
	{
		final ArrayList<UserEvent> res = new ArrayList<UserEvent>();
		SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
		String query = "select jsonObjContent from event where OLLCurrentAppUserId = " + dbContext.getUserId();
		
		Cursor cursor = db.rawQuery(query, null);
		
		final DBCursorIterator<UserEvent> it = new DBCursorIterator<UserEvent>(cursor) {
			
			@Override
			protected UserEvent getItem(Cursor cursor) throws JSONException {
				UserEvent userEvent = new UserEvent(cursor.getString(0));
				if(userEvent.type == _eventType){
					return userEvent;
				}
				return null;
			}
		};
		

		it.getResultsList(res);
		return res;
		
	}

	
	
	
	private void getAllExamTimesRun(final CallbackNN<List<UserEvent>> _callback){
		
		// Exams are read as events of type 36.
		getAllEventsWithType(_callback, 36);
		
	}

	
	private List<TestExamEventInfo> getExamTimeInfosRun() {
		
		List<TestExamEventInfo> toReturn = new ArrayList<TestExamEventInfo>();
		
		List<UserEvent> allEventsWithType;
		allEventsWithType = new ArrayList<UserEvent>();
		// The exam export takes events of types 36 and 12.
		allEventsWithType.addAll(getAllEventsWithTypeRun(36));
		allEventsWithType.addAll(getAllEventsWithTypeRun(12));
		for(UserEvent ue : allEventsWithType) {
			TestExamEventInfo ei = new TestExamEventInfo(ue);
			toReturn.add(ei);
		}
		
		return toReturn;
	}
	
	

	
	
	/**
	 * 
	 * @return a map to every user calendar having a WSID, with the WSID as key
	 */
	@NonNull
	public Map<Integer, UserCalendar> getAllUserCalendarWithWSIDFromDBRun() {
		
		final Map<Integer, UserCalendar> res = new HashMap<Integer, UserCalendar>();
		
		
		SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
		String query = "select jsonObjContent from calendar where OLLCurrentAppUserId = " + dbContext.getUserId();
		Cursor cursor = db.rawQuery(query, null);
		DBCursorIterator<UserCalendar> it = new DBCursorIterator<UserCalendar>(cursor) {
			
			@Override
			protected UserCalendar getItem(Cursor cursor) throws JSONException {
				UserCalendar uc = new UserCalendar(cursor.getString(0));
				if(uc.id > 0) {
					res.put(uc.id, uc);
				}
				return null;
			}
		};
		it.getResultsList(new ArrayList<UserCalendar>());
		
		
		return res;
	}



	/**
	 * 
	 * Get all study sessions that have extra Id =  _schoolCourseId
	 * 
	 * @param _schoolCourseId
	 * @return the list of User Event corresponding to the study sessions for the course
	 */
	private List<UserEvent> getAllStudySessionsForCourseRun(final int _schoolCourseId){
		
		List<UserEvent> res;
		// Study sessions are events of type 15, kept only when their extra id equals the course
		// id.
		res = this.getAllEventsWithTypeRun(15);
		
		for(int i = res.size() -1; i >=0 ; --i){
			if(res.get(i).extra_id != _schoolCourseId){
				res.remove(i);
			}
		}
		return res;
	}
	
	/**
	 * 
	 * @return the school course info associated with the event if it is a todo, null otherwise
	 */
	private SchoolCourseInfo getEventAssociatedSchoolCourseInfosRun(UserEvent _userEvent) {
		
		if(UserEvent.UserEventType.isTodo(_userEvent.type)) {
			return getSchoolCourseInfoRun(_userEvent.extra_id);
		}
		
		return null;
	}
	
	
	/**
	 * Helper Builder class to avoid repetitive code all the way
	 *
	 * @param <T>
	 */
	private static abstract class CursorToElementBuilder<T> {

		/**
		 * Method returning the element built with current cursor position
		 * 
		 * @param cursor
		 * @return
		 */
		protected abstract T buildElementWithCurrentCursor(Cursor cursor) throws JSONException;
		
	}




	/**
	 * 
	 * @param _elementBuilder builds an element from every row, null elements are skipped
	 * @param selectColumn the columns to select
	 * @param tableName the table to query
	 * @param restrictCondition an extra condition, may be null or empty
	 * @return the list of built elements
	 */
	private <T> List<T> getElementsListFromDBRun(final CursorToElementBuilder<T> _elementBuilder, String selectColumn, String tableName, String restrictCondition)
	{
		final List<T> res = new ArrayList<T>();
		// A null or empty condition adds no clause; anything else is added after " and ".
		if(restrictCondition == null || restrictCondition.isEmpty()) {
			restrictCondition = "";
		}
		else {
			restrictCondition = " and " + restrictCondition;
		}
		final String query = "select " + selectColumn + " from " + tableName + " where OLLCurrentAppUserId = " + dbContext.getUserId() + restrictCondition;
		
		SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
		
		Cursor cursor = db.rawQuery(query, null);
		
		
		final DBCursorIterator<Void> it = new DBCursorIterator<Void>(cursor) {
			
			@Override
			protected Void getItem(Cursor cursor) throws JSONException {

				T addedItem = _elementBuilder.buildElementWithCurrentCursor(cursor);
				if(addedItem != null) {
					res.add(addedItem);
				}
				
				return null;
				
			}
		};
		
		//fills the list with result of query, by the _elementBuilder
		it.getResultsList(new ArrayList<Void>());

		return res;
	}
	
	
	
	/**
	 * Gives the todos of the given day to the callback, from the cache or from the database
	 * 
	 * 
	 * @param _day the day
	 * @param _callback the callback that will receive the result list
	 */
	private void getTodosListRun(final GregorianCalendar _day, final CallbackNN<List<TodoEventInfo>> _callback) {
		
		List<TodoEventInfo> toReturn = this.userTodosPerDayMap.get(_day.getTimeInMillis());
		
		if(toReturn == null){
			//search database for todos
			toReturn = this.getUserTodosFromDBRun(_day);
			
			this.userTodosPerDayMap.put(_day.getTimeInMillis(), toReturn);
		}
		_callback.result(toReturn);
	}
	
	
	
	
	/**
	 * Should only be called by queue thread,
	 * gets the user Todo items for the given day
	 * 
	 * @param _day, the day for which we want to get the user todos 
	 */
	private ArrayList<TodoEventInfo> getUserTodosFromDBRun(final GregorianCalendar _day) {
		
		final ArrayList<TodoEventInfo> toReturn = new ArrayList<TodoEventInfo>();
		
		
		SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
		
		String query = getNotRecuringEventQueryForDay(dbContext.getUserId(), _day, "jsonObjContent");
		
		Cursor cursor = db.rawQuery(query, null);
		DBCursorIterator<TodoEventInfo> it = new DBCursorIterator<TodoEventInfo>(cursor) {
			
			@Override
			protected TodoEventInfo getItem(Cursor cursor) throws JSONException {
				UserEvent ue = new UserEvent(cursor.getString(0));
				if(UserEvent.UserEventType.isTodo(ue.type) || isTodoCalendar(ue.calendar_id)) {
					return new TodoEventInfo(ue, getEventAssociatedSchoolCourseInfosRun(ue), getUserCalendarRun(ue.calendar_id));
				}
				return null;
			}
		};
		
		it.getResultsList(toReturn);
		
		
		
		return toReturn;
		
	}
	
	/**
	 * 
	 * @param _calendarId the local id of the calendar
	 * @return true if the calendar is a todo calendar, false otherwise or if _calendarId is null
	 */
	private boolean isTodoCalendar(@Nullable Integer _calendarId) {
		
		if(_calendarId == null) {
			return false;
		}
		
		SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
		String query = "select calendarType from calendar where _id = " + _calendarId + " and OLLCurrentAppUserId = " + dbContext.getUserId();
		Cursor cursor = db.rawQuery(query, null);
		
		DBCursorIterator<Boolean> it = new DBCursorIterator<Boolean>(cursor) {
			
			@Override
			protected Boolean getItem(Cursor cursor) {
				return cursor.getInt(0) == 3;
			}
		};
		
		Boolean res = it.getFirstResult();
		return res != null && res;
	}
	
	/**
	 * Should only be called by queue thread,
	 * gets the user Todo items from the todo calendars, for the given calendar, the given course, or all
	 * 
	 *            
	 * @param _calendarId, the calendar Id for which we want to get the user todos, null for all
	 * @param _schoolCourseId the school course associated to the wanted todos, null for all
	 * @return the list of todos
	 */
	private List<TodoEventInfo> getTodosListRun(final Integer _calendarId, final Integer _schoolCourseId) {
		
		final List<TodoEventInfo> toReturn = new ArrayList<TodoEventInfo>();
		
		/*
		 * for each TODO calendar Type, search if has to parse it
		 */

		//calendars of type 5, 6 or 11: only their todo events are kept
		Set<Integer> calendarsTypeMyTodosIds = getCalendarsIds(5, 6, 11);
		
		// Given a calendar id, the search is narrowed to that calendar, or to no calendar at all
		// when the id is not of these types.
		if(_calendarId  != null) {
			if(calendarsTypeMyTodosIds.contains(_calendarId)) {
				calendarsTypeMyTodosIds.clear();
				calendarsTypeMyTodosIds.add(_calendarId);
			}
			else {
				calendarsTypeMyTodosIds.clear();
			}
		}
		
		for(Integer calendarId : calendarsTypeMyTodosIds) {

			final UserCalendar userCalendar = getUserCalendarRun(calendarId);

			String query = getTodosJSONQuery(calendarId, null);

			SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
			Cursor cursor = db.rawQuery(query, null);

			DBCursorIterator<TodoEventInfo> it = new DBCursorIterator<TodoEventInfo>(cursor) {

				@Override
				protected TodoEventInfo getItem(Cursor cursor) throws JSONException {

					UserEvent ue = new UserEvent(cursor.getString(0));
					boolean isTodo = UserEvent.UserEventType.isTodo(ue.type);

					if(isTodo && (_schoolCourseId == null || ue.extra_id == _schoolCourseId.intValue())) {
						return new TodoEventInfo(ue, getEventAssociatedSchoolCourseInfosRun(ue), userCalendar);

					}
					return null;
				}
			};
			it.getResultsList(toReturn);
		}
		
		//calendars of type 3: every event is kept
		Set<Integer> calendarsTypeMyEventsIds = getCalendarsIds(3);
		
		if(_calendarId  != null) {
			if(calendarsTypeMyEventsIds.contains(_calendarId)) {
				calendarsTypeMyEventsIds.clear();
				calendarsTypeMyEventsIds.add(_calendarId);
			}
			else {
				calendarsTypeMyEventsIds.clear();
			}
		}
		for(Integer calendarId : calendarsTypeMyEventsIds) {

			final UserCalendar userCalendar = getUserCalendarRun(calendarId);

			// In calendars of type 3 every event is kept, and the course filter is applied in the
			// SQL instead.
			String query = getTodosJSONQuery(calendarId, _schoolCourseId);

			SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
			Cursor cursor = db.rawQuery(query, null);

			DBCursorIterator<TodoEventInfo> it = new DBCursorIterator<TodoEventInfo>(cursor) {

				@Override
				protected TodoEventInfo getItem(Cursor cursor) throws JSONException {

					UserEvent ue = new UserEvent(cursor.getString(0));
					return new TodoEventInfo(ue, getEventAssociatedSchoolCourseInfosRun(ue), userCalendar);
				}
			};
			it.getResultsList(toReturn);
		}
		
		

		return toReturn;
	}
	
	
	/**
	 * Gets the calendar IDs (local and WS) of the given types
	 * @param _calendarTypes the types of calendar to get the ids of
	 * @return a set of the local ids and positive WS ids of every calendar whose type is one of _calendarTypes
	 */
	private Set<Integer> getCalendarsIds(int... _calendarTypes) {
		
		
		StringBuilder typeCondition = new StringBuilder();
		// _calendarTypes must hold at least one type; the first one is read without any check.
		typeCondition.append("calendarType").append(" = ").append(_calendarTypes[0]);
		for(int i = 1 ; i < _calendarTypes.length ; ++i) {
			typeCondition.append(" or ");
			typeCondition.append("calendarType").append(" = ").append(_calendarTypes[i]);
		}
		
		String query = "select _id,WSID from calendar"
				+" where ("+typeCondition.toString()+") and OLLCurrentAppUserId = " + dbContext.getUserId();
	
		final Set<Integer> res = new TreeSet<Integer>();
		
		SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
		
		Cursor cursor = db.rawQuery(query, null);
		
		
		DBCursorIterator<Integer> it = new DBCursorIterator<Integer>(cursor) {

			@Override
			protected Integer getItem(Cursor cursor) {
				int id = cursor.getInt(0);
				res.add(id);
				// Both the local id and a positive server id go into the set, so callers can match
				// a calendar id written in either form.
				id = cursor.getInt(1);
				if(id > 0) {
					res.add(id);
				}
				return null;
			}
		};
		
		it.getResultsList(res);
		
		
		return res;
	}
	
	/**
	 * gets the query of the JSON content of the events of the given calendar
	 * 
	 */
	private String getTodosJSONQuery(int _calendarId, Integer _schoolCourseId) {
		
		String extraString = "";
		if(_schoolCourseId != null) {
			extraString = " and extraId = " + _schoolCourseId;
		}
		
		String query = "select jsonObjContent from event where calendarId = "+ _calendarId
				+ " and OLLCurrentAppUserId = " + dbContext.getUserId() + extraString;
		
		return query;
	}
	
	

	/**
	 * 
	 * Get ids or resources (userCalendarsLocalID or eventsLocalID or schoolCourseLocalID) with given status
	 * 
	 * @param _resourceType the type of resource to fetch
	 * @param _syncStatus the syncStatus of the resources to be included
	 * @return the resources ids which sync status is _syncStatus 
	 */
	private List<Integer> getScheduleResourcesIdsWithSyncStatusRun(int _resourceType, int _syncStatus) {
		final ArrayList<Integer> res = new ArrayList<Integer>();
		
		
		String query = "select _id"
				+ " from resources_synch_status where OLLCurrentAppUserId = " + dbContext.getUserId() +" and resourceType = " + _resourceType + " and synchStatus = "+ _syncStatus;
		SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, null);
		
		
		final DBCursorIterator<Integer> it = new DBCursorIterator<Integer>(cursor) {
			
			@Override
			protected Integer getItem(Cursor cursor) {
				
				return cursor.getInt(0);
				
			}
		};
		
		//fills the list with result of query
		it.getResultsList(res);
		
		return res;
	}
	
	
	/**
	 * Gets ids or resources (userCalendarsLocalID or eventsLocalID or schoolCourseLocalID) with given statuses and of the type
	 * {@link #RESOURCE_TYPE_CALENDAR} or {@link #RESOURCE_TYPE_USER_EVENT} or {@link #RESOURCE_TYPE_SCHOOL_COURSE}
	 * 
	 * @param _resourceType the type of resource to fetch
	 * @param _syncStatuses the syncStatuses of the resources to be included
	 * @return the resources ids which sync status is in _syncStatuses 
	 */
	private List<Integer> getScheduleResourcesIdsWithSyncStatusesRun(int _resourceType, int... _syncStatuses) {
		List<Integer> res = new ArrayList<Integer>();
		for(int i = 0 ; i < _syncStatuses.length ; ++i) {
			List<Integer> r = getScheduleResourcesIdsWithSyncStatusRun(_resourceType, _syncStatuses[i]);
			res.addAll(r);
		}
		
		return res;
	}
	

	
	/**
	 * 
	 * @param _resourceType the type of the resource
	 * @param resourceLocalId the id of the resource
	 * @return the sync status of the resource, {@link #SYNC_STATUS_UP_TO_DATE} if none is stored
	 */
	public int getSyncStatusRun(int _resourceType, int resourceLocalId) {
		
		String query = "select synchStatus from resources_synch_status where OLLCurrentAppUserId = " + dbContext.getUserId() +" and resourceType = " + _resourceType + " and _id = "+ resourceLocalId;
		
		SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
		
		Cursor cursor = db.rawQuery(query, null);
		
		
		DBCursorIterator<Integer> it2 = new DBCursorIterator<Integer>(cursor) {
			
			@Override
			protected Integer getItem(Cursor cursor) {
				return cursor.getInt(0);
			}
		};
		
		Integer res = it2.getFirstResult();
		
		// When no row is stored the resource counts as up to date, so a missing status is never
		// picked up by the sync queries.
		return (res == null) ? SYNC_STATUS_UP_TO_DATE : res;
	}
	
	/**
	 * 
	 * @param _eventType
	 * @param _extraId
	 * @return null, or the event of that type and extraid if it exists in the db
	 */
	public UserEvent getUserEventWithTypeAndExtraIdRun(int _eventType, int _extraId) 
	{
		String query = "select jsonObjContent from event where extraId = " + _extraId + " and OLLCurrentAppUserId = " + dbContext.getUserId();

		SQLiteDatabase db = this.databaseHelper.getReadableDatabase();

		Cursor cursor = db.rawQuery(query, null);

		List<UserEvent> eventList = new ArrayList<UserEvent>();
		DBCursorIterator<UserEvent> it = new DBCursorIterator<UserEvent>(cursor) {

			@Override
			protected UserEvent getItem(Cursor cursor) throws JSONException {
				UserEvent toReturn = new UserEvent(cursor.getString(0));

				return toReturn;
			}
		};
		it.getResultsList(eventList);

		for(UserEvent ue : eventList){
			if(ue.type == _eventType){
				return ue;
			}
		}
		return null;
	}
	
	/**
	 * 
	 * @param _eventId
	 * @return null, or the event with _id = _eventId or WSID = _eventId if it exists in the db
	 */
	public UserEvent getUserEventByIdRun(int _eventId) 
	{
		String query = "select jsonObjContent from event where ( _id = " + _eventId + " or WSID = " + _eventId + " ) and OLLCurrentAppUserId = " + dbContext.getUserId();

		SQLiteDatabase db = this.databaseHelper.getReadableDatabase();

		Cursor cursor = db.rawQuery(query, null);

		DBCursorIterator<UserEvent> it = new DBCursorIterator<UserEvent>(cursor) {

			@Override
			protected UserEvent getItem(Cursor cursor) throws JSONException {
				UserEvent toReturn = new UserEvent(cursor.getString(0));

				return toReturn;
			}
		};
		return it.getFirstResult();
		
	}
	
	
	/**
	 * Gets every user Event of the given calendar
	 */
	public void getAllUserEventsForCalendarId(final int _calendarId, final CallbackNN<List<UserEvent>> _callback) {
		
		databaseOperationsQueue.postRunnable(new Runnable() {

			@Override
			public void run() {
				List<UserEvent> results = getAllUserEventsForCalendarIdRun(_calendarId);
				_callback.result(results);
			}
		});
		
	}

	@NonNull
	public List<UserEvent> getAllUserEventsForCalendarIdRun(final int _calendarId) {
		
		List<UserEvent> results = new ArrayList<UserEvent>();
		
		
		String query = "select jsonObjContent from event"
				+" where OLLCurrentAppUserId = " + dbContext.getUserId() + " and calendarId = "+ _calendarId;

		SQLiteDatabase db = this.databaseHelper.getReadableDatabase();

		Cursor cursor = db.rawQuery(query, null);
		
		DBCursorIterator<UserEvent> it = new DBCursorIterator<UserEvent>(cursor) {
			
			@Override
			protected UserEvent getItem(Cursor cursor) throws JSONException {
				return new UserEvent(cursor.getString(0));
			}
		};
		it.getResultsList(results);
		
		
		return results;
	}
	
	
	

	/**
	 * gets every user event object from the database with the given extraId value
	 * @param _extraId, the extraId
	 * @return the list of userEvent object from the database with extraId value
	 */
	public List<UserEvent> getUserEventsWithExtraIdRun(final int _extraId)
	{
		final ArrayList<UserEvent> res = new ArrayList<UserEvent>();
		
		String query = "select jsonObjContent from event where extraId = "+_extraId+" and OLLCurrentAppUserId = " + dbContext.getUserId();

		SQLiteDatabase db = this.databaseHelper.getReadableDatabase();

		Cursor cursor = db.rawQuery(query, null);

		DBCursorIterator<UserEvent> it = new DBCursorIterator<UserEvent>(cursor) {

			@Override
			protected UserEvent getItem(Cursor cursor) throws JSONException {
				UserEvent toReturn = new UserEvent(cursor.getString(0));

				return toReturn;
			}
		};
		
		it.getResultsList(res);
		return res;
	}
	
	
	/**
	 * Gives the events of the given day to the callback, from the cache or by queuing a runnable reading the database.
	 * Only the latest request of a view is processed.
	 * @param _highPriority true to queue the runnable as a priority runnable
	 */
	private void getUserEvents(final Context _context, @NonNull final Set<Long> _includedSystemCalendarIds, @NonNull final Set<String> _excludedCalendarIds, final GregorianCalendar _day, final View _view, final boolean _highPriority, final CallbackNN<List<ScheduledEventInfo>> _callback) {
		

		// A cache hit answers right away on the caller's thread, and the view's request count is
		// left untouched.
		List<ScheduledEventInfo> eventsOfADay = this.userEventsPerDayMap.get(_day.getTimeInMillis());
		
		if(eventsOfADay != null){
			if(_callback != null)
			{
				_callback.result(eventsOfADay);
			}
			return;
		}
		
		int viewRequestCount;
		
		synchronized (this.viewRequestCountMap) {
			Integer createUserEventAsked = this.viewRequestCountMap.get(_view);
			if(createUserEventAsked == null) {
				// The first request of a view gets count 0 and each later one adds 1. The entry is
				// removed once the latest request has been served, so the next request starts at 0
				// again.
				viewRequestCount = 0;
			}
			else {
				viewRequestCount = createUserEventAsked.intValue() + 1;
			}
			this.viewRequestCountMap.put(_view, viewRequestCount);
		}
		final int currentCount = viewRequestCount;
		
		Runnable queueRunnable = new Runnable() {

					@Override
					public void run() {
						synchronized (viewRequestCountMap) {
							Integer latestUserEventCountUserEventsAsked = viewRequestCountMap.get(_view);
							// Only the latest request of a view reads the database: if the view
							// asked again after this runnable was queued, the stored count differs
							// from currentCount and this older request is dropped without calling
							// its callback.
							if(latestUserEventCountUserEventsAsked != null && latestUserEventCountUserEventsAsked.intValue() != currentCount){
								return;
							}
						}
						// The cache is checked again here because an earlier runnable on the queue
						// may already have filled this day.
						List<ScheduledEventInfo> eventsOfADay = userEventsPerDayMap.get(_day.getTimeInMillis());

						if(eventsOfADay != null){
							synchronized (viewRequestCountMap) {
								Integer latestUserEventCountUserEventsAsked = viewRequestCountMap.get(_view);
								if(latestUserEventCountUserEventsAsked != null && latestUserEventCountUserEventsAsked.intValue() == currentCount){
									// The entry is removed only if no newer request came in
									// meanwhile; otherwise the newer request still needs its
									// count.
									viewRequestCountMap.remove(_view);
								}
							}
							if(_callback != null) {
								_callback.result(eventsOfADay);
							}
							return;
						}

						List<ScheduledEventInfo> toAdd = getUserEventsFromDBRun(_context, _includedSystemCalendarIds, _excludedCalendarIds, _day);

						if(_callback != null)
						{
							
							//put result in cache
							
							userEventsPerDayMap.put(_day.getTimeInMillis(), toAdd);
							_callback.result(toAdd);
						}
						
						
						synchronized (viewRequestCountMap) {
							Integer latestUserEventCountUserEventsAsked = viewRequestCountMap.get(_view);
							if(latestUserEventCountUserEventsAsked != null && latestUserEventCountUserEventsAsked.intValue() == currentCount){
								viewRequestCountMap.remove(_view);
							}
						}
					}
				};

				if(_highPriority){
					this.databaseOperationsQueue.postPriorityRunnable(queueRunnable);
				}
				else{
					this.databaseOperationsQueue.postRunnable(queueRunnable);
				}
		
	}
	
	
	/**
	 * gets every scheduled event of the given day from the database and the system calendars
	 * @param _context, the context
	 * @return the list of scheduled events of the day
	 */
	private List<ScheduledEventInfo> getUserEventsFromDBRun(Context _context, @NonNull Set<Long> _includedSystemCalendarIds,  @NonNull Set<String> _excludedCalendarIds, GregorianCalendar _day) {


		final int brandingColorForUIControl = AppBranding.getBrandingColorForUIControl(_context);

		List<SchoolCourseInfo> allCourseInfos = this.getAllSchoolCourseInfosRun();
		Map<Integer, SchoolCourseInfo> SCIDCourseInfoMap = new HashMap<Integer, SchoolCourseInfo>();
		for(SchoolCourseInfo sci : allCourseInfos) {
			if(sci != null && sci.course != null) {
				SCIDCourseInfoMap.put(sci.course.local_id, sci);
			}
		}

		//Get Color of all calendars
		List<UserCalendar> allCalendarsListRun = this.getAllCalendarsListRun();
		Map<Integer, Integer> calendarLocalIdToColorMap = new HashMap<>();
		Map<Integer, UserCalendar> calendarLocalIdToCalerndarMap = new HashMap<>();
		for(UserCalendar uc : allCalendarsListRun) {
			calendarLocalIdToColorMap.put(uc.local_id, AndroidUtils.parseColor(uc.color, AppBranding.getBrandingColorForUIControl(_context)));
			calendarLocalIdToCalerndarMap.put(uc.local_id, uc);
		}
		// Events with calendar id 0 get the branding color.
		calendarLocalIdToColorMap.put(0, brandingColorForUIControl);

		final ArrayList<ScheduledEventInfo> scheduledEventInfos = new ArrayList<ScheduledEventInfo>();

		getUserEventsNREFromDBRun(_day, scheduledEventInfos);

		getUserEventsREFromDBRun(_day, scheduledEventInfos);

		getUserEventsGCEFromDBRun(_includedSystemCalendarIds, _excludedCalendarIds, _day, scheduledEventInfos);

		getUserEventsSCFromDBRun(_day, scheduledEventInfos);



		//for each of them, get color of parent calendar AND associated schoolcourse (by extraId)
		for(ScheduledEventInfo sei : scheduledEventInfos) {
			Integer color = calendarLocalIdToColorMap.get(sei.calendarId);
			if(color == null){
				color = brandingColorForUIControl;
			}
			sei.color = color;
			sei.associatedUserCalendar = calendarLocalIdToCalerndarMap.get(sei.calendarId);

			//fill SchoolCourseInfo
			if(sei.eventExtraId != 0 && sei.associatedSchoolCourseInfo == null){
				sei.associatedSchoolCourseInfo = SCIDCourseInfoMap.get(sei.eventExtraId);
			}
		}//for all events


		//sort all events: todos first, then by start time
		java.util.Collections.sort(scheduledEventInfos, new Comparator<ScheduledEventInfo>() {

			@Override
			public int compare(ScheduledEventInfo lhs, ScheduledEventInfo rhs) {

				boolean isLhsTask = lhs.isTodo();
				boolean isRhsTask = rhs.isTodo();

				if(isLhsTask && !isRhsTask) {
					return -1;
				}
				else if(!isLhsTask && isRhsTask) {
					return 1;
				}
				return Long.valueOf((long)lhs.eventStartTimeMillis).compareTo(Long.valueOf((long)rhs.eventStartTimeMillis));
			}
		});



		Set<String> excludedCalendarIds = _excludedCalendarIds;
		for(int i = scheduledEventInfos.size() -1; i >= 0; --i) {
			ScheduledEventInfo sei = scheduledEventInfos.get(i);
			// Excluded calendars are matched by their server id written as a string. System
			// calendars use the prefix "SYSTEM-" instead.
			if(sei.associatedUserCalendar != null && excludedCalendarIds.contains(""+sei.associatedUserCalendar.id)){
				scheduledEventInfos.remove(i);
			}
		}

		return scheduledEventInfos;
	}





	/**
	 * Helper method converting or completing the given list of ScheduledEventInfo from system calendars events
	 */
	private void getUserEventsGCEFromDBRun(@NonNull Set<Long> _includedSystemCalendarIds,
			@NonNull Set<String> _excludedCalendarIds, GregorianCalendar _day, final ArrayList<ScheduledEventInfo> scheduledEventInfos) {
		if(!_includedSystemCalendarIds.isEmpty()) {
			try {
				readSystemCalendarEvents(_includedSystemCalendarIds, _excludedCalendarIds, _day, scheduledEventInfos);
			}catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
	
	
	
	private void readSystemCalendarEvents(@NonNull Set<Long> _includedSystemCalendarIds,
			@NonNull Set<String> _excludedCalendarIds, GregorianCalendar _day, final ArrayList<ScheduledEventInfo> scheduledEventInfos) {


		GregorianCalendar from = _day;
		
		// Day + 1 in the GregorianCalendar constructor rolls over into the next month or year,
		// e.g. Jan 31 becomes Feb 1, so this is the next midnight.
		GregorianCalendar to = new GregorianCalendar(from.get(GregorianCalendar.YEAR), from.get(GregorianCalendar.MONTH), from.get(GregorianCalendar.DAY_OF_MONTH) + 1);
		
		long fromMillis = from.getTimeInMillis();
		long toMillis = to.getTimeInMillis();

		// The three parts cover events that span the whole day, events that start during it, and
		// events that end during it. Because of the strict comparisons, an event starting exactly
		// at midnight is missed.
		String selection1 = "dtstart < "+fromMillis+" and dtend > "+toMillis;
		String selection2 = "dtstart > "+fromMillis+" and dtstart < "+toMillis;
		String selection3 = "dtend > "+fromMillis+" and dtend < "+toMillis;
		String selection = selection1+ " or "+ selection2 +" or "+ selection3;
		
		final List<SystemEventInfo> allSystemEvents = AndroidUtils.getAllSystemEvents(dbContext.getContext(), selection);
		
		String ownAppPackageName = OLLAppConstants.getAppPackageName(this.dbContext.context);
		for(SystemEventInfo sei : allSystemEvents) {
			if(!_includedSystemCalendarIds.contains(sei.calendarId)) {
				//the calendar this event comes from isn't checked so not in list
				continue;
			}
			//ignore the event added by this app
			if(ownAppPackageName.equals(sei.customAppPackageName)) {
				continue;
			}
			//only get non-repetitive events
			if(!Utils.isStringNullOrEmpty(sei.rrule)) {
				continue;
			}
			
			if(_excludedCalendarIds.contains("SYSTEM-" + sei.calendarId)){
				continue;
			}
			
			scheduledEventInfos.add(new ScheduledEventInfo(2, 6, 0, sei.id, sei.title, sei.description, null, 0, 0, null, 0, -14184478, sei.allDay != 0L, sei.dtstart, sei.dtend, null));
		}

	}
	
	



	/**
	 * Helper method converting or completing the given list of ScheduledEventInfo from simple user events
	 */
	private void getUserEventsNREFromDBRun(GregorianCalendar _day, final ArrayList<ScheduledEventInfo> scheduledEventInfos) {
		//get all events NOT repetitive occurring today
		String query = getNotRecuringEventQueryForDay(dbContext.getUserId(), _day, "jsonObjContent");

		SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, null);
		DBCursorIterator<ScheduledEventInfo> it = new DBCursorIterator<ScheduledEventInfo>(cursor) {
			
			@Override
			protected ScheduledEventInfo getItem(Cursor cursor) throws JSONException {
				UserEvent userEvent = new UserEvent(cursor.getString(0));
				// The query already filters on isRecuring = 0; this check drops any row whose JSON
				// still says it recurs.
				if(userEvent.is_recurring) {
					return null;
				}
				ScheduledEventInfo sei = new ScheduledEventInfo(userEvent);
				return sei;
			}
		};
		it.getResultsList(scheduledEventInfos);
	}
	
	
	/**
	 * Helper method converting or completing the given list of ScheduledEventInfo from recurring time Infos
	 */
	private void getUserEventsREFromDBRun(final GregorianCalendar _day, final ArrayList<ScheduledEventInfo> scheduledEventInfos) {
	//From RECURRING EVENTS table
		//get all events recurring occurring today
		final String recuringEventIdQuery = getRecuringTimeInfoEventIdStartEndQueryString(_day);
		
		SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(recuringEventIdQuery, null);
		
		/*
		 * For every recurring event info, add to the list in Parameter
		 */
		DBCursorIterator<ScheduledEventInfo> it2 = new DBCursorIterator<ScheduledEventInfo>(cursor) {
			
			@Override
			protected ScheduledEventInfo getItem(Cursor cursor) {
				int eventId = cursor.getInt(0);
				long startTime = cursor.getLong(1);
				long endTime = cursor.getLong(2);
				
				return getUserRecuringEventFromIdRun(_day, eventId, startTime, endTime);
				
			}
		};
		//fills the list with result of query
		it2.getResultsList(scheduledEventInfos);
	}
	
	
	/**
	 * Helper method converting or completing the given list of ScheduledEventInfo from course time Infos
	 */
	private void getUserEventsSCFromDBRun(final GregorianCalendar _day, final ArrayList<ScheduledEventInfo> scheduledEventInfos) {
		
		/*
		 * get all semester calendars
		 */
		List<UserCalendar> allSemesterCalendarsListRun = getAllSemesterCalendarsListRun();
		final Set<Integer> allCalendarsIdSet = new TreeSet<Integer>();
		for(UserCalendar uc : allSemesterCalendarsListRun) {
			allCalendarsIdSet.add(uc.local_id);
		}
		
		final String schoolCourseTimeCourseIdStartEndQuery = getSchoolCourseTimeCourseIdStartEndQueryForDay(_day);
		
		SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(schoolCourseTimeCourseIdStartEndQuery, null);
		
		/*
		 * For every School course info, add to the list in Parameter
		 */
		DBCursorIterator<ScheduledEventInfo> it3 = new DBCursorIterator<ScheduledEventInfo>(cursor) {
			
			@Override
			protected ScheduledEventInfo getItem(Cursor cursor) {
				
				//retrieve data
				int calendarId = cursor.getInt(0);
				int schoolCourseId = cursor.getInt(1);
				long startTime = cursor.getLong(2);
				long endTime = cursor.getLong(3);
				String courseTimeLocationString = cursor.getString(4);
				double latitude = cursor.getDouble(5);
				double longitude = cursor.getDouble(6);
				
				/*
				 * If the course time is not in a semester, do not show it
				 */
				if(!allCalendarsIdSet.contains(calendarId)) {
					return null;
				}
				
				
				ScheduledEventInfo sei = getSchoolCourseFromId(_day, startTime, endTime, schoolCourseId, courseTimeLocationString, latitude, longitude);
				sei.calendarId = calendarId;
				
				return sei;
				
			}
			
		};
		//fills the list with result of query
		it3.getResultsList(scheduledEventInfos);
	}
	
	
	/**
	 * Helper method returning the scheduleEventInfo related to the given course time context
	 */
	private ScheduledEventInfo getSchoolCourseFromId(final GregorianCalendar _day, final long startTime, final long endTime, int schoolCourseId, @Nullable final String locationString, final double latitude, final double longitude) {
		
		//get SchoolCourse obj
		String schoolCourseFromIdQuery = "select jsonObjContent from school_course where OLLCurrentAppUserId = " + dbContext.getUserId() + " and (_id = " + schoolCourseId + " or WSID = " + schoolCourseId + ")";
		SQLiteDatabase db = this.databaseHelper.getReadableDatabase();

		Cursor cursor = db.rawQuery(schoolCourseFromIdQuery, null);
		DBCursorIterator<ScheduledEventInfo> it = new DBCursorIterator<ScheduledEventInfo>(cursor) {
			
			@Override
			protected ScheduledEventInfo getItem(Cursor cursor) throws JSONException {
				SchoolCourse sc = new SchoolCourse(cursor.getString(0));
				SchoolCourseInfo sci = getSchoolCourseInfoRun(sc.local_id);
				ScheduledEventInfo sei = new ScheduledEventInfo(0,
						0,
						0,
						sc.local_id,
						sc.course_code,
						null,
						locationString,
						latitude,
						longitude,
						null,
						0,
						AppBranding.getBrandingColorForUIControl(dbContext.getContext()),
						false,
						_day.getTimeInMillis() + startTime, 
						_day.getTimeInMillis() + endTime,
						sci);
				return sei;
			}
		};
		
		return it.getFirstResult();
	}



	/**
	 * @return a scheduledEventInfo from given ID
	 */
	private ScheduledEventInfo getUserRecuringEventFromIdRun(GregorianCalendar _day, int eventId, long startTime, long endTime) {
		
		UserEvent recuringEvent = getUserEventByIdRun(eventId);
		
		if(recuringEvent == null) {
			return null;
		}
		
		return new ScheduledEventInfo(1, recuringEvent.type, recuringEvent.calendar_id, recuringEvent.local_id, recuringEvent.title, recuringEvent.description, recuringEvent.location,
		recuringEvent.latitude, recuringEvent.longitude, Integer.valueOf(recuringEvent.extra_status), 0, -1,
		recuringEvent.is_all_day, _day.getTimeInMillis() + startTime, _day.getTimeInMillis() + endTime, null);
		
	}

	
	
	/*
	 * SQL String Query Generator methods
	 */
	
	/**
	 * Generates a query string to get the start and end time of all recurring time information active at the given day
	 * 
	 * @param _gDate the day 
	 * @return a query that yields eventId, startTime, endTime for all repetitive event occurring this day
	 */
	private String getRecuringTimeInfoEventIdStartEndQueryString(final GregorianCalendar _gDate){

		long nextDayMillis = new GregorianCalendar(_gDate.get(GregorianCalendar.YEAR), _gDate.get(GregorianCalendar.MONTH), _gDate.get(GregorianCalendar.DATE) + 1).getTimeInMillis();

		//Query to get all eventId with an active RecurringTimeInfo at the given _date
		String recuringEventsQuery = "select eventId, startTime, endTime"
				+ " from recuring_time_information"
				+ " where OLLCurrentAppUserId = " + dbContext.getUserId() 
				+ " and (dayOfWeek = " + UserEvent.getDayCodeFromGregorianCode(_gDate.get(GregorianCalendar.DAY_OF_WEEK)) + ")"
				+ " and ((startDate > "+ _gDate.getTimeInMillis() +" and startDate < " + nextDayMillis+")" 
				+" or (endDate > "+ _gDate.getTimeInMillis() +" and endDate < " + nextDayMillis+")"
				+" or (startDate < "+ _gDate.getTimeInMillis() +" and endDate > "+nextDayMillis+"))";
		
		return recuringEventsQuery;
	}
	
	
	/**
	 * Generates a query string to get
	 * calendarId, schoolCourseId, startTime, endTime, locationString, latitude, longitude
	 * of the school course times active at the given day
	 * 
	 * @param _gDate the day
	 * @return the query
	 */
	private String getSchoolCourseTimeCourseIdStartEndQueryForDay(final GregorianCalendar _gDate){

		long nextDayMillis = new GregorianCalendar(_gDate.get(GregorianCalendar.YEAR), _gDate.get(GregorianCalendar.MONTH), _gDate.get(GregorianCalendar.DATE) + 1).getTimeInMillis();

		return "select calendarId, schoolCourseId, startTime, endTime, locationString, latitude, longitude"
				+" from school_course_time"
				+" where OLLCurrentAppUserId = " + dbContext.getUserId()
				+ " and (dayOfWeek = " + UserEvent.getDayCodeFromGregorianCode(_gDate.get(GregorianCalendar.DAY_OF_WEEK)) + ")"
				+ " and ((startDate >= "+ _gDate.getTimeInMillis() +" and startDate < " + nextDayMillis+")" 
				+" or (endDate > "+ _gDate.getTimeInMillis() +" and endDate <= " + nextDayMillis+")"
				+" or (startDate < "+ _gDate.getTimeInMillis() +" and endDate > "+nextDayMillis+"))";

	}
	
	
	
	/**
	 * Generates a query to get all non-recurring user events
	 * occurring at the given date
	 * @param _date
	 * @return
	 */
	private static String getNotRecuringEventQueryForDay(final int _userId, final GregorianCalendar _date, final String extraColumns) {
		long nextDayMillis = new GregorianCalendar(_date.get(GregorianCalendar.YEAR), _date.get(GregorianCalendar.MONTH), _date.get(GregorianCalendar.DATE) + 1).getTimeInMillis();
		return "select "+ extraColumns +" from event where (isRecuring = 0)"
		+" and OLLCurrentAppUserId = " + _userId
				+ " and ((startDate >= "+ _date.getTimeInMillis() +" and startDate < " + nextDayMillis+")" 
				+" or (endDate > "+ _date.getTimeInMillis() +" and endDate < " + nextDayMillis+")"
				+" or (startDate < "+ _date.getTimeInMillis() +" and endDate > "+nextDayMillis+"))";
	}
	
	
	
	/**
	 * Hook called after every cache clear; it does nothing in this class.
	 */
	protected void cacheInvalidated() {
		
	}
	
	
	
	/**
	 * 
	 * Invalidate cache and delete cache
	 * Should be called when the database has been refilled
	 */
	public void invalidateCache() {
		// When already on the queue thread the cache is cleared at once, so later work in the same
		// runnable does not read stale days.
		if(this.databaseOperationsQueue.isQueueThread()) {
			invalidateCacheRun();
		}
		else {
			this.databaseOperationsQueue.postRunnable(new Runnable() {

				@Override
				public void run() {
					invalidateCacheRun();
				}
			});
		}
	}
	
	private void invalidateCacheRun() {
		this.userEventsPerDayMap.clear();
		this.userTodosPerDayMap.clear();
		// Clearing the request counts along with the cache means a runnable still queued finds no
		// entry for its view and goes ahead with its read.
		this.viewRequestCountMap.clear();
		
		cacheInvalidated();
	}
	
	/**
	 * Hook called with the course ids whose calendar-dependent times were re-dated; it does
	 * nothing in this class.
	 */
	protected void schoolCourseTimesChanged(Set<Integer> changedSchoolCourseTimeIds) {
		
	}
	
	
	/**
	 * returns a negative int such that there isn't any UserEvent local id with the same value in the DB
	 */
	public int createUnusedNegativeEventIdRun() {
		return createUnusedNegativeIdForTableRun("event");
	}
	/**
	 * returns a negative int such that there isn't any schoolCourse local_id with the same value in the DB
	 */
	public int createUnusedNegativeSchoolCourseIdRun() {
		return createUnusedNegativeIdForTableRun("school_course");
	}
	/**
	 * returns a negative int such that there isn't any calendar local id with the same value in the DB
	 */
	public int createUnusedNegativeUserCalendarIdRun() {
		return createUnusedNegativeIdForTableRun("calendar");
	}
	


	/**
	 * 
	 * Stores the sync status of the resource; a queued merge is kept when an overwrite is queued
	 * 
	 * @param _resourceType the type of the resource
	 * @param resourceLocalId the id of the resource
	 * @param _syncStatus the new sync status
	 * 
	 * Never call from UI-Thread
	 */
	public void setSyncStatusRun(int _resourceType, int resourceLocalId, int _syncStatus) {
		
		int currentStatus = getSyncStatusRun(_resourceType, resourceLocalId);
		// A queued merge must not be downgraded to an overwrite; the stored status stays
		// SYNC_STATUS_MERGE_QUEUED until the merge itself is done. Any other new status replaces
		// the stored one.
		if(currentStatus == ScheduleDatabase.SYNC_STATUS_MERGE_QUEUED && _syncStatus == ScheduleDatabase.SYNC_STATUS_OVERWRITE_QUEUED) {
			_syncStatus = ScheduleDatabase.SYNC_STATUS_MERGE_QUEUED;
		}

		
		ContentValues values = new ContentValues();
		values.put("OLLCurrentAppUserId", dbContext.getUserId());
		values.put("resourceType", _resourceType);
		values.put("_id", resourceLocalId);
		values.put("synchStatus", _syncStatus);
		
		
		SQLiteDatabase db = this.databaseHelper.getWritableDatabase();
		
		// Keying on (user, resourceType, _id) with CONFLICT_REPLACE keeps at most one status row
		// per resource, so a newer status replaces the older one instead of adding a duplicate.
		db.insertWithOnConflict("resources_synch_status", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		return;
	}
	
	
	/**
	 * Update in database the preReminderTimeMillis for the schoolCourse
	 * 
	 * @param _schoolCourseId
	 * 		The ID of the school course to update
	 * @param _reminderTimeMillis
	 * 		The time in millis before the school course to set the reminder
	 * 
	 */
	private void updateSchoolCourseReminderTimeRun(int _schoolCourseId, long _reminderTimeMillis) {
		
		
		ContentValues values = new ContentValues();
		values.put("_id", _schoolCourseId);
		values.put("OLLCurrentAppUserId", dbContext.getUserId());
		values.put("preReminderTimeValue", _reminderTimeMillis);
		
		
		SQLiteDatabase db = this.databaseHelper.getWritableDatabase();
		
		db.insertWithOnConflict("table_school_course_pre_reminder_time", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * 
	 * @return a map associating a category ("MY_TODOS", "MY_EXAMS", "MY_EVENTS" or a calendar id) to the system events of that category
	 */
	public Map<String, List<SystemEventInfo>> getAllContentToSystemEventInfoListFormat() {

		final Map<String, List<SystemEventInfo>> toReturn = new HashMap<String, List<SystemEventInfo>>();

		
		/*
		 * Add all user events
		 */
		List<UserEvent> userEvents = getElementsListFromDBRun(new CursorToElementBuilder<UserEvent>() {

			@Override
			protected UserEvent buildElementWithCurrentCursor(Cursor cursor) throws JSONException {
				return new UserEvent(cursor.getString(0));
			}
		}, "jsonObjContent", "event", null);

		
		final Set<Integer> addedEventsLocalId = new TreeSet<Integer>();
		

		/*
		 * Add all user todos
		 */
		List<TodoEventInfo> userTodos = getTodosListRun((Integer) null, null);

		/*
		 * Add all user exams
		 */
		List<TestExamEventInfo> userExams = getExamTimeInfosRun();


		/*
		 * Add all school courses times
		 */
		List<SchoolCourse> schoolCourses = getElementsListFromDBRun(new CursorToElementBuilder<SchoolCourse>() {

			@Override
			protected SchoolCourse buildElementWithCurrentCursor(Cursor cursor) throws JSONException {
				SchoolCourse sc = new SchoolCourse(cursor.getString(0));
				return sc;
			}
		}, "jsonObjContent", "school_course", null);

		/*
		 * Get and sort Semester Calendars
		 */
		List<UserCalendar> semesterCalendarsList = getAllSemesterCalendarsListRun();
		Map<Integer, UserCalendar> courseCalendarMap = new TreeMap<Integer, UserCalendar>();
		for(UserCalendar uc : semesterCalendarsList) {
			courseCalendarMap.put(uc.local_id, uc);
		}
		String appPackageName = OLLAppConstants.getAppPackageName(dbContext.context);
		final int brandingColorForUIControl = AppBranding.getBrandingColorForUIControl(dbContext.context);


		List<SystemEventInfo> myTodosListForSystem = new ArrayList<SystemEventInfo>();
		int firstTodoCalendarIdRun = getFirstTodoCalendarIdRun();
		toReturn.put("MY_TODOS", myTodosListForSystem);
		for(TodoEventInfo ti : userTodos) {
			if(ti.getUserEvent().calendar_id == firstTodoCalendarIdRun) {
				addedEventsLocalId.add(ti.getUserEvent().local_id); 
				SystemEventInfo sei = this.userEventToSystemEventInfo(appPackageName, brandingColorForUIControl, ti.getUserEvent());
				myTodosListForSystem.add(sei);
			}
		}
		List<SystemEventInfo> myExamsList = new ArrayList<SystemEventInfo>();
		toReturn.put("MY_EXAMS", myExamsList);
		for(TestExamEventInfo ei : userExams) {
			addedEventsLocalId.add(ei.getUserEvent().local_id); 
			SystemEventInfo sei = this.userEventToSystemEventInfo(appPackageName, brandingColorForUIControl, ei.getUserEvent());
			myExamsList.add(sei);
		}
		

		/*
		 * Add other user events
		 */
		for(UserEvent ue : userEvents) {
			if(!addedEventsLocalId.contains(ue.local_id) ) {
				SystemEventInfo sei = this.userEventToSystemEventInfo(appPackageName, brandingColorForUIControl, ue);
				// The key is the event's calendar id as a string, or MY_EVENTS when that id is 0.
				String calendarWSID = ue.calendar_id == 0 ? "MY_EVENTS" : Integer.toString(ue.calendar_id);

				List<SystemEventInfo> list = toReturn.get(calendarWSID);
				if(list == null) {
					list = new ArrayList<SystemEventInfo>();
					toReturn.put(calendarWSID, list);
				}
				list.add(sei);
			}
		}
		

		for(SchoolCourse sc : schoolCourses) {
			
			for(SchoolCourseTime sct : sc.time_info) {
				
				
				UserCalendar uc = courseCalendarMap.get(sct.calendar_id);
				if(uc != null) {
					String calendarWSID = Integer.toString(sct.calendar_id);
					SystemEventInfo sei = this.schoolCourseTimeToSystemEventInfo(appPackageName, brandingColorForUIControl, uc, sc, sct);
					List<SystemEventInfo> list = toReturn.get(calendarWSID);
					if(list == null) {
						list = new ArrayList<SystemEventInfo>();
						toReturn.put(calendarWSID, list);
					}
					list.add(sei);
				}
				
				
			}
		}
		
		return toReturn;
	}

	@NonNull
	private SystemEventInfo userEventToSystemEventInfo(String appPackageName, final int brandingColorForUIControl, UserEvent _ue) {


		/*
		 * General infos
		 */
		String title = _ue.title;
		String description = _ue.description;
		String location = _ue.location;
		String timeZone = TimeZone.getDefault().getID();
		//User events
		int color = brandingColorForUIControl;
		long dtstart;
		long dtend;
		long allDay;
		String rRule;
		String rDuration;
		Long rUntil = null;

		//not repeating event
		if(!_ue.is_recurring || _ue.recurring_time_info.size() <= 0) {
			dtstart = _ue.start * 1000L;
			dtend = _ue.end * 1000L;
			allDay = (_ue.is_all_day) ? 1 : 0;
			rRule = "";
			rDuration = null;
		}
		else {

			dtstart = _ue.start * 1000L;
			dtend = 0;
			allDay = _ue.is_all_day ? 1 : 0;
			
			RecurringTimeInformation rti = _ue.recurring_time_info.get(0);
			
			Set<String> days = new TreeSet<String>();
			for(RecurringTimeInformation info : _ue.recurring_time_info) {
				days.add(UserEvent.get2LettersDayCodeFromDayCode(info.recurring_day_of_week));
			}
			
			
			// The UNTIL bound is the event end in milliseconds plus one day (86400000 ms).
			rUntil = (_ue.end) * 1000L + 24 * 60 * 60 * 1000L;
			rRule = "FREQ=WEEKLY;UNTIL="+timeMillisToUntilDateStr(rUntil)+";WKST=SU;BYDAY="+Utils.objectCollectionToString(days);
			// Each occurrence lasts as long as the first time info, in seconds, e.g. start 32400
			// and end 36000 give P3600S.
			rDuration = "P"+(rti.recurring_end_time - rti.recurring_start_time )+"S";
		}
		
		String syncId = "event"+_ue.id;
		return new SystemEventInfo(0, 0, title, description, location, color, dtstart, dtend, timeZone, allDay, rRule, rDuration, rUntil, appPackageName, syncId);
	}
	
	
	@NonNull
	private SystemEventInfo schoolCourseTimeToSystemEventInfo(String appPackageName, final int brandingColorForUIControl, UserCalendar uc, SchoolCourse sc, SchoolCourseTime sct) {


		/*
		 * General infos
		 */
		String title = sc.course_code;
		String description = sc.course_description;
		String location = sct.location;
		String timeZone = TimeZone.getDefault().getID();
		//User events
		int color = brandingColorForUIControl;
		long dtstart;
		long dtend;
		long allDay;
		String rRule;
		String rDuration;
		Long rUntil = null;

		
		//Get when the calendar is getting active
		long calendarStartTimeMillis = sct.active_from == -1 ? uc.active_from * 1000L : sct.active_from * 1000L;
		
		long duration = (sct.end_time - sct.start_time);
		int gregCode = UserEvent.getGregorianCodeFromDayCode(sct.day_of_week);
		GregorianCalendar startTimeGC = new GregorianCalendar();
		startTimeGC.setTimeInMillis(calendarStartTimeMillis);
		
		int calendarStartYear = startTimeGC.get(Calendar.YEAR);
		int calendarStartMonth = startTimeGC.get(Calendar.MONTH);
		int calendarStartDay = startTimeGC.get(Calendar.DAY_OF_MONTH);
		
		// Clearing the calendar and setting only the date resets the time of day to midnight, so
		// the course start_time can be added as an offset.
		startTimeGC.clear();
		startTimeGC.set(Calendar.YEAR, calendarStartYear);
		startTimeGC.set(Calendar.MONTH, calendarStartMonth);
		startTimeGC.set(Calendar.DAY_OF_MONTH, calendarStartDay);

		//move to the first day of the week of the course time
		while(startTimeGC.get(Calendar.DAY_OF_WEEK) != gregCode) {
			startTimeGC.set(Calendar.DAY_OF_MONTH, startTimeGC.get(Calendar.DAY_OF_MONTH)+1);
		}
		
		
		dtstart = startTimeGC.getTimeInMillis() + sct.start_time * 1000L;
		dtend = 0;
		allDay = 0;
		
		//duration in seconds
		rDuration = "P"+duration+"S";
		
		rUntil = sct.active_until == -1 ? uc.active_until * 1000L : sct.active_until * 1000L;
		
		rRule = "FREQ=WEEKLY;UNTIL="+timeMillisToUntilDateStr(rUntil)+";WKST=SU;BYDAY="+ UserEvent.get2LettersDayCodeFromDayCode(sct.day_of_week);
		
		
		String syncId = "school_course"+sc.id+"/"+sct.id;
		return new SystemEventInfo(0, 0, title, description, location, color, dtstart, dtend, timeZone, allDay, rRule, rDuration, rUntil, appPackageName, syncId);
	}
	
	
	
	@NonNull
	private String timeMillisToUntilDateStr(@NonNull Long timeMillis) {
		GregorianCalendar untilGC = new GregorianCalendar();
		untilGC.setTimeInMillis(timeMillis);
		untilGC.add(Calendar.DAY_OF_MONTH, 1);
		// The date is written as YYYYMMDD. The month is 0-based in Calendar, hence the +1. The day
		// is the following day.
		return Utils.numberToString(untilGC.get(Calendar.YEAR), 4) + Utils.numberToString(untilGC.get(Calendar.MONTH)+1, 2) + Utils.numberToString(untilGC.get(Calendar.DAY_OF_MONTH), 2) ;
	}
	
	
	
	/**
	 * Runs the runnable on the database operation queue as soon as possible
	 * @param runnable the runnable to run
	 */
	public void runOnDatabaseOperationQueue(Runnable runnable){
		this.databaseOperationsQueue.postRunnable(runnable);
	}


	public void runOnDatabaseOperationQueueAndWait(Runnable runnable){
		this.databaseOperationsQueue.postRunnable(runnable);
		
		// This blocks until the queued work has run. Calling it from the queue thread itself would
		// wait on work that can never start.
		this.databaseOperationsQueue.waitForCurrentRunnablesExecution();
		
	}


	/**
	 * The context of a ScheduleDatabase: the android context and the current user id
	 */
	public static abstract class ScheduleDBContext {

        public final  Context context;
        protected ScheduleDBContext(Context context) {
            this.context = context;
        }

        public Context getContext() {
            return context;
        }


        /**
         * Every query and write is filtered by this user id, so rows of different users share the
         * tables without mixing.
         */
        protected abstract int getUserId();


	}


}//ScheduleDataBase
