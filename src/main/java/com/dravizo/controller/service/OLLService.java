package com.dravizo.controller.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.OLLAppConstants;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.controller.AbstractMainService;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.controller.service.pushnotification.PushNotification;
import com.dravizo.model.OLLModel;
import com.dravizo.studentlifemobileapi.SLMAPIBridge;
import com.dravizo.studentlifemobileapi.SLMAPIBridgeProperties;
import com.dravizo.studentlifemobileapi.SLMAPICallBack;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.queue.RunnableQueue;

import org.json.JSONException;

/**
 * Declares the app's long-running service. It owns every manager, the web API bridge and the
 * model, and it routes push and notification-click intents.
 */
@SuppressLint("Registered")
public class OLLService extends AbstractMainService<MainActivity> {


	/**
	 * These values are passed to MainActivity.processIntentExtra to say where the extras came
	 * from.
	 */
	public static final int INTENT_TYPE_FROM_RAW_PUSH_NOTIFICATION 						= 0;
	public static final int INTENT_TYPE_FROM_CLICK_PUSH_NOTIFICATION_MESSAGE 			= 1;
	

	//intent extra name
	public static final String INTENT_EXTRA_NAME_EXTRA_DATA = "oll_intent_extra_data";
	
	public static final String INTENT_EXTRA_NOTIFICATION_TAG = "oll_notification_tag";
	public static final String INTENT_EXTRA_NOTIFICATION_ID = "oll_notification_id";
	public static final String INTENT_EXTRA_MESSAGE = "oll_intent_message";
	
	//C2DM
    public static final String INTENT_NAME_C2DM = "com.google.android.c2dm.intent.RECEIVE";
    
    /**
     * This is the action of the service intent that fires when a posted notification is tapped.
     */
    public static final String INTENT_NAME_CLICK_ON_NOTIFICATION = "com.dravizo.click_on_notification";
    
    
    //manager
    private NotificationCenterManager notificationCenterManager;
    private PushNotificationsRegistrationManager pushNotificationsManager;
    
    private AnalyticsManager analyticsManager;
    SettingsManager settingsManager;
    private ReminderManager reminderManager;
    private StudyTimerManager studyTimerManager;
    private MapManager mapManager;
    private AcademicAccountManager academicAccountManager;
    ScheduleManager scheduleManager;
    ScheduleSyncManager scheduleSyncManager;
    ABTestingManager abTestingManager;
    
    SessionManager sessionManager;
    RunnableQueue serviceQueue;
	/**
	 * This is the activity currently bound to the service, or null. It is swapped under the
	 * instance lock in setCurrentActivity.
	 */
	private MainActivity currentActivity;
	
	SLMAPIBridge wsAPIBridge;
	OLLModel model;
	
	
    
