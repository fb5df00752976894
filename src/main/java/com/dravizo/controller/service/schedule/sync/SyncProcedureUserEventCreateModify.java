/*
 * Pushes one locally stored user event to the web service and writes the service's version back
 * into the local database. getResourceFromDBRun loads the event and swaps local calendar and
 * school course ids for service ids before sending. performCheckWSForExistingResource treats a
 * nonzero id as already online, which picks between update and create in performSyncOnWS.
 * syncSuccessRun then maps the returned ids back to local ids, keeps the original local id, stores
 * the event and clears the cache.
 */
package com.dravizo.controller.service.schedule.sync;

import com.dravizo.controller.service.schedule.ScheduleDatabase;
import com.dravizo.logs.OLLLogsManager;
import com.dravizo.studentlifemobileapi.SLMAPIBridge;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.utils.Callback;

public class SyncProcedureUserEventCreateModify extends SyncProcedure<UserEvent, UserEvent> {

	public SyncProcedureUserEventCreateModify(SLMAPIBridge wsApiBridge, ScheduleDatabase dataBase, int localResourceId) {
		super(wsApiBridge, dataBase, 1, localResourceId);
	}





	@Override
	protected UserEvent getResourceFromDBRun(int localResourceId) {
		// A null event skips all id rewriting and is returned as is, and performSyncOnWS then
		// reports null.
		UserEvent userEvent = this.dataBase.getUserEventByIdRun(localResourceId);

		if (userEvent != null) {

			//update calendar id
			if (userEvent.calendar_id != 0) {
				// The stored calendar_id is a local id here; the calendar row's id replaces it,
				// and if no row is found the local value is sent unchanged.
				UserCalendar dbUserCalendar = this.dataBase.getUserCalendarRun(userEvent.calendar_id);
				if (dbUserCalendar != null) {
					userEvent.calendar_id = dbUserCalendar.id;
				}
			}

			// A negative extra_id marks a course referenced by its local id; only to-do and type
			// 12 events have extra_id rewritten this way.
			if (userEvent.extra_id < 0 && (UserEvent.UserEventType.isTodo(userEvent.type) || userEvent.type == 12)) {
				//to-do or type 12 event linked to an unsynced school course => update the extra_id to contain the course WS ID

				SchoolCourse schoolCourse = this.dataBase.getSchoolCourseRun(userEvent.extra_id);
				// A course whose id is still 0 or negative has no service id yet, so it is handled
				// like a missing row.
				if (schoolCourse != null && schoolCourse.id > 0) {

					userEvent.extra_id = schoolCourse.id;

				} else {
					OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.SCHEDULE_DB, "Error retrieving school course associated to the event: " + userEvent + " / " + schoolCourse, true);
					userEvent.extra_id = 0; //do not send the negative local ID
				}

			}

			// Same rewrite as for extra_id, but type 36 events point at the course through ref_id.
			if (userEvent.ref_id < 0 && userEvent.type == 36) {
				//type 36 event linked to an unsynced school course => update the ref_id to contain the course WS ID

				SchoolCourse schoolCourse = this.dataBase.getSchoolCourseRun(userEvent.ref_id);
				if (schoolCourse != null && schoolCourse.id > 0) {

					userEvent.ref_id = schoolCourse.id;

				} else {
					OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.SCHEDULE_DB, "Error retrieving school course associated to the event: " + userEvent + " / " + schoolCourse, true);
					userEvent.ref_id = 0; //do not send the negative local ID
				}

			}
		}

		return userEvent;
	}

	@Override
	protected int getResourceWSID(UserEvent resource) {
		return resource == null ? 0 : resource.id;
	}

	@Override
	protected void performCheckWSForExistingResource(UserEvent incomingResource, Callback<Boolean> callback) {
		// No service lookup is made: an event counts as existing only when it already carries a
		// nonzero service id.
		callback.result(incomingResource != null && incomingResource.id != 0);
	}

	@Override
	protected void performSyncOnWS(UserEvent incomingResource, boolean existsOnWS, final Callback<UserEvent> callback) {
		if (incomingResource == null) {
			callback.result(null);
		} else {
			//Save the event online
			long start = incomingResource.start;
			long end = incomingResource.end;
			// Example: start 1000 and end 500 gives end 4600; an end equal to start is kept.
			if (end < start) {
				//one hour after the start
				end = start + 3600L;
			}

			// Only the create call sends calendar_id and type; the update addresses the event by
			// wsResourceId alone.
			if (existsOnWS) {

				//Use incomingResource WS ID when calling WS
				this.wsApiBridge.putUserEvent(this.wsResourceId, incomingResource.title, incomingResource.description, incomingResource.image_url, incomingResource.is_all_day, start, end, incomingResource.alert_time, incomingResource.recurring_time_info, incomingResource.location, incomingResource.latitude, incomingResource.longitude, incomingResource.extra_id, incomingResource.ref_id, incomingResource.extra_status, new PutRequestCallBack<UserEvent>() {
					@Override
					public void requestResult(UserEvent updatedUserEvent, int errorCode, String status) {
						// errorCode and status are not inspected; whatever event the request
						// returns, including null, is passed on.
						callback.result(updatedUserEvent);
					}
				});
			} else {

				//create the event on the WS
				this.wsApiBridge.postUserEvent(incomingResource.calendar_id, incomingResource.type, incomingResource.title, incomingResource.description, incomingResource.image_url, incomingResource.is_all_day, start, end, incomingResource.alert_time, incomingResource.recurring_time_info, incomingResource.location, incomingResource.latitude, incomingResource.longitude, incomingResource.extra_id, incomingResource.ref_id, incomingResource.extra_status, new PostRequestCallBack<UserEvent>() {
					@Override
					public void requestResult(UserEvent returnedUserEvent, int errorCode, String status) {
						callback.result(returnedUserEvent);
					}
				});

			}
		}
	}

	@Override
	protected void syncFailedRun() {
		//nothing to do
	}

	@Override
	protected void syncSuccessRun(UserEvent returnedUserEvent, boolean existsOnWS) {
		//Make sure to keep the local ID
		returnedUserEvent.local_id = this.localResourceId;

		if (returnedUserEvent.calendar_id != 0) {
			// The returned calendar_id is looked up and replaced by that calendar's local_id, so
			// the stored row points at local data; an unknown calendar keeps the returned value.
			UserCalendar dbUserCalendar = this.dataBase.getUserCalendarRun(returnedUserEvent.calendar_id);
			if (dbUserCalendar != null) {
				returnedUserEvent.calendar_id = dbUserCalendar.local_id;
			}
		}

		if (returnedUserEvent.extra_id != 0 && (UserEvent.UserEventType.isTodo(returnedUserEvent.type) || returnedUserEvent.type == 12)) {

			// Reverse of the mapping in getResourceFromDBRun: the course found for the returned id
			// supplies its local_id.
			SchoolCourse dbSchoolCourse = this.dataBase.getSchoolCourseRun(returnedUserEvent.extra_id);
			if (dbSchoolCourse != null) {
				returnedUserEvent.extra_id = dbSchoolCourse.local_id;
			}

		}

		if (returnedUserEvent.ref_id != 0 && returnedUserEvent.type == 36) {

			SchoolCourse dbSchoolCourse = this.dataBase.getSchoolCourseRun(returnedUserEvent.ref_id);
			if (dbSchoolCourse != null) {
				returnedUserEvent.ref_id = dbSchoolCourse.local_id;
			}

		}

		//Store the confirmed WS event to local DB
		this.dataBase.addOrUpdateUserEventRun(returnedUserEvent);
		this.dataBase.invalidateCache();
	}

}
