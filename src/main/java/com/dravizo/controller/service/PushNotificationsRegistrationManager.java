package com.dravizo.controller.service;

import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.iid.InstanceID;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.logs.OLLLogsManager;
import com.dravizo.logs.OLLLogsManager.LogCategory;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.GCMRegistrationID;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.utils.Utils;

/**
 * Class that handles Google Cloud service registration with the web services
 *
 */
class PushNotificationsRegistrationManager extends AbstractOLLServiceManager {

	
	/**
	 * Tracks which kind of registration the WS holds for this device, so a session or school
	 * change can be detected and re-registered.
	 */
	private static enum GCMRegistrationStateOnWS {
		NOT_REGISTERED,
		REGISTERED_NON_SESSION,
		REGISTERED_SESSION;
	}
	
	
	//flag: true if registering on the service
	private boolean registeringOnGCMService = false;
	//flag: true if another registration attempt is pending
	private boolean pendingOtherRegistrationAttempt = false;
	//google cloud messaging instance id service, used to retrieve the registration id
	private final InstanceID gcmInstanceId;
	//registration id of the phone on the google cloud messaging service
	private String gcmRegistrationId = null;
	/**
	 * Set to -1 until a registration records the school ID it used; compared against the school ID
	 * now in use to detect a change.
	 */
	private int registrationSchoolId = -1;
	
	@NonNull
	private GCMRegistrationStateOnWS registrationState = GCMRegistrationStateOnWS.NOT_REGISTERED;
	
	PushNotificationsRegistrationManager(OLLService service) {
		super(service);
		// The instance ID helper is created once with the service context and reused to fetch the
		// registration token.
		this.gcmInstanceId = InstanceID.getInstance(this.service);
	}

