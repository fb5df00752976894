package com.dravizo.controller;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.OLLAppConstants;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.controller.mainactivity.listener.OLLActivityAdapter;
import com.dravizo.controller.mainactivity.listener.OLLActivityListener;
import com.dravizo.controller.service.OLLService;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.model.OLLModel;
import com.dravizo.studentlifemobileapi.SLMAPIBridge;
import com.dravizo.studentlifemobileapi.resource.AcademicAccount;
import com.dravizo.studentlifemobileapi.resource.Advisor;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.CampusGame;
import com.dravizo.studentlifemobileapi.resource.CampusLink;
import com.dravizo.studentlifemobileapi.resource.CampusPOI;
import com.dravizo.studentlifemobileapi.resource.CampusService;
import com.dravizo.studentlifemobileapi.resource.CampusServiceCategory;
import com.dravizo.studentlifemobileapi.resource.CampusServiceProvider;
import com.dravizo.studentlifemobileapi.resource.CampusTour;
import com.dravizo.studentlifemobileapi.resource.CampusWallComment;
import com.dravizo.studentlifemobileapi.resource.CampusWallThread;
import com.dravizo.studentlifemobileapi.resource.Deal;
import com.dravizo.studentlifemobileapi.resource.Event;
import com.dravizo.studentlifemobileapi.resource.FriendRequest;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.studentlifemobileapi.resource.JobListing;
import com.dravizo.studentlifemobileapi.resource.PersonaAttribute;
import com.dravizo.studentlifemobileapi.resource.PlainTextResource;
import com.dravizo.studentlifemobileapi.resource.RecommendationFeed;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.SchoolCampaign;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.SchoolCourseExamTime;
import com.dravizo.studentlifemobileapi.resource.SchoolCourseMaterial;
import com.dravizo.studentlifemobileapi.resource.Search;
import com.dravizo.studentlifemobileapi.resource.SimpleUser;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.SocialGroupComment;
import com.dravizo.studentlifemobileapi.resource.SocialGroupThread;
import com.dravizo.studentlifemobileapi.resource.SocialPostCategory;
import com.dravizo.studentlifemobileapi.resource.Store;
import com.dravizo.studentlifemobileapi.resource.StoreAnnouncement;
import com.dravizo.studentlifemobileapi.resource.UploadedImage;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserChatMessage;
import com.dravizo.studentlifemobileapi.resource.UserContentVote;
import com.dravizo.studentlifemobileapi.resource.UserCurriculum;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.UserInbox;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.callback.DeleteRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.JobListingGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.Gameplay12;
import com.dravizo.utils.Callback;
import com.dravizo.utils.CallbackNN;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2;
import com.dravizo.utils.tuple.Tuple2NN;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * This sub controller is responsible for doing all requests to the webservice API.
 *
 */
public class WebserviceAPISubController extends AbstractSubController {

    /**
     * @param controller the main controller
     * @param model	the main model
     */
    public WebserviceAPISubController(OLLController controller, OLLModel model) {
        super(controller, model);

    }
    /**
     * Bridge from the service in init; it stays null until init runs, and kill treats null as
     * "never started".
     */
    private SLMAPIBridge wsAPIBridge;

    //Listeners
    private OLLSessionManagerAdapter sessionManagerListener;
    private OLLActivityListener activityListener;

    /**
     * Once set, init and kill both return at once, so this controller cannot be restarted after it
     * has been killed.
     */
    private boolean killed = false;

    /**
     * Called to create the listeners and get the reference to the webservice API bridge
     * This is called after the webservice is instantiated.
     *
     * @param service
     */
    public void init(OLLService service) {
        // A killed controller must not register listeners again, because kill would never remove
        // them a second time.
        if (this.killed) {
            return;
        }

        //We get the reference to the webservice API bridge
        this.wsAPIBridge = service.getWsAPIBridge();

        //Creating the session manager listener
        this.sessionManagerListener = new OLLSessionManagerAdapter() {
            // This runs for every connection state change, but the app state is saved only when
            // the state becomes 2.
            @Override
            public void connectionStateChanged() {
                //Enforce app state save
                if (WebserviceAPISubController.this.controller.getSessionManager().getConnectionState() == 2) {
                    WebserviceAPISubController.this.controller.saveAppState();
                }
            }
        };
        // kill removes this listener, so it has to be the same instance that is stored in the
        // field.
        this.controller.getSessionManager().addSessionManagerListener(this.sessionManagerListener);

        //Creating the activity listener
        this.activityListener = new OLLActivityAdapter() {

            // Coming back to the foreground refetches the current user, which also updates the
            // session manager through getCurrentUser.
            @Override
            public void activityForegroundStatusChanged(boolean isInForeground) {
                if (isInForeground) {
                    refreshCurrentUserFromWS();
                }
            }

            @Override
            public void imageSelected(@NonNull OLLActivityListener.SelectedImageInfo imageInfo) {
                // Picture type 1 is sent to the cover flow and type 2 to the profile flow. Any
                // other value is ignored.
                if (imageInfo.pictureType == 1) {
                    processBitmapResultForCoverPicture(imageInfo.selectedBitmap);
                }
                else if (imageInfo.pictureType == 2) {
                    processBitmapResultForProfilePicture(imageInfo.selectedBitmap);
                }
            }
        };
        // kill also removes this listener; the instance added here must match the field.
        this.controller.getMainActivity().addOLLActivityListener(this.activityListener);
    }

    /**
     * Called to clean up the webservice api sub controller
     *
     * @param logout indicate if need to logout
     */
    @Override
    void kill(boolean logout) {
        // The killed flag makes repeated kill calls do nothing, so logout runs at most once.
        if (this.killed) {
            return;
        }

        //The web service was never instantiated
        if (this.wsAPIBridge == null) {
            // If init never ran there are no listeners to remove and no bridge to log out from.
            // The flag stays false in this case, so a later init can still run.
            return;
        }

        // The flag is set before the listeners are removed and before logout, so a kill that
        // re-enters from those calls returns early.
        this.killed = true;

        //We remove the used listeners
        this.controller.getSessionManager().removeSessionManagerListener(this.sessionManagerListener);
        this.controller.getMainActivity().removeOLLActivityListener(this.activityListener);

        //We logout if requested
        if (logout) {
            // Logout happens only after the listeners are gone, so the resulting connection state
            // change is not seen by this controller.
            this.wsAPIBridge.logout();
        }
    }

    /**
     * Refresh the current user from webservice.
     */
    void refreshCurrentUserFromWS() {
        // A null callback means only the session manager update inside getCurrentUser takes
        // effect.
        this.getCurrentUser(null);
    }

    /**
     * Get the school id for webservice request.
     *
     * @return the schoolid
     */
    private Integer getSchoolIdToUseForNSRequest() {
        return this.controller.getSessionManager().getSchoolIdToUseForNSRequest();
    }

    /**
     * Returns null when the analytics manager reports device id 0, so requests then go out with no
     * device id instead of "0".
     */
    @Nullable
    private String getCurrentDeviceId() {
        int deviceTrackID = this.controller.getMainActivity().getService().getAnalyticsManager().getDeviceIdentifierId();
        // Zero is treated as "no device identifier available".
        if (deviceTrackID == 0) {
            return null;
        }
        return Integer.toString(deviceTrackID);
    }

    /**
     * @return associated callback to use when putting a current user modification.
     * This will make sure the current user is updated when the modification is done
     */
    private PutRequestCallBack<User> createIntermediateUserPutCallback() {

        // This is an identity token used only to register and unregister one pending modification
        // of the current user. Each call makes a new one so calls running at the same time do not
        // collide.
        final Object object = new Object();
        // Registered before the request is sent, so the session manager knows a user change is in
        // flight until the callback below runs.
        this.controller.getSessionManager().addCurrentUserModifierObject(object);

        // The token is removed on every result, including failures, so it is never left
        // registered. The current user is replaced only when the server returns one.
        return new PutRequestCallBack<User>() {
            @Override
            public void requestResult(User result, int responseCode, String responseMessage) {
                WebserviceAPISubController.this.controller.getSessionManager().removeCurrentUserModifierObject(object);
                if (result != null) {
                    WebserviceAPISubController.this.controller.getSessionManager().setCurrentUser(result);
                }
            }
        };
    }

    /**
     * @return creates a intermediate put request call back that handles the case where a put campus game response returns a "game ended" error
     * In that case a campus game changed notification is sent to the model
     */
    private PutRequestCallBack<Gameplay12> createCampusGamePutIntermediateCallback() {
        // This callback only reacts to the one case where the server reports that the game has
        // ended, and ignores everything else.
        return new PutRequestCallBack<Gameplay12>() {
            @Override
            public void requestResult(Gameplay12 result, int responseCode, String errorMessage) {
                //If the webservice indicates that the campus game ended
                if ((responseCode == 403) && "game ended".equals(errorMessage)) {
                    //A new model notification is triggered
                    WebserviceAPISubController.this.model.notifyCampusGameChanged();
                }
            }
        };
    }

    //Wrapped webservice api calls run in background

    /**
     * Login with an integration token, to be run in background
     * username may be null
     *
     * @param username
     * @param integrationToken
     * @param onFinishRunnable the runnable to run after the action when it finished or immediately is it fails
     */
    private void actionLoginWithIntegrationTokenRun(@Nullable final String username, final @NonNull String integrationToken, @Nullable Runnable onFinishRunnable) {

        // A one-element array lets the anonymous callback write a result that this method reads
        // after waiting.
        final AcademicAccount[] academicAccountRes = new AcademicAccount[] { null };
        // If the result is null and the response code is not -1, a server error dialog is shown.
        // Code -1 is left without a dialog, because it is treated as a connection failure
        // elsewhere in this class.
        final PutRequestCallBack<AcademicAccount> academicAccountCallback = new PutRequestCallBack<AcademicAccount>() {
            @Override
            protected void requestResult(@Nullable AcademicAccount resource, int responseCode, String responseMessage) {
                academicAccountRes[0] = resource;
                if ((resource == null) && (responseCode != -1)) {
                    AndroidUtils.OLLDialogParams dialogParams = new AndroidUtils.OLLDialogParams(WebserviceAPISubController.this.controller.getMainActivity())
                            .setMessage(com.dravizo.R.string.integration_error_message_server);
                    AndroidUtils.showOLLDialog(dialogParams);
                }
            }
        };
        //We store the academic account to get the auth from the integration token
        this.wsAPIBridge.putAcademicAccountForAuth(this.controller.getSessionManager().getUsedSchoolId(), username, integrationToken, academicAccountCallback);
        // Blocks this background thread until the academic account put finishes. This method must
        // not run on the UI thread.
        academicAccountCallback.waitForRequestCompletion();

        // With no account there are no credentials for the MD5 login. The finish runnable still
        // runs so the caller's wait is always ended.
        if (academicAccountRes[0] == null) {
            //no account was returned return
            if (onFinishRunnable != null) {
                onFinishRunnable.run();
            }
            return;
        }

        // null means "no state change yet". After each change it holds whether the new state is
        // anything other than 1.
        final Boolean[] connectionStateConnectingHappened = { null };

        //We setup a session manager listener to wait for a connection state changed
        this.controller.getSessionManager().addSessionManagerListener(new OLLSessionManagerAdapter() {

            // This listener is added and never removed, so it keeps running on every later
            // connection state change for the life of the session manager.
            @Override
            public void connectionStateChanged() {
                byte currentState = WebserviceAPISubController.this.controller.getSessionManager().getConnectionState();
                // The value is written outside the monitor and then notifyAll is called inside it.
                // The waiter below checks it again in a loop, so a missed wakeup only delays the
                // loop.
                connectionStateConnectingHappened[0] = (Boolean) (currentState != 1);
                synchronized (connectionStateConnectingHappened) {
                    connectionStateConnectingHappened.notifyAll();
                }
            }
        });

        // The monitor is held while the login call is made, so a notify sent during the call
        // cannot arrive before the wait begins. The inner synchronized on the same object is
        // reentrant and changes nothing.
        synchronized (connectionStateConnectingHappened) {

            //We call actionLoginMD5 with the received email and temp password
            WebserviceAPISubController.this.actionLoginMD5(academicAccountRes[0].app_account_email, academicAccountRes[0].temp_password);

            //We wait for a session manager state changed
            synchronized (connectionStateConnectingHappened) {
                // The loop waits until a state other than 1 is seen. If the connection never
                // leaves state 1, this thread waits forever.
                while (!Boolean.TRUE.equals(connectionStateConnectingHappened[0])) {
                    // Waiting releases the monitor, so the listener can enter the synchronized
                    // block and send notifyAll.
                    Utils.waitOnObject(connectionStateConnectingHappened);
                }
            }
        }

        //we wait for the put of the academic account to complete even if we don't use the result
        academicAccountCallback.waitForRequestCompletion();

        // Runs on the background thread once the connection state has left 1.
        if (onFinishRunnable != null) {
            onFinishRunnable.run();
        }
    }

