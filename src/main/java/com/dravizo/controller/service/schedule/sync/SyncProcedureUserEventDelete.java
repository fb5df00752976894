/*
 * Deletes one user event on the web service and then clears its pending sync status locally.
 * Nothing is read from the database; the id given at construction is returned as the service id,
 * an id of 0 means the event was never online, and then deletion counts as done without any
 * request.
 */
package com.dravizo.controller.service.schedule.sync;

import com.dravizo.controller.service.schedule.ScheduleDatabase;
import com.dravizo.studentlifemobileapi.SLMAPIBridge;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.callback.DeleteRequestCallBack;
import com.dravizo.utils.Callback;

public class SyncProcedureUserEventDelete extends SyncProcedure<UserEvent, Boolean> {

	public SyncProcedureUserEventDelete(SLMAPIBridge wsApiBridge, ScheduleDatabase dataBase, int localResourceId) {
		super(wsApiBridge, dataBase, 1, localResourceId);
	}


	@Override
	protected UserEvent getResourceFromDBRun(int localResourceId) {
		return null;
	}

	@Override
	protected int getResourceWSID(UserEvent resource) {
		return this.localResourceId; //the only available
	}

	@Override
	protected void performCheckWSForExistingResource(UserEvent incomingResource, Callback<Boolean> callback) {
		callback.result(this.wsResourceId != 0);
	}

	@Override
	protected void performSyncOnWS(UserEvent incomingResource, boolean existsOnWS, final Callback<Boolean> callback) {
		if (existsOnWS) {
			this.wsApiBridge.deleteUserEvent(this.wsResourceId, new DeleteRequestCallBack<UserEvent>() {
				@Override
				public void requestResult(boolean success) {
					// A failed delete yields null rather than false.
					if (success) {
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
	protected void syncFailedRun() {
		//nothing to do
	}

	@Override
	protected void syncSuccessRun(Boolean wasDeleted, boolean existsOnWS) {
		// Runs whether or not a request was sent, so an event that was never online also has its
		// sync status removed.
		this.dataBase.removeUserEventSyncStatusRun(this.localResourceId);
		this.dataBase.invalidateCache();
	}

}