    @Override
	public void onCreate() {
    	// The managers are created here before any of their onCreate methods runs. The model is
    	// built only after all of those calls, and the onPostModelCreate calls come last because
    	// they depend on the model.
    	super.onCreate();    	
    	
    	AndroidUtils.enforceLocaleToContext(this, OLLAppConstants.getEnforcedLocale(this));
    	

    	//notification center manager
    	notificationCenterManager = new NotificationCenterManager(this);
    	pushNotificationsManager = new PushNotificationsRegistrationManager(this);
    	
    	SLMAPIBridgeProperties wsAPIBridgeProperties = new SLMAPIBridgeProperties(
				OLLAppConstants.getWSAPIKey(this), AndroidUtils.getAppVersionCodeFromContext(this, Integer.MAX_VALUE), OLLAppConstants.getWSURL(this)) {
			
			@Override
			public boolean isIntegrationDevEnv() {
				// settingsManager is assigned further down in this method, so this override must
				// not be called before that point.
				return settingsManager.isIntegrationDevEnv();
			}
		};
		
		wsAPIBridge = new SLMAPIBridge(wsAPIBridgeProperties, new SLMAPICallBack() {

			@Override
			public void userVerifyErrorOccurred() {
				// The API callbacks reach into sessionManager and the other managers, which are
				// only assigned later in onCreate. A callback that fired before then would hit a
				// null field.
				sessionManager.userVerifyErrorOccurred();
			}

			@Override
			public void networkErrorOccurred() {
				sessionManager.networkErrorOccurred();
			}

			@Override
			public void connectionStateChanged(byte connectionState, User user, boolean manual_logout) {
				//check in case of connection (state 2), if there is a user object
				if (connectionState == 2 && user != null) {
					sessionManager.setCurrentUser(user);
				}
				
				// The logout cleanup is built only for a manual logout. It also cancels every
				// notification for the known tags.
				Runnable runManualLogout = manual_logout ? new Runnable() {
					
					@Override
					public void run() {
						sessionManager.onUserLogout();
						academicAccountManager.onUserLogout();
						scheduleManager.onUserLogout();
						scheduleSyncManager.onUserLogout();
						model.onUserLogout();
						OLLNotificationsManager.hideNotificationAllNotifications(OLLService.this);
					}
					
				} : null;
				
				sessionManager.setConnectionState(connectionState, runManualLogout);
			}

			@Override
			public void connectionErrorOccurred(int errorcode, Object additionalInfos) {
				sessionManager.connectionErrorOccurred(errorcode, additionalInfos);
			}
		});
		
		
		//init queue
		serviceQueue = new RunnableQueue("OLLService - queue");
		
		//init session manager
		sessionManager = new SessionManager(this);
		
		
		//init analytics manager
		analyticsManager = new AnalyticsManager(this);
		
		//init settings manager
		settingsManager = new SettingsManager(this);
		
		//init reminder manager
		reminderManager = new ReminderManager(this);
		
		//init study timer manager
		studyTimerManager = new StudyTimerManager(this);
		
		//init map manager
		mapManager = new MapManager(this);
		
		//init academic account manager
		academicAccountManager = new AcademicAccountManager(this);
		
		//init schedule manager
		scheduleManager  = new ScheduleManager(this);
		
		scheduleSyncManager = new ScheduleSyncManager(this);
		
		abTestingManager = new ABTestingManager(this);
		
		
		//OnCreate
		sessionManager.onCreate();
		analyticsManager.onCreate();
		
		//notification center	
		notificationCenterManager.onCreate();
		pushNotificationsManager.onCreate();
		
		settingsManager.onCreate();
		reminderManager.onCreate();
		studyTimerManager.onCreate();
		mapManager.onCreate();
		scheduleManager.onCreate();
		scheduleSyncManager.onCreate();
		abTestingManager.onCreate();
		
		
		//create model
		model = new OLLModel(this);
		
		
		abTestingManager.onPostModelCreate();
		
		notificationCenterManager.onPostModelCreate();
		pushNotificationsManager.onPostModelCreate();
		
		analyticsManager.onPostModelCreate();
		
		academicAccountManager.onPostModelCreate();
		
	}
	
	public NotificationCenterManager getNotificationCenterManager() {
		return notificationCenterManager;
	}
	
	public ScheduleManager getScheduleManager() {
		return scheduleManager;
	}

	public SLMAPIBridge getWsAPIBridge() {
		return wsAPIBridge;
	}
	
	public String getGCMRegistrationId() {
		return pushNotificationsManager.getGCMRegistrationId();
	}
	
	public SessionManager getSessionManager() {
		return sessionManager;
	}
	
	public SettingsManager getSettingsManager() {
		return settingsManager;
	}
	
	public AcademicAccountManager getAcademicAccountManager() {
		return academicAccountManager;
	}
	
	public StudyTimerManager getStudyTimerManager() {
		return studyTimerManager;
	}
	
	
	public MapManager getMapManager() {
		return mapManager;
	}
	
	
	public int getCurrentAppUserId() {
		return sessionManager.getUserId();
	}

	public OLLModel getModel() {
		return model;
	}
	
	public ReminderManager getReminderManager() {
		return reminderManager;
	}

	public ABTestingManager getAbTestingManager() {
		return abTestingManager;
	}

	public AnalyticsManager getAnalyticsManager() {
		return analyticsManager;
	}



	@Override
	/**
	 * Return an IBinder of our current service which we give to the activity so that people using the service only have it's interface and not it's
	 * implementation
	 */
	public IBinder onBind(Intent arg0) {
		return new OLLServiceBinder();
	}