    /**
     * Login with an MD5 password
     *
     * @param username
     * @param passwordMD5
     */
    public void actionLoginMD5(String username, String passwordMD5) {
        // The username is cached before the connect call, so it is already set by the time any
        // connection state callback fires.
        this.controller.cachedUserEmailAddress = username;
        // -1 from app constants means no fixed school, and it is sent as null to the bridge.
        int schoolId = OLLAppConstants.getSchoolId(this.controller.getMainActivity());
        // A schoolId of -1 is turned into a null Integer so that no school is sent.
        this.wsAPIBridge.connectMD5(schoolId == -1 ? null : schoolId, username, passwordMD5);
    }

    /**
     * Login with username and password.
     *
     * @param username
     * @param password
     */
    public void actionLogin(String username, String password) {
        // The school id comes from the app constants. -1 is turned into null in the overload
        // below.
        this.actionLogin(username, password, OLLAppConstants.getSchoolId(this.controller.getMainActivity()));
    }

    /**
     * Login with username and password.
     * This overload specifies the school id to use.
     *
     * @param username the username
     * @param password the password
     * @param schoolId the school id (-1 for none)
     */
    public void actionLogin(String username, String password, int schoolId) {
        // As in actionLoginMD5, the email is cached before connecting.
        this.controller.cachedUserEmailAddress = username;
        // -1 becomes null, so the bridge is called without a school.
        this.wsAPIBridge.connect((schoolId == -1 ? null : schoolId), username, password);
    }

    /**
     * Login with an integration token.
     * The login is run in background with a wait dialog.
     * 
     * @param _username
     * @param _integrationToken
     * @param _onFinishRunnable the runnable to run after the action when it finished or immediately is it fails
     */
    public void actionLoginWithIntegrationToken(@Nullable final String _username, final @NonNull String _integrationToken, @Nullable final Runnable _onFinishRunnable) {
        // The work runs in the background because actionLoginWithIntegrationTokenRun blocks while
        // it waits for the request and the connection state.
        this.controller.runTaskInBackgroundWithWaitDialog(-1, com.dravizo.R.string.connecting, new Runnable() {
            @Override
            public void run() {
                // The underscore-prefixed final parameters are captured here for use on the
                // background thread.
                actionLoginWithIntegrationTokenRun(_username, _integrationToken, _onFinishRunnable);
            }
        });
    }

    //Webservice call shortcut methods

    /**
     * Delete a campus wall comment.
     *
     * @param _campusWallThreadId the id of the thread of the comment
     * @param _campusWallThreadCommentID the id of the comment to delete
     */
    public void deleteCampusWallComment(final int _campusWallThreadId, final int _campusWallThreadCommentID) {
        // Only the comment id goes to the server. The thread id is kept just to tell the model
        // which thread the comment belonged to.
        this.wsAPIBridge.deleteCampusWallComment(_campusWallThreadCommentID, new DeleteRequestCallBack<CampusWallComment>() {
            @Override
            public void requestResult(boolean success) {
                // The model is notified only when the server confirms the delete.
                if (success) {
                    WebserviceAPISubController.this.controller.getModelImpl().notifyCampusWallThreadCommentDeleted(_campusWallThreadId, _campusWallThreadCommentID);
                }
            }
        });
    }

    /**
     * Delete a campus wall thread.
     *
     * @param _campusWallThreadID the id of the thread to delete
     */
    public void deleteCampusWallThread(final int _campusWallThreadID) {
        // The model is notified only when the delete succeeds.
        this.wsAPIBridge.deleteCampusWallThread(_campusWallThreadID, new DeleteRequestCallBack<CampusWallThread>() {
            @Override
            public void requestResult(boolean success) {
                if (success) {
                    WebserviceAPISubController.this.controller.getModelImpl().notifyCampusWallThreadDeleted(_campusWallThreadID);
                }
            }
        });
    }

    /**
     * Delete a chat message.
     *
     * @param chatMessageId
     * @param back
     */
    public void deleteChatMessage(int chatMessageId, DeleteRequestCallBack<UserChatMessage> back) {
        // Passes straight through with the caller's callback; the model is not notified.
        this.wsAPIBridge.deleteChatMessage(chatMessageId, back);
    }

    /**
     * Delete chat messages in bulk.
     *
     * @param chatId
     * @param back
     */
    public void deleteChatMessageBulk(int chatId, DeleteRequestCallBack<UserChatMessage> back) {
        // Passes straight through; the chat id names the conversation whose messages are deleted.
        this.wsAPIBridge.deleteChatMessageBulk(chatId, back);
    }

    /**
     * Delete the current user account.
     *
     * @param password
     * @param back
     */
    public void deleteCurrentUserAccount(String password, DeleteRequestCallBack<User> back) {
        // The password goes with the request. The session is not changed here, so any logout after
        // deletion is left to the caller.
        this.wsAPIBridge.deleteCurrentUser(password, back);
    }

    /**
     * Delete a social group thread.
     *
     * @param _socialGroupThreadId the id of the thread to delete
     */
    public void deleteSocialGroupThread(final int _socialGroupThreadId) {
        // The model is notified only when the delete succeeds.
        this.wsAPIBridge.deleteSocialGroupThread(_socialGroupThreadId, new DeleteRequestCallBack<SocialGroupThread>() {
            @Override
            public void requestResult(boolean success) {
                if (success) {
                    WebserviceAPISubController.this.controller.getModelImpl().notifySocialGroupThreadDeleted(_socialGroupThreadId);
                }
            }
        });
    }

    /**
     * Delete a social group thread comment.
     *
     * @param _socialGroupThreadId the id of the thread of the comment
     * @param _socialGroupThreadCommentId the id of the comment to delete
     */
    public void deleteSocialGroupThreadComment(final int _socialGroupThreadId, final int _socialGroupThreadCommentId) {
        // Only the comment id is sent. The thread id is used for the model notification.
        this.wsAPIBridge.deleteSocialGroupThreadComment(_socialGroupThreadCommentId, new DeleteRequestCallBack<SocialGroupComment>() {
            @Override
            public void requestResult(boolean success) {
                if (success) {
                    // Notified only when the server reports success.
                    WebserviceAPISubController.this.controller.getModelImpl().notifySocialGroupThreadCommentDeleted(_socialGroupThreadId, _socialGroupThreadCommentId);
                }
            }
        });
    }

    /**
     * Get advisors for the school.
     *
     * @param start
     * @param limit
     * @param category
     * @param back
     */
    public void getAdvisors(int start, int limit, Integer category, GetRequestCallBack<ResourcesListResource<Advisor>> back) {
        // This request does not take the school id, unlike many others here.
        this.wsAPIBridge.getAdvisors(start, limit, category, back);
    }

    /**
     * Get the service providers whose feedback is not rated
     * @param _unratedServiceProvidersCallback
     */
    public void getAllServiceProviderFeedbackNotRated(final Callback<List<CampusServiceProvider>> _unratedServiceProvidersCallback) {
    	// The caller gets the bare list, or null on failure. An empty list means every provider is
    	// rated.
    	this.wsAPIBridge.getAllServiceProviderFeedbackNotRated(new GetRequestCallBack<ResourcesListResource<CampusServiceProvider>>() {
			@Override
			protected void requestResult(@Nullable ResourcesListResource<CampusServiceProvider> resource) {
				// A null resource means failure, and that is sent on to the caller as null.
				if (resource == null) {
					_unratedServiceProvidersCallback.result(null);
				}
				else {
					_unratedServiceProvidersCallback.result(resource.resourcesList);
				}
			}
    	});
    }

    /**
     * Get all events for which current user has a verified attended user event
     * that is not rated. ie: which event rating scale maximum is not -1
     *
     * @param _eventCallback returns the list of event or null if an error happened
     */
    public void getAllUserEventVerifiedAttendedNotRated(final Callback<List<Event>> _eventCallback) {

        // getFullResourceList calls the fetcher page by page and sends the combined list to the
        // second callback.
        this.wsAPIBridge.getFullResourceList(new SLMAPIBridge.FullResourceListFetcher<Event>() {
            @Override
            public void getResourceList(int start, int limit, GetRequestCallBack<ResourcesListResource<Event>> back) {
                // The true argument sets the bridge flag that getUserEventVerifiedAttended leaves
                // false.
                WebserviceAPISubController.this.wsAPIBridge.getUserEventVerifiedAttended(start, limit, true, back);
            }
        }, new GetRequestCallBack<ResourcesListResource<Event>>() {
            @Override
            protected void requestResult(@Nullable ResourcesListResource<Event> resource) {
                // Failure gives null. Success always gives a list, which may be empty.
                if (resource == null) {
                    _eventCallback.result(null);
                }
                else {
                    // A new list is built, so the caller never gets the bridge's list object.
                    List<Event> eventsToReturn = new ArrayList<Event>();

                    //We keep the events with a rating scale maximum different than the -1 value
                    for (Event event : resource.resourcesList) {
                        // -1 marks an event that cannot be rated. For example, if the maxima are
                        // 5, -1 and 10, the first and third events are kept.
                        if (event.rating_scale_maximum != -1) {
                            eventsToReturn.add(event);
                        }
                    }

                    //We return the list of events
                    _eventCallback.result(eventsToReturn);
                }
            }
        });
    }

