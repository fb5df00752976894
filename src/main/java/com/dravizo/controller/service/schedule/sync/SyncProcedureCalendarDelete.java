/*
 * Deletes a user calendar on the WS by id, without reading the calendar from the database. The
 * local id passed in doubles as the WS id, and an id of 0 means the calendar never reached the WS,
 * so no request is sent and the delete is reported as successful.
 */
package com.dravizo.controller.service.schedule.sync;

import com.dravizo.controller.service.schedule.ScheduleDatabase;
import com.dravizo.studentlifemobileapi.SLMAPIBridge;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.callback.DeleteRequestCallBack;
import com.dravizo.utils.Callback;

public class SyncProcedureCalendarDelete extends AbstractCalendarSyncProcedure<UserCalendar, Boolean> {

	public SyncProcedureCalendarDelete(SLMAPIBridge wsApiBridge, ScheduleDatabase dataBase,
			int localResourceId) {
		super(wsApiBridge, dataBase, localResourceId);
	}


	@Override
	protected UserCalendar getResourceFromDBRun(int localResourceId) {
		return null; // no db fetching
	}


	@Override
	protected int getResourceWSID(UserCalendar initialResource) {
		return this.localResourceId; // wsId is same as local id
	}


	/**
	 * Exists only when the id is non-zero; no network query is made.
	 */
	@Override
	protected void performCheckWSForExistingResource(UserCalendar initialResource, Callback<Boolean> callback) {
		// to handle case calendar wasn't created on the server but deletes it
		callback.result(this.wsResourceId != 0);
	}


	@Override
	protected void performSyncOnWS(UserCalendar initialResource, boolean existsOnWS, final Callback<Boolean> callback) {
		if(existsOnWS){
			this.wsApiBridge.deleteUserCalendar(this.wsResourceId, new DeleteRequestCallBack<UserCalendar>(){

				@Override
				public void requestResult(boolean requestSuccessful) {
					// A failed delete is reported as null, so the base procedure restores the
					// previous sync status instead of treating the calendar as deleted.
					if(requestSuccessful){
						callback.result(true);
					} else {
						callback.result(null);
					}
				}
			});
		} else {
			callback.result(true);
		}
	}


	@Override
	protected void syncSuccessRun(Boolean wsResResult, boolean reuploadNeeded) {
		// After a successful or skipped delete, the sync status entry for the local id is removed.
		this.dataBase.removeUserCalendarSyncStatusRun(this.localResourceId);
	}


	@Override
	protected void syncFailedRun() {
	}


}
