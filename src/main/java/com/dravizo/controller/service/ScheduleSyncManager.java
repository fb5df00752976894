/*
 * Keeps the local schedule database in step with the remote web service on a single background
 * thread that runs forever. Callers set the mustSyncDown / mustSyncUp flags under waitMutex and
 * notify it; loopRun wakes, waits for a network connection and session, then claims and clears the
 * flags. A down sync pulls calendars, school courses and user events into the database on its
 * operation queue. An up sync pushes pending local calendar, course and event changes in a fixed
 * order, then mirrors the schedule into Android system calendars. syncingStatus is published to
 * the schedule manager at each stage.
 */
package com.dravizo.controller.service;

import android.support.annotation.NonNull;

import com.dravizo.OLLAppConstants;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.systemcalendars.SystemCalendarInfo;
import com.dravizo.androidutils.systemcalendars.SystemEventInfo;
import com.dravizo.controller.OLLPermissionManager;
import com.dravizo.controller.service.schedule.ScheduleDatabase;
import com.dravizo.controller.service.schedule.sync.SyncProcedureCalendarCreateMerge;
import com.dravizo.controller.service.schedule.sync.SyncProcedureCalendarCreateModify;
import com.dravizo.controller.service.schedule.sync.SyncProcedureCalendarDelete;
import com.dravizo.controller.service.schedule.sync.SyncProcedureSchoolCourseCreateModify;
import com.dravizo.controller.service.schedule.sync.SyncProcedureUserEventCreateModify;
import com.dravizo.controller.service.schedule.sync.SyncProcedureUserEventDelete;
import com.dravizo.logs.OLLLogsManager;
import com.dravizo.studentlifemobileapi.SLMAPIBridge;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Utils;
import com.dravizo.utils.queue.RunnableQueue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

class ScheduleSyncManager extends AbstractOLLServiceManager {

	/**
	 * Timeout, in milliseconds (5 * 1000 = 5000), of each wait in waitForWSSessionAvailable before
	 * the network and session are checked again.
	 */
	private static final long NETWORK_DOWN_RETRY_COOLDOWN = 5 * 1000;
	
	/**
	 * Guards mustSyncDown and mustSyncUp; startSync and onUserLogout notify it to wake the sync
	 * loop.
	 */
	private final Object waitMutex;

	/**
	 * Pending-work flags; loopRun copies and clears them under waitMutex, so a request arriving
	 * mid-sync sets them again and triggers another pass.
	 */
	private boolean mustSyncDown;
	private boolean mustSyncUp;
	
	//0: idle, 1: in queue, 2: syncing down, 3: syncing up
	private int syncingStatus;
	
	private final ScheduleManager scheduleManager;
	private final ScheduleDatabase dataBase;
	
	ScheduleSyncManager(OLLService service) {
		super(service);

		this.waitMutex = new Object();
		
		// Both flags start true, so the first loop pass does a full down and up sync once a
		// session is available.
		this.mustSyncDown = true;
		this.mustSyncUp = true;

		this.syncingStatus = 0;
		
		// Needs service.scheduleManager to be assigned before this manager is constructed, or
		// dataBase below is read from null.
		this.scheduleManager = service.scheduleManager;
		this.dataBase = this.scheduleManager.dataBase;
	}
	
	/*
	 * Package private methods
	 */
	int getSyncingStatus() {
		return this.syncingStatus;
	}

	@Override
	void onCreate() {
		// The runnable never returns, so this queue's thread is given over entirely to the sync
		// loop.
		new RunnableQueue("OLLService - Schedule - sync").postRunnable(new Runnable() {
			@Override
			public void run() {
				while (true) {
					ScheduleSyncManager.this.loopRun();
				}
			}
		});
	}

	@Override
	void onUserLogout() {
		synchronized (this.waitMutex) {//need to do a full sync next login
			this.mustSyncDown = true;
			this.waitMutex.notifyAll();
		}
	}
	
	/**
	 * Pulls remote data, then pushes local changes.
	 */
	void startFullSync() {
		this.startSync(true);
	}
	