	@Override
	/**This is called by android when the service starts, so we handle upon new PushNotification
	 * 
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Exceptions from handling the intent are logged so that the START_STICKY return below is
		// always reached.
		super.onStartCommand(intent, flags, startId);
		
		try {
			onStartCommandRun(intent);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		
		//Service.START_STICKY asks the system to re-create the service after it has been killed
		return Service.START_STICKY;
	}
	

	/**
	 * Actual OnStartCommand Code
	 * will be ignored if the user is not logged on
	 * @param	intent	the intent received by the service
	 */
	private void onStartCommandRun(@Nullable Intent intent) throws JSONException {
		//if there is an intent, and the user is logged on
		if (intent != null && sessionManager.getUserId() != -1) {
			
			//get the extras
			Bundle extras = intent.getExtras();
			/****  C2DM RECEIVE MESSAGE FROM SERVER  ****/
			if (extras != null) {
				// This is built before the action check. A malformed payload throws here and is
				// then only logged by onStartCommand.
				PushNotification pushNotification = new PushNotification(extras);
				
				if (INTENT_NAME_C2DM.equals(intent.getAction())) {
					// Push Notification received
					String message = extras.getString(OLLService.INTENT_EXTRA_MESSAGE);
					
					String extra_data = extras.getString(OLLService.INTENT_EXTRA_NAME_EXTRA_DATA);
					
					//get tag
					String tag = pushNotification.getNotificationTag();
					
					//get id
					Integer id = pushNotification.getNotificationId();
					
					// The activity receives the raw push whether or not it is in front. A system
					// notification is added only when it is not in front.
					if (currentActivity != null) {
						currentActivity.processIntentExtra(OLLService.INTENT_TYPE_FROM_RAW_PUSH_NOTIFICATION, extras);
					}
					//if the activity is null OR the activity is not front
					if (currentActivity == null || !currentActivity.isFrontActivity()) {
						// A push without message, extra data or id, or one that the user's
						// settings disable, is dropped silently.
						if (message != null && extra_data != null && isPushNotificationDisplayEnabled(extras) && id != null) {//display a pushNotification
							OLLNotificationsManager.showNotification(this, tag, id.intValue(), OLLAppConstants.getAppName(this), message, extra_data);
						}
					}
				} else if (INTENT_NAME_CLICK_ON_NOTIFICATION.equals(intent.getAction())) {
					//process the click on notification
					
					String tag = extras.getString(OLLService.INTENT_EXTRA_NOTIFICATION_TAG);
					// A missing id becomes 0 here, since getInt never returns null.
					int id = extras.getInt(OLLService.INTENT_EXTRA_NOTIFICATION_ID);
					
					//remove the notification from bar
					OLLNotificationsManager.hideNotification(this, tag, id);
					
					String extra_data = extras.getString(OLLService.INTENT_EXTRA_NAME_EXTRA_DATA);
					
					
					//if the activity exists and is front
					if (currentActivity != null && currentActivity.isFrontActivity()) {
						
						/*
						 * Send intent to activity
						 */
						currentActivity.processIntentExtra(OLLService.INTENT_TYPE_FROM_CLICK_PUSH_NOTIFICATION_MESSAGE, extras);
						
					}else {
						//get the main activity to put the searched extras inside
						
						final Intent ollIntentToSend = new Intent(this, MainActivity.class);
						
						// Put notification information in extra
						ollIntentToSend.putExtra(OLLService.INTENT_EXTRA_NOTIFICATION_TAG, tag);
						ollIntentToSend.putExtra(OLLService.INTENT_EXTRA_NOTIFICATION_ID, id);
						ollIntentToSend.putExtra(OLLService.INTENT_EXTRA_NAME_EXTRA_DATA, extra_data);
						
						ollIntentToSend.setAction(Intent.ACTION_MAIN);
						ollIntentToSend.addCategory(Intent.CATEGORY_LAUNCHER);
						ollIntentToSend.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						
						//in case activity existance
						if (currentActivity == null) {
							// A fresh launch reads the notification from the intent extras. An
							// existing but background activity is also handed the extras directly.
							startActivity(ollIntentToSend);
						} else {
							/*
							 * Process the intent extra (load setting, go to activity,...)
							 */
							startActivity(ollIntentToSend);
							currentActivity.processIntentExtra(OLLService.INTENT_TYPE_FROM_CLICK_PUSH_NOTIFICATION_MESSAGE, extras);
						}
					}
				}
				
		    } 
		}
	}

	
	@Override
	public void onDestroy() {

		
		// Only these managers have an onDestroy method called.
		reminderManager.onDestroy();
		studyTimerManager.onDestroy();
		
		scheduleManager.onDestroy();
		
		super.onDestroy();
	}
	