	//Registers or updates the registration on the WS if the current state requires it
	private void attemptRegisterIfNecessary() {
		OLLLogsManager.logPrintln(LogCategory.GCM, "Calling attemptRegisterIfNecessary()");
		
		// All state checks run on the service queue. Callbacks that call setGcmRegistered re-enter
		// through attemptRegisterIfNecessary, which posts back to this queue.
		service.serviceQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				// Only one registration runs at a time; an overlapping call is folded into a
				// single pending retry, which setGcmRegistered replays once the running attempt
				// ends.
				if (registeringOnGCMService) {
					OLLLogsManager.logPrintln(LogCategory.GCM, "Already registering, aborting this call and setting pendingOtherRegistrationAttempt to true");
					pendingOtherRegistrationAttempt = true;
					return;
				}
				OLLLogsManager.logPrintln(LogCategory.GCM, "Starting to register...");
				registeringOnGCMService = true;
				// The school ID is read once here and passed down, so the stored
				// registrationSchoolId matches what this attempt saw even if the school changes
				// mid-request.
				final int usedSchoolId = service.getSessionManager().getUsedSchoolId();
				
				if (gcmRegistrationId == null) {
					OLLLogsManager.logPrintln(LogCategory.GCM, "No GCM registration ID, retrieving from Google...");
					try {
						gcmRegistrationId = gcmInstanceId.getToken("YOUR_GCM_SENDER_ID", "GCM");
						OLLLogsManager.logPrintln(LogCategory.GCM, "GCM registration ID obtained from Google: " + gcmRegistrationId);
						attemptRegisterOnWSBridge(usedSchoolId);
						
					} catch(Throwable e) {
						e.printStackTrace();
						OLLLogsManager.logPrintln(LogCategory.GCM, "Error happened while retrieving registration ID: " + e.getMessage());
						// A failed token fetch only clears the busy flag and leaves the pending
						// flag untouched, so a queued attempt is not replayed here; the next
						// trigger retries the fetch because gcmRegistrationId is still null.
						registeringOnGCMService = false;
					}
				} else {
					OLLLogsManager.logPrintln(LogCategory.GCM, "GCM registration ID already obtained from Google: " + gcmRegistrationId);
						
					if (registrationState == GCMRegistrationStateOnWS.NOT_REGISTERED) {
						OLLLogsManager.logPrintln(LogCategory.GCM, "Not registered on the WS yet");
						attemptRegisterOnWSBridge(usedSchoolId);
					} else {
						OLLLogsManager.logPrintln(LogCategory.GCM, "Already registered on the WS");
						
						//2: session connection state
						if (service.getSessionManager().getConnectionState() == 2) {
							if (registrationState == GCMRegistrationStateOnWS.REGISTERED_SESSION) {
								if (registrationSchoolId == usedSchoolId) {
									OLLLogsManager.logPrintln(LogCategory.GCM, "SESSION with REGISTERED_SESSION with unchanged school ID " + usedSchoolId + ", nothing to do");
									registeringOnGCMService = false;
								} else {
									OLLLogsManager.logPrintln(LogCategory.GCM, "SESSION with REGISTERED_SESSION with changed school ID from "
											+ registrationSchoolId + " to " + usedSchoolId + ", need to update the registration");
									attemptRegisterOnWSBridge(usedSchoolId);
								}
							} else if (registrationState == GCMRegistrationStateOnWS.REGISTERED_NON_SESSION) {
								//we changed session: we need to re-register on the ws
								OLLLogsManager.logPrintln(LogCategory.GCM, "SESSION with REGISTERED_NON_SESSION, need to update the registration");
								attemptRegisterOnWSBridge(usedSchoolId);
							} else {
								// Cannot happen, since NOT_REGISTERED is handled above; the busy
								// flag is still cleared so future attempts are not locked out.
								OLLLogsManager.logPrintln(LogCategory.GCM, "Not registered after all, should not happen!");
								registeringOnGCMService = false;
							}
						//0: non-session connection state
						} else if (service.getSessionManager().getConnectionState() == 0) {
							if (registrationState == GCMRegistrationStateOnWS.REGISTERED_SESSION) {
								OLLLogsManager.logPrintln(LogCategory.GCM, "NON_SESSION with REGISTERED_SESSION, need to update the registration");
								attemptRegisterOnWSBridge(usedSchoolId);
							} else if (registrationState == GCMRegistrationStateOnWS.REGISTERED_NON_SESSION) {
								if (registrationSchoolId == usedSchoolId) { //no change since last registration
									OLLLogsManager.logPrintln(LogCategory.GCM, "NON_SESSION with REGISTERED_NON_SESSION with unchanged school ID " + usedSchoolId + ", nothing to do");
									registeringOnGCMService = false;
								} else {
									OLLLogsManager.logPrintln(LogCategory.GCM, "NON_SESSION with REGISTERED_NON_SESSION with changed school ID from "
											+ registrationSchoolId + " to " + usedSchoolId + ", need to update the registration");
									attemptRegisterOnWSBridge(usedSchoolId);
								}
							} else {
								OLLLogsManager.logPrintln(LogCategory.GCM, "Not registered after all, should not happen!");
								registeringOnGCMService = false;
							}
						} else {
							//connection state is changing
							OLLLogsManager.logPrintln(LogCategory.GCM, "Aborting update procedure because the connection state is changing");
							registeringOnGCMService = false;
						}
					}
					
				}
			}
		});
	}
	
	//uses the wsAPIBridge to register / update the registration id on the ws bridge
	private void attemptRegisterOnWSBridge(final int _schoolId) {
		OLLLogsManager.logPrintln(LogCategory.GCM, "Calling attemptRegisterOnWSBridge() with school ID " + _schoolId);
		
		// -1 means no school is in use, so the WS is never called and the state falls back to
		// NOT_REGISTERED; this also clears registeringOnGCMService so later attempts are not
		// blocked.
		if (_schoolId == -1) {
			OLLLogsManager.logPrintln(LogCategory.GCM, "Attempt aborted: school ID is -1");
			setGcmRegistered(GCMRegistrationStateOnWS.NOT_REGISTERED, _schoolId);
		} else {
			
			// Both strings are capped at 60 characters before being sent to the WS.
			final String ollalaAppVersionCode = Utils.stringToMaxLengthString(Build.VERSION.RELEASE, 60);
			final String manufacturerModel = Utils.stringToMaxLengthString(Build.MANUFACTURER + " " + Build.MODEL, 60);
			
			//let's retrieve the school id that will be used for the subscription call
			final Integer schoolIdToUseForNSRequestPOST = service.getSessionManager().getSchoolIdToUseForNSRequest();
			service.wsAPIBridge.postPushNotificationsRegistration(
					schoolIdToUseForNSRequestPOST,
					gcmRegistrationId,
					ollalaAppVersionCode,
					manufacturerModel,
					new PostRequestCallBack<GCMRegistrationID>() {
						@Override
						protected void requestResult(@Nullable GCMRegistrationID result, int statusCode, String errorMessage) {
							//409: conflict
							if ((result == null) && (statusCode == 409)) {
								//the registration already exists
								//let's fix the problem by using a put request
								//and let's refresh the school id because it may have changed
								final Integer schoolIdToUseForNSRequestPUT = service.getSessionManager().getSchoolIdToUseForNSRequest();
								service.wsAPIBridge.putGCMRegistrationID(
										schoolIdToUseForNSRequestPUT,
										gcmRegistrationId,
										true,
										new PutRequestCallBack<GCMRegistrationID>() {
											@Override
											protected void requestResult(@Nullable GCMRegistrationID putResult, int putStatusCode, String putErrorMessage) {
												if (putResult == null) {
													OLLLogsManager.logPrintln(LogCategory.GCM, "GCM registration PUT failed!", true);
													setGcmRegistered(GCMRegistrationStateOnWS.NOT_REGISTERED, _schoolId);
												} else {
													OLLLogsManager.logPrintln(LogCategory.GCM, "GCM registration PUT succeeded");
													if (schoolIdToUseForNSRequestPUT == null) {
														setGcmRegistered(GCMRegistrationStateOnWS.REGISTERED_SESSION, _schoolId);
													} else {
														setGcmRegistered(GCMRegistrationStateOnWS.REGISTERED_NON_SESSION, _schoolId);
													}
												}
											}
										}
								);
								
							} else if (result == null) {
								//request failed
								OLLLogsManager.logPrintln(LogCategory.GCM, "GCM registration POST failed !", true);
								setGcmRegistered(GCMRegistrationStateOnWS.NOT_REGISTERED, _schoolId);
							} else {
								//request succeeded
								OLLLogsManager.logPrintln(LogCategory.GCM, "GCM registration POST succeeded");
								// A null school ID for the request marks a session-based
								// registration; any non-null value means a non-session one. The
								// PUT branch applies the same rule.
								if (schoolIdToUseForNSRequestPOST == null) {
									setGcmRegistered(GCMRegistrationStateOnWS.REGISTERED_SESSION, _schoolId);
								} else {
									setGcmRegistered(GCMRegistrationStateOnWS.REGISTERED_NON_SESSION, _schoolId);
								}
							}
						}
					}
			);
		}
	}

	
	/**
	 * Records the registration state and fires a pending registration attempt if any
	 * @param registrationState the new registration state on the WS
	 * @param registrationSchoolId the school ID used for the registration
	 */
	private void setGcmRegistered(GCMRegistrationStateOnWS registrationState, int registrationSchoolId) {
		// Every path that ends an attempt with a WS answer goes through here, so this is the
		// single place that clears registeringOnGCMService after a request.
		this.registrationState = registrationState;
		this.registrationSchoolId = registrationSchoolId;
		OLLLogsManager.logPrintln(LogCategory.GCM, "Changed state to: " + this.registrationState.name() + " with school ID " + registrationSchoolId);
		this.registeringOnGCMService = false;
		//if there is a pending fire, fire it
		if (pendingOtherRegistrationAttempt) {
			OLLLogsManager.logPrintln(LogCategory.GCM, "Had pending other registration attempt pending, firing one now");
			// The flag is cleared before the retry is posted, so one pending request leads to
			// exactly one retry.
			pendingOtherRegistrationAttempt = false;
			attemptRegisterIfNecessary();
		}
	}
	
	public String getGCMRegistrationId() {
		return this.gcmRegistrationId;
	}

	@Override
	void onPostModelCreate() {
		//register: when school is changed
		service.getModel().addOLLModelListener(new OLLModelAdapter() {
			@Override
			public void schoolChanged() {
				attemptRegisterIfNecessary();
			}
		});
		service.getSessionManager().addSessionManagerListener(new OLLSessionManagerAdapter() {
			@Override
			public void connectionStateChanged() {
				//1: connection state is changing, ignore it
				if (service.getSessionManager().getConnectionState() != 1) {
					attemptRegisterIfNecessary();	
				}
			}
		});
		
		//let's do a first try to register now that we have the model
		attemptRegisterIfNecessary();
	}

	@Override
	void onUserLogout() {
		super.onUserLogout();
		//re-evaluate the registration for the new connection state
		this.attemptRegisterIfNecessary();
	}
	
	

}
