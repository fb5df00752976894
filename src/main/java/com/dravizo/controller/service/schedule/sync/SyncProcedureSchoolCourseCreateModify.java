package com.dravizo.controller.service.schedule.sync;

import android.support.annotation.Nullable;

import com.dravizo.controller.service.schedule.ScheduleDatabase;
import com.dravizo.logs.OLLLogsManager;
import com.dravizo.studentlifemobileapi.SLMAPIBridge;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.dravizo.utils.Callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Syncs one school course to the WS: creates it when missing, then pushes the pending course time
 * removals and additions one calendar at a time.
 */
public class SyncProcedureSchoolCourseCreateModify extends SyncProcedure<SchoolCourse, SchoolCourse> {

	/**
	 * Last returned resource from the API
	 */
	@Nullable
	private SchoolCourse lastReturnedSchoolCourse = null;

	/**
	 * Last returned error code from API
	 */
	private int lastReturnedErrorCode = 200;


	/**
	 * Pending course times read from the local DB; they are removed from the DB when read and put
	 * back on failure.
	 */
	private List<SchoolCourseTime> sctToAdd;
	private List<SchoolCourseTime> sctToRemove;

	/**
	 * If true, we should leave the course's social group
	 * this means the course is not in the local DB, no time is added and some are removed
	 */
	private boolean leaveCourseSocialGroup = false;





	public SyncProcedureSchoolCourseCreateModify(SLMAPIBridge wsApiBridge, ScheduleDatabase dataBase, int localResourceId) {
		// The 2 is passed to SyncProcedure as shown; its meaning lies in the parent class.
		super(wsApiBridge, dataBase, 2, localResourceId);
	}






	//
	// SyncProcedure Methods
	//

	@Override
	protected SchoolCourse getResourceFromDBRun(int localResourceId) {
		SchoolCourse schoolCourse = this.dataBase.getSchoolCourseRun(localResourceId);

		if (schoolCourse == null) {

			// With no course row left locally, only the pending entries under the given local id
			// are still reachable.
			this.sctToAdd = this.dataBase.getSyncAddSCTRun(localResourceId);
			this.sctToRemove = this.dataBase.getSyncRemoveSCTRun(localResourceId);

		} else {

			this.sctToAdd = new ArrayList<SchoolCourseTime>();
			this.sctToRemove = new ArrayList<SchoolCourseTime>();

			//import sctToAdd and sctToRemove from both local id and ws id
			if (schoolCourse.local_id == schoolCourse.id) {

				this.sctToAdd.addAll(this.dataBase.getSyncAddSCTRun(schoolCourse.local_id));
				this.sctToRemove.addAll(this.dataBase.getSyncRemoveSCTRun(schoolCourse.local_id));

			} else {

				this.sctToAdd.addAll(this.dataBase.getSyncAddSCTRun(schoolCourse.local_id));
				this.sctToAdd.addAll(this.dataBase.getSyncAddSCTRun(schoolCourse.id));

				this.sctToRemove.addAll(this.dataBase.getSyncRemoveSCTRun(schoolCourse.local_id));
				this.sctToRemove.addAll(this.dataBase.getSyncRemoveSCTRun(schoolCourse.id));

			}

		}

		//replace the sctToAdd and sctToRemove calendar_id if they are not synced
		Map<Integer, UserCalendar> localCalendarIDToCalendar = new HashMap<Integer, UserCalendar>();
		// One map is shared by both calls so each negative calendar id hits the DB at most once.
		this.updateSCTCalendarIds(localCalendarIDToCalendar, this.sctToAdd);
		this.updateSCTCalendarIds(localCalendarIDToCalendar, this.sctToRemove);

		//check if we should leave the school course social group
		this.leaveCourseSocialGroup = schoolCourse == null && this.sctToAdd.isEmpty() && !this.sctToRemove.isEmpty();

		// Pending entries are removed before the WS calls; syncFailedRun re-adds the same lists,
		// so these fields must not be replaced until the sync ends.
		this.dataBase.removeSyncSCTsRun(this.sctToAdd, this.sctToRemove);
		return schoolCourse;
	}

	@Override
	protected int getResourceWSID(SchoolCourse resource) {
		return resource == null ? 0 : resource.id;
	}