    /**
     * Get user events for calendar id
     *
     * @param calendar_id
     * @param back
     */
    public void getAllUserEventsForCalendarId(int calendar_id, GetRequestCallBack<ResourcesListResource<UserEvent>> back) {
        // The school id from the session manager comes first, before the calendar id.
        this.wsAPIBridge.getAllUserEventsForCalendarId(this.getSchoolIdToUseForNSRequest(), calendar_id, back);
    }

    /**
     * Get app configuration.
     *
     * @param forceUpdate
     * @param back
     */
    public void getAppConfiguration(boolean forceUpdate, GetRequestCallBack<AppConfiguration> back) {
        // Both the request school id and the used school id are sent, and these two can differ.
        this.wsAPIBridge.getAppConfiguration(this.getSchoolIdToUseForNSRequest(), this.controller.getSessionManager().getUsedSchoolId(), forceUpdate, back);
    }

    /**
     * Get Campus Events.
     *
     * @param start
     * @param limit
     * @param filter
     * @param back
     */
    public void getCampusEvents(int start, int limit, String filter, GetRequestCallBack<ResourcesListResource<Event>> back) {
        this.wsAPIBridge.getCampusEvents(this.getSchoolIdToUseForNSRequest(), start, limit, filter, back);
    }

    /**
     * Gets the campus feed post categories for the current school.
     *
     * @param back the callback that will receive the result
     */
    public void getCampusFeedPostCategories(GetRequestCallBack<ResourcesListResource<SocialPostCategory>> back) {
        // Fetches one page, starting at 1, of up to 1000 categories. Anything past 1000 is not
        // fetched.
        this.wsAPIBridge.getSocialPostCategoriesForCampusFeed(1, 1000, back);
    }

    /**
     * Get a campus game.
     *
     * @param campus_game_id
     * @param back
     */
    public void getCampusGame(int campus_game_id, GetRequestCallBack<CampusGame> back) {
        this.wsAPIBridge.getCampusGame(campus_game_id, back);
    }

    /**
     * Get list of campus games.
     *
     * @param start
     * @param limit
     * @param back
     */
    public void getCampusGames(int start, int limit, GetRequestCallBack<ResourcesListResource<CampusGame>> back) {
        // Like most getters here, this one adds the session school id.
        this.wsAPIBridge.getCampusGames(this.getSchoolIdToUseForNSRequest(), start, limit, back);
    }

    /**
     * Get campus job listings
     *
     * @param start
     * @param limit
     * @param _queryParams
     * @param _back
     */
    public void getCampusJobListing(int start, int limit, JobListingGetRequestParamSet _queryParams, GetRequestCallBack<ResourcesListResource<JobListing>> _back) {
    	// The list overload and the single-item overload share the bridge method name and differ
    	// only in their arguments.
    	this.wsAPIBridge.getJobListings(start, limit, _queryParams, _back);
    }

    /**
     * Get specific campus job listing
     *
     * @param _campusJobListingId
     * @param _back
     */
    public void getCampusJobListing(int _campusJobListingId, GetRequestCallBack<JobListing> _back) {
    	// Single job listing by id.
    	this.wsAPIBridge.getJobListings(_campusJobListingId, _back);
    }

    /**
     * Get a campus link.
     *
     * @param campusLinkId
     * @param back
     */
    public void getCampusLink(int campusLinkId, GetRequestCallBack<CampusLink> back) {
        this.wsAPIBridge.getCampusLink(this.getSchoolIdToUseForNSRequest(), campusLinkId, back);
    }

    /**
     * Get List of campus links.
     *
     * @param start
     * @param limit
     * @param campusLinkId
     * @param filter
     * @param back
     */
    public void getCampusLinks(int start, int limit, List<Integer> campusLinkId, String filter, GetRequestCallBack<ResourcesListResource<CampusLink>> back) {
        // The id list and the filter both go through as given.
        this.wsAPIBridge.getCampusLinks(this.getSchoolIdToUseForNSRequest(), start, limit, campusLinkId, filter, back);
    }

    /**
     * Get a campus POI.
     *
     * @param campus_poi_id
     * @param campus_service_id
     * @param back
     */
    public void getCampusPOI(int campus_poi_id, Integer campus_service_id, GetRequestCallBack<CampusPOI> back) {
        this.wsAPIBridge.getCampusPOI(this.getSchoolIdToUseForNSRequest(), campus_poi_id, campus_service_id, back);
    }

    /**
     * Get List of campus points of interest.
     *
     * @param start
     * @param limit
     * @param filter
     * @param back
     */
    public void getCampusPOIs(int start, int limit, String filter, GetRequestCallBack<ResourcesListResource<CampusPOI>> back) {
        this.wsAPIBridge.getCampusPOIs(this.getSchoolIdToUseForNSRequest(), start, limit, filter, back);
    }

    /**
     * Get a campus service
     *
     * @param campus_service_id
     * @param serviceProviderId
     * @param back
     */
    public void getCampusService(int campus_service_id, int serviceProviderId, GetRequestCallBack<CampusService> back) {
        // This call is not scoped to a school.
        this.wsAPIBridge.getCampusService(campus_service_id, serviceProviderId, back);
    }

    /**
     * Get List of campus services
     *
     * @param category_id
     * @param category_name
     * @param service_providers_ids
     * @param filter
     * @param start
     * @param limit
     * @param back
     */
    public void getCampusServices(int category_id, String category_name, String service_providers_ids, String filter, int start, int limit, GetRequestCallBack<ResourcesListResource<CampusService>> back) {
        this.wsAPIBridge.getCampusServices(category_id, category_name, service_providers_ids, filter, start, limit, back);
    }

    /**
     * Get List of campus services categories
     *
     * @param shoo_id
     * @param back
     */
    public void getCampusServicesCategories(int shoo_id, GetRequestCallBack<ResourcesListResource<CampusServiceCategory>> back) {
        // The school id is passed in by the caller and not taken from the session.
        this.wsAPIBridge.getCampusServicesCategories(shoo_id, back);
    }

    /**
     * Get a campus tour.
     *
     * @param campusTourId
     * @param back
     */
    public void getCampusTour(int campusTourId, GetRequestCallBack<CampusTour> back) {
        this.wsAPIBridge.getCampusTour(this.getSchoolIdToUseForNSRequest(), campusTourId, back);
    }

    /**
     * Get List of campus tour.
     *
     * @param start
     * @param limit
     * @param back
     */
    public void getCampusTours(int start, int limit, GetRequestCallBack<ResourcesListResource<CampusTour>> back) {
        this.wsAPIBridge.getCampusTours(this.getSchoolIdToUseForNSRequest(), start, limit, back);
    }

    /**
     * Get a campus wall comment.
     *
     * @param campus_facebook_wall_thread_comment_id
     * @param back
     */
    public void getCampusWallComment(int campus_facebook_wall_thread_comment_id, GetRequestCallBack<CampusWallComment> back) {
        this.wsAPIBridge.getCampusWallComment(campus_facebook_wall_thread_comment_id, back);
    }

    /**
     * Get campus wall comment likes.
     *
     * @param campus_facebook_wall_thread_comment_id
     * @param start
     * @param limit
     * @param back
     */
    public void getCampusWallCommentLikes(int campus_facebook_wall_thread_comment_id, int start, int limit, GetRequestCallBack<ResourcesListResource<SimpleUser>> back) {
        this.wsAPIBridge.getCampusWallCommentLikes(campus_facebook_wall_thread_comment_id, start, limit, back);
    }

    /**
     * Get campus wall comments.
     *
     * @param _campusWallThreadId
     * @param start
     * @param limit
     * @param back                           call back to use
     */
    public void getCampusWallComments(final int _campusWallThreadId, int start, int limit, GetRequestCallBack<ResourcesListResource<CampusWallComment>> back) {

        // The comments-fetched notification is sent only when the first page (start 1) loads.
        // Later pages pass a null extra callback.
        GetRequestCallBack<ResourcesListResource<CampusWallComment>> fetchedCallback = (start == 1) ?
                new GetRequestCallBack<ResourcesListResource<CampusWallComment>>() {
                    @Override
                    protected void requestResult(ResourcesListResource<CampusWallComment> resource) {
                        // Only a successful first page notifies the model.
                        if (resource != null) {
                            WebserviceAPISubController.this.controller.getModelImpl().notifyCampusWallCommentsFetched(_campusWallThreadId);
                        }
                    };
                }
                : null;

        // The caller's callback and the optional fetched callback are both given to the bridge.
        this.wsAPIBridge.getCampusWallComments(_campusWallThreadId, start, limit, back, fetchedCallback);
    }

    /**
     * Get a campus wall thread.
     *
     * @param campus_facebook_wall_thread_id
     * @param back
     */
    public void getCampusWallThread(int campus_facebook_wall_thread_id, GetRequestCallBack<CampusWallThread> back) {
        this.wsAPIBridge.getCampusWallThread(campus_facebook_wall_thread_id, back);
    }

    /**
     * Get campus wall thread likes.
     *
     * @param campus_facebook_wall_thread_id
     * @param start
     * @param limit
     * @param back
     */
    public void getCampusWallThreadLikes(int campus_facebook_wall_thread_id, int start, int limit, GetRequestCallBack<ResourcesListResource<SimpleUser>> back) {
        this.wsAPIBridge.getCampusWallThreadLikes(campus_facebook_wall_thread_id, start, limit, back);
    }

    /**
     * Get list of campus wall threads.
     *
     * @param _start
     * @param limit
     * @param sort
     * @param filter
     * @param retrieveOldThreads
     * @param back
     */
    public void getCampusWallThreads(final int _start, int limit, String sort, String filter, boolean retrieveOldThreads, GetRequestCallBack<ResourcesListResource<CampusWallThread>> back) {
        // This is the threads counterpart of the comments paging rule, but here the extra callback
        // is always passed and checks start itself.
        this.wsAPIBridge.getCampusWallThreads(_start, limit, sort, filter, retrieveOldThreads, back, new GetRequestCallBack<ResourcesListResource<CampusWallThread>>() {
            @Override
            protected void requestResult(ResourcesListResource<CampusWallThread> resource) {
                // The category refresh is started on the first page even when the fetch fails, as
                // the comment below says.
                if (_start == 1) {
                    //We update the categories list independently of the success of the fetch
                    WebserviceAPISubController.this.controller.schoolInfoController.startCampusFeedPostCategoriesUpdate();
                }
            };
        });
    }

    /**
     * Get course material associated to course with associated id
     *
     * @param courseId
     * @param webserviceResponseCallBack
     */
    public void getCourseMaterialList(int courseId, GetRequestCallBack<ResourcesListResource<SchoolCourseMaterial>> webserviceResponseCallBack) {
        // The course-id overload. The set overload below uses course names instead.
        this.wsAPIBridge.getSchoolCourseMaterial(this.getSchoolIdToUseForNSRequest(), this.controller.getSessionManager().getUsedSchoolId(), courseId, webserviceResponseCallBack);
    }