	public void setCurrentActivity(MainActivity currentActivity) {
		//setting the activity
		Activity old_activity;
		// The old activity is read and the new one written under the same lock, so two concurrent
		// callers cannot both finish the same previous activity.
		synchronized (this) {
			old_activity = this.currentActivity;
			this.currentActivity = currentActivity;
		}
		
		//if we set a non-null new activity, we can finish the old one
		if (currentActivity != null && old_activity != null) {//we also check that the old activity is not null
			// The old activity is finished only when it is being replaced by a non-null one.
			// Passing null just detaches it.
			old_activity.finish();
		}
		
		// This reads the field again, so a concurrent setter could change which branch runs here.
		if (this.currentActivity != null) {
			//in case the activity goes on, we start the schedule sync and notify analytics
			
			scheduleSyncManager.startFullSync();
		
			analyticsManager.onActivityStart();
		}
	}
	
	@Override
	public MainActivity getCurrentActivity() {
		return currentActivity;
	}
	
	
	public class OLLServiceBinder extends Binder {
		/*
		 * Procedure for using a Service id to return the current instance of the service.
		 */
		public OLLService getServiceInstance() {
			return OLLService.this;
		}
	}
	
	
	/*
	 ***************** NOTIFICATION AND REMINDING SYNCH ************************
	 */
	
	/**
	 * if the push notification is usable and displayable
	 */
	public boolean isPushNotificationDisplayEnabled(@NonNull Bundle extras) {
		// The default is to display. An exception while parsing or checking leaves whatever value
		// was set so far, so a parse failure displays the notification.
		boolean enabled = true;
		
		try {
			PushNotification n = new PushNotification(extras);
			
			// A store announcement whose extra_obj_id is 0 or 1 bypasses every setting, including
			// the app-wide switch.
			if (
					n.type == 301 &&
					n.extra_obj_id != null && 
					(
						n.extra_obj_id.intValue() == 0 || 
						n.extra_obj_id.intValue() == 1
					)
			) {
				//store announcement (type 301) directly for a store: always displayed
			} else {
			
				// The app-wide switch vetoes all other types.
				if (!settingsManager.isAppWideNotifications()) {
					// Without a current user, only type 301 passes, and only when a school is
					// selected.
					enabled = false;
				} else if (sessionManager.getCurrentUser() != null || (sessionManager.getUsedSchoolId() != -1 && n.type == 301)) {
					
					//Campus feed
					if (
								n.type == 2
							||	n.type == 4
							||	n.type == 1
							||	n.type == 3
					) {
						// Types not listed in this chain stay enabled once the app-wide switch and
						// the user check have passed.
						enabled = settingsManager.isCampusFeedNotifications();
					} else if (n.type == 6
							||	n.type == 8
							||	n.type == 5
							||	n.type == 7
					) {
						//Classes feed
						enabled = settingsManager.isClassesFeedNotifications();
					} else if (n.type == -1) {
						//chat
						enabled = settingsManager.isChatNotifications();
					} else if (n.type == 301) {
						//store announcement
						enabled = settingsManager.isAnnoucementsNotifications();
					}	
				} else {
					enabled = false;
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}

		return enabled;
		
		
	}


	/**
	 * called from the session manager during the logout process,
	 * meaning that this method should not call other the other manager logout method in order to avoid infinite loops
	 */
	public void manageUserLogoutBeforeKillingWebserviceAPIBridge() {
		
		//SHOULD ONLY REMOVE CACHED DATA FORCED TO BE SAVED IN DATABASE TO SPEED UP LOAD TIME
		
		model.unreadContentCounter.setLastMostRecentStoreAnnouncementRead(-1);
		
		//call manager manageuserogout methods
		studyTimerManager.manageUserLogout();
		// Only these managers' logout hooks run here. The session manager called this method, so
		// calling back into it would loop.
		reminderManager.onUserLogout();
		notificationCenterManager.onUserLogout();
		pushNotificationsManager.onUserLogout();
		settingsManager.onUserLogout();
	}


	/**
	 * Blocks the calling thread until the web request finishes, so it must not be called on the
	 * main thread. It returns null when the request gives no course.
	 */
	public SchoolCourse getSchoolCoursesById(int course_id) {
		// A one-element array lets the anonymous callback write the result, since a local variable
		// captured by the callback must be effectively final.
		final SchoolCourse[] res = {null};
		GetRequestCallBack<SchoolCourse> callback = new GetRequestCallBack<SchoolCourse>() {
			@Override
			protected void requestResult(SchoolCourse requestResultObject) {
				res[0] = requestResultObject;				
			}
		};
		
		wsAPIBridge.getSchoolCoursesById(course_id, callback);
		callback.waitForRequestCompletion();

		return res[0];
	}
	
}