	@Override
	protected void performCheckWSForExistingResource(SchoolCourse schoolCourse, final Callback<Boolean> callback) {
		if (schoolCourse == null) {

			// The course row is gone: only its pending removals are sent. A server course's local
			// id is its WS id.
			if (this.localResourceId > 0) {
				this.wsResourceId = this.localResourceId;
			}
			callback.result(true);

		} else if (schoolCourse.id != 0) {

			callback.result(true);

		} else {

			// With no WS id yet, a course is matched by course code; only the first result is
			// compared.
			this.wsApiBridge.getSchoolCoursesByName(schoolCourse.course_code, new GetRequestCallBack<ResourcesListResource<SchoolCourse>>() {
				@Override
				protected void requestResult(ResourcesListResource<SchoolCourse> resource) {
					if (resource == null) {

						// A null list means the request failed, which differs from false (not
						// found).
						callback.result(null);

					} else if (resource.resourcesList.isEmpty()) {

						callback.result(false);

					} else {

						SchoolCourse onWSSchoolCourse = resource.resourcesList.get(0);
						if (onWSSchoolCourse.course_code.equals(schoolCourse.course_code)) {

							// Adopt the WS id of the matching course so later requests target it
							// instead of creating a duplicate.
							SyncProcedureSchoolCourseCreateModify.this.wsResourceId = onWSSchoolCourse.id;
							callback.result(true);

						} else {
							//first result has another course code: treat the course as missing on the WS
							callback.result(false);

						}

					}
				}
			});

		}
	}

	@Override
	protected void performSyncOnWS(SchoolCourse schoolCourse, boolean existsOnWS, final Callback<SchoolCourse> callback) {
		if (existsOnWS) {

			this.performSyncOnWSForSchoolCourseTimes(callback);

		} else {

			// A failed post skips every time sync; on success the new WS id is stored before the
			// times are pushed to it.
			this.wsApiBridge.postSchoolCourse(schoolCourse.course_code, schoolCourse.course_name, "", new PostRequestCallBack<SchoolCourse>() {
				@Override
				public void requestResult(SchoolCourse resource, int errorCode, String errorMessage) {
					if (resource == null) {

						callback.result(null);

					} else {

						SyncProcedureSchoolCourseCreateModify.this.lastReturnedSchoolCourse = resource;
						SyncProcedureSchoolCourseCreateModify.this.wsResourceId = resource.id;

						SyncProcedureSchoolCourseCreateModify.this.performSyncOnWSForSchoolCourseTimes(callback);

					}
				}
			});

		}
	}



	@Override
	protected void syncFailedRun() {
		//re-add the sctToAdd and sctToRemove objects
		this.dataBase.addSyncSCTsRun(this.sctToAdd, this.sctToRemove);
	}

	@Override
	protected void syncSuccessRun(SchoolCourse schoolCourse, boolean existedPreviouslyOnWS) {
		// The WS copy carries WS ids; restore the local id so the DB row is updated, not
		// duplicated.
		schoolCourse.local_id = this.localResourceId;

		SchoolCourse dbResource = this.dataBase.getSchoolCourseRun(this.localResourceId);

		//restore the local ids of the returned scts from the pending and stored ones
		for (SchoolCourseTime sct : schoolCourse.time_info) {
			sct.school_course_id = this.localResourceId;
			for (SchoolCourseTime sctToAddCandidate : this.sctToAdd) {
				// Course times are matched by content only; a stored DB time is checked after a
				// pending one, so a DB match wins.
				if (SchoolCourseTime.sctEqualsExceptIds(sct, sctToAddCandidate)) {
					sct.local_id = sctToAddCandidate.local_id;
				}
			}

			if (dbResource != null) {
				for (SchoolCourseTime sctDbResource : dbResource.time_info) {
					if (SchoolCourseTime.sctEqualsExceptIds(sct, sctDbResource)) {
						sct.local_id = sctDbResource.local_id;
					}
				}
			}
		}

		//map the calendar WS ids to local calendar ids
		Map<Integer, UserCalendar> wsCalendarIDsToCalendars = new HashMap<Integer, UserCalendar>();
		for (SchoolCourseTime sct : schoolCourse.time_info) {
			sct.school_course_id = this.localResourceId;
			if (sct.calendar_id != null) {
				// Lookups that return null are cached too, so an unknown WS calendar id is queried
				// only once.
				UserCalendar dbCalendar = wsCalendarIDsToCalendars.get(sct.calendar_id);
				if (dbCalendar == null) {
					dbCalendar = this.dataBase.getUserCalendarByWSIDRun(sct.calendar_id);
					wsCalendarIDsToCalendars.put(sct.calendar_id, dbCalendar);
				}
				if (dbCalendar != null) {
					sct.calendar_id = dbCalendar.local_id;
				}
			}

		}

		//apply the pending local sct changes to the returned course
		if (existedPreviouslyOnWS) {
			// These are entries added while the WS requests were running, because the earlier ones
			// were cleared when read.
			List<SchoolCourseTime> sctsToAdd = this.dataBase.getSyncAddSCTRun(this.localResourceId);
			List<SchoolCourseTime> sctsToRemove = this.dataBase.getSyncRemoveSCTRun(this.localResourceId);

			for (SchoolCourseTime sctToRemove : sctsToRemove) {
				// Iterates backwards so remove(i) does not skip the next element.
				for (int i = schoolCourse.time_info.size() - 1; i >= 0; i--) {
					SchoolCourseTime sct = schoolCourse.time_info.get(i);
					if (SchoolCourseTime.sctEqualsExceptIds(sct, sctToRemove)) {
						schoolCourse.time_info.remove(i);
						sctToRemove.id = sct.id; //keep the WS ID of the sct that was removed
					}
				}
			}

			for (SchoolCourseTime sctToAdd : sctsToAdd) {
				boolean alreadyOnWS = false;
				for (SchoolCourseTime sct : schoolCourse.time_info) {
					if (SchoolCourseTime.sctEqualsExceptIds(sct, sctToAdd)) {
						alreadyOnWS = true;
					}
				}
				if (!alreadyOnWS) {
					schoolCourse.time_info.add(sctToAdd);
				}
			}

			// Removals go back to the pending table with WS ids filled in, so they are sent on the
			// next sync; additions are not queued again.
			this.dataBase.addSyncSCTsRun(new ArrayList<SchoolCourseTime>(), sctsToRemove);

		}

		this.dataBase.addOrUpdateSchoolCourseRun(schoolCourse);
		this.dataBase.invalidateCache();

	}