    /**
     * Get course material associated to courses name
     *
     * @param courseName
     * @param webserviceResponseCallBack
     */
    public void getCourseMaterialList(Set<String> courseName, GetRequestCallBack<ResourcesListResource<SchoolCourseMaterial>> webserviceResponseCallBack) {
        this.wsAPIBridge.getSchoolCourseMaterial(this.getSchoolIdToUseForNSRequest(), this.controller.getSessionManager().getUsedSchoolId(), courseName, webserviceResponseCallBack);
    }

    /**
     * Get the current user from webservice.
     * The received user is also used to update the current user in session manager.
     *
     * @param back
     */
    public void getCurrentUser(GetRequestCallBack<User> back) {

        //We create a custom callback to update the session manager
        GetRequestCallBack<User> updateSessionCustomCallback = new GetRequestCallBack<User>() {
            @Override
            public void requestResult(User result, int responseCode, String responseMessage) {
                // A null result leaves the session's current user unchanged.
                if (result != null) {
                    //We update the user 
                    WebserviceAPISubController.this.controller.getSessionManager().setCurrentUser(result);

                    //We check if we need to enable notifications
                    if (!Boolean.TRUE.equals(result.global_notify) || !Boolean.TRUE.equals(result.campus_group_notify)) {
                        //If one of the notification mode is switched off, we reset this setting
                    	WebserviceAPISubController.this.putCurrentUserEnableNotifications();
                    }

                }
            }
        };

        // The session-updating callback is passed before the caller's, which may be null as in
        // refreshCurrentUserFromWS.
        this.wsAPIBridge.getCurrentUser(updateSessionCustomCallback, back);
    }

    /**
     * Get current user block list.
     *
     * @param back
     */
    public void getCurrentUserBlockList(GetRequestCallBack<ResourcesListResource<User>> back) {
        this.wsAPIBridge.getCurrentUserBlockList(back);
    }

    /**
     * Get current user inbox list.
     *
     * @param start
     * @param limit
     * @param back
     */
    public void getCurrentUserInbox(int start, int limit, GetRequestCallBack<ResourcesListResource<UserInbox>> back) {
        this.wsAPIBridge.getCurrentUserInboxList(start, limit, back);
    }

    /**
     * Get a current user inbox from its id.
     *
     * @param inbox_id
     * @param back
     */
    public void getCurrentUserInboxById(int inbox_id, GetRequestCallBack<UserInbox> back) {
        this.wsAPIBridge.getCurrentUserInboxById(inbox_id, back);
    }

    /**
     * Get the current user inbox unread count.
     *
     * @param _callback return the user inbox unread count, or 0 if an error occurred
     */
    public void getCurrentUserInboxUnreadCount(final CallbackNN<Integer> _callback) {

        // Only the first 100 inboxes are read, so unread counts in inboxes past the 100th are not
        // added.
        this.wsAPIBridge.getCurrentUserInboxList(1, 100, new GetRequestCallBack<ResourcesListResource<UserInbox>>() {
            @Override
            protected void requestResult(ResourcesListResource<UserInbox> resource) {
                // A failed request gives 0, not null, so the caller cannot tell a failure from "no
                // unread".
                if (resource == null) {
                    if (_callback != null) {
                        _callback.result(0);
                    }
                }
                else {
                    int unreadNum = 0;
                    for (UserInbox inbox : resource.resourcesList) {
                        // Example: inboxes with 2, 0 and 5 unread give 7. The int sum would
                        // overflow only at impossible counts.
                        unreadNum += inbox.num_unread;
                    }

                    if (_callback != null) {
                        _callback.result(unreadNum);
                    }
                }
            }
        });

    }

    /**
     * Get a deal.
     *
     * @param deal_id
     * @param back
     */
    public void getDealById(int deal_id, GetRequestCallBack<Deal> back) {
        this.wsAPIBridge.getDealById(this.getSchoolIdToUseForNSRequest(), deal_id, back);
    }

    /**
     * Get list of deals
     *
     * @param start
     * @param limit
     * @param category_id
     * @param back
     */
    public void getDeals(int start, int limit, int category_id, GetRequestCallBack<ResourcesListResource<Deal>> back) {
        this.wsAPIBridge.getDeals(this.getSchoolIdToUseForNSRequest(), start, limit, category_id, back);
    }

    /**
     * Get an event.
     *
     * @param event_id
     * @param back
     */
    public void getEvent(int event_id, GetRequestCallBack<Event> back) {
        this.wsAPIBridge.getEvent(this.getSchoolIdToUseForNSRequest(), event_id, back);
    }

    /**
     * Get list of events associated to an campus club.
     *
     * @param campus_club_id
     * @param start
     * @param limit
     * @param back
     */
    public void getEventsForCampusClub(int campus_club_id, int start, int limit, GetRequestCallBack<ResourcesListResource<Event>> back) {
        this.wsAPIBridge.getEventsForCampusClub(this.getSchoolIdToUseForNSRequest(), campus_club_id, start, limit, back);
    }

    /**
     * Get friend incoming requests.
     *
     * @param start
     * @param limit
     * @param back
     */
    public void getFriendRequestIncoming(int start, int limit, GetRequestCallBack<ResourcesListResource<FriendRequest>> back) {
        this.wsAPIBridge.getFriendRequestIncoming(start, limit, back);
    }

    /**
     * Overload without a limit; the bridge picks the page size.
     */
    public void getFriendRequestIncoming(int start, GetRequestCallBack<ResourcesListResource<FriendRequest>> back) {
        this.wsAPIBridge.getFriendRequestIncoming(start, back);
    }

    /**
     * Get other user school courses.
     *
     * @param user_id
     * @param back
     */
    public void getOtherUserSchoolCourses(int user_id, GetRequestCallBack<ResourcesListResource<SchoolCourse>> back) {
        this.wsAPIBridge.getOtherUserSchoolCourses(user_id, back);
    }

    /**
     * Get persona attributes with associated quiz questions and answers options.
     * Callback will return null object if an error occurs.
     *
     * @param _callback the callback that will receive the result
     */
    public void getPersonaAttributes(final Callback<List<PersonaAttribute>> _callback) {
        // All pages are fetched, and the combined list is handed over through getList rather than
        // resourcesList.
        this.wsAPIBridge.getFullResourceList(new SLMAPIBridge.FullResourceListFetcher<PersonaAttribute>() {
            @Override
            public void getResourceList(int start, int limit, GetRequestCallBack<ResourcesListResource<PersonaAttribute>> back) {
                WebserviceAPISubController.this.wsAPIBridge.getPersonaAttributes(start, limit, back);
            }
        }, new GetRequestCallBack<ResourcesListResource<PersonaAttribute>>() {
            @Override
            protected void requestResult(@Nullable ResourcesListResource<PersonaAttribute> resource) {
                if (resource == null) {
                    _callback.result(null);
                }
                else {
                    // The base requestResult is called after the caller's callback, so the default
                    // handling runs after delivery.
                    _callback.result(resource.getList());
                }

                // Called for both null and non-null resources.
                super.requestResult(resource);
            }
        });
    }

    /**
     * Retrieve school recommendations for current user.
     *
     * @param back
     */
    public void getRecommendationFeedContent(GetRequestCallBack<ResourcesListResource<RecommendationFeed>> back) {
        this.wsAPIBridge.getRecommendationFeedContent(back);
    }