	/**
	 * Only pushes local changes; a down sync already requested still runs.
	 */
	void startUpSync() {
		this.startSync(false);
	}

	
	/*
	 * Sync Helpers
	 */
	private void startSync(boolean pullData) {
		synchronized (this.waitMutex) {
			if (pullData) {
				this.mustSyncDown = true;
			}
			this.mustSyncUp = true;
			this.waitMutex.notifyAll();
		}
	}
	
	private void setSyncingStatus(int syncingStatus) {
		this.syncingStatus = syncingStatus;
		// Every status change, including the one made while waitMutex is held, is reported to the
		// schedule manager.
		this.service.scheduleManager.notifySyncingStatusChanged();
	}
	
	private void loopRun() {
		boolean syncDown;
		boolean syncUp;
		synchronized (this.waitMutex) {
			//wait for next sync
			while (!this.mustSyncDown && !this.mustSyncUp) {
				Utils.waitOnObject(this.waitMutex);
			}
			// Set before waiting for a session, so observers see the work as queued while offline.
			this.setSyncingStatus(1);
			
			//making sure there is a session available before we start syncing
			this.waitForWSSessionAvailable();
			
			syncDown = this.mustSyncDown;
			syncUp = this.mustSyncUp;
			this.mustSyncDown = false;
			this.mustSyncUp = false;
		}
		
		// Down sync runs before up sync, so pulled data is in the database before pending local
		// changes are pushed.
		if (syncDown) {
			this.setSyncingStatus(2);
			
			//Down Sync
			OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.SCHEDULE_SYNC, "Starting schedule sync down...");

			this.syncDownAll();
			
			//invalidation of all the caches
			this.dataBase.invalidateCache();
			
			OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.SCHEDULE_SYNC, "Schedule sync down over");
		}
		
		if (syncUp) {
			this.setSyncingStatus(3);
			
			//Up Sync
			OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.SCHEDULE_SYNC, "Starting schedule sync up...");
			
			this.syncUpAll();
			
			OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.SCHEDULE_SYNC, "Schedule sync up over");
		}
			
		//once we are done sync up and down, check for remaining pending sync
		if (!this.mustSyncDown && !this.mustSyncUp) {
			this.setSyncingStatus(0);
		} else {
			this.setSyncingStatus(1);
		}
	}
	
	
	
	/*
	 * Sync Up
	 */
	private void syncUpAll() {
		if (!this.syncMergeCalendars(this.dataBase.getToSyncMergeCalendars())) {
			//failed to propagate the calendar merge, so can't modify
			//abort whole up sync attempt
			return;
		}
		if (!this.syncModifyCalendars(this.dataBase.getToSyncModifyCalendars())) {
			//failed to propagate calendars modifications, so can't delete
			//abort whole up sync attempt
			return;
		}
		
		if (!this.syncDeleteCalendars(this.dataBase.getToSyncDeleteCalendars())) {
			//failed to propagate calendars deletions, so can't propagate other modifications
			//abort whole up sync attempt
			return;
		}

		//once the calendars are sync, we can sync other object types
		
		if (!this.syncModifySchoolCourses(this.dataBase.getToSyncModifySchoolCourses())) {
			//abort whole up sync attempt
			return;
		}
		
		if (!this.syncModifyUserEvents(this.dataBase.getToSyncModifyUserEvents())) {
			//abort whole up sync attempt
			return;
		}
		
		if (!this.syncDeleteUserEvents(this.dataBase.getToSyncDeleteUserEvents())) {
			//abort whole up sync attempt
			return;
		}
		
		if (!this.syncSystemCalendars()) {
			//abort whole up sync attempt
			return;
		}
	}
	
	/**
	 * Each procedure is built for a single id and blocks until it finishes, returning whether it
	 * succeeded.
	 */
	private boolean syncMergeCalendars(Integer calendarId) {
		return new SyncProcedureCalendarCreateMerge(this.service.wsAPIBridge, this.dataBase, calendarId).execAndWait();
	}
	/**
	 * Stops at the first id that fails; an empty list counts as success.
	 */
	private boolean syncMergeCalendars(List<Integer> calendarIds) {
		for (Integer id : calendarIds) {
			if (!this.syncMergeCalendars(id)) {
				return false;
			}
		}
		return true;
	}
	
	private boolean syncModifyCalendars(Integer calendarId) {
		return new SyncProcedureCalendarCreateModify(this.service.wsAPIBridge, this.dataBase, calendarId).execAndWait();
	}
	private boolean syncModifyCalendars(List<Integer> calendarIds) {
		for (Integer id : calendarIds) {
			if (!this.syncModifyCalendars(id)) {
				return false;
			}
		}
		return true;
	}
	
	private boolean syncDeleteCalendar(Integer calendarId) {
		return new SyncProcedureCalendarDelete(this.service.wsAPIBridge, this.dataBase, calendarId).execAndWait();
	}
	private boolean syncDeleteCalendars(List<Integer> calendarIds) {
		for (Integer id : calendarIds) {
			if (!this.syncDeleteCalendar(id)) {
				return false;
			}
		}
		return true;
	}
	
	
	private boolean syncModifySchoolCourse(Integer schoolCourseId) {
		return new SyncProcedureSchoolCourseCreateModify(this.service.wsAPIBridge, this.dataBase, schoolCourseId).execAndWait();
	}
	private boolean syncModifySchoolCourses(List<Integer> schoolCourseIds) {
		for (Integer id : schoolCourseIds) {
			if (!this.syncModifySchoolCourse(id)) {
				return false;
			}
		}
		return true;
	}

	private boolean syncModifyUserEvent(Integer id) {
		return new SyncProcedureUserEventCreateModify(this.service.wsAPIBridge, this.dataBase, id).execAndWait();
	}
	private boolean syncModifyUserEvents(List<Integer> ids) {
		for (Integer i : ids) {
			if (!this.syncModifyUserEvent(i)) {
				return false;
			}
		}
		return true;
	}
	
	private boolean syncDeleteUserEvent(Integer id) {
		return new SyncProcedureUserEventDelete(this.service.wsAPIBridge, this.dataBase, id).execAndWait();
	}
	private boolean syncDeleteUserEvents(List<Integer> ids) {
		for (Integer i : ids) {
			if (!this.syncDeleteUserEvent(i)) {
				return false;
			}
		}
		return true;
	}
	
	
	/**
	 * Without permission 4 this stage is skipped and reported as success; any exception in the
	 * run, such as a non-numeric custom id, is reported as failure.
	 */
	private boolean syncSystemCalendars() {
		if (OLLPermissionManager.hasPermission(this.service, 4)) {
			try {
				this.syncSystemCalendarsRun();
			} catch (Throwable t) {
				t.printStackTrace();
				return false;
			}
		}
		return true;
	}
	private void syncSystemCalendarsRun() {
		// Destination ids are either one of the three built-in keys below or a user calendar id in
		// decimal text.
		Set<String> destinationSystemCalendarIds = this.service.getSettingsManager().getDestinationSystemCalendarIds();
		Map<String, String> destinationSystemCalendarNames = new HashMap<String, String>();
		destinationSystemCalendarNames.put("MY_EVENTS", this.service.getString(R.string.my_events));
		destinationSystemCalendarNames.put("MY_TODOS", this.service.getString(R.string.my_due_dates));
		destinationSystemCalendarNames.put("MY_EXAMS", this.service.getString(R.string.my_exams));
		
		
		
		//check if custom calendar are deleted
		for (String calId : new ArrayList<String>(destinationSystemCalendarIds)) {
			if (!"MY_EVENTS".equals(calId)
					&& !"MY_TODOS".equals(calId)
					&& !"MY_EXAMS".equals(calId)) {
					
				int userCalendarId = Integer.valueOf(calId);
				UserCalendar userCalendar = this.dataBase.getUserCalendarRun(userCalendarId);
				if (userCalendar == null) {//Calendar was deleted, remove sync
					// This removes from the set while iterating a copy of it. The settings
					// entry is removed in the next line as well.
					destinationSystemCalendarIds.remove(calId);
					this.service.getSettingsManager().removeDestinationSystemCalendarId(calId);
				} else {
					// Known custom calendars are named after their user calendar; removed ones get
					// no name and no longer sync.
					destinationSystemCalendarNames.put(calId, userCalendar.name);
				}
			}
		}
		
		
		
		String ollPackageName = OLLAppConstants.getAppPackageName(this.service);
		String appDisplayName = OLLAppConstants.getAppName(this.service);
		int calendarColor = AppBranding.getBrandingColorForUIControl(this.service);

		
		//delete any system calendar created by the app that is not used anymore
		this.deleteAllUnlinkedLocalSystemCalendar(ollPackageName, appDisplayName, destinationSystemCalendarIds);
		
		if (!destinationSystemCalendarIds.isEmpty()) {
			//System Calendar Events Sorted by Destination Id List
			Map<String, List<SystemEventInfo>> systemCalendarEventsToDisplay = this.dataBase.getAllContentToSystemEventInfoListFormat();
			
			for (String calId : destinationSystemCalendarIds) {
				// A destination with no content gets an empty list, so every event already in its
				// system calendar is deleted.
				List<SystemEventInfo> calendarEvents = systemCalendarEventsToDisplay.get(calId);
				if (calendarEvents == null) {
					calendarEvents = new ArrayList<SystemEventInfo>();
				}

				String calName = destinationSystemCalendarNames.get(calId);
				if (calName != null) {
					this.syncSystemCalendarsRun(calendarEvents, ollPackageName, appDisplayName, calId, calName, calendarColor);
				}
			}
		}
	}
	private void syncSystemCalendarsRun(@NonNull List<SystemEventInfo> calendarEvents, String ollPackageName, String appDisplayName, String calendarId, @NonNull String calendarName, int calendarColor) {
		// The system calendar is keyed by "<package>.<destination id>", for example
		// "<package>.MY_EXAMS"; deleteAllUnlinkedLocalSystemCalendar parses this same form.
		SystemCalendarInfo systemLocalCalendar = AndroidUtils.getOrCreateSystemLocalCalendar(
				this.service,
				appDisplayName,
				ollPackageName + "." + calendarId,
				calendarName,
				calendarColor);
		
		
		if (systemLocalCalendar == null) {
			OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.SCHEDULE_SYNC, "Failed to create local system calendar", true);
			return;
		}
		
		if (systemLocalCalendar.color != calendarColor) {//changing color calendar if needed
			AndroidUtils.setSystemCalendarColor(this.service, systemLocalCalendar.calendarId, calendarColor);
		}
		
		long systemCalendarId = systemLocalCalendar.calendarId;
		
		// Existing events are matched to schedule content by customAppUri.
		List<SystemEventInfo> currentSystemCalendarEvents = AndroidUtils.getAllSystemCalendarEventsWithAppPackageName(this.service, ollPackageName, systemCalendarId);
		
		
		Map<String, SystemEventInfo> currentSystemCalendarEventsMap = new HashMap<String, SystemEventInfo>();
		Set<String> currentSystemCalendarEventsUris = new TreeSet<String>();
		for (SystemEventInfo info : currentSystemCalendarEvents) {
			currentSystemCalendarEventsMap.put(info.customAppUri, info);
			currentSystemCalendarEventsUris.add(info.customAppUri);
		}
		
		Map<String, SystemEventInfo> calendarEventsMap = new HashMap<String, SystemEventInfo>();
		Set<String> calendarEventsUris = new TreeSet<String>();
		for (SystemEventInfo info : calendarEvents) {
			calendarEventsMap.put(info.customAppUri, info);
			calendarEventsUris.add(info.customAppUri);
		}
		
		
		// With wanted URIs {a, b} and existing {b, c}: insert {a}, delete {c}, update {b}.
		Set<String> toInsertUris = new TreeSet<String>();
		toInsertUris.addAll(calendarEventsUris);
		toInsertUris.removeAll(currentSystemCalendarEventsUris);
		
		Set<String> toDeleteUris = new TreeSet<String>();
		toDeleteUris.addAll(currentSystemCalendarEventsUris);
		toDeleteUris.removeAll(calendarEventsUris);
		
		
		// Union minus both one-sided sets leaves the URIs present on both sides; each of these is
		// rewritten without checking whether it changed.
		Set<String> toUpdateUris = new TreeSet<String>();
		toUpdateUris.addAll(calendarEventsUris);
		toUpdateUris.addAll(currentSystemCalendarEventsUris);
		toUpdateUris.removeAll(toInsertUris);
		toUpdateUris.removeAll(toDeleteUris);
		
		for (String uri : toInsertUris) {
			SystemEventInfo event = calendarEventsMap.get(uri);
			SystemEventInfo.insertSystemEventInfo(this.service, systemCalendarId, event);
		}
		for (String uri : toDeleteUris) {
			AndroidUtils.deleteSystemCalendarEventWithCustomAppURI(this.service, ollPackageName, uri);
		}
		for (String uri : toUpdateUris) {
			SystemEventInfo event = calendarEventsMap.get(uri);
			SystemEventInfo currentSystemEvent = currentSystemCalendarEventsMap.get(uri);
			// The existing event's id is reused, so the update targets the row already in the
			// system calendar.
			SystemEventInfo.updateSystemEventInfo(this.service, systemCalendarId, currentSystemEvent.id, event);
		}
	}
	
	
	
	/**
	 * Deletes any app-named system calendar whose parsed destination id is no longer wanted or
	 * whose account name differs from the app display name.
	 */
	private void deleteAllUnlinkedLocalSystemCalendar(@NonNull String ollPackageName, @NonNull String appDisplayName, @NonNull Set<String> destinationSystemCalendarIds) {
		for (SystemCalendarInfo systemCalendar : AndroidUtils.getSystemCalendarsList(this.service, true)) {
			String systemCalendarName = systemCalendar.name;

			String prefixForCalendarNameForApp = ollPackageName + ".";
			// Calendars without the "<package>." prefix are not the app's own and are left alone.
			if (Utils.isStringNullOrEmpty(systemCalendarName) || !systemCalendarName.startsWith(prefixForCalendarNameForApp)) {
				//not an app local calendar
				continue;
			}

			//we have ollPackageName. prefix, remove it to get calId
			String systemCalendarGetCalendarId = systemCalendarName.substring(prefixForCalendarNameForApp.length(), systemCalendarName.length());
			
			//delete unlinked local calendars
			if (!destinationSystemCalendarIds.contains(systemCalendarGetCalendarId) || !appDisplayName.equals(systemCalendar.accountName)) {
				AndroidUtils.deleteSystemCalendar(this.service, systemCalendar.calendarId);
			}
		}
	}
	
	/*
	 * Sync Down
	 */
	private void syncDownAll() {
		// The whole down sync runs on the database operation queue, and this thread blocks until
		// it ends.
		this.dataBase.runOnDatabaseOperationQueueAndWait(new Runnable() {
			@Override
			public void run() {
				ScheduleSyncManager.this.syncDownAllRun();
			}
		});
	}
	private void syncDownAllRun() {
		// Local calendars that have a web-service id, keyed by that id, so remote calendars can be
		// looked up by their id.
		Map<Integer, UserCalendar> calendarLocalLastChangedDateMap = this.dataBase.getAllUserCalendarWithWSIDFromDBRun();
		List<UserCalendar> updatedCalendarsList = new ArrayList<UserCalendar>();
		Set<Integer> remotelyRemovedCalendarsIdSet = new TreeSet<Integer>();
		// Stages run in order and the first failure stops the rest, so remotely removed calendars
		// are deleted only after courses and events are pulled.
		if (!this.getUpdatableDBUserCalendarsFromWSRun(calendarLocalLastChangedDateMap, updatedCalendarsList, remotelyRemovedCalendarsIdSet)) {
			return;
		}
		if (!this.updateDBSchoolCoursesFromWSRun()) {
			return;
		}
		if (!this.updateDBUserEventsFromWSRun(updatedCalendarsList)) {
			return;
		}
		
		if (!this.updateRemoveRemotelyRemovedUserCalendarsRun(remotelyRemovedCalendarsIdSet)) {
			return;
		}
		
		// Runs only when every down-sync stage succeeded.
		if (!this.scheduleManager.isCustomCourseTimesEnabled()) {
			//remove all custom course times if not enabled
			this.scheduleManager.removeAllCustomSchoolCourseTimes();
		}
		this.scheduleManager.removeTimelessSchoolCourseReminders();
	}
	private boolean getUpdatableDBUserCalendarsFromWSRun(final Map<Integer, UserCalendar> calendarLocalLastChangedDateMap, final List<UserCalendar> updatedCalendarsList, final Set<Integer> remotelyRemovedCalendarsIdSet) {
		// Every local id starts out as presumed removed; each one seen in the remote list is taken
		// back out.
		for (UserCalendar cal : calendarLocalLastChangedDateMap.values()) {
			remotelyRemovedCalendarsIdSet.add(cal.id);
		}
		// Single-element array lets the anonymous callback write the outcome back to this method.
		final boolean[] success = new boolean[]{true};
		GetRequestCallBack<ResourcesListResource<UserCalendar>> callback = new GetRequestCallBack<ResourcesListResource<UserCalendar>>() {
			@Override
			protected void requestResult(ResourcesListResource<UserCalendar> result) {
				// A null result marks failure and still notifies, so the waiting thread wakes.
				if (result == null) {
					success[0] = false;
					synchronized (updatedCalendarsList) {
						updatedCalendarsList.notifyAll();
					}
					return;
				}
				for (UserCalendar userCalendar : result.resourcesList) {
					remotelyRemovedCalendarsIdSet.remove(userCalendar.id);
					UserCalendar localUserCalendar = calendarLocalLastChangedDateMap.get(userCalendar.id);
					// A remote calendar counts as updated if it is new locally, its content edit
					// time is later, or its name or active range differs.
					if (localUserCalendar == null || localUserCalendar.last_content_edit_time < userCalendar.last_content_edit_time
							|| !Utils.isObjectsEqual(localUserCalendar.name, userCalendar.name)
							|| !Utils.isObjectsEqual(localUserCalendar.active_from, userCalendar.active_from)
							|| !Utils.isObjectsEqual(localUserCalendar.active_until, userCalendar.active_until)) {
						//local calendar is out of date
						updatedCalendarsList.add(userCalendar);
					}
				}
				synchronized (updatedCalendarsList) {
					updatedCalendarsList.notifyAll();
				}
			}
		};
		// The request is issued while holding the list's monitor, and the callback takes the same
		// monitor before notifying.
		synchronized (updatedCalendarsList) {
			this.service.scheduleManager.getAllCalendarsListFromWS(callback);
			Utils.waitOnObject(updatedCalendarsList);
		}
		return success[0];
	}
	

	private boolean updateDBSchoolCoursesFromWSRun() {
		//School Courses
		final boolean[] success = new boolean[] {true};
		GetRequestCallBack<ResourcesListResource<SchoolCourse>> callBack = new GetRequestCallBack<ResourcesListResource<SchoolCourse>>() {
			@Override
			protected void requestResult(ResourcesListResource<SchoolCourse> version) {
				if (version == null) {
					success[0] = false;
				} else {
					// Records the number of courses as a user property.
					AmplitudeAnalyticsManager.setUserIntProperty("num_courses", version.getList().size());
					
					// Upserts remote courses, except those waiting for up sync, then drops local
					// courses missing from the remote list.
					ScheduleSyncManager.this.dataBase.addOrUpdateSchoolCoursesIfNotWaitingForUpSyncRun(version.resourcesList);
					
					ScheduleSyncManager.this.scheduleManager.removeRemotelyRemovedSchoolCourses(version.resourcesList);
				}
			}
		};
		this.service.wsAPIBridge.getCurrentUserSchoolCourses(callBack);
		callBack.waitForRequestCompletion();
		
		return success[0];
	}

	
	/*
	 * After Down Sync
	 */
	private boolean updateDBUserEventsFromWSRun(List<UserCalendar> updatedCalendarsList) {
		// Events for local id 0 are fetched first; if that fails, no calendar is processed.
		if (!this.updateDBUserEventsFromWSRun(0)) {
			return false;
		}
		//UserEvents
		boolean success = true;
		for (UserCalendar userCalendar : updatedCalendarsList) {
			// A failing calendar does not stop the others, but it makes the whole stage fail.
			if (!this.updateDBUserEventsFromWSRun(userCalendar.local_id)) {
				success = false;
			}
		}
		if (success) {//Only if everything is going smoothly, I propagate the calendar changes
			for (UserCalendar userCalendar : updatedCalendarsList) {
				//Done after otherwise if I change last_content_edit_time, events will be seen as already downsync
				this.dataBase.addOrUpdateUserCalendarIfNotWaitingForUpSyncRun(userCalendar);
			}
		}
		return success;
	}
	boolean updateDBUserEventsFromWSRun(final int calendarLocalId) {
		final boolean[] success = new boolean[] {true};
		GetRequestCallBack<ResourcesListResource<UserEvent>> callback = new GetRequestCallBack<ResourcesListResource<UserEvent>>() {
			@Override
			protected void requestResult(ResourcesListResource<UserEvent> result) {
				if (result == null) {
					success[0] = false;
					return;
				}
				ScheduleSyncManager.this.service.getScheduleManager().addOrUpdateUserEventsIfNotWaitingForUpSync(calendarLocalId, result.resourcesList);
			}
		};
		// Fetches the full event list page by page through offset and limit, over the time range 0
		// to Long.MAX_VALUE, and hands the result to callback.
		this.service.wsAPIBridge.getFullResourceList(new SLMAPIBridge.FullResourceListFetcher<UserEvent>() {
            @Override
            public void getResourceList(int offset, int limit, GetRequestCallBack<ResourcesListResource<UserEvent>> callBack) {
                ScheduleSyncManager.this.service.wsAPIBridge.getCurrentUserEvents(calendarLocalId, 0L, Long.MAX_VALUE, offset, limit, callBack);
            }
        }, callback);
		// Blocks this thread until the paged fetch has reported.
		callback.waitForRequestCompletion();
		return success[0];
	}
	
	private boolean updateRemoveRemotelyRemovedUserCalendarsRun(Set<Integer> remotelyRemovedCalendarsIdSet) {
		try {
			// Each id is a web-service id that was local but missing from the remote list.
			for (Integer removedCalendarId : remotelyRemovedCalendarsIdSet) {//if not empty, then we need to delete some calendars
				UserCalendar calendar = this.dataBase.getUserCalendarByWSIDRun(removedCalendarId);
				
				this.dataBase.removeUserCalendarRun(calendar.local_id);
				// Sync status is removed under both the web-service id and the local id.
				this.dataBase.removeUserCalendarSyncStatusRun(calendar.id);
				this.dataBase.removeUserCalendarSyncStatusRun(calendar.local_id);
			}
		} catch (Throwable t) {
			t.printStackTrace();
			return false;
		}
		return true;
	}
	
	
	/*
	 * Connection Helpers
	 */
	private void waitForWSSessionAvailable() {
		// The condition is rechecked after each timed wait, so the loop stays here until both the
		// network and connection state 2 are present.
		while (!AndroidUtils.isNetworkAvailable(this.service) //if the network is not available
				|| this.service.sessionManager.getConnectionState() != 2) {//or we are not logged in
			
			Utils.waitOnObject(this.waitMutex, NETWORK_DOWN_RETRY_COOLDOWN);
		}
	}

	
}
