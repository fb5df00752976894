package com.dravizo.controller.service.schedule.sync;

import android.support.annotation.Nullable;

import com.dravizo.controller.service.schedule.ScheduleDatabase;
import com.dravizo.logs.OLLLogsManager;
import com.dravizo.studentlifemobileapi.SLMAPIBridge;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;

/**
 * T is the local resource read from the database; R is the result parsed from the web service
 * response. A null R is always treated as failure.
 */
abstract class SyncProcedure<T, R> {

	private final int resourceType;
	final SLMAPIBridge wsApiBridge;
	final ScheduleDatabase dataBase;
	final int localResourceId;

	int wsResourceId;
	T initialResource = null;


	SyncProcedure(SLMAPIBridge wsApiBridge, ScheduleDatabase dataBase, int resourceType, int localResourceId) {
		this.wsApiBridge = wsApiBridge;
		this.dataBase = dataBase;
		this.resourceType = resourceType;
		this.localResourceId = localResourceId;
	}


	/**
	 * Utility method to log messages related to this sync procedure
	 */
	private void logPrintln(String msg){
		OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.SCHEDULE_SYNC, msg + " " + this.getClass().getName());
	}


	/**
	 * Procedure to perform some operations on the database to retrieve some data,
	 * and then perform an asynchronously run query to the WS api.
	 * The procedure then performs some more database operations based on the result
	 * of the WS API query result.
	 * Therefore, the procedure performs database operations in serial and waits for
	 * the WS API query result asynchronously.
	 *
	 * @return true if the sync succeeded
	 */
	public boolean execAndWait() {
		// The flag lives in an array so the nested callbacks can set it.
		Object waitMutex = new Object();
		boolean[] result = new boolean[]{ false };
		this.logPrintln("Sync task - START - for local res id : " + this.localResourceId);

		// The lock is taken before the first step is queued, so a notify cannot run before this
		// thread starts waiting; the notifying blocks need the same lock.
		synchronized (waitMutex) {

			this.dataBase.runOnDatabaseOperationQueue(new Runnable() {
				@Override
				public void run() {
					SyncProcedure.this.logPrintln("Sync task - getting initial res");

					// initialize data - get initial resource
					SyncProcedure.this.initialResource = SyncProcedure.this.getResourceFromDBRun(SyncProcedure.this.localResourceId);
					SyncProcedure.this.wsResourceId = SyncProcedure.this.getResourceWSID(SyncProcedure.this.initialResource);

					SyncProcedure.this.logPrintln("Sync task - initial WS res id : " + SyncProcedure.this.wsResourceId);

					// Saved so it can be restored if either web service call fails; the resource
					// is then retried on a later sync.
					final int initialSyncStatus = SyncProcedure.this.dataBase.getSyncStatusRun(SyncProcedure.this.resourceType, SyncProcedure.this.localResourceId);
					SyncProcedure.this.logPrintln("Sync task - initial sync status : " + initialSyncStatus);

					// mark the resource as being synced
					SyncProcedure.this.dataBase.setSyncStatusRun(SyncProcedure.this.resourceType, SyncProcedure.this.localResourceId, 4);
					SyncProcedure.this.logPrintln("Sync task - checking for existing WS resource");

					SyncProcedure.this.performCheckWSForExistingResource(SyncProcedure.this.initialResource, new Callback<Boolean>() {
						@Override
						public void result(@Nullable Boolean existsOnWS) {
							// Each callback hops back onto the database queue, so every database
							// access stays on that single thread.
							SyncProcedure.this.dataBase.runOnDatabaseOperationQueue(new Runnable() {
								@Override
								public void run() {


									// check ws server errors
									if(existsOnWS == null){
										SyncProcedure.this.dataBase.setSyncStatusRun(SyncProcedure.this.resourceType, SyncProcedure.this.localResourceId, initialSyncStatus);
										SyncProcedure.this.logPrintln("Sync task - existing WS resource query failed, aborting task");

										// all sync tasks finished
										synchronized (waitMutex) {
											waitMutex.notifyAll();
										}

										SyncProcedure.this.syncFailedRun();

									// server no errors
									} else {
										SyncProcedure.this.logPrintln("Sync task - existing WS resource query result : " + existsOnWS);
										SyncProcedure.this.logPrintln("Sync task - starting actual sync task on WS");

										// perform the actually sync procedure to the WS
										SyncProcedure.this.performSyncOnWS(SyncProcedure.this.initialResource, existsOnWS, new Callback<R>() {
											@Override
											public void result(@Nullable R wsResResult) {
												SyncProcedure.this.dataBase.runOnDatabaseOperationQueue(new Runnable() {

													@Override
													public void run() {
														// check server errors
														if(wsResResult == null) {
															SyncProcedure.this.dataBase.setSyncStatusRun(SyncProcedure.this.resourceType, SyncProcedure.this.localResourceId, initialSyncStatus);
															SyncProcedure.this.logPrintln("Sync task - END - sync task on WS failed, aborting task");
															SyncProcedure.this.syncFailedRun();

															// all sync tasks finished
															synchronized (waitMutex) {
																waitMutex.notifyAll();
															}
														}

														// server no errors
														else {
															boolean leaveSyncStatus = true;
															final int currentSyncStatus = SyncProcedure.this.dataBase.getSyncStatusRun(SyncProcedure.this.resourceType, SyncProcedure.this.localResourceId);
															// Any other value means the resource was edited
															// during the upload; that value is kept so the next
															// sync picks up the change.
															if(currentSyncStatus == 4){
																leaveSyncStatus = false;
																SyncProcedure.this.logPrintln("Sync task - sync status did not change meanwhile, setting as up to date");
																SyncProcedure.this.dataBase.setSyncStatusRun(SyncProcedure.this.resourceType, SyncProcedure.this.localResourceId, 0);
															} else {
																SyncProcedure.this.logPrintln("Sync task - sync status changed meanwhile, leaving it to the changed value, will be considered in next sync task");
																leaveSyncStatus = true;
															}
															SyncProcedure.this.logPrintln("Sync task - END - sync task successfull");

															// successful
															result[0] = true;
															// Despite its name, leaveSyncStatus is passed as
															// reuploadNeeded.
															SyncProcedure.this.syncSuccessRun(wsResResult, leaveSyncStatus);

															// all sync tasks finished
															synchronized (waitMutex) {
																waitMutex.notifyAll();
															}
														}
													}
												});
											}
										});
									}
								}
							});
						}
					});
				}
			});

			// wait for sync to finish
			Utils.waitOnObject(waitMutex);

		} // end synchronized waitMutex

		return result[0];
	}


	/**
	 * Called on the database operation queue thread
	 * @param localResourceId : the local id of the resource to get
	 * @return the initial resource retrieved from the content provider : example the calendar or the user event
	 */
	protected abstract T getResourceFromDBRun(int localResourceId);

	/**
	 * @return the wsId of the given initial resource
	 */
	protected abstract int getResourceWSID(T initialResource);


	/**
	 * Called to check if the given initial resource exists on the WS
	 * @param callBack responds with a boolean which is true if exists, false if not, or null if an error occurred
	 * that is a server error, 3g error etc
	 */
	protected abstract void performCheckWSForExistingResource(T initialResource, Callback<Boolean> callBack);


	/**
	 * Perform the API call to the WS to sync the given initial resource (get initial resource from the
	 * database), this method should performs its query and call the given callBack.
	 * @param existsOnWS if the resource already exists on the WS
	 * @param callBack called with the resource object already read from the rest api's response
	 */
	protected abstract void performSyncOnWS(T initialResource, boolean existsOnWS, Callback<R> callBack);


	/**
	 * Method called to read the WS response run on the database operation queue thread
	 * @param wsResResult : the result object retrieved from the rest api's response
	 * @param reuploadNeeded : if the resource changed meanwhile and we want to perform the sync again
	 */
	protected abstract void syncSuccessRun(R wsResResult, boolean reuploadNeeded);


	/**
	 * Method called to perform any additional operation when a sync task fails,
	 * runs on the database operation queue thread
	 */
	protected abstract void syncFailedRun();

}