    /**
     * Get the school
     * The received result is an object that contains the school with associated integration data
     *
     * @param _schoolId
     * @param _callback
     */
    public void getSchool(final int _schoolId, final Callback<Tuple2<School, List<IntegrationData>>> _callback) {
        // The integration data is fetched only after the school loads, so the caller always gets
        // exactly one tuple.
        this.wsAPIBridge.getSchool(_schoolId, new GetRequestCallBack<School>() {
            @Override
            protected void requestResult(@Nullable final School _school) {
                // On a school failure both parts of the tuple are null and the integration data is
                // not requested.
                if (_school == null) {
                    //An error occurred
                    _callback.result(new Tuple2<School, List<IntegrationData>>(null, null));
                } else {

                    //We have to fetch the integration data
                    WebserviceAPISubController.this.wsAPIBridge.getFullResourceList(new SLMAPIBridge.FullResourceListFetcher<IntegrationData>() {
                        @Override
                        public void getResourceList(int start, int limit, GetRequestCallBack<ResourcesListResource<IntegrationData>> back) {
                            WebserviceAPISubController.this.wsAPIBridge.getIntegrationData(_schoolId, start, limit, back);
                        }
                    }, new GetRequestCallBack<ResourcesListResource<IntegrationData>>() {
                        @Override
                        protected void requestResult(@Nullable ResourcesListResource<IntegrationData> resource) {
                            if (resource == null) {
                                // The school is still delivered when the integration data fails;
                                // only the list part is null.
                                _callback.result(new Tuple2<School, List<IntegrationData>>(_school, null));
                            }
                            else {
                                _callback.result(new Tuple2<School, List<IntegrationData>>(_school, resource.resourcesList));
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Get school from longitude and latitude.
     *
     * @param latitude
     * @param longitude
     * @param webserviceResponseCallBack
     */
    public void getSchool(Double latitude, Double longitude, GetRequestCallBack<ResourcesListResource<School>> webserviceResponseCallBack) {
        this.wsAPIBridge.getSchool(latitude, longitude, webserviceResponseCallBack);
    }

    /**
     * Get school from query
     *
     * @param query
     * @param webserviceResponseCallBack
     */
    public void getSchool(String query, GetRequestCallBack<ResourcesListResource<School>> webserviceResponseCallBack) {
        this.wsAPIBridge.getSchool(query, webserviceResponseCallBack);
    }

    /**
     * Get school calendars.
     *
     * @param filter
     * @param include_departments
     * @param start
     * @param limit
     * @param back
     */
    public void getSchoolCalendars(int filter, boolean include_departments, int start, int limit, GetRequestCallBack<ResourcesListResource<UserCalendar>> back) {
        this.wsAPIBridge.getSchoolCalendars(this.getSchoolIdToUseForNSRequest(), filter, include_departments, start, limit, back);
    }

    /**
     * Get school campaign.
     *
     * @param campaign_id
     * @param back
     */
    public void getSchoolCampaign(int campaign_id, GetRequestCallBack<SchoolCampaign> back) {
        this.wsAPIBridge.getSchoolCampaign(this.getSchoolIdToUseForNSRequest(), campaign_id, back);
    }

    /**
     * Get list of school campaigns.
     *
     * @param start
     * @param limit
     * @param back
     */
    public void getSchoolCampaigns(int start, int limit, GetRequestCallBack<ResourcesListResource<SchoolCampaign>> back) {
        this.wsAPIBridge.getSchoolCampaigns(this.getSchoolIdToUseForNSRequest(), start, limit, back);
    }

    /**
     * Get a course by id
     *
     * @param courseId                   course id
     * @param webserviceResponseCallBack
     */
    public void getSchoolCourseById(int courseId, GetRequestCallBack<SchoolCourse> webserviceResponseCallBack) {
        this.wsAPIBridge.getSchoolCoursesById(courseId, webserviceResponseCallBack);
    }

    /**
     * Get a course by name
     *
     * @param courseName                 course name
     * @param webserviceResponseCallBack
     */
    public void getSchoolCourseByName(String courseName, GetRequestCallBack<ResourcesListResource<SchoolCourse>> webserviceResponseCallBack) {
        this.wsAPIBridge.getSchoolCoursesByName(courseName, webserviceResponseCallBack);
    }

    /**
     * Get school course exam times
     *
     * @param courseId
     * @param webserviceResponseCallBack
     */
    public void getSchoolCourseExamTimes(int courseId, GetRequestCallBack<ResourcesListResource<SchoolCourseExamTime>> webserviceResponseCallBack) {
        this.wsAPIBridge.getSchoolCourseExamTimes(this.getSchoolIdToUseForNSRequest(), courseId, webserviceResponseCallBack);
    }

    /**
     * Get school course exam times
     *
     * @param query
     * @param webserviceResponseCallBack
     */
    public void getSchoolCourseExamTimes(String query, GetRequestCallBack<ResourcesListResource<SchoolCourseExamTime>> webserviceResponseCallBack) {
        this.wsAPIBridge.getSchoolCourseExamTimes(this.getSchoolIdToUseForNSRequest(), query, webserviceResponseCallBack);
    }

    /**
     * Get school course exam times
     *
     * @param courses_ids
     * @param webserviceResponseCallBack
     */
    public void getSchoolCourseExamTimes(Set<Integer> courses_ids, GetRequestCallBack<ResourcesListResource<SchoolCourseExamTime>> webserviceResponseCallBack) {
        this.wsAPIBridge.getSchoolCourseExamTimes(this.getSchoolIdToUseForNSRequest(), courses_ids, webserviceResponseCallBack);
    }

    /**
     * Get Search result for query.
     *
     * @param query
     * @param back
     */
    public void getSearch(String query, GetRequestCallBack<ResourcesListResource<Search>> back) {
        // Chat-disabled schools set the bridge flag, so the search request is told that chat is
        // off.
        this.wsAPIBridge.getSearch(this.getSchoolIdToUseForNSRequest(), query, !this.controller.getModel().getSchoolInfo().isChatEnabled(), back);
    }

    /**
     * Get a social group.
     *
     * @param socialGroupId
     * @param back
     */
    public void getSocialGroup(int socialGroupId, GetRequestCallBack<SocialGroup> back) {
        this.wsAPIBridge.getSocialGroup(socialGroupId, back);
    }

    /**
     * Get social group associated to calendar id.
     *
     * @param calendarId
     * @param backs
     */
    public void getSocialGroupByCalendarId(int calendarId, GetRequestCallBack<ResourcesListResource<SocialGroup>>... backs) {
        // Varargs callbacks are handed on as they are; how many are needed is up to the bridge.
        this.wsAPIBridge.getSocialGroupByCalendarId(calendarId, backs);
    }

    /**
     * Get social groups by store id
     * @param storeId id of store to search
     * @param socialGroup
     * @param twoBacks callbacks
     */
    public void getSocialGroupByStoreId(int storeId, int socialGroup, GetRequestCallBack<ResourcesListResource<SocialGroup>>... twoBacks) {
        this.wsAPIBridge.getSocialGroupByStoreId(storeId, socialGroup, twoBacks);
    }

    /**
     * Get a social group thread.
     *
     * @param groupThreadId
     * @param back
     */
    public void getSocialGroupThread(int groupThreadId, GetRequestCallBack<SocialGroupThread> back) {
        this.wsAPIBridge.getSocialGroupThread(groupThreadId, back);
    }

    /**
     * Get a social group thread comment.
     *
     * @param group_thread_comment_id
     * @param back
     */
    public void getSocialGroupThreadComment(int group_thread_comment_id, GetRequestCallBack<SocialGroupComment> back) {
        this.wsAPIBridge.getSocialGroupThreadComment(group_thread_comment_id, back);
    }

    /**
     * Get social group thread comment likes.
     *
     * @param group_thread_comment_id
     * @param start
     * @param limit
     * @param back
     */
    public void getSocialGroupThreadCommentLikes(int group_thread_comment_id, int start, int limit, GetRequestCallBack<ResourcesListResource<SimpleUser>> back) {
        this.wsAPIBridge.getSocialGroupThreadCommentLikes(group_thread_comment_id, start, limit, back);
    }

    /**
     * Get social group thread comments.
     *
     * @param _socialGroupThreadId
     * @param start
     * @param limit
     * @param back          call back to use
     */
    public void getSocialGroupThreadComments(final int _socialGroupThreadId, int start, int limit, GetRequestCallBack<ResourcesListResource<SocialGroupComment>> back) {
        
        // Same paging rule as getCampusWallComments: the fetched notification fires only for a
        // successful first page.
        GetRequestCallBack<ResourcesListResource<SocialGroupComment>> fetchedCallback = (start == 1) ?
                (new GetRequestCallBack<ResourcesListResource<SocialGroupComment>>() {
                    @Override
                    protected void requestResult(ResourcesListResource<SocialGroupComment> resource) {
                        if (resource != null) {
                            WebserviceAPISubController.this.controller.getModelImpl().notifySocialGroupThreadCommentsFetched(_socialGroupThreadId);
                        }
                    };
                })
                : null;

        this.wsAPIBridge.getSocialGroupThreadComments(_socialGroupThreadId, start, limit, back, fetchedCallback);
    }

    /**
     * Get social group thread likes.
     *
     * @param group_thread_id
     * @param start
     * @param limit
     * @param back
     */
    public void getSocialGroupThreadLikes(int group_thread_id, int start, int limit, GetRequestCallBack<ResourcesListResource<SimpleUser>> back) {
        this.wsAPIBridge.getSocialGroupThreadLikes(group_thread_id, start, limit, back);
    }

    /**
     * Get social group threads.
     *
     * @param socialGroupId
     * @param _start
     * @param limit
     * @param filter
     * @param back           call back to use
     */
    public void getSocialGroupThreads(final int socialGroupId, final int _start, int limit, String filter, GetRequestCallBack<ResourcesListResource<SocialGroupThread>> back) {
        this.wsAPIBridge.getSocialGroupThreads(socialGroupId, _start, limit, filter, back, new GetRequestCallBack<ResourcesListResource<SocialGroupThread>>() {
            @Override
            protected void requestResult(ResourcesListResource<SocialGroupThread> resource) {
                // Social group counters are refreshed only after a successful first page.
                if ((resource != null) && (_start == 1)) {
                    WebserviceAPISubController.this.controller.getNewContentCounterViewsController().startUpdateSocialGroups();
                }
            }
        });
    }

    /**
     * Get a store.
     *
     * @param storeId
     * @param back
     */
    public void getStore(int storeId, GetRequestCallBack<Store> back) {
        this.wsAPIBridge.getStore(this.getSchoolIdToUseForNSRequest(), storeId, back);
    }

    /**
     * Get store announcements
     *
     * @param storeId id of the store
     * @param limit   list size limit
     * @param back    callback
     */
    public void getStoreAnnouncements(int storeId, int limit, GetRequestCallBack<ResourcesListResource<StoreAnnouncement>> back) {
        this.wsAPIBridge.getStoreAnnouncements(this.getSchoolIdToUseForNSRequest(), storeId, limit, back);
    }

    /**
     * Get List of stores.
     *
     * @param start
     * @param limit
     */
    public void getStores(final Integer categoryType, int start, int limit, String filter, GetRequestCallBack<ResourcesListResource<Store>> back) {

        // Coordinates are Double so they can be sent as null.
        Double lng;
        Double lat;

        //We need lng and lat except for the categories 0 and 16
        if (categoryType != null && (categoryType.intValue() == 0 || categoryType.intValue() == 16)) {
            lat = null;
            lng = null;
        }
        else {
            School currentSchool = this.controller.getModel().getSchoolInfo().getSchool();

            //We will have to get the latitude and longitude from the current school
            if (currentSchool == null) {
                // With no current school, 0,0 is sent instead of null, so the request still
                // carries coordinates.
                lat = 0d;
                lng = 0d;
            }
            else {
                // The current school's latitude and longitude are used.
                lat = currentSchool.latitude;
                lng = currentSchool.longitude;
            }
        }

        this.wsAPIBridge.getStores(this.getSchoolIdToUseForNSRequest(), categoryType, lat, lng, start, limit, filter, back);
    }

    /**
     * Get user calendar from calendar id
     *
     * @param calendarId
     * @param back
     */
    public void getUserCalendarFromId(int calendarId, GetRequestCallBack<UserCalendar> back) {
        this.wsAPIBridge.getUserCalendar(this.getSchoolIdToUseForNSRequest(), calendarId, back);
    }

    /**
     * Get the calendars associated to current use filtered by calendar filter type
     *
     * @param calendear_filter_type
     * @param webserviceResponseCallBack
     */
    public void getUserCalendarsByType(int calendear_filter_type, GetRequestCallBack<ResourcesListResource<UserCalendar>> webserviceResponseCallBack) {
        this.wsAPIBridge.getUserCalendarsByType(calendear_filter_type, webserviceResponseCallBack);
    }

    /**
     * Get the chat messages of the provided user with current user
     *
     * @param userId
     * @param _start
     * @param limit
     * @param back
     */
    public void getUserChatMessages(int userId, final int _start, int limit, GetRequestCallBack<ResourcesListResource<UserChatMessage>> back) {
        this.wsAPIBridge.getUserChatMessages(userId, _start, limit, back, new GetRequestCallBack<ResourcesListResource<UserChatMessage>>() {
            @Override
            public void requestResult(ResourcesListResource<UserChatMessage> result, int responseCode, String errorMessage) {
                // The inbox counter is refreshed only when the first page loads successfully.
                if ((result != null) && (_start == 1)) {
                    WebserviceAPISubController.this.controller.getNewContentCounterViewsController().startUpdateCounterInbox();
                }
            }
        });
    }

    /**
     * Get user curriculum.
     *
     * @param userId
     * @param start
     * @param limit
     * @param back
     */
    public void getUserCurriculum(int userId, int start, int limit, GetRequestCallBack<ResourcesListResource<UserCurriculum>> back) {
        this.wsAPIBridge.getUserCurriculum(userId, start, limit, back);
    }

    /**
     * Get user event verified attended.
     *
     * @param start
     * @param limit
     * @param back
     */
    public void getUserEventVerifiedAttended(int start, int limit, GetRequestCallBack<ResourcesListResource<Event>> back) {
        // This public variant passes false, unlike the rating query above, which passes true.
        this.wsAPIBridge.getUserEventVerifiedAttended(start, limit, false, back);
    }

    /**
     * Get user list of friend.
     *
     * @param userid
     * @param start
     * @param limit
     * @param filter
     * @param back
     */
    public void getUserFriends(int userid, int start, int limit, int filter, GetRequestCallBack<ResourcesListResource<User>> back) {
        this.wsAPIBridge.getUserFriends(userid, start, limit, filter, back);
    }

    /**
     * Get a user.
     *
     * @param userid
     * @param back
     */
    public void getUserFromId(int userid, GetRequestCallBack<User> back) {
        //Special case
        //If the current user is requested, we get the full current user instead
        User currentUser = this.controller.getSessionManager().getCurrentUser();
        // When the requested id is the current user, the full current-user fetch is used, which
        // also refreshes the session user and can re-enable notifications.
        if ((currentUser != null) && (currentUser.id == userid)) {
            this.getCurrentUser(back);
        }
        else {
            this.wsAPIBridge.getUserFromId(userid, back);
        }
    }

    /**
     * Get users from the provided name filter.
     *
     * @param filter_name
     * @param webserviceResponseCallBack
     */
    public void getUserListFromName(String filter_name, GetRequestCallBack<ResourcesListResource<User>> webserviceResponseCallBack) {
        // At most 50 matches are asked for.
        int limit = 50;
        this.wsAPIBridge.getUserListFromName(filter_name, limit, webserviceResponseCallBack);
    }

    /**
     * Get the list of social group associated to current user.
     * Callback will return null object if an error occurs.
     *
     * @param _callback the callback that will receive the result
     */
    public void getUserSocialGroups(final Callback<List<SocialGroup>> _callback) {
        this.wsAPIBridge.getFullResourceList(new SLMAPIBridge.FullResourceListFetcher<SocialGroup>() {
            @Override
            public void getResourceList(int start, int limit, GetRequestCallBack<ResourcesListResource<SocialGroup>> back) {
                // The null argument is the third parameter the bridge takes for social groups; all
                // pages are fetched.
                WebserviceAPISubController.this.wsAPIBridge.getSocialGroups(start, limit, null, back);
            }
        }, new GetRequestCallBack<ResourcesListResource<SocialGroup>>() {
            @Override
            protected void requestResult(@Nullable ResourcesListResource<SocialGroup> resource) {
                if (resource == null) {
                    _callback.result(null);
                }
                else {
                    _callback.result(resource.resourcesList);
                }
            }
        });
    }

    /**
     * Get list of users from social group.
     *
     * @param group_id
     * @param start
     * @param limit
     * @param back
     */
    public void getUsersFromSocialGroupId(int group_id, int start, int limit, GetRequestCallBack<ResourcesListResource<User>> back) {
        this.wsAPIBridge.getUsersFromSocialGroupId(group_id, start, limit, back);
    }

    /**
     * Get the wrapped webservice api bridge
     *
     * @return the wrapped webservice api bridge
     */
    public SLMAPIBridge getWsAPIBridge() {
        return this.wsAPIBridge;
    }

    /**
     * Join or leave a social group from groupId via put request.
     *
     * @param _socialGroupId the social group id to join or leave
     * @param _join          indicate whether we want to join or leave the social group
     */
    private void actionJoinSocialGroupPut(int _socialGroupId, boolean _join, final Callback<Boolean> _callback) {
        // The callback gets true when the server returns a group and false otherwise.
        this.actionSetSocialGroupMemberShipPut(_socialGroupId, _join, new PutRequestCallBack<SocialGroup>() {
            @Override
            protected void requestResult(SocialGroup result) {
            	// Any non-null result counts as success.
            	_callback.result(result != null);
            }
        });
    }

    /**
     * Put the social group membership.
     *
     * @param _socialGroupId the social group id
     * @param _join          indicate whether we want to join or leave the social group
     * @param back
     */
    private void actionSetSocialGroupMemberShipPut(int _socialGroupId, boolean _join, PutRequestCallBack<SocialGroup> back) {
        this.wsAPIBridge.putSocialGroupMembership(_socialGroupId, _join, back);
    }


    /**
     * Join or leave a social group
     *
     * @param _socialGroupId
     */
    private void actionJoinSocialGroup_s(int _socialGroupId, boolean _join, Callback<Boolean> _callback) {
        // Both branches turn away ids of 0 or less without making a request and report false.
        if (_join) {
            if (_socialGroupId <= 0) {
                _callback.result(Boolean.FALSE);
            }
            else {
                this.actionJoinSocialGroupPut(_socialGroupId, true, _callback);
            }
        }
        else {
            //Case of leaving the group
            if (_socialGroupId <= 0) {
                _callback.result(Boolean.FALSE);
            }
            else {
                this.actionJoinSocialGroupPut(_socialGroupId, false, _callback);
            }
        }
    }

    /**
     * Leave or join a social group
     *
     * @param _socialGroupId
     * @param _join
     */
    public void actionSetSocialGroupMembership(final int _socialGroupId, final boolean _join, final Callback<Boolean> _callback) {

        // This token marks the current user as being modified until the group refresh is done or
        // the attempt fails.
        final Object object = new Object();
        this.controller.getSessionManager().addCurrentUserModifierObject(object);

        this.actionJoinSocialGroup_s(_socialGroupId, _join, new Callback<Boolean>() {

            @Override
            public void result(@Nullable final Boolean _result) {
                //If join or leave was not successful then we are done
                if (!Boolean.TRUE.equals(_result)) {
                    WebserviceAPISubController.this.controller.getSessionManager().removeCurrentUserModifierObject(object);
                    _callback.result(_result);
                }
                else {
                    //We start social groups update as a current user group membership was updated
                    WebserviceAPISubController.this.controller.getNewContentCounterViewsController().startUpdateSocialGroups(new Callback<Void>() {
                        @Override
                        public void result(@Nullable Void _input) {
                            // The token is removed before the caller's callback runs, in the same
                            // order as in the failure branch.
                            WebserviceAPISubController.this.controller.getSessionManager().removeCurrentUserModifierObject(object);
                            _callback.result(_result);
                        }
                    });
                }
            }
        });
    }

    /**
     * Post a campus wall comment to a given campus wall thread id.
     *
     * @param campus_facebook_wall_thread_id
     * @param message
     * @param attachmentsUrl
     * @param back
     */
    public void postCampusWallComment(final int campus_facebook_wall_thread_id, String message, List<String> attachmentsUrl, PostRequestCallBack<CampusWallComment> back) {

        // Runs alongside the caller's callback. Only a successfully posted comment notifies the
        // model.
        PostRequestCallBack<CampusWallComment> actualCallBack = new PostRequestCallBack<CampusWallComment>() {
            @Override
            protected void requestResult(CampusWallComment resource) {
                //We check if the comment was successfully posted
                if (resource != null) {
                    //We trigger a notification to the model event listener that a comment was posted
                    WebserviceAPISubController.this.controller.getModelImpl().notifyCampusWallCommentPosted(resource);
                }
            }
        };

        this.wsAPIBridge.postCampusWallComment(campus_facebook_wall_thread_id, message, attachmentsUrl, actualCallBack, back);
    }

    /**
     * Post a campus wall thread to a given category id.
     *
     * @param category_id
     * @param message
     * @param attachments_urls
     * @param back
     */
    public void postCampusWallThread(int category_id, String message, List<String> attachments_urls, PostRequestCallBack<CampusWallThread> back) {

        PostRequestCallBack<CampusWallThread> actualCallBack = new PostRequestCallBack<CampusWallThread>() {

            @Override
            protected void requestResult(CampusWallThread resource) {
                //We check if the thread was successfully posted
                if (resource != null) {
                    //We trigger a notification to the model event listener that a thread was posted
                    WebserviceAPISubController.this.controller.getModelImpl().notifyCampusWallThreadPosted(resource);
                }
            }
        };

        this.wsAPIBridge.postCampusWallThread(category_id, message, attachments_urls, actualCallBack, back);
    }

    /**
     * Create a new user with the provided parameters
     *
     * @param schoolId
     * @param facebookId
     * @param firstName
     * @param lastName
     * @param back
     */
    public void postCreateProfile(int schoolId, int facebookId, String firstName, String lastName, PostRequestCallBack<User> back) {
        // The device id may be null when analytics has none.
        this.wsAPIBridge.postUser(this.getCurrentDeviceId(), schoolId, facebookId, firstName, lastName, back);
    }

    /**
     * Create a new user with the provided parameters
     *
     * @param schoolId
     * @param firstName
     * @param lastName
     * @param emailAddress
     * @param password the clear password: the bridge hashes it
     * @param back
     */
    public void postCreateProfile(int schoolId, String firstName, String lastName, String emailAddress, String password, PostRequestCallBack<User> back) {
        this.wsAPIBridge.postUser(this.getCurrentDeviceId(), schoolId, emailAddress, password, firstName, lastName, back);
    }

    /**
     * Post a friend request to a given user_id.
     *
     * @param user_id
     * @param back
     */
    public void postFriendRequest(int user_id, PostRequestCallBack<FriendRequest> back) {
        this.wsAPIBridge.postFriendRequest(user_id, back);
    }

    /**
     * Upload an image to the webservice.
     * Information messages are displayed.
     * 
     * @param internalAppRequestId the id of the app request type
     * @param image the image to upload
     * @param image_type the image type
     * @param callback the result callback
     */
    public void postImage(final int internalAppRequestId, final Bitmap image, final int image_type, PostRequestCallBack<UploadedImage> callback) {
        // Shows upload progress in the UI by default.
        this.postImage(internalAppRequestId, image, image_type, true, callback);
    }

    /**
     * Upload an image to the webservice.
     *
     * @param _internalAppRequestId the id of the app request type
     * @param _image the image to upload
     * @param _imageType the image type
     * @param _showInUI indicate whether information should be displayed in UI (waiting for request)
     * @param _callback the result callback
     */
    public void postImage(final int _internalAppRequestId, final Bitmap _image, final int _imageType, final boolean _showInUI, final PostRequestCallBack<UploadedImage> _callback) {

        // The progress UI starts at 0 before the background task runs, so it shows up at once.
        if (_showInUI) {
            //Display a UI for waiting for upload
            this.controller.updateUploadTaskProgress(_internalAppRequestId, 0);
        }

        //Creating task runnable
        Runnable postImageRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Each upload writes the bitmap to its own temp PNG file. deleteOnExit removes
                    // it only when the JVM exits, not after the upload.
                    File tempFile = File.createTempFile("img", ".png");
                    tempFile.deleteOnExit();
                    FileOutputStream outputStream = new FileOutputStream(tempFile);
                    // Quality 100 is ignored for PNG, which is lossless.
                    boolean success = _image.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    // The stream is closed before the upload so that the file is complete. If
                    // compress throws, the stream is left open.
                    outputStream.close();

                    // When compress fails, the progress UI is ended and the caller's callback is
                    // never called.
                    if (success) {
                        WebserviceAPISubController.this.wsAPIBridge.postImage(tempFile, _imageType, new PostRequestCallBack<UploadedImage>() {

                            @Override
                            public void requestProgress(int _progress) {
                                // Progress updates reach the UI only when _showInUI is set.
                                if (_showInUI) {
                                    WebserviceAPISubController.this.controller.updateUploadTaskProgress(_internalAppRequestId, _progress);
                                }
                            }

                            @Override
                            public void requestResult(UploadedImage result, int responseCode, String errorMessage) {
                                // The progress UI ends on every result, success or failure.
                                if (_showInUI) {
                                    WebserviceAPISubController.this.controller.endUploadTaskProgress(_internalAppRequestId);
                                }
                            }
                        }, _callback);
                    }
                    else {
                        if (_showInUI) {
                            WebserviceAPISubController.this.controller.endUploadTaskProgress(_internalAppRequestId);
                        }
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        };

        //Running the task
        this.controller.runTaskInBackground(postImageRunnable);
    }

    /**
     * Post a social group thread to a given social group id.
     *
     * @param social_group_id
     * @param message
     * @param attachments_urls
     * @param back
     */
    public void postSocialGroupThread(int social_group_id, String message, List<String> attachments_urls, PostRequestCallBack<SocialGroupThread> back) {

        // Only a thread the server returns is passed to the model.
        PostRequestCallBack<SocialGroupThread> actualCallBack = new PostRequestCallBack<SocialGroupThread>() {
            @Override
            protected void requestResult(SocialGroupThread resource) {
                //We check if the thread was successfully posted
                if (resource != null) {
                    //We trigger a notification to the model event listener that a thread was posted
                    WebserviceAPISubController.this.controller.getModelImpl().notifySocialGroupThreadPosted(resource);
                }
            }
        };

        this.wsAPIBridge.postSocialGroupThread(social_group_id, message, attachments_urls, actualCallBack, back);
    }

    /**
     * Post a social group thread comment to a given social group thread id.
     *
     * @param social_group_thread_id
     * @param message
     * @param attachmentsUrl
     * @param back
     */
    public void postSocialGroupThreadComment(int social_group_thread_id, String message, List<String> attachmentsUrl, PostRequestCallBack<SocialGroupComment> back) {

        // Only a successfully posted comment notifies the model.
        PostRequestCallBack<SocialGroupComment> actualCallBack = new PostRequestCallBack<SocialGroupComment>() {
            @Override
            protected void requestResult(SocialGroupComment resource) {
            	//We check if the comment was successfully posted
                if (resource != null) {
                    //We trigger a notification to the model event listener that a comment was posted
                    WebserviceAPISubController.this.controller.getModelImpl().notifySocialGroupThreadCommentPosted(resource);
                }
            }
        };

        this.wsAPIBridge.postSocialGroupThreadComment(social_group_thread_id, message, attachmentsUrl, actualCallBack, back);
    }

    /**
     * Request a password reset.
     *
     * @param emailAddress
     * @param webserviceResponseCallBack
     */
    public void putAppConfigurationRequestResetPassword(String emailAddress, PutRequestCallBack<PlainTextResource> webserviceResponseCallBack) {
        int schoolId = this.controller.getSessionManager().getUsedSchoolId();
        // A used school id of -1 is sent as null.
        this.wsAPIBridge.putAppConfigurationRequestResetPassword((schoolId == -1 ? null : schoolId), emailAddress, webserviceResponseCallBack);
    }

    /**
     * Update a campus game user location.
     *
     * @param campus_game_id
     * @param latitude
     * @param longitude
     * @param back
     */
    public void putCampusGameCurrentUserLocation(int campus_game_id, double latitude, double longitude, PutRequestCallBack<Gameplay12> back) {
        // The caller's callback is passed together with the game-ended handler, which is made
        // fresh for each call.
        this.wsAPIBridge.putCampusGameCurrentUserLocation(campus_game_id, latitude, longitude, back, this.createCampusGamePutIntermediateCallback());
    }

    /**
     * Change campus game share value
     *
     * @param campus_game_id
     * @param back
     */
    public void putCampusGameShared(int campus_game_id, PutRequestCallBack<CampusGame> back) {
        // A successful share notifies the model that the game changed.
        PutRequestCallBack<CampusGame> actualCallBack = new PutRequestCallBack<CampusGame>() {
            @Override
            public void requestResult(CampusGame result, int responseCode, String errorMessage) {
                //We trigger a notification to the model event listener that the campus game state changed on server side
                if (result != null) {
                    WebserviceAPISubController.this.controller.getModelImpl().notifyCampusGameChanged();
                }
            }
        };
        this.wsAPIBridge.putCampusGameShared(campus_game_id, back, actualCallBack);
    }

    /**
     * Take a campus game prize.
     *
     * @param campus_game_id
     * @param latitude
     * @param longitude
     * @param back
     */
    public void putCampusGameTakePrize(int campus_game_id, double latitude, double longitude, PutRequestCallBack<Gameplay12> back) {
        this.wsAPIBridge.putCampusGameTakePrize(campus_game_id, latitude, longitude, back, this.createCampusGamePutIntermediateCallback());
    }

    /**
     * @param _serviceProviderId
     * @param _rating
     * @param _ratingType
     * @param _commentNullable
     * @param _back
     */
    public void putCampusServiceProviderFeedback(final int _serviceProviderId, int _rating, int _ratingType, @Nullable String _commentNullable, PutRequestCallBack<CampusServiceProvider> _back) {

        PutRequestCallBack<CampusServiceProvider> actualCallBack = new PutRequestCallBack<CampusServiceProvider>() {
            @Override
            protected void requestResult(@Nullable CampusServiceProvider result, int responseCode, String errorMessage) {
            	// On an error response the provider is still removed from the unrated list. Only a
            	// connection failure (-1) keeps it, so it can be retried.
            	if (result == null) {
            		//We remove the unrated service provider from the list even when the status code is an error
            		if (responseCode != -1) {
	            		//If there was no connection error we remove anyway the id from the list
            			WebserviceAPISubController.this.controller.getModel().getUnreadContentCounter().removeUnratedServiceProviderFromList(_serviceProviderId);
            		}
            	}
            	else {
            		//if the result contains no unrated verified checkin
	            	if (result.getOldestUnratedUserVerifiedCheckin() == null) {
	            		//We remove the id of this currently rated service provider from the list
	                    WebserviceAPISubController.this.controller.getModel().getUnreadContentCounter().removeUnratedServiceProviderFromList(result.id);
	            	}
            	}
            }
        };

        this.wsAPIBridge.putCampusServiceProviderFeedback(_serviceProviderId, _rating, _ratingType, _commentNullable, actualCallBack, _back);
    }

    /**
     * Put campus service provider QR code content.
     *
     * @param qr_content
     * @param webserviceResponseCallBack
     */
    public void putCampusServiceProviderQRContent(String qr_content, PutRequestCallBack<CampusServiceProvider> webserviceResponseCallBack) {
        this.wsAPIBridge.putCampusServiceProviderQRContent(qr_content, webserviceResponseCallBack);
    }

    /**
     * Change password.
     *
     * @param current_password
     * @param new_password
     * @param back
     */
    public void putCurrentPassword(String current_password, String new_password, PutRequestCallBack<User> back) {
    	
        this.wsAPIBridge.putUserPassword(current_password, new_password, back);
    }

    /**
     * Change password.
     *
     * @param existing_password_md5
     * @param new_password
     * @param back
     */
    public void putCurrentPasswordFromExistingPasswordMD5(String existing_password_md5, String new_password, PutRequestCallBack<User> back) {
        this.wsAPIBridge.putUserPasswordFromExistingPasswordMD5(existing_password_md5, new_password, back);
    }

    /**
     * Change first name.
     *
     * @param user_first_name
     * @param back
     */
    public void putCurrentUserFirstName(String user_first_name, PutRequestCallBack<User> back) {
        // The intermediate callback comes before the caller's, so the session user is refreshed
        // from the result.
        this.wsAPIBridge.putUserFirstName(user_first_name, this.createIntermediateUserPutCallback(), back);
    }

    /**
     * Change last name.
     *
     * @param user_last_name
     * @param back
     */
    public void putCurrentUserLastName(String user_last_name, PutRequestCallBack<User> back) {
        this.wsAPIBridge.putUserLastName(user_last_name, this.createIntermediateUserPutCallback(), back);
    }

    /**
     * Change looking for string content.
     *
     * @param user_looking_for
     * @param back
     */
    public void putCurrentUserLookingFor(String user_looking_for, PutRequestCallBack<User> back) {
        this.wsAPIBridge.putUserLookingFor(user_looking_for, this.createIntermediateUserPutCallback(), back);
    }

    /**
     * Change membership visibility.
     *
     * @param membership_visibility_id
     */
    public void putCurrentUserMemberShipVisibility(int membership_visibility_id) {
        // No caller callback; the session is updated by the intermediate callback alone.
        this.wsAPIBridge.putCurrentUserMemberShipVisibility(membership_visibility_id, this.createIntermediateUserPutCallback());
    }

    /**
     * Change profile picture.
     *
     * @param profile_picture_url
     * @param profile_picture_url_thumb
     * @param back
     */
    public void putCurrentUserProfilePicture(String profile_picture_url, String profile_picture_url_thumb, PutRequestCallBack<User> back) {
        this.wsAPIBridge.putUserProfilePicture(profile_picture_url, profile_picture_url_thumb, this.createIntermediateUserPutCallback(), back);
    }

    /**
     * Change cover picture.
     *
     * @param coverPictureUrl
     * @param back
     */
    private void putCurrentUserCoverPicture(String coverPictureUrl, PutRequestCallBack<User> back) {
        this.wsAPIBridge.putUserCoverPicture(coverPictureUrl, this.createIntermediateUserPutCallback(), back);
    }

    /**
     * Change receive social emails.
     *
     * @param _receiveSocialEmails
     * @param _back
     */
    public void putCurrentUserReceiveSocialEmails(boolean _receiveSocialEmails, PutRequestCallBack<User> _back) {
        this.wsAPIBridge.putCurrentUserReceiveSocialEmails(_receiveSocialEmails, this.createIntermediateUserPutCallback(), _back);
    }

    /**
     * Change school id.
     *
     * @param schoolId
     */
    public void putCurrentUserSchoolId(int schoolId) {
        // Same pattern with no caller callback.
        this.wsAPIBridge.putUserSchoolId(schoolId, this.createIntermediateUserPutCallback());
    }

    /**
     * Add a secondary email address
     *
     * @param email
     * @param webserviceResponseCallBack
     */
    public void putCurrentUserSecondaryEmailAdd(String email, PutRequestCallBack<User> webserviceResponseCallBack) {
        this.wsAPIBridge.putCurrentUserSecondaryEmailAdd(email, this.createIntermediateUserPutCallback(), webserviceResponseCallBack);
    }

    /**
     * Remove a secondary email address
     *
     * @param email
     */
    public void putCurrentUserSecondaryEmailRemove(String email) {
        this.wsAPIBridge.putCurrentUserSecondaryEmailRemove(email, this.createIntermediateUserPutCallback());
    }

    /**
     * Puts current user timetable visibility
     *
     * @param timetable_visibility_id
     */
    public void putCurrentUserTimetableVisibility(int timetable_visibility_id) {
        this.wsAPIBridge.putCurrentUserTimetableVisibility(timetable_visibility_id, this.createIntermediateUserPutCallback());
    }

    /**
     * Puts current user notification enabled
     */
    private void putCurrentUserEnableNotifications() {
        // Both notification flags are set to true. This is called from getCurrentUser whenever
        // either flag is off.
        this.wsAPIBridge.putCurrentUserNotificationsEnabled(true, true, this.createIntermediateUserPutCallback());
    }

    /**
     * Put user attend intention for event.
     *
     * @param event_id
     * @param back
     */
    public void putEventAttendIntention(int event_id, PutRequestCallBack<Event> back) {
        this.wsAPIBridge.putEventAttendIntention(event_id, back);
    }

    /**
     * Put user attend verification for event.
     *
     * @param code
     * @param _back
     */
    public void putEventAttendVerification(String code, PutRequestCallBack<Event> _back) {

        PutRequestCallBack<Event> actualCallBack = new PutRequestCallBack<Event>() {
            @Override
            protected void requestResult(@Nullable Event result) {
                //If the event is not rated yet by the user and can be rated, we have to add the event to the unread rating list
                if ((result != null) && (Integer.valueOf(-1).equals(result.user_rating_percent)) && (result.rating_scale_maximum != -1)) {
                    // The event is added to the unread counter's unrated list.
                    WebserviceAPISubController.this.controller.getModel().getUnreadContentCounter().addUnratedAttendedEventToList(result);
                }
            }
        };

        this.wsAPIBridge.putEventAttendVerification(code, actualCallBack, _back);
    }

    /**
     * Put event feedback.
     *
     * @param event_id
     * @param rating
     * @param comment
     * @param _back
     */
    public void putEventBasicFeedback(int event_id, int rating, String comment, PutRequestCallBack<Event> _back) {

        PutRequestCallBack<Event> actualCallBack = new PutRequestCallBack<Event>() {
            @Override
            protected void requestResult(@Nullable Event result) {
                //If the result is not null, then the server considers that the feedback put was successful
                if (result != null) {
                    //It means we can remove the event from the unread counter
                    WebserviceAPISubController.this.controller.getModel().getUnreadContentCounter().removeUnratedAttendedEventFromList(result.id);
                }
            }
        };

        this.wsAPIBridge.putEventBasicFeedback(event_id, rating, comment, actualCallBack, _back);
    }

    /**
     * Accept or reject an incoming friend request.
     *
     * @param userId
     * @param accept
     * @param _back
     */
    public void putFriendRequest(final int userId, boolean accept, PutRequestCallBack<PlainTextResource> _back) {

        PutRequestCallBack<PlainTextResource> actualCallBack = new PutRequestCallBack<PlainTextResource>() {
            @Override
            public void requestResult(PlainTextResource result, int responseCode, String errorMessage) {
                // A refresh runs only after a successful accept. The friends counter is refreshed
                // after every response, failures included.
                if (accept && (result != null)) {
                    //If the received is accepted, we have to update the current user friend list
                    WebserviceAPISubController.this.refreshCurrentUserFromWS();
                }

                //We start the update of the friends counter
                WebserviceAPISubController.this.controller.getNewContentCounterViewsController().startUpdateCounterFriends();
            }
        };

        this.wsAPIBridge.putFriendRequest(userId, accept, actualCallBack, _back);
    }

    /**
     * Like a campus wall comment.
     *
     * @param campus_facebook_wall_thread_comment_id
     */
    public void putLikeCampusWallComment(int campus_facebook_wall_thread_comment_id, Boolean likeOrDislike) {
        // The null third argument means no callback for this like.
        this.wsAPIBridge.putLikeCampusWallComment(campus_facebook_wall_thread_comment_id, likeOrDislike, null);
    }

    /**
     * Like a campus wall thread.
     *
     * @param campus_facebook_wall_thread_id
     */
    public void putLikeCampusWallThread(int campus_facebook_wall_thread_id, Boolean likeOrDislike) {
        // This bridge call takes no callback argument.
        this.wsAPIBridge.putLikeCampusWallThread(campus_facebook_wall_thread_id, likeOrDislike);
    }

    /**
     * Like a social group thread.
     *
     * @param group_thread_id
     */
    public void putLikeSocialGroupThread(int group_thread_id, Boolean likeOrDislike) {
        this.wsAPIBridge.putLikeSocialGroupThread(group_thread_id, likeOrDislike, null);
    }

    /**
     * Like a social group thread comment.
     *
     * @param group_thread_comment_id
     */
    public void putLikeSocialThreadGroupComment(int group_thread_comment_id, Boolean likeOrDislike) {
        this.wsAPIBridge.putLikeSocialThreadGroupComment(group_thread_comment_id, likeOrDislike, null);
    }

    /**
     * Put send request for verification link.
     *
     * @param emailAddress
     * @param webserviceResponseCallBack
     */
    public void putSendVerificationLinkRequest(String emailAddress, PutRequestCallBack<PlainTextResource> webserviceResponseCallBack) {
        int schoolId = this.controller.getSessionManager().getUsedSchoolId();
        this.wsAPIBridge.putSendVerificationLinkRequest((schoolId == -1 ? null : schoolId), emailAddress, webserviceResponseCallBack);
    }

    /**
     * Change social group membership visibility.
     *
     * @param social_group_id
     * @param visible
     * @param back
     */
    public void putSocialGroupMembershipVisibility(int social_group_id, boolean visible, PutRequestCallBack<SocialGroup> back) {
        this.wsAPIBridge.putSocialGroupMembershipVisibility(social_group_id, visible, back);
    }

    /**
     * Change social group notification subscription.
     *
     * @param social_group_id
     * @param enable
     * @param back
     */
    public void putSocialGroupReceiveNotifications(int social_group_id, boolean enable, PutRequestCallBack<SocialGroup> back) {
        this.wsAPIBridge.putSocialGroupReceiveNotifications(social_group_id, enable, back);
    }

    /**
     * Change social post category notification subscription
     *
     * @param categoryId
     * @param enable
     * @param back
     */
    public void putSocialPostCategoryReceiveNotifications(int categoryId, boolean enable, PutRequestCallBack<SocialPostCategory> back) {
        this.wsAPIBridge.putSocialPostCategoryReceiveNotifications(categoryId, enable, back);
    }

    /**
     * Block a user.
     *
     * @param userId the id of the user to block
     */
    public void putUserBlock(int userId, PutRequestCallBack<User> back) {

        //We need to force a current user refresh after we performed the block
        PutRequestCallBack<User> actualCallBack = new PutRequestCallBack<User>() {
            @Override
            public void requestResult(User result, int responseCode, String errorMessage) {
                if (result != null) {
                    // After a successful block the current user is fetched again so the session
                    // reflects the change.
                    WebserviceAPISubController.this.refreshCurrentUserFromWS();
                }
            }
        };

        this.wsAPIBridge.putUserBlock(userId, actualCallBack, back);
    }

    public void putUserContentVote(int contentId, int resourceType, int vote, PutRequestCallBack<UserContentVote> _back) {
        this.wsAPIBridge.putUserContentVote(contentId, resourceType, vote, _back);
    }

    public void putUserUnblock(int userId, PutRequestCallBack<User> back) {
        this.wsAPIBridge.putUserUnblock(userId, back);
    }

    /**
     * Remove a user from friendship.
     *
     * @param userId the id of the user to remove from friendship
     */
    public void putUserUnfriend(int userId, PutRequestCallBack<User> back) {

        //We need to force a current user refresh after we performed the remove friend action
        PutRequestCallBack<User> actualCallBack = new PutRequestCallBack<User>() {
            @Override
            public void requestResult(User result, int responseCode, String errorMessage) {
                if (result != null) {
                    // After a successful unfriend the current user is fetched again.
                    WebserviceAPISubController.this.refreshCurrentUserFromWS();
                }
            }
        };

        this.wsAPIBridge.putUserUnfriend(userId, actualCallBack, back);
    }

    /**
     * Send persona user persona answers to the server.
     *
     * @param _personaAttributeData the persona attribute information
     * @param _callback             the result callback
     */
    public void setCurrentUserPersonaAttributeData(@NonNull List<Tuple2NN<Integer, Object>> _personaAttributeData, final @NonNull Callback<Boolean> _callback) {
        this.wsAPIBridge.putCurrentUserPersonaAttributeData(_personaAttributeData, new PutRequestCallBack<PlainTextResource>() {
            @Override
            protected void requestResult(@Nullable PlainTextResource _result) {
                // Any non-null result counts as success.
                _callback.result(_result != null);
            }
        });
    }

    /**
     * Internal class regrouping all the reference ids of the request type that uses the uploadpicture method.
     * 
     *
     */
    public static final class ImageUploadRequestId {

        /**
         * Upload request type ids passed to the progress UI. They are separate from the image type
         * numbers sent to the server.
         */
        public static final int CAMPUS_FEED = 1;
        public static final int CHAT = 2;
        public static final int PROFILE = 3;
        public static final int COVER = 4;
    }
    
    private void processBitmapResultForProfilePicture(Bitmap bitmap) {
        if (bitmap != null) {
            // This token is held from the start of the upload until the profile put ends, covering
            // both requests.
            final Object object = new Object();
            WebserviceAPISubController.this.controller.getSessionManager().addCurrentUserModifierObject(object);
            // Profile uploads send image type 2 with request id PROFILE.
            WebserviceAPISubController.this.postImage(ImageUploadRequestId.PROFILE, bitmap, 2, new PostRequestCallBack<UploadedImage>() {
                @Override
                public void requestResult(UploadedImage result, int responseCode, String errorMessage) {
                    // When the upload fails the token is removed here and no put is made.
                    if (result == null) {
                        WebserviceAPISubController.this.controller.getSessionManager().removeCurrentUserModifierObject(object);
                    }
                    else {
                        WebserviceAPISubController.this.controller.getWebserviceAPISubController().putCurrentUserProfilePicture(result.image_url, result.image_thumb_url, new PutRequestCallBack<User>() {
                            @Override
                            public void requestResult(User _res, int _responseCode, String _errorMessage) {
                                // The token is removed whatever the put returns.
                                // createIntermediateUserPutCallback also adds and removes its own
                                // token.
                                WebserviceAPISubController.this.controller.getSessionManager().removeCurrentUserModifierObject(object);
                            }
                        });
                    }
                }
            });
        }
    }
    
    private void processBitmapResultForCoverPicture(Bitmap bitmap) {
        if (bitmap != null) {
            final Object object = new Object();
            WebserviceAPISubController.this.controller.getSessionManager().addCurrentUserModifierObject(object);
            // Cover uploads send image type 3 with request id COVER.
            WebserviceAPISubController.this.controller.getWebserviceAPISubController().postImage(ImageUploadRequestId.COVER, bitmap, 3, new PostRequestCallBack<UploadedImage>() {
                @Override
                public void requestResult(UploadedImage result, int responseCode, String errorMessage) {
                    // When the upload fails the token is removed and the cover put is skipped.
                    if (result == null) {
                        WebserviceAPISubController.this.controller.getSessionManager().removeCurrentUserModifierObject(object);
                    }
                    else {
                        WebserviceAPISubController.this.controller.getWebserviceAPISubController().putCurrentUserCoverPicture(result.image_url, new PutRequestCallBack<User>() {
                            @Override
                            protected void requestResult(User _res) {
                                // The token is removed whatever the put returns.
                                WebserviceAPISubController.this.controller.getSessionManager().removeCurrentUserModifierObject(object);
                            }
                        });
                    }
                }
            });
        }
    }
}