	//
	// Utils
	//


	/**
	 * Syncs the pending SCT additions and removals to the WS
	 */
	private void performSyncOnWSForSchoolCourseTimes(final Callback<SchoolCourse> callback) {

		OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.SCHEDULE_SYNC, "Sync task - SchoolCourse - syncing SCT");
		this.performSyncOnWSForSchoolCourseTimes(sctListToMap(this.sctToAdd), sctListToMap(this.sctToRemove), callback);

	}

	private void performSyncOnWSForSchoolCourseTimes(final Map<Integer, List<SchoolCourseTime>> sctToAddMap, final Map<Integer, List<SchoolCourseTime>> sctToRemoveMap, final Callback<SchoolCourse> callback) {

		if (!sctToRemoveMap.isEmpty()){

			//Handle sct to remove
			final Integer calendarId = (Integer) sctToRemoveMap.keySet().toArray()[0];
			List<SchoolCourseTime> sctList = sctToRemoveMap.remove(calendarId);
			List<Integer> sctIds = new ArrayList<Integer>();
			for (SchoolCourseTime currSCT: sctList){
				sctIds.add(currSCT.id);
			}

			PutRequestCallBack<SchoolCourse> putRequestCallBack = new PutRequestCallBack<SchoolCourse>() {
				@Override
				public void requestResult(SchoolCourse returnedSchoolCourse, int errorCode, String status) {
					// Each response overwrites the error code, so the final check only sees the
					// last request.
					SyncProcedureSchoolCourseCreateModify.this.lastReturnedErrorCode = errorCode;
					if (errorCode == -1) {

						callback.result(null);

					} else {

						SyncProcedureSchoolCourseCreateModify.this.lastReturnedSchoolCourse = returnedSchoolCourse;
						if (returnedSchoolCourse != null) {
							SyncProcedureSchoolCourseCreateModify.this.wsResourceId = returnedSchoolCourse.id;
						}

						SyncProcedureSchoolCourseCreateModify.this.performSyncOnWSForSchoolCourseTimes(sctToAddMap, sctToRemoveMap, callback);

					}

				}
			};

			// Only the last calendar's removal can take the whole course out; earlier calendars
			// lose their specific times only.
			if (sctToRemoveMap.isEmpty() && this.leaveCourseSocialGroup) {
				//remove the entire course from the timetable
				OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.SCHEDULE_SYNC, "Sync task - SchoolCourse - removing all SCT for calendar ID " + calendarId);
				this.wsApiBridge.putSchoolCourseRemoveFromTimeTable(calendarId, this.wsResourceId, putRequestCallBack);
			} else {
				//remove specific SCTs
				OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.SCHEDULE_SYNC, "Sync task - SchoolCourse - removing some SCTs for calendar ID " + calendarId+" : "+sctIds);
				this.wsApiBridge.putSchoolCourseRemoveTimes(calendarId, this.wsResourceId, sctIds, putRequestCallBack);
			}

		} else if (!sctToAddMap.isEmpty()){

			//Handle sct to add
			final Integer calendarId = (Integer) sctToAddMap.keySet().toArray()[0];
			List<SchoolCourseTime> sctList = sctToAddMap.remove(calendarId);
			// An empty list sends no request and never calls the callback, so the sync does not
			// finish; sctListToMap never builds empty lists.
			if (!sctList.isEmpty()) {

				OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.SCHEDULE_SYNC, "Sync task - SchoolCourse - adding SCT for calendar ID " + calendarId);
				this.wsApiBridge.putSchoolCourseAddTimes(calendarId, this.wsResourceId, sctList, new PutRequestCallBack<SchoolCourse>() {
					@Override
					public void requestResult(SchoolCourse returnedSchoolCourse, int errorCode, String status) {
						SyncProcedureSchoolCourseCreateModify.this.lastReturnedErrorCode = errorCode;
						if (errorCode == -1) {

							callback.result(null);

						} else {

							SyncProcedureSchoolCourseCreateModify.this.lastReturnedSchoolCourse = returnedSchoolCourse;
							if (returnedSchoolCourse != null) {
								SyncProcedureSchoolCourseCreateModify.this.wsResourceId = returnedSchoolCourse.id;
							}

							SyncProcedureSchoolCourseCreateModify.this.performSyncOnWSForSchoolCourseTimes(sctToAddMap, sctToRemoveMap, callback);
						}

					}
				});

			}
		} else {

			//we are done performing the sync to WS
			if (this.lastReturnedErrorCode == -1) {

				callback.result(null);

			} else if (this.lastReturnedSchoolCourse == null) {

				//no course was returned by the WS
				callback.result(this.initialResource);

			} else if (this.initialResource == null) {

				//there was no course initially but the WS returned one
				callback.result(this.lastReturnedSchoolCourse);

			} else {

				//fetch the complete updated course from the WS
				this.wsApiBridge.getSchoolCoursesByIdFullObject(this.lastReturnedSchoolCourse.id, new GetRequestCallBack<SchoolCourse>() {
					@Override
					public void requestResult(SchoolCourse returnedSchoolCourse, int errorCode, String errorMessage) {
						// A 200 with no body is treated as a course with no times left.
						if (errorCode == 200 && returnedSchoolCourse == null) {
							//no course returned: use the initial course without any SCT
							SyncProcedureSchoolCourseCreateModify.this.initialResource.time_info.clear();

							callback.result(SyncProcedureSchoolCourseCreateModify.this.initialResource);
						} else {
							callback.result(returnedSchoolCourse);
						}
					}
				});
			}
		}
	}


	/**
	 * Converts a list SCT to a map where keys are calendar ID and values are the list of SCT for that specific calendar ID. This is useful for
	 * calling the WS (either put/add or putRemove), since the request takes one calendar id.<br>
	 * Logical SCT without calendar are mapped to key `0` in the map
	 */
	private static HashMap<Integer, List<SchoolCourseTime>> sctListToMap(List<SchoolCourseTime> sctList) {
		HashMap<Integer, List<SchoolCourseTime>> map = new HashMap<Integer, List<SchoolCourseTime>>();
		for (SchoolCourseTime sct : sctList) {
			//use 0 for the logical class (one without calendar) calendar ID
			Integer calendar_id = sct.calendar_id == null ? 0 : sct.calendar_id;

			List<SchoolCourseTime> mappedList = map.get(calendar_id);
			if (mappedList == null) {
				mappedList = new ArrayList<SchoolCourseTime>();
				map.put(calendar_id, mappedList);
			}

			mappedList.add(sct);

		}

		return map;
	}


	/**
	 * Updates the calendar id of some SCT (used when calendar are not yet sync)
	 * Method will only update the calendar id of SCT which calendar id is < 0
	 * @param calendarIdToCalendars cache for converts ids
	 */
	private void updateSCTCalendarIds(Map<Integer, UserCalendar> calendarIdToCalendars, List<SchoolCourseTime> sctList) {
		for (SchoolCourseTime sct : sctList){
			if (sct.calendar_id != null && sct.calendar_id < 0) {

				UserCalendar userCalendar = calendarIdToCalendars.get(sct.calendar_id);
				if (userCalendar == null) {
					userCalendar = this.dataBase.getUserCalendarRun(sct.calendar_id);
					calendarIdToCalendars.put(sct.calendar_id, userCalendar);
				}

				if (userCalendar != null) {
					sct.calendar_id = userCalendar.id;
				}
			}
		}
	}

}
