/*
 * Pushes a locally stored user calendar to the WS, creating it or updating an existing one. The
 * base procedure reads the calendar from the database, asks performCheckWSForExistingResource
 * whether the WS already has it, then calls performSyncOnWS and, on a non-null result,
 * syncSuccessRun. Existence is decided by matching the calendar description against every WS
 * calendar, and the id of the first match replaces wsResourceId so the later PUT targets that
 * calendar.
 */
package com.dravizo.controller.service.schedule.sync;

import android.support.annotation.Nullable;

import com.dravizo.controller.service.schedule.ScheduleDatabase;
import com.dravizo.studentlifemobileapi.SLMAPIBridge;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.utils.Callback;

import java.util.List;

public class SyncProcedureCalendarCreateModify extends AbstractCalendarSyncProcedure<UserCalendar, UserCalendar> {

	public SyncProcedureCalendarCreateModify(SLMAPIBridge wsApiBridge, ScheduleDatabase dataBase,
			int localResourceId) {
		super(wsApiBridge, dataBase, localResourceId);
	}


	@Override
	protected UserCalendar getResourceFromDBRun(int localResourceId) {
		return this.dataBase.getUserCalendarRun(localResourceId);
	}


	@Override
	protected int getResourceWSID(UserCalendar initialResource) {
		// A missing local calendar yields ws id 0.
		int res = 0;
		if (initialResource != null) {
			res = initialResource.id;
		}
		return res;
	}


	@Override
	protected void performCheckWSForExistingResource(final UserCalendar calendarToCheck, final Callback<Boolean> callback) {
		this.getUserCalendarsFromWSMatchingFilters(new UserCalendarWSFilter(){

			// Matches on description equality only; with no local calendar nothing matches, so the
			// check reports false and a create is attempted.
			@Override
			protected boolean isMatching(UserCalendar curr) {
				// match with calendar description
				return calendarToCheck != null && curr.description.equals(calendarToCheck.description);
			}

		}, new Callback<List<UserCalendar>>() {

			@Override
			public void result(@Nullable List<UserCalendar> wsMatchingUserCalendars) {

				if(wsMatchingUserCalendars == null){
					// query failed
					callback.result(null);
				} else {
					// responds if there are some matching; the update then goes to the first match
					if (! wsMatchingUserCalendars.isEmpty()) {
						// Overwrites the id read from the database, so a local calendar whose
						// stored id is 0 or out of date still updates the matching WS calendar.
						SyncProcedureCalendarCreateModify.this.wsResourceId = wsMatchingUserCalendars.get(0).id;
					}
					callback.result(! wsMatchingUserCalendars.isEmpty());
				}

			}
		});

	}


	@Override
	protected void performSyncOnWS(UserCalendar initialResource, boolean existsOnWS, final Callback<UserCalendar> callback) {
		// A null local calendar is reported as a null result, which the base procedure treats as
		// failure and answers by restoring the initial sync status.
		if (initialResource == null) {
			callback.result(null);
		} else if (existsOnWS) {
			// The update uses wsResourceId, the id of the WS calendar that matched. Type is sent
			// only on creation.
			this.wsApiBridge.putUserCalendar(this.wsResourceId, initialResource.name, initialResource.active_from, initialResource.active_until, initialResource.color, new PutRequestCallBack<UserCalendar>() {

				@Override
				public void requestResult(UserCalendar wsResResult, int statusCode,
						String jsonResponse) {
					callback.result(wsResResult);
				}

			});
		} else {
			// Creation sends the calendar type, which the update leaves out; a null wsResResult
			// here also means failure to the base procedure.
			this.wsApiBridge.postUserCalendar(initialResource.type, initialResource.name, initialResource.active_from, initialResource.active_until, initialResource.color, new PostRequestCallBack<UserCalendar>() {

				@Override
				public void requestResult(UserCalendar wsResResult, int statusCode,
						String jsonResponse) {
					callback.result(wsResResult);
				}

			});
		}
	}


	@Override
	protected void syncSuccessRun(UserCalendar wsResResult, boolean reuploadNeeded) {

		final UserCalendar initialResource = this.initialResource;
		final UserCalendar res = wsResResult;
		// Copies the local id onto the WS result so the stored record carries the id of the row
		// being synced; res and wsResResult are the same object, so these edits reach the write
		// below.
		res.local_id = this.localResourceId;

		// preserve the local color
		if (initialResource != null) {
			res.color = initialResource.color;
		}

		this.dataBase.addOrUpdateUserCalendarRun(wsResResult);
	}


	/**
	 * Nothing to undo here, since the base procedure restores the initial sync status before
	 * calling this.
	 */
	@Override
	protected void syncFailedRun() {
	}


}
