/*
 * Wraps the student-life web service in typed asynchronous calls. Each public method fills a
 * request parameter set and posts work to one of two lanes: the multi-task executor for ordinary
 * resource requests, or the single session queue for login, logout and edits to the current user.
 * The private *Run methods build an anonymous SLMAPIRequestProcess whose performRequest picks the
 * HTTP verb on the shared SLMAPIWebServiceCaller, then hand the response to a RequestBatchCallBack
 * that fans it out to every callback. The state shared across calls is currentSession and the
 * UserCredentialsCache. Connecting follows a fixed order: authenticate, store the session, cache
 * the credentials, fetch the current user, check the school, and only then report the connection
 * state to SLMAPICallBack. Any step that changes the session must run on the session queue thread.
 */
package com.dravizo.studentlifemobileapi;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.logs.OLLLogsManager;
import com.dravizo.studentlifemobileapi.cache.UserCredentialsCache;
import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.AcademicAccount;
import com.dravizo.studentlifemobileapi.resource.Advisor;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.AppEvent;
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
import com.dravizo.studentlifemobileapi.resource.DeviceIdentifier;
import com.dravizo.studentlifemobileapi.resource.Event;
import com.dravizo.studentlifemobileapi.resource.FriendRequest;
import com.dravizo.studentlifemobileapi.resource.GCMRegistrationID;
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
import com.dravizo.studentlifemobileapi.resource.SchoolCourseSync;
import com.dravizo.studentlifemobileapi.resource.Search;
import com.dravizo.studentlifemobileapi.resource.Session;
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
import com.dravizo.studentlifemobileapi.resource.request.callback.RequestBatchCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.AbstractDeleteRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.AcademicAccountDeleteRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.CampusWallThreadCommentDeleteRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.CampusWallThreadDeleteRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.SessionDeleteRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.SocialGroupCommentDeleteRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.SocialGroupThreadDeleteRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.UserCalendarDeleteRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.UserChatMessageDeleteRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.UserDeleteRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.UserEventDeleteRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.callback.DeleteRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.value.PrimitiveObjectsArray;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.AbstractPostRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.AcademicAccountPostRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.AppEventPostRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.CampusWallCommentPostRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.CampusWallThreadPostRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.DeviceIdentifierPostRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.FriendRequestPostRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.GCMRegistrationIDPostRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.ProgressFileRequestBody;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.SchoolCourseIntegrationSyncPostRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.SchoolCoursePostRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.SocialGroupCommentPostRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.SocialGroupThreadPostRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.UploadedImagePostRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.UserCalendarPostRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.UserEventIntegrationSyncPostRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.UserEventPostRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.UserPostRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.AbstractPutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.AcademicAccountPutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.AppConfigurationPutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.CampusGamePutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.CampusServiceProviderPutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.CampusWallCommentPutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.CampusWallThreadPutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.DeviceIdentifierPutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.EventPutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.FriendRequestPutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.GCMRegistrationIDPutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.PersonaAttributeBulkPutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.SchoolCoursePutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.SocialGroupCommentPutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.SocialGroupPutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.SocialGroupThreadPutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.SocialPostCategoryPutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.UserCalendarPutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.UserContentVotePutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.UserEventPutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.UserIntegrationSyncPutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.UserPutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.AbstractGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.AcademicAccountGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.AdvisorGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.AppConfigurationGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.CampusGameGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.CampusLinkGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.CampusPOIGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.CampusServiceGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.CampusServiceProviderGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.CampusTourGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.CampusWallCommentsGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.CampusWallThreadGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.DealGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.EventGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.FriendRequestGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.IntegrationDataGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.JobListingGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.PersonaAttributeGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.RecommendationFeedGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.SchoolCampaignGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.SchoolCourseExamTimeGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.SchoolCourseGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.SchoolCourseMaterialGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.SchoolCourseSyncGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.SchoolGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.SearchGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.SimpleUserGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.SocialGroupCommentGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.SocialGroupGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.SocialGroupThreadGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.SocialPostCategoryGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.StoreAnnouncementGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.StoreGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.UserCalendarGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.UserChatMessageGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.UserCurriculumGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.UserEventGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.UserGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.UserInboxGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.Gameplay12;
import com.dravizo.studentlifemobileapi.resource.subresource.RecurringTimeInformation;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.dravizo.utils.Utils;
import com.dravizo.utils.queue.MultiTaskExecutor;
import com.dravizo.utils.queue.RunnableQueue;
import com.dravizo.utils.tuple.Tuple2NN;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * This class is the bridge between the application and the SLM webservice.
 * Use it to run all the available request without having to handle retrying etc.
 * This class handles request asynchronously by putting all the requests in a queue in their respective thread
 *
 */
public class SLMAPIBridge {

	// ==========================================================================
	// When a request fails with a 503 error,
	// wait AFTER_503_ERROR_RETRY_COOLDOWN before trying to run the request again
	// ==========================================================================
	static final long AFTER_503_ERROR_RETRY_COOLDOWN = 1000;



	// ==========================================================================
	// When a request fails with a network error (but not a with a 503 error),
	// wait AFTER_NETWORK_ERROR_RETRY_COOLDOWN before trying to run the request again
	// ==========================================================================
	static final long AFTER_NETWORK_ERROR_RETRY_COOLDOWN = 500;



	/**
	 * This allows to change the number of retries upon API request failure
	 */
	public static int ON_REQUEST_FAIL_ATTEMPTS_NUMBER = 5;



	/**
	 * The abstract class used to build the webservice caller we use to run the request
	 */
	public static abstract class WebServiceCallerBuilder {
		/**
		 * Implementations get the bridge's properties and return the caller that every request of
		 * that bridge goes through; each bridge constructor calls the builder once.
		 */
		public abstract SLMAPIWebServiceCaller buildWebServiceCaller(SLMAPIBridgeProperties properties);
	}



	/**
	 * The web service caller builder
	 */
	public static WebServiceCallerBuilder WEBSERVICE_CALLER_BUILDER = new WebServiceCallerBuilder() {
		// Default builder that returns a plain SLMAPIWebServiceCaller built from the given
		// properties. The field is public, static and not final, and the constructor reads it only
		// once, so assigning another builder affects only bridges constructed afterwards.
		@Override
		public SLMAPIWebServiceCaller buildWebServiceCaller(SLMAPIBridgeProperties properties) {
			return new SLMAPIWebServiceCaller(properties);
		}
	};



	/**
	 * The cache of the user credentials (user object included)
	 */
	private final UserCredentialsCache userCredentialsCache = new UserCredentialsCache();



	/**
	 * Reference to the current session object
	 */
	Session currentSession = null;



	/**
	 * The queue used to run session related network actions in
	 */
	private final RunnableQueue sessionRelatedNetworkActionsQueue = new RunnableQueue("SLMAPIB-session-queue");

	/**
	 * The executor used to run the network requests for generally everything
	 */
	final MultiTaskExecutor networkActionsExecutor = new MultiTaskExecutor("SLMAPIB-query-executor-thread");



	/**
	 * Read on most requests to pass isIntegrationDevEnv into the parameter-set constructors, and
	 * by the campus game updates to send getAppVersion.
	 */
	private final SLMAPIBridgeProperties properties;

	/**
	 * The object responsible for executing web server calls
	 */
	private final SLMAPIWebServiceCaller wsCaller;

	/**
	 * The callback
	 * Must be set before use
	 */
	SLMAPICallBack callback;





	/**
	 * @param properties the bridge properties
	 * @param apiCallback the callback
	 */
	public SLMAPIBridge(SLMAPIBridgeProperties properties, SLMAPICallBack apiCallback) {
		// Assigned before the builder runs because the builder receives this.properties rather
		// than the raw argument.
		this.properties = properties;

		// The caller is built before the callback is checked, so the builder still runs once for a
		// construction that then throws.
		this.wsCaller = WEBSERVICE_CALLER_BUILDER.buildWebServiceCaller(this.properties);

		if (apiCallback == null) {
			// Rejected here because the connection flows and logoutRun call this.callback without
			// checking it for null.
			throw new RuntimeException("Callback cannot be null");
		}
		this.callback = apiCallback;
	}



	/**
	 * @param resourceClass
	 * @param _resourceDeleteRequestParams
	 * @param callbacks
	 */
	private <T extends AbstractResource> void deleteResourceRun(
			Class<T> resourceClass,
			final AbstractDeleteRequestParamSet<T> _resourceDeleteRequestParams,
			DeleteRequestCallBack<T>... callbacks) {

		// Each *Run method builds a one-off SLMAPIRequestProcess whose only override chooses the
		// verb on wsCaller. runRequestProcess then drives the request with the resource class, the
		// return class, the parameters and a callback batch. For a delete, both type arguments are
		// T because the response is typed like the resource.
		SLMAPIRequestProcess<T, T> p = new SLMAPIRequestProcess<T, T>(this) {
			@Override
			@NonNull
			protected SLMAPIWebServiceCaller.SLMAPIRequestResponse<T> performRequest(String apiDirectory, Class<T> resourceClass) {
				// Uses the captured final parameter set; apiDirectory is supplied by the process
				// and the resourceClass argument goes unused.
				return SLMAPIBridge.this.wsCaller.deleteResource(apiDirectory, _resourceDeleteRequestParams);
			}

		};
		// Wraps the varargs in a RequestBatchCallBack so one response reaches every callback. An
		// empty array is accepted, which is what logoutRun passes when it deletes the session.
		p.runRequestProcess(resourceClass, resourceClass, _resourceDeleteRequestParams, new RequestBatchCallBack<>(callbacks));
	}



	/**
	 * @param _callbacks
	 */
	private void getCurrentUserRun(final GetRequestCallBack<User> ... _callbacks) {

		// Calls getResourceRun directly rather than getResource, so nothing is posted to the
		// executor: the request is handled in whatever thread called this method. An intermediate
		// callback stores the fetched user in the credentials cache before relaying the result.
		this.getResourceRun(
				User.class,
				new UserGetRequestParamSet(properties.isIntegrationDevEnv()),
				new GetRequestCallBack<User>() {
					@Override
					public void requestResult(User user, int responseCode, String raw) {
						// A failed fetch leaves the previously cached user in place rather than
						// clearing it.
						if (user != null) {
							SLMAPIBridge.this.userCredentialsCache.setUser(user);
						}
						// Relays the same user, response code and raw body to every entry of
						// _callbacks; with no callbacks given, only the cache update happens.
						RequestBatchCallBack.callRequestCompletedOnCallbacks(user, responseCode, raw, _callbacks);
					}
				});
	}



	/**
	 * @param resourceClass
	 * @param _resourceGetRequestParams
	 * @param callbacks
	 */
	private <T extends AbstractResource, R extends AbstractResource> void getResourceListRun(
			Class<T> resourceClass,
			Class<R> _returnClass,
			final AbstractGetRequestParamSet<T> _resourceGetRequestParams,
			GetRequestCallBack<ResourcesListResource<R>>... callbacks) {

		// Reinitialises the completed flag on each callback before the request starts, as the
		// single-resource get, post and put paths also do.
		RequestBatchCallBack.callReinitRequestCompletedFlag(callbacks);

		// The request targets T but the response is a list of R, so one endpoint can return
		// elements of another type; getCampusServicesCategories uses this to read
		// CampusServiceCategory items from the CampusService endpoint.
		SLMAPIRequestProcess<T, ResourcesListResource<R>> p = new SLMAPIRequestProcess<T, ResourcesListResource<R>>(this) {

			// The unchecked warning comes from the Class<ResourcesListResource<R>> parameter,
			// which has no class literal; that argument is ignored and the captured element class
			// _returnClass is passed to wsCaller instead.
			@SuppressWarnings("unchecked")
			@Override
			@NonNull
			protected SLMAPIWebServiceCaller.SLMAPIRequestResponse<ResourcesListResource<R>> performRequest(String apiDirectory, Class<ResourcesListResource<R>> resourceClass) {
				return SLMAPIBridge.this.wsCaller.getResourceList(apiDirectory, _returnClass, _resourceGetRequestParams);
			}

		};

		// null is passed as the return class because a generic list class cannot be written as a
		// literal; the element type reaches wsCaller through the captured _returnClass.
		p.runRequestProcess(resourceClass, null, _resourceGetRequestParams, new RequestBatchCallBack<>(callbacks));
	}



	/**
	 * @param resourceClass
	 * @param _resourceGetRequestParams
	 * @param callbacks
	 */
	private <T extends AbstractResource> void getResourceRun(
			Class<T> resourceClass,
			final AbstractGetRequestParamSet<T> _resourceGetRequestParams,
			GetRequestCallBack<T>... callbacks) {
		// Overload for the common case where the response has the same type as the requested
		// resource.
		getResourceRun(resourceClass, resourceClass, _resourceGetRequestParams, callbacks);
	}



	/**
	 * @param resourceClass
	 * @param _resourceGetRequestParams
	 * @param callbacks
	 */
	private <T extends AbstractResource, R extends AbstractResource> void getResourceRun(
			Class<T> resourceClass,
			Class<R> _returnClass,
			final AbstractGetRequestParamSet<T> _resourceGetRequestParams,
			GetRequestCallBack<R>... callbacks) {

		// Reinitialises the callbacks' completed flag. getCurrentUserRun and the school checks in
		// the connect flow go through this method directly, not through the executor.
		RequestBatchCallBack.callReinitRequestCompletedFlag(callbacks);

		SLMAPIRequestProcess<T, R> p = new SLMAPIRequestProcess<T, R>(this) {


			@Override
			@NonNull
			protected SLMAPIWebServiceCaller.SLMAPIRequestResponse<R> performRequest(String apiDirectory, Class<R> returnClass) {
				// Unlike the list variant, this uses the return class that runRequestProcess
				// passes back in, which is the _returnClass given at the runRequestProcess call
				// below.
				return SLMAPIBridge.this.wsCaller.getResource(apiDirectory, returnClass, _resourceGetRequestParams);
			}



		};


		p.runRequestProcess(resourceClass, _returnClass, _resourceGetRequestParams, new RequestBatchCallBack<>(callbacks));
	}



	/**
	 * @param likedContentObjType
	 * @param likedContentObjId
	 * @param start
	 * @param end
	 * @param callback
	 */
	private void getUserLikesForObject(int likedContentObjType, int likedContentObjId, int start, int end, GetRequestCallBack<ResourcesListResource<SimpleUser>> callback) {
		// Builds a likes query returning SimpleUser rows for the object identified by type and id,
		// limited to the start/end window. The public wrappers pass type 1 for campus wall
		// threads, 2 for their comments, 3 for social group threads and 4 for their comments.
		SimpleUserGetRequestParamSet p = new SimpleUserGetRequestParamSet(properties.isIntegrationDevEnv());
		p.start_end.setValue(new Tuple2NN<>(start, end));
		p.liked_content_obj_type.setValue(likedContentObjType);
		p.liked_content_obj_id.setValue(likedContentObjId);
		// Goes through getResourceList, so the request runs later on the executor and this method
		// returns at once.
		getResourceList(SimpleUser.class, p, callback);
	}



	/**
	 *
	 */
	private void logoutRun() {
		// The server-side session is deleted only when one is held. The delete runs synchronously
		// and before setCurrentSession(null), so currentSession still points to that session while
		// the request is made. No callback is passed, so its outcome is ignored.
		if (this.currentSession != null) {
			deleteResourceRun(Session.class, new SessionDeleteRequestParamSet(this.currentSession.id));
		}
		// Clears both the field and the session held in the credentials cache. setCurrentSession
		// throws off the session queue thread, so logoutRun may only run on that thread.
		setCurrentSession(null);

		// remove user and clear credentials
		this.userCredentialsCache.setUser(null);
		// Keeps the email but drops the password hash and the enforced school id. Afterwards
		// hasLoginCredentials returns false, and connectFromCachedCredentialsBlockingRun does
		// nothing.
		this.userCredentialsCache.cacheUserInfos(this.userCredentialsCache.getUserEmail(), null, null);

		// disconnected
		this.callback.setConnectionState((byte) 0, null, true);
	}



	/**
	 * Asynchronously posts a resource list on the {@link SLMAPIBridge#networkActionsExecutor}
	 * @param _resourceClass
	 * @param _resourcePostRequestParams
	 * @param _callbacks
	 */
	private <T extends AbstractResource> void postResourceList(
			final Class<T> _resourceClass,
			final AbstractPostRequestParamSet<T> _resourcePostRequestParams,
			final PostRequestCallBack<ResourcesListResource<T>> ... _callbacks) {
		// Posts the run to the general executor, so the caller is not blocked by the network call.
		this.networkActionsExecutor.postRunnable(new Runnable() {
			@Override
			public void run() {
				postResourceListRun(_resourceClass, _resourcePostRequestParams, _callbacks);
			}
		});
	}



	/**
	 * @param resourceClass
	 * @param _resourcePostRequestParams
	 * @param callbacks
	 */
	private <T extends AbstractResource> void postResourceListRun(
			Class<T> resourceClass,
			final AbstractPostRequestParamSet<T> _resourcePostRequestParams,
			PostRequestCallBack<ResourcesListResource<T>>... callbacks) {
		// Same-type overload: the listed elements are expected to have the resource's own class.
		postResourceListRun(resourceClass, resourceClass, _resourcePostRequestParams, callbacks);
	}



	/**
	 * @param resourceClass
	 * @param _resourcePostRequestParams
	 * @param callbacks
	 */
	private <T extends AbstractResource, R extends AbstractResource> void postResourceListRun(
			Class<T> resourceClass,
			Class<R> _returnClass,
			final AbstractPostRequestParamSet<T> _resourcePostRequestParams,
			PostRequestCallBack<ResourcesListResource<R>>... callbacks) {

		// Sends a POST and expects a list of R back; the anonymous process only chooses
		// wsCaller.postResourceList.
		SLMAPIRequestProcess<T, ResourcesListResource<R>> p = new SLMAPIRequestProcess<T, ResourcesListResource<R>>(this) {

			@Override
			@NonNull
			protected SLMAPIWebServiceCaller.SLMAPIRequestResponse<ResourcesListResource<R>> performRequest(String apiDirectory, Class<ResourcesListResource<R>> resourceClass) {
				// Uses the captured element class because the resourceClass argument here is the
				// null passed to runRequestProcess.
				return SLMAPIBridge.this.wsCaller.postResourceList(apiDirectory, _returnClass, _resourcePostRequestParams);
			}

		};

		// null return class, for the same reason as in getResourceListRun: the list type has no
		// class literal.
		p.runRequestProcess(resourceClass, null, _resourcePostRequestParams, new RequestBatchCallBack<>(callbacks));
	}



	/**
	 * @param resourceClass the class of the resource
	 * @param returnClass the class of the returned resource
	 * @param _resourcePostRequestParams the parameters for the POST request
	 * @param callbacks the callbacks
	 */
	private <T extends AbstractResource, R extends AbstractResource> void postResourceRun(
			Class<T> resourceClass,
			Class<R> returnClass,
			final AbstractPostRequestParamSet<T> _resourcePostRequestParams,
			PostRequestCallBack<R>... callbacks) {

		// Reinitialises each callback's completed flag before the POST begins.
		RequestBatchCallBack.callReinitRequestCompletedFlag(callbacks);

		SLMAPIRequestProcess<T, R> p = new SLMAPIRequestProcess<T, R>(this) {

			@Override
			@NonNull
			protected SLMAPIWebServiceCaller.SLMAPIRequestResponse<R> performRequest(String apiDirectory, Class<R> returnClass) {
				// returnClass is the R class given to runRequestProcess. postAppEventBatch and the
				// integration-sync posts pass PlainTextResource here instead of the target type.
				return SLMAPIBridge.this.wsCaller.postResource(apiDirectory, returnClass, _resourcePostRequestParams);
			}

		};

		p.runRequestProcess(resourceClass, returnClass, _resourcePostRequestParams, new RequestBatchCallBack<>(callbacks));
	}



	/**
	 * Asynchronously sets the current user's secondary email
	 * @param _secondaryEmail
	 * @param _add
	 * @param _callbacks
	 */
	private void putCurrentUserSecondaryEmail(final String _secondaryEmail, final boolean _add, final PutRequestCallBack<User>[] _callbacks) {
		// Runs on the session queue, so this edit is serialised with login, logout and the other
		// current-user updates instead of running alongside them on the executor.
		this.sessionRelatedNetworkActionsQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				UserPutRequestParamSet p = new UserPutRequestParamSet(properties.isIntegrationDevEnv());
				p.secondary_email.setValue(_secondaryEmail);
				// The server field is a removal flag, so adding sends 0 and removing sends 1. For
				// example, putCurrentUserSecondaryEmailRemove passes _add false, which gives
				// is_remove_secondary_email = 1.
				p.is_remove_secondary_email.setValue(_add ? 0 : 1);
				// putResourceRun is invoked directly inside the queued task, so the session queue
				// stays occupied by this task until the request process returns.
				putResourceRun(User.class, p, _callbacks);
			}
		});
	}



	/**
	 * Asynchronously puts a resource list on the {@link SLMAPIBridge#networkActionsExecutor}
	 * Uses {@link SLMAPIBridge#putResourceListRunM(Class, Class, AbstractPutRequestParamSet, PutRequestCallBack...)}
	 * @param _targetClass
	 * @param _returnClass
	 * @param _resourcePutRequestParams
	 * @param _callbacks
	 */
	private <T extends AbstractResource, R extends AbstractResource> void putResourceListM(
			final Class<T> _targetClass,
			final Class<R> _returnClass,
			final AbstractPutRequestParamSet<T> _resourcePutRequestParams,
			final PutRequestCallBack<ResourcesListResource<R>> ... _callbacks) {
		// Posts the list PUT to the executor so the caller returns immediately.
		this.networkActionsExecutor.postRunnable(new Runnable() {
			@Override
			public void run() {
				putResourceListRunM(_targetClass, _returnClass, _resourcePutRequestParams, _callbacks);
			}
		});
	}



	/**
	 * Runs a resource list put request, used by {@link SLMAPIBridge#putResourceListM(Class, Class, AbstractPutRequestParamSet, PutRequestCallBack...)}
	 * @param resourceClass
	 * @param _resourcePutRequestParams
	 * @param callbacks
	 */
	private <T extends AbstractResource, R extends AbstractResource> void putResourceListRunM(
			Class<T> resourceClass,
			Class<R> _returnClass,
			final AbstractPutRequestParamSet<T> _resourcePutRequestParams,
			PutRequestCallBack<ResourcesListResource<R>>... callbacks) {

		// Targets T but expects a list of R from wsCaller.putResourceList.
		SLMAPIRequestProcess<T, ResourcesListResource<R>> p = new SLMAPIRequestProcess<T, ResourcesListResource<R>>(this) {

			@Override
			@NonNull
			protected SLMAPIWebServiceCaller.SLMAPIRequestResponse<ResourcesListResource<R>> performRequest(String apiDirectory, Class<ResourcesListResource<R>> resourceClass) {
				// The element class comes from the captured _returnClass; the resourceClass
				// argument is the null passed below.
				return SLMAPIBridge.this.wsCaller.putResourceList(apiDirectory, _returnClass, _resourcePutRequestParams);
			}

		};

		// null return class, because the list type has no class literal.
		p.runRequestProcess(resourceClass, null, _resourcePutRequestParams, new RequestBatchCallBack<>(callbacks));
	}



	/**
	 * Runs a put request returning a single resource, used by {@link SLMAPIBridge#putResourceListS(Class, Class, AbstractPutRequestParamSet, PutRequestCallBack...)}
	 * @param resourceClass
	 * @param _resourcePutRequestParams
	 * @param callbacks
	 */
	private <T extends AbstractResource, R extends AbstractResource> void putResourceListRunS(
			Class<T> resourceClass,
			Class<R> _returnClass,
			final AbstractPutRequestParamSet<T> _resourcePutRequestParams,
			PutRequestCallBack<R>... callbacks) {

		// Although named as a list call, this variant expects a single R back.
		// putCurrentUserPersonaAttributeData uses it to send a bulk update and receive one
		// PlainTextResource.
		SLMAPIRequestProcess<T, R> p = new SLMAPIRequestProcess<T, R>(this) {

			@Override
			@NonNull
			protected SLMAPIWebServiceCaller.SLMAPIRequestResponse<R> performRequest(String apiDirectory, Class<R> resourceClass) {
				// Uses the captured _returnClass, not the resourceClass argument, because
				// runRequestProcess is given null as the return class below.
				return SLMAPIBridge.this.wsCaller.putResource(apiDirectory, _returnClass, _resourcePutRequestParams);
			}

		};

		p.runRequestProcess(resourceClass, null, _resourcePutRequestParams, new RequestBatchCallBack<>(callbacks));
	}



	/**
	 * Asynchronously runs {@link SLMAPIBridge#putResourceListRunS(Class, Class, AbstractPutRequestParamSet, PutRequestCallBack...)} on the {@link SLMAPIBridge#networkActionsExecutor}
	 * @param _targetClass
	 * @param _returnClass
	 * @param _resourcePutRequestParams
	 * @param _callbacks
	 */
	private <T extends AbstractResource, R extends AbstractResource> void putResourceListS(
			final Class<T> _targetClass,
			final Class<R> _returnClass,
			final AbstractPutRequestParamSet<T> _resourcePutRequestParams,
			final PutRequestCallBack<R> ... _callbacks) {
		// Posts putResourceListRunS to the executor so the caller is not blocked.
		this.networkActionsExecutor.postRunnable(new Runnable() {
			@Override
			public void run() {
				putResourceListRunS(_targetClass, _returnClass, _resourcePutRequestParams, _callbacks);
			}
		});
	}



	/**
	 * @param resourceClass
	 * @param _resourcePutRequestParams
	 * @param callbacks
	 */
	private <T extends AbstractResource> void putResourceRun(
			Class<T> resourceClass,
			final AbstractPutRequestParamSet<T> _resourcePutRequestParams,
			PutRequestCallBack<T>... callbacks) {
		// Same-type overload: the response is expected to have the resource's own class.
		putResourceRun(resourceClass, resourceClass, _resourcePutRequestParams, callbacks);
	}



	/**
	 * @param resourceClass
	 * @param _resourcePutRequestParams
	 * @param callbacks
	 */
	private <T extends AbstractResource, R extends AbstractResource> void putResourceRun(
			Class<T> resourceClass,
			Class<R> _returnClass,
			final AbstractPutRequestParamSet<T> _resourcePutRequestParams,
			PutRequestCallBack<R>... callbacks) {

		// Reinitialises each callback's completed flag before the PUT starts.
		RequestBatchCallBack.callReinitRequestCompletedFlag(callbacks);

		SLMAPIRequestProcess<T, R> p = new SLMAPIRequestProcess<T, R>(this) {

			@Override
			@NonNull
			protected SLMAPIWebServiceCaller.SLMAPIRequestResponse<R> performRequest(String apiDirectory, Class<R> returnClass) {
				// returnClass is whatever _returnClass was handed to runRequestProcess, for
				// example Gameplay12 for the campus game location updates.
				return SLMAPIBridge.this.wsCaller.putResource(apiDirectory, returnClass, _resourcePutRequestParams);
			}

		};

		p.runRequestProcess(resourceClass, _returnClass, _resourcePutRequestParams, new RequestBatchCallBack<>(callbacks));
	}





	/**
	 * @param _enforcedSchoolId the enforced school id, can be null
	 * @param _userEmail
	 * @param _userPasswordMD5Hash
	 */
	private void runAttemptConnect(final Integer _enforcedSchoolId, final String _userEmail, final String _userPasswordMD5Hash) {
		// Authentication replaces the session, so this runs only on the session queue thread and
		// throws anywhere else.
		throwExceptionIfNotInQueueThread();

		// When a session is already held, no new authentication is made; the current user is
		// re-fetched and re-checked against the school rules instead.
		if (this.isSessionValid()) {
			// nothing to do here, send connected callback
			this.runAttemptSendConnectedStateToCallbackWithUser(_enforcedSchoolId);
		} else {
			// tell callback you are trying to connect
			this.callback.setConnectionState((byte) 1, this.userCredentialsCache.getUser());

			// authenticate
			final int[] remainingAttempts = new int[] {ON_REQUEST_FAIL_ATTEMPTS_NUMBER};
			// remainingAttempts is a one-element array so that runAttemptConnectHandleResult can
			// decrement it across loop iterations. Credentials are cached only through this
			// runnable, and the handler runs it only after a 201 response, so a failed login never
			// overwrites the cache.
			final Runnable cacheCredentialsRunnable = new Runnable() {
				@Override
				public void run() {
					SLMAPIBridge.this.userCredentialsCache.cacheUserInfos(_userEmail, _userPasswordMD5Hash, _enforcedSchoolId);
				}
			};
			// Each iteration makes one blocking authenticate call and lets the handler decide
			// whether to repeat. With the default of 5, a persistent 503 or network error makes 6
			// calls: the counter goes 5, 4, 3, 2, 1, 0, and the response seen at 0 ends the loop.
			for (boolean loop = true; loop;) {
				// Sends the email, the MD5 hash exactly as given, and the enforced school id,
				// which may be null.
				SLMAPIWebServiceCaller.SLMAPIRequestResponse<Session> res = this.wsCaller.authenticate(_userEmail, _userPasswordMD5Hash, _enforcedSchoolId);
				loop = this.runAttemptConnectHandleResult(_enforcedSchoolId, res, cacheCredentialsRunnable, remainingAttempts);
			}
		}
	}



	/**
	 * Handles the result of the login request in the method {@link SLMAPIBridge#runAttemptConnect(Integer, String, String)}
	 * @param _enforcedSchoolId
	 * @param _res
	 * @param _cacheCredentialsRunnable
	 * @param _remainingAttempts
	 * @return true if we should retry the login, false otherwise
	 */
	private boolean runAttemptConnectHandleResult(
			final Integer _enforcedSchoolId,
			SLMAPIWebServiceCaller.SLMAPIRequestResponse<Session> _res,
			final Runnable _cacheCredentialsRunnable,
			final int[] _remainingAttempts) {

		// Every response is logged to the session-calls category, with the attempts still
		// remaining, before its status code is examined.
		OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.WS_API_SESSION_CALLS, _res.toLogString(null, _remainingAttempts[0]));
		// Only 503 and -1 lead to a retry. 201 completes the login, and every other code,
		// including other 2xx codes, ends in a logout.
		switch(_res.rawHttpResponse.responseCode) {
		case 503:
			// Retry after waiting AFTER_503_ERROR_RETRY_COOLDOWN
			OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.WS_API_CALLS, _res.toLogString(null, _remainingAttempts[0]), true);
			// The sleep comes before the attempts check, so even the final failing response waits
			// 1000 ms before it is reported.
			Utils.sleep(AFTER_503_ERROR_RETRY_COOLDOWN);
			// Out of attempts: the disconnected state is sent with whatever user is cached, and
			// the HTTP code and body are passed on. Session and credentials are left untouched,
			// unlike in the default branch.
			if (_remainingAttempts[0] <= 0) {
				this.callback.setConnectionState((byte) 0, this.userCredentialsCache.getUser());
				this.callback.connectionHttpErrorOccurred(_res.rawHttpResponse.responseCode, _res.rawHttpResponse.responseBody);
				return false;
			}
			_remainingAttempts[0]--;
			return true;

		// -1 is the response code for a request that got no HTTP answer; it uses the shorter 500
		// ms cooldown before the retry or the final report.
		case -1:
			// network error, no connection
			OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.WS_API_CALLS, _res.toLogString(null, _remainingAttempts[0]), true);
			Utils.sleep(AFTER_NETWORK_ERROR_RETRY_COOLDOWN);
			if (_remainingAttempts[0] <= 0) {
				// ================================================================================
				// Final failure case => probably not our problem, network or no connection problem
				// ================================================================================
				OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.WS_API_CALLS, _res.toLogString(null, _remainingAttempts[0]), true);
				// No logout happens on this path, so the cached email and password hash survive
				// and a later connectFromCachedCredentialsBlocking can try again.
				this.callback.setConnectionState((byte) 0, this.userCredentialsCache.getUser());
				this.callback.networkErrorOccurred();
				return false;
			} else {
				// ============================
				// A remaining attempt is left
				// ============================
				_remainingAttempts[0]--;
				return true;
			}


		// The session is stored before the credentials are cached and before the user check, so
		// the cache holds the new session when cacheUserInfos runs, and the next method finds
		// isSessionValid true.
		case HttpURLConnection.HTTP_CREATED:
			// success => update session
			this.setCurrentSession(_res.resource);
			// cache credentials
			_cacheCredentialsRunnable.run();
			// send callback
			this.runAttemptSendConnectedStateToCallbackWithUser(_enforcedSchoolId);
			// Ends the loop. Whether the user actually ends up connected is decided by the user
			// fetch and school checks in the method just called.
			return false;


		default:
			// Any other status, for example 401, is taken as a definitive rejection: the error is
			// reported, logoutRun clears the session and the password hash, and the disconnected
			// state is sent.
			OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.WS_API_CALLS, _res.toLogString(null, _remainingAttempts[0]), true);
			this.callback.connectionHttpErrorOccurred(_res.rawHttpResponse.responseCode, _res.rawHttpResponse.responseBody);
			// logoutRun is called from the session queue thread here, which its setCurrentSession
			// call requires.
			this.logoutRun();
			this.callback.setConnectionState((byte) 0, this.userCredentialsCache.getUser());
			return false;
		}

	}



	/**
	 * Gets current user's information from webservice, update the user credentials cache, and send the connected state to the callback
	 * @param _enforcedSchoolId
	 */
	private void runAttemptSendConnectedStateToCallbackWithUser(final Integer _enforcedSchoolId) {
		// trying to connect
		this.callback.setConnectionState((byte) 1, this.userCredentialsCache.getUser());

		// getCurrentUserRun is called directly, so the user fetch and the nested school lookups
		// below are not posted anywhere new. Possible outcomes: a failed user fetch reports state
		// 0; a school with premium level 3 or a school id that differs from the enforced one
		// causes a logout; otherwise state 2 is sent with the user.
		this.getCurrentUserRun(new GetRequestCallBack<User>() {
			@Override
			public void requestResult(final User _user, int responseCode, String raw) {
				// A failed user fetch does not log out: session and credentials stay, and only
				// state 0 plus error code 0 (for response code -1) or 8 (for anything else) is
				// reported.
				if (_user == null) {
					// error
					SLMAPIBridge.this.callback.setConnectionState((byte) 0, null);
					if (responseCode == -1) {
						SLMAPIBridge.this.callback.connectionHttpErrorOccurred(0, null);
					} else {
						SLMAPIBridge.this.callback.connectionHttpErrorOccurred(8, null);
					}
				} else {
					// got the user, now check if it's a user for an accepted school id
					if (_enforcedSchoolId == null) {
						// fetch the user's school to check if it is authorized
						SchoolGetRequestParamSet p = new SchoolGetRequestParamSet(properties.isIntegrationDevEnv());
						// With no enforced school, access depends on the user's own school record,
						// looked up by the user's school_id.
						p.school_id.setValue(_user.school_id);
						// getResourceRun rather than getResource, so this lookup is made from
						// within the current task instead of being posted to the executor.
						SLMAPIBridge.this.getResourceRun(School.class, p, new GetRequestCallBack<School>() {
							@Override
							public void requestResult(School school, int schoolResponseCode, String schoolRaw) {
								// On a network failure (-1) the credentials are kept so a
								// reconnect is possible; any other failure to load the school logs
								// out before reporting error 8.
								if (school == null) {
									if (schoolResponseCode == -1) {
										SLMAPIBridge.this.callback.setConnectionState((byte) 0, null);
										SLMAPIBridge.this.callback.connectionHttpErrorOccurred(0, null);
									} else {
										// can't get current user's school
										SLMAPIBridge.this.logoutRun();
										SLMAPIBridge.this.callback.setConnectionState((byte) 0, null);
										SLMAPIBridge.this.callback.connectionHttpErrorOccurred(8, null);
									}
								} else {
									// Premium level 3 is the only value rejected; any other level,
									// including 0, connects. The rejected school object is passed
									// along with error 6.
									if (school.premium_level == 3) {
										// not authorized
										SLMAPIBridge.this.logoutRun();
										SLMAPIBridge.this.callback.setConnectionState((byte) 0, null);
										SLMAPIBridge.this.callback.connectionErrorOccurred(6, school);
									} else {
										// AUTHORIZED TO ACCESS, CONNECT
										SLMAPIBridge.this.callback.setConnectionState((byte) 2, _user);
									}
								}
							}
						});
					} else {
						// school_id is an int and _enforcedSchoolId an Integer, so Java unboxes
						// the Integer and compares values. For example, user school 12 with
						// enforced 12 connects, while 12 with enforced 40 logs out.
						if (_user.school_id != _enforcedSchoolId) {
							// not the same school => log out
							SchoolGetRequestParamSet p = new SchoolGetRequestParamSet(properties.isIntegrationDevEnv());
							p.school_id.setValue(_user.school_id);
							// The school is fetched only to include it in the error report. This
							// callback overrides the single-argument requestResult and logs out
							// whether or not the school was retrieved.
							SLMAPIBridge.this.getResourceRun(School.class, p, new GetRequestCallBack<School>() {
								@Override
								public void requestResult(School school) {
									SLMAPIBridge.this.logoutRun();
									SLMAPIBridge.this.callback.setConnectionState((byte) 0, null);
									SLMAPIBridge.this.callback.connectionErrorOccurred(5, school);
								}
							});
						} else {
							// Connect enforced school id ok
							// AUTHORIZED TO ACCESS, CONNECT
							SLMAPIBridge.this.callback.setConnectionState((byte) 2, _user);
						}
					}
				}
			}
		});
	}



	/**
	 * Sets the session object used for requests, and updates the user credentials cache
	 * This method can only be called and from the session related network actions queue (thread)
	 * @param s
	 */
	private void setCurrentSession(Session s) {
		// The session is written only from the session queue thread, which keeps login, logout and
		// reconnect from racing on it.
		throwExceptionIfNotInQueueThread();

		// Updates the cache and the field together so getCurrentSession and the cached session
		// agree. setCurrentUserCredentialsCache is the only other writer, and it assigns the field
		// directly.
		this.userCredentialsCache.setSession(s);
		this.currentSession = s;
	}



	/**
	 * Throws an exception if this method was called from a thread different from the session related queue thread
	 */
	private void throwExceptionIfNotInQueueThread() {
		// isQueueThread tells whether the caller is the RunnableQueue's own thread; any other
		// thread, such as an executor worker, gets this RuntimeException immediately.
		if (this.sessionRelatedNetworkActionsQueue.isQueueThread() == false) {
			throw new RuntimeException("Illegal thread access, this action must be made from the network session related queue thread !");
		}
	}








	// =====================================================
	// =====================================================
	//
	// ========== INSTANCE METHODS FOR SETUP AND UTILS ================
	//
	// =====================================================
	// =====================================================





	/**
	 * Asynchronously try to connect using the user's credentials <br/>
	 * Upon network errors, it tries {@link SLMAPIBridge#ON_REQUEST_FAIL_ATTEMPTS_NUMBER} times before sending a disconnected state to the callback <br/>
	 * Upon 503 errors, the bridge sleeps for {@link SLMAPIBridge#AFTER_503_ERROR_RETRY_COOLDOWN}, upon network errors for {@link SLMAPIBridge#AFTER_NETWORK_ERROR_RETRY_COOLDOWN}, before retrying the request
	 * @param _userEmail
	 * @param _userPassword
	 * @param _enforcedSchoolId the enforced school id, can be null
	 */
	public void connect(final Integer _enforcedSchoolId, final String _userEmail, final String _userPassword) {
		// Hashes the plain password with Utils.stringToMD5 and delegates; the work is queued, so
		// this returns before the connection attempt is made.
		this.connectMD5(_enforcedSchoolId, _userEmail, Utils.stringToMD5(_userPassword));
	}



	/**
	 * Try to connect using the users credentials stored in the cache
	 * Runs synchronously on the session related queue
	 * @return the session object after the connect attempts, can still be invalid / null
	 */
	Session connectFromCachedCredentialsBlocking() {
		// One-element array so that the runnable posted below can hand the resulting session back
		// to this thread.
		final Session[] res = new Session[] { null };
		if (this.sessionRelatedNetworkActionsQueue.isQueueThread()) {
			// Already on the queue thread, so the reconnect runs inline and its result is read
			// directly.
			this.connectFromCachedCredentialsBlockingRun();
			res[0] = this.currentSession;
		} else {
			// Sometimes connect requests are already enqueued
			// We need to make sure we won't connect again if a little time has passed between the moment the session was called for refresh and the moment the lock has been acquired
			final Session sessionBeforeQueuing = this.currentSession;
			// Waits for tasks already queued, such as a connect started elsewhere, before posting.
			// For example, two executor threads both find session A rejected: the first reconnect
			// replaces A with B, so the second sees currentSession != A and returns B without
			// authenticating again.
			this.sessionRelatedNetworkActionsQueue.waitForCurrentRunnablesExecution();
			this.sessionRelatedNetworkActionsQueue.postRunnableAndWait(new Runnable() {
				@Override
				public void run() {
					// Reference comparison with the snapshot: if another task replaced or cleared
					// the session meanwhile, no second authentication is made.
					if (SLMAPIBridge.this.currentSession == sessionBeforeQueuing) {
						SLMAPIBridge.this.connectFromCachedCredentialsBlockingRun();
					}
					// May be null when no credentials are cached or when every attempt failed,
					// which callers must handle.
					res[0] = SLMAPIBridge.this.currentSession;
				}
			});
		}
		return res[0];
	}



	/**
	 * This method must be run on the session network actions queue !
	 */
	private void connectFromCachedCredentialsBlockingRun() {
		// Without both a cached email and a cached password hash nothing is done, and the current
		// session is left as it was.
		if (this.hasLoginCredentials()) {
			// Clearing the session first makes runAttemptConnect skip its isSessionValid shortcut,
			// so a real authenticate call is made with the cached email, hash and enforced school
			// id.
			this.setCurrentSession(null);
			this.runAttemptConnect(this.userCredentialsCache.getEnforcedSchoolId(), this.userCredentialsCache.getUserEmail(), this.userCredentialsCache.getUserPasswordMD5Hash());
		}
	}



	/**
	 * Same as {@link SLMAPIBridge#connect(Integer, String, String)} but password instead is hashed in MD5 <br/>
	 * The MD5 is a case insensitive hash so making sure the given hash is in lower case is safer.
	 * @param _userEmail the user's email
	 * @param _userPasswordMD5Hash the user password hash in md5 (case insensitive)
	 * @param _enforcedSchoolId the enforced school id, can be null
	 */
	public void connectMD5(final Integer _enforcedSchoolId, final String _userEmail, final String _userPasswordMD5Hash) {
		// Posted to the session queue, so connects, current-user edits and logouts run one at a
		// time in posting order; logout is the exception, since it is posted with priority.
		this.sessionRelatedNetworkActionsQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				SLMAPIBridge.this.runAttemptConnect(_enforcedSchoolId, _userEmail, _userPasswordMD5Hash);
			}
		});
	}



	/**
	 * Asynchronously deletes academic account for the user
	 * @param integrationDataId
	 * @param back the callback
	 */
	public void deleteAcademicAccount(int integrationDataId, DeleteRequestCallBack<AcademicAccount> back) {
		// The parameter set is built with the integration dev-environment flag and the integration
		// data id, then deleted on the executor.
		deleteResource(AcademicAccount.class, new AcademicAccountDeleteRequestParamSet(this.properties.isIntegrationDevEnv(), integrationDataId), back);
	}



	/**
	 * Asynchronously deletes a campus wall comment
	 * @param commentId
	 * @param callback the callback
	 */
	public void deleteCampusWallComment(int commentId, DeleteRequestCallBack<CampusWallComment> callback) {
		// Deletes one comment by id; the parameter set is built from the id alone.
		deleteResource(CampusWallComment.class, new CampusWallThreadCommentDeleteRequestParamSet(commentId), callback);
	}



	/**
	 * Asynchronously deletes a campus wall thread
	 * @param threadId
	 * @param back the callback
	 */
	public void deleteCampusWallThread(int threadId, DeleteRequestCallBack<CampusWallThread> back) {
		deleteResource(CampusWallThread.class, new CampusWallThreadDeleteRequestParamSet(threadId), back);
	}



	/**
	 * Asynchronously deletes a chat message
	 * @param _messageId the id of the message to delete
	 * @param callback the callback
	 */
	public void deleteChatMessage(int _messageId, DeleteRequestCallBack<UserChatMessage> callback) {
		// Identifies a single message by message_id. deleteChatMessageBulk uses the same parameter
		// class but sets other_user_id instead.
		UserChatMessageDeleteRequestParamSet params = new UserChatMessageDeleteRequestParamSet();
		params.message_id.setValue(_messageId);
		deleteResource(UserChatMessage.class, params, callback);
	}



	/**
	 * Asynchronously deletes all the chat message to or from the other user
	 * @param _otherUserId the other user id
	 * @param callback the callback
	 */
	public void deleteChatMessageBulk(int _otherUserId, DeleteRequestCallBack<UserChatMessage> callback) {
		UserChatMessageDeleteRequestParamSet params = new UserChatMessageDeleteRequestParamSet();
		// Setting other_user_id instead of message_id is what turns this into a delete of the
		// whole conversation with that user.
		params.other_user_id.setValue(_otherUserId);
		deleteResource(UserChatMessage.class, params, callback);
	}



	/**
	 * Asynchronously deletes a user's account
	 * @param callback the callback
	 */
	public void deleteCurrentUser(String reason, DeleteRequestCallBack<User> callback) {
		UserDeleteRequestParamSet params = new UserDeleteRequestParamSet();
		// Only the server-side delete is requested; currentSession and the credentials cache are
		// not changed by this method.
		params.reason.setValue(reason);
		deleteResource(User.class, params, callback);
	}



	/**
	 * Asynchronously delete the given resource type with the given parameters
	 * @param _resourceClass the resource class
	 * @param _resourceDeleteRequestParams the parameters
	 * @param _callback the callback
	 */
	public <T extends AbstractResource> void deleteResource(final Class<T> _resourceClass, final AbstractDeleteRequestParamSet<T> _resourceDeleteRequestParams, final DeleteRequestCallBack<T> _callback) {
		// Posted to the executor; the callback substitution below happens on the worker thread
		// just before the request.
		this.networkActionsExecutor.postRunnable(new Runnable() {
			@Override
			public void run() {
				DeleteRequestCallBack<T> callback = _callback;
				// A null callback is replaced by a no-op so deleteResourceRun always gets at least
				// one callback. The other public request methods pass their callbacks on
				// unchanged.
				if (callback == null) {
					callback = new DeleteRequestCallBack<T>() {
						@Override
						public void requestResult(boolean value) {
							// do nothing
						}
					};
				}
				deleteResourceRun(_resourceClass, _resourceDeleteRequestParams, callback);
			}
		});
	}



	/**
	 * Asynchronously deletes a social group thread
	 * @param threadId
	 * @param back the callback
	 */
	public void deleteSocialGroupThread(int threadId, DeleteRequestCallBack<SocialGroupThread> back) {
		deleteResource(SocialGroupThread.class, new SocialGroupThreadDeleteRequestParamSet(threadId), back);
	}



	/**
	 * Asynchronously deletes a social group thread comment
	 * @param commentId
	 * @param back the callback
	 */
	public void deleteSocialGroupThreadComment(int commentId, DeleteRequestCallBack<SocialGroupComment> back) {
		deleteResource(SocialGroupComment.class, new SocialGroupCommentDeleteRequestParamSet(commentId), back);
	}



	/**
	 * Asynchronously deletes user calendar
	 * @param calendarId
	 * @param back the callback
	 */
	public void deleteUserCalendar(int calendarId, DeleteRequestCallBack<UserCalendar> back) {
		deleteResource(UserCalendar.class, new UserCalendarDeleteRequestParamSet(calendarId), back);
	}



	/**
	 * Asynchronously deletes user event
	 * @param eventId
	 * @param back the callback
	 */
	public void deleteUserEvent(int eventId, DeleteRequestCallBack<UserEvent> back) {
		deleteResource(UserEvent.class, new UserEventDeleteRequestParamSet(eventId), back);
	}



	/**
	 * Asynchronously get an academic account for the user
	 * @param integrationDataId
	 * @param back the callback
	 */
	public void getAcademicAccount(int integrationDataId, GetRequestCallBack<AcademicAccount> back) {
		AcademicAccountGetRequestParamSet p = new AcademicAccountGetRequestParamSet(this.properties.isIntegrationDevEnv());
		// The academic account is looked up by integration_data_id here, whereas
		// getAcademicAccountById sets account_id on the same parameter class.
		p.integration_data_id.setValue(integrationDataId);
		getResource(AcademicAccount.class, p, back);
	}



	/**
	 * Asynchronously get the academic account with the id
	 * @param accountId
	 * @param callbacks
	 */
	public void getAcademicAccountById(int accountId, GetRequestCallBack<AcademicAccount> ... callbacks) {
		AcademicAccountGetRequestParamSet p = new AcademicAccountGetRequestParamSet(this.properties.isIntegrationDevEnv());
		p.account_id.setValue(accountId);
		getResource(AcademicAccount.class, p, callbacks);
	}



	/**
	 * Asynchronously returns the list of advisor, available for a selected calendar id
	 * @param start
	 * @param end
	 * @param calendarId
	 * @param callbacks
	 */
	public void getAdvisors(int start, int end, Integer calendarId, GetRequestCallBack<ResourcesListResource<Advisor>> ... callbacks) {
		AdvisorGetRequestParamSet p = new AdvisorGetRequestParamSet();
		// The window is inclusive, and calendarId may be null; it is passed to setValue unchanged.
		p.start_end.setValue(new Tuple2NN<>(start, end));
		p.calendar_id.setValue(calendarId);
		getResourceList(Advisor.class, p, callbacks);
	}



	/**
	 * Asynchronously retrieves list of all feedback not rated
	 * @param callback the callback
	 */
	public void getAllServiceProviderFeedbackNotRated(GetRequestCallBack<ResourcesListResource<CampusServiceProvider>> callback) {
		CampusServiceProviderGetRequestParamSet p1 = new CampusServiceProviderGetRequestParamSet();
		// need_feedback_only = 1 restricts the list to providers still awaiting feedback. No
		// window is set, so paging is left to the server defaults.
		p1.need_feedback_only.setValue(1);
		getResourceList(CampusServiceProvider.class, p1, callback);
	}



	/**
	 * Asynchronously retrieves all user events for the given calendar id
	 * @param _schoolId the school id for the request scope
	 * @param _calendarId the calendar id
	 * @param _callback the callback
	 */
	public void getAllUserEventsForCalendarId(final Integer _schoolId, final int _calendarId, GetRequestCallBack<ResourcesListResource<UserEvent>> _callback) {
		// getFullResourceList pages through the calendar's events in windows of 10000 and delivers
		// one combined list to _callback.
		getFullResourceList(new FullResourceListFetcher<UserEvent>() {
			@Override
			public void getResourceList(int start, int end, GetRequestCallBack<ResourcesListResource<UserEvent>> callback) {
				getUserEventsForCalendarId(_schoolId, _calendarId, start, end, callback);
			}
		}, _callback);
	}



	/**
	 * Asynchronously get the application properties
	 * @param schoolId
	 * @param appVersion
	 * @param _withServiceStatus whether the service status should be included
	 * @param callback the callback
	 */
	public void getAppConfiguration(Integer schoolId, int appVersion, boolean _withServiceStatus, GetRequestCallBack<AppConfiguration> callback) {
		// Only whether a school id was given reaches this parameter set, through the constructor
		// flag. with_service_status is sent as 1 or 0.
		AppConfigurationGetRequestParamSet p = new AppConfigurationGetRequestParamSet(appVersion, schoolId != null);
		p.with_service_status.setValue(_withServiceStatus ? 1 : 0);
		getResource(AppConfiguration.class, p, callback);
	}



	/**
	 * Asynchronously retrieves the school's events
	 * @param schoolId
	 * @param start
	 * @param end
	 * @param searchStr
	 * @param back the callback
	 */
	public void getCampusEvents(Integer schoolId, int start, int end, String searchStr, GetRequestCallBack<ResourcesListResource<Event>> back) {
		EventGetRequestParamSet p = new EventGetRequestParamSet(schoolId != null);
		p.start_end.setValue(new Tuple2NN<>(start, end));
		p.school_id.setValue(schoolId);
		// A null or empty search string leaves search_str unset, so the filter is omitted rather
		// than sent empty.
		if (Utils.isStringNullOrEmpty(searchStr) == false) {
			p.search_str.setValue(searchStr);
		}
		getResourceList(Event.class, p, back);
	}



	/**
	 * Asynchronously returns a Campus Game given its id
	 * @param gameId
	 * @param callback the callback
	 */
	public void getCampusGame(int gameId, GetRequestCallBack<CampusGame> callback) {
		// Built with false, so this lookup is made without the school-scope flag the list variant
		// derives from schoolId.
		CampusGameGetRequestParamSet p = new CampusGameGetRequestParamSet(false);
		p.game_id.setValue(gameId);
		getResource(CampusGame.class, p, callback);
	}



	/**
	 * Asynchronously retrieves the user's current school's active Campus Games
	 * @param schoolId
	 * @param start
	 * @param end
	 * @param callback the callback
	 */
	public void getCampusGames(Integer schoolId, int start, int end, GetRequestCallBack<ResourcesListResource<CampusGame>> callback) {
		// The constructor flag is true only when schoolId is not null; school_id is then set from
		// the same, possibly null, value.
		CampusGameGetRequestParamSet p = new CampusGameGetRequestParamSet(schoolId != null);
		p.start_end.setValue(new Tuple2NN<>(start, end));
		p.school_id.setValue(schoolId);
		getResourceList(CampusGame.class, p, callback);
	}



	/**
	 * Asynchronously retrieves the given campus link
	 * @param schoolId
	 * @param campusLinkId the id of the campus link to retrieve
	 * @param callback the callback
	 */
	public void getCampusLink(Integer schoolId, int campusLinkId, GetRequestCallBack<CampusLink> callback) {
		CampusLinkGetRequestParamSet p = new CampusLinkGetRequestParamSet(schoolId != null);
		p.school_id.setValue(schoolId);
		p.campus_link_id.setValue(campusLinkId);
		getResource(CampusLink.class, p, callback);
	}



	/**
	 * Asynchronously retrieves the list of campus links for user's school
	 * @param schoolId
	 * @param start
	 * @param end
	 * @param campusLinkIds the ids of the campus links to get, only sent if not null nor empty
	 * @param searchStr a text to search campus links for, only sent if not null nor empty
	 * @param callback the callback
	 */
	public void getCampusLinks(Integer schoolId, int start, int end, List<Integer> campusLinkIds, String searchStr, GetRequestCallBack<ResourcesListResource<CampusLink>> callback) {
		CampusLinkGetRequestParamSet p = new CampusLinkGetRequestParamSet(schoolId != null);
		p.school_id.setValue(schoolId);
		p.start_end.setValue(new Tuple2NN<>(start, end));
		// The filter is sent only for a non-empty list, joined by Utils.objectCollectionToString;
		// a null or empty list fetches the links without an id filter.
		if ((campusLinkIds != null) && (campusLinkIds.isEmpty() == false)) {
			String campusLinkIdsList = Utils.objectCollectionToString(campusLinkIds);
			p.campus_link_ids.setValue(campusLinkIdsList);
		}
		// A null or empty search string is not sent.
		if (Utils.isStringNullOrEmpty(searchStr) == false) {
			p.search_str.setValue(searchStr);
		}
		getResourceList(CampusLink.class, p, callback);
	}



	/**
	 * Asynchronously returns the campus POI (Point of Interest) given its building id
	 * @param schoolId
	 * @param buildingId the building id
	 * @param campusTourId the Campus Tour Id of the building
	 * @param callback the callback
	 */
	public void getCampusPOI(Integer schoolId, int buildingId, Integer campusTourId, GetRequestCallBack<CampusPOI> callback) {
		CampusPOIGetRequestParamSet p = new CampusPOIGetRequestParamSet(schoolId != null);
		p.building_id.setValue(buildingId);
		// campusTourId may be null and is passed to setValue as is.
		p.campus_tour_id.setValue(campusTourId);
		p.school_id.setValue(schoolId);
		getResource(CampusPOI.class, p, callback);
	}



	/**
	 * Asynchronously returns the list of POI (Points Of Interest) for the selected school or current's user school
	 * @param schoolId
	 * @param start
	 * @param end
	 * @param locationType the location type filter
	 * @param callback the callback
	 */
	public void getCampusPOIs(Integer schoolId, int start, int end, String locationType, GetRequestCallBack<ResourcesListResource<CampusPOI>> callback) {
		CampusPOIGetRequestParamSet p = new CampusPOIGetRequestParamSet(schoolId != null);
		p.start_end.setValue(new Tuple2NN<>(start, end));
		p.school_id.setValue(schoolId);
		// locationType is set even when null.
		p.location_type.setValue(locationType);
		getResourceList(CampusPOI.class, p, callback);
	}




	/**
	 * Asynchronously returns the service given its id
	 * @param campusServiceId the id of the campus service to retrieve
	 * @param callbacks
	 */
	public void getCampusService(int schoolId, int campusServiceId, GetRequestCallBack<CampusService> ... callbacks) {
		// CampusService parameters take the int school id directly, with null as the second
		// constructor argument.
		CampusServiceGetRequestParamSet p = new CampusServiceGetRequestParamSet(schoolId, null);
		p.campus_service_id.setValue(campusServiceId);
		getResource(CampusService.class, p, callbacks);
	}



	/**
	 * Asynchronously returns the list of services of the selected school or current's user school
	 * @param start
	 * @param end
	 * @param categoryId the category ids to filter. If set, xCategoryIds is not used
	 * @param xCategoryIds a csv list of category id to exclude, only used if categoryId is empty
	 * @param name the campus service name filter, can be null
	 * @param callback the callback
	 */
	public void getCampusServices(int schoolId, String categoryId, String xCategoryIds, String name, int start, int end, GetRequestCallBack<ResourcesListResource<CampusService>> callback) {
		CampusServiceGetRequestParamSet p = new CampusServiceGetRequestParamSet(schoolId, null);
		p.start_end.setValue(new Tuple2NN<>(start, end));
		// categoryId takes precedence. If it has non-blank text, xCategoryIds is ignored;
		// otherwise the exclusion list is sent only if it has text. For example, ("3", "5,6")
		// sends category_ids "3", while (" ", "5,6") sends x_category_ids "5,6".
		if (Utils.isTrimmedStringNullOrEmpty(categoryId)) {
			if (Utils.isTrimmedStringNullOrEmpty(xCategoryIds) == false) {
				p.x_category_ids.setValue(xCategoryIds);
			}
		} else {
			p.category_ids.setValue(categoryId);
		}
		// name is set even when null.
		p.name.setValue(name);
		getResourceList(CampusService.class, p, callback);
	}



	/**
	 * Asynchronously returns list of campus service categories for the selected school
	 * @param callback the callback
	 */
	public void getCampusServicesCategories(int schoolId, GetRequestCallBack<ResourcesListResource<CampusServiceCategory>> callback) {
		CampusServiceGetRequestParamSet p = new CampusServiceGetRequestParamSet(schoolId, null);
		// category_only = 1 asks the CampusService endpoint for categories, which is why the
		// return class below is CampusServiceCategory.
		p.category_only.setValue(1);
		getResourceList(CampusService.class, CampusServiceCategory.class, p, callback);
	}



	/**
	 * Asynchronously returns the campus tour given its id
	 * @param schoolId
	 * @param campusTourId the campus tour id
	 * @param callback the callback
	 */
	public void getCampusTour(Integer schoolId, int campusTourId, GetRequestCallBack<CampusTour> callback) {
		CampusTourGetRequestParamSet p = new CampusTourGetRequestParamSet(schoolId != null);
		// The tour is identified by campus_tour_id within the optional school scope.
		p.campus_tour_id.setValue(campusTourId);
		p.school_id.setValue(schoolId);
		getResource(CampusTour.class, p, callback);
	}



	/**
	 * Asynchronously retrieves the campus tours of the school
	 * @param schoolId
	 * @param start
	 * @param end
	 * @param callback the callback
	 */
	public void getCampusTours(Integer schoolId, int start, int end, GetRequestCallBack<ResourcesListResource<CampusTour>> callback) {
		CampusTourGetRequestParamSet p = new CampusTourGetRequestParamSet(schoolId != null);
		// Inclusive window; the school id may be null, in which case the scope flag is false.
		p.start_end.setValue(new Tuple2NN<>(start, end));
		p.school_id.setValue(schoolId);
		getResourceList(CampusTour.class, p, callback);
	}



	/**
	 * Asynchronously retrieves a campus wall thread comment
	 * @param commentId the id of the comment
	 * @param back the callback
	 */
	public void getCampusWallComment(int commentId, GetRequestCallBack<CampusWallComment> back) {
		CampusWallCommentsGetRequestParamSet p = new CampusWallCommentsGetRequestParamSet();
		// The comment is fetched by comment_id alone, with no thread id.
		p.comment_id.setValue(commentId);
		getResource(CampusWallComment.class, p, back);
	}



	/**
	 * Asynchronously retrieves list of likes for the campus wall comment
	 * @param commentId
	 * @param start
	 * @param end
	 * @param callback the callback
	 */
	public void getCampusWallCommentLikes(int commentId, int start, int end, GetRequestCallBack<ResourcesListResource<SimpleUser>> callback) {
		// 2 => campus wall comment
		getUserLikesForObject(2, commentId, start, end, callback);
	}



	/**
	 * Asynchronously retrieves the campus wall thread comments given the thread id
	 * @param threadId
	 * @param start
	 * @param end
	 * @param callbacks
	 */
	public void getCampusWallComments(int threadId, int start, int end, GetRequestCallBack<ResourcesListResource<CampusWallComment>> ... callbacks) {
		CampusWallCommentsGetRequestParamSet p = new CampusWallCommentsGetRequestParamSet();
		// The comments of one thread, inside the inclusive start/end window.
		p.start_end.setValue(new Tuple2NN<>(start, end));
		p.thread_id.setValue(threadId);
		getResourceList(CampusWallComment.class, p, callbacks);
	}



	/**
	 * Asynchronously retrieves a campus wall thread
	 * @param _threadId the id of the campus wall thread
	 * @param _callback the callback
	 */
	public void getCampusWallThread(int _threadId, GetRequestCallBack<CampusWallThread> _callback) {
		CampusWallThreadGetRequestParamSet p = new CampusWallThreadGetRequestParamSet();
		// The thread is fetched by thread_id alone.
		p.thread_id.setValue(_threadId);
		getResource(CampusWallThread.class, p, _callback);
	}



	/**
	 * Asynchronously retrieves list of likes for the campus wall thread
	 * @param _threadId
	 * @param _start
	 * @param _end
	 * @param _callback the callback
	 */
	public void getCampusWallThreadLikes(int _threadId, int _start, int _end, GetRequestCallBack<ResourcesListResource<SimpleUser>> _callback) {
		// 1 => campus wall thread
		this.getUserLikesForObject(1, _threadId, _start, _end, _callback);
	}



	/**
	 * Asynchronously retrieves the campus wall thread
	 * @param _start
	 * @param _end
	 * @param _threadTags can be null, the post types filter
	 * @param _threadSearch can be null, the by filter search string
	 * @param _selfPostOnly true if we should only return self posted campus wall threads, false if we should return all campus wall threads
	 * @param _callbacks the callbacks
	 */
	public void getCampusWallThreads(int _start, int _end, String _threadTags, String _threadSearch, boolean _selfPostOnly, GetRequestCallBack<ResourcesListResource<CampusWallThread>> ... _callbacks) {
		CampusWallThreadGetRequestParamSet p = new CampusWallThreadGetRequestParamSet();
		p.start_end.setValue(new Tuple2NN<>(_start, _end));
		// post_types is set even when _threadTags is null.
		p.post_types.setValue(_threadTags);
		// Blank or whitespace-only search strings are not sent.
		if (Utils.isTrimmedStringNullOrEmpty(_threadSearch) == false) {
			p.search_str.setValue(_threadSearch);
		}
		// self_post_only is sent only when true; false leaves the parameter out entirely rather
		// than sending 0.
		if (_selfPostOnly) {
			p.self_post_only.setValue(1);
		}
		getResourceList(CampusWallThread.class, p, _callbacks);
	}



	/**
	 * Synchronously returns the current session object
	 * @return the session object
	 */
	public Session getCurrentSession() {
		// Plain field read with no thread check. The value is written on the session queue, or
		// directly by setCurrentUserCredentialsCache, so a caller on another thread may see the
		// value from just before a change.
		return this.currentSession;
	}



	/**
	 * Asynchronously retrieves current user's data
	 * @param _callbacks
	 */
	public void getCurrentUser(final GetRequestCallBack<User> ... _callbacks) {
		// Posted to the session queue so the user fetch and its cache update stay ordered with
		// login and logout.
		this.sessionRelatedNetworkActionsQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				getCurrentUserRun(_callbacks);
			}
		});
	}



	/**
	 * Asynchronously retrieves current user's block list
	 * @param _callback
	 */
	public void getCurrentUserBlockList(final GetRequestCallBack<ResourcesListResource<User>> _callback) {
		// Retrieve user from its inbox
		UserInboxGetRequestParamSet p = new UserInboxGetRequestParamSet();
		// The block list is read from inbox entries marked blocked, with the other user's resource
		// embedded so each entry can be mapped to its other_user.
		p.blocked_only.setValue(1);
		p.with_other_user_resource.setValue(1);
		getResourceList(UserInbox.class, p, new GetRequestCallBack<ResourcesListResource<UserInbox>>() {
			@Override
			public void requestResult(ResourcesListResource<UserInbox> content, int responseCode, String raw) {
				ArrayList<User> users;
				// A failed request gives a null list, passed on with the original code and raw
				// body; a successful request with no blocked inboxes gives an empty list.
				if (content == null) {
					users = null;
				} else {
					users = new ArrayList<>();
					for (UserInbox inbox : content.resourcesList) {
						users.add(inbox.other_user);
					}
				}
				// Uses RequestBatchCallBack to forward the result, the same way the other wrapping
				// callbacks in this class do.
				RequestBatchCallBack.callRequestCompletedOnCallbacks(
						users == null ? null : new ResourcesListResource<>(users),
								responseCode,
								raw,
								_callback);
			}
		});
	}



	/**
	 * Asynchronously returns the calendars of the user
	 * @param start
	 * @param end
	 * @param callback the callback
	 */
	public void getCurrentUserCalendars(int start, int end, GetRequestCallBack<ResourcesListResource<UserCalendar>> callback) {
		UserCalendarGetRequestParamSet p = new UserCalendarGetRequestParamSet();
		// Inclusive window over the current user's calendars; no other filter is set.
		p.start_end.setValue(new Tuple2NN<>(start, end));
		getResourceList(UserCalendar.class, p, callback);
	}



	/**
	 * Returns the content of the user credentials cache, converted to a string
	 * @return the cache content, null on failure
	 */
	public String getCurrentUserCredentialsCacheToString() {
		// Any exception while serialising the cache is printed and turned into a null return
		// instead of being thrown.
		String res = null;
		try {
			res = this.userCredentialsCache.getCacheContentToString();
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return res;
	}



	/**
	 * @param userCalendarId the user calendar id to filter new instances with
	 * @param timeMin the start time filter
	 * @param timeMax the end time filter
	 * @param indexStart inclusive, first element index to fetch, first element index is 1
	 * @param indexEnd inclusive, the last element index to fetch
	 * @param callback the callback
	 */
	public void getCurrentUserEvents(int userCalendarId, long timeMin, long timeMax, int indexStart, int indexEnd, GetRequestCallBack<ResourcesListResource<UserEvent>> callback) {
		UserEventGetRequestParamSet p = new UserEventGetRequestParamSet();
		// Two independent filters: the inclusive index window (starting at 1) pages the rows,
		// while timeMin and timeMax restrict events by time.
		p.start_end.setValue(new Tuple2NN<>(indexStart, indexEnd));
		p.start.setValue(timeMin);
		p.end.setValue(timeMax);
		p.calendar_id.setValue(userCalendarId);
		getResourceList(UserEvent.class, p, callback);
	}



	/**
	 * Asynchronously retrieves the inbox of the user
	 * @param inboxId
	 * @param back the callback
	 */
	public void getCurrentUserInboxById(int inboxId, GetRequestCallBack<UserInbox> back) {
		UserInboxGetRequestParamSet p = new UserInboxGetRequestParamSet();
		// Asks for the other user's resource to be embedded in the returned inbox.
		p.inbox_id.setValue(inboxId);
		p.with_other_user_resource.setValue(1);
		getResource(UserInbox.class, p, back);
	}



	/**
	 * Asynchronously retrieves the list of inboxes of the user
	 * @param start
	 * @param end
	 * @param back the callback
	 */
	public void getCurrentUserInboxList(int start, int end, GetRequestCallBack<ResourcesListResource<UserInbox>> back) {
		UserInboxGetRequestParamSet p = new UserInboxGetRequestParamSet();
		p.start_end.setValue(new Tuple2NN<>(start, end));
		// Same embedding as the single-inbox lookup, applied to every inbox in the window.
		p.with_other_user_resource.setValue(1);
		getResourceList(UserInbox.class, p, back);
	}



	/**
	 * Asynchronously returns list of courses for the connected user
	 * @param callback the callback
	 */
	public void getCurrentUserSchoolCourses(GetRequestCallBack<ResourcesListResource<SchoolCourse>> callback) {
		// A default parameter set, so the server returns the connected user's courses with no
		// filter or window.
		getResourceList(SchoolCourse.class, new SchoolCourseGetRequestParamSet(), callback);
	}



	/**
	 * Asynchronously retrieves a deal given its id
	 * @param dealId
	 * @param callback the callback
	 */
	public void getDealById(Integer schoolId, int dealId, GetRequestCallBack<Deal> callback) {
		// schoolId only sets the scope flag here; the deal is identified by deal_id.
		DealGetRequestParamSet p = new DealGetRequestParamSet(schoolId != null);
		p.deal_id.setValue(dealId);
		getResource(Deal.class, p, callback);
	}



	/**
	 * Asynchronously Retrieves list of deals from the given store
	 * @param storeId
	 * @param start
	 * @param end
	 * @param callback the callback
	 */
	public void getDeals(Integer schoolId, int storeId, int start, int end, GetRequestCallBack<ResourcesListResource<Deal>> callback) {
		DealGetRequestParamSet p = new DealGetRequestParamSet(schoolId != null);
		// Deals of one store, limited to the inclusive window.
		p.store_id.setValue(storeId);
		p.start_end.setValue(new Tuple2NN<>(start, end));
		getResourceList(Deal.class, p, callback);
	}



	/**
	 * Asynchronously retrieves event given its event id
	 * @param eventId the id of the event to retrieve
	 * @param callback the callback
	 */
	public void getEvent(Integer schoolId, int eventId, GetRequestCallBack<Event> callback) {
		EventGetRequestParamSet p = new EventGetRequestParamSet(schoolId != null);
		// event_id identifies the event; school_id is set even when null.
		p.event_id.setValue(eventId);
		p.school_id.setValue(schoolId);
		getResource(Event.class, p, callback);
	}



	/**
	 * Asynchronously retrieves the store's events
	 * @param storeId
	 * @param start
	 * @param end
	 * @param callback the callback
	 */
	public void getEventsForCampusClub(Integer schoolId, int storeId, int start, int end, GetRequestCallBack<ResourcesListResource<Event>> callback) {
		EventGetRequestParamSet p = new EventGetRequestParamSet(schoolId != null);
		// Events of one store, limited to the inclusive window and the optional school scope.
		p.store_id.setValue(storeId);
		p.start_end.setValue(new Tuple2NN<>(start, end));
		p.school_id.setValue(schoolId);
		getResourceList(Event.class, p, callback);
	}



	/**
	 * Asynchronously get the list of incoming friend requests
	 * @param start
	 * @param end
	 * @param callback the callback
	 */
	public void getFriendRequestIncoming(int start, int end, GetRequestCallBack<ResourcesListResource<FriendRequest>> callback) {
		FriendRequestGetRequestParamSet p = new FriendRequestGetRequestParamSet();
		// Overload taking a window: lists incoming requests with the sender embedded.
		p.start_end.setValue(new Tuple2NN<>(start, end));
		p.with_other_user_resource.setValue(1);
		getResourceList(FriendRequest.class, p, callback);
	}



	/**
	 * Asynchronously get an incoming friend request based on the id of the peer person
	 * @param otherUserId
	 * @param callback the callback
	 */
	public void getFriendRequestIncoming(int otherUserId, GetRequestCallBack<ResourcesListResource<FriendRequest>> callback) {
		FriendRequestGetRequestParamSet p = new FriendRequestGetRequestParamSet();
		// Overload without a window: filters by other_user_id, still with the other user embedded.
		p.other_user_id.setValue(otherUserId);
		p.with_other_user_resource.setValue(1);
		getResourceList(FriendRequest.class, p, callback);
	}



	/**
	 * Abstract object used in the method {@link SLMAPIBridge#getFullResourceList(FullResourceListFetcher, GetRequestCallBack)}
	 * Serves as a wrapper to fetch a resource list
	 *
	 * @param <R> the type of the resource
	 */
	public static abstract class FullResourceListFetcher<R extends AbstractResource> {
		/**
		 * Page size for getFullResourceList; a page that returns exactly this many rows triggers
		 * one more request.
		 */
		private static final int FULL_LIST_RETRIEVE_BATCH_COUNT = 10000;

		/**
		 * An implementation issues one request for the inclusive window start..end and passes its
		 * result to the given callback, which getFullResourceList reuses for every page.
		 */
		public abstract void getResourceList(int start, int end, GetRequestCallBack<ResourcesListResource<R>> callback);
	}



	/**
	 * Retrieves the full resource list, fetching it batch by batch
	 * @param _resourcesFetcher
	 * @param _callback
	 */
	public <R extends AbstractResource> void getFullResourceList(final FullResourceListFetcher<R> _resourcesFetcher, final GetRequestCallBack<ResourcesListResource<R>> _callback) {
		// Accumulator shared by all pages; only this object is handed to _callback on success.
		final ResourcesListResource<R> result = new ResourcesListResource<>(new ArrayList<R>());
		// The first window is 1..10000 (1-based, inclusive). The same anonymous callback instance
		// is passed again for each later page, so its counter persists across pages.
		_resourcesFetcher.getResourceList(1, FullResourceListFetcher.FULL_LIST_RETRIEVE_BATCH_COUNT, new GetRequestCallBack<ResourcesListResource<R>>() {
			// Running count of rows received over all pages; used to compute where the next window
			// starts.
			private int retrievedCalendarCount = 0;

			@Override
			public void requestResult(ResourcesListResource<R> content, int responseCode, String raw) {
				// Any failed page aborts the fetch: _callback gets null and the rows gathered so
				// far are dropped. _callback must not be null, since requestCompleted is called on
				// it directly.
				if (content == null) {
					_callback.requestCompleted(null, responseCode, raw);
				} else {
					result.resourcesList.addAll(content.resourcesList);
					this.retrievedCalendarCount += content.resourcesList.size();
					// A full page may mean more rows exist. For example, 23000 rows are fetched as
					// 1..10000, 10001..20000, then 20001..30000 returning 3000, and 23000 rows are
					// delivered. With exactly 20000 rows, the third page comes back empty and ends
					// the fetch.
					if (content.resourcesList.size() == FullResourceListFetcher.FULL_LIST_RETRIEVE_BATCH_COUNT) {
						// may or may not have another batch
						_resourcesFetcher.getResourceList(this.retrievedCalendarCount + 1, this.retrievedCalendarCount + FullResourceListFetcher.FULL_LIST_RETRIEVE_BATCH_COUNT, this);
					} else {
						// The response code and raw body passed on are those of the last page
						// only.
						_callback.requestCompleted(result, responseCode, raw);
					}
				}
			}
		});
	}



	/**
	 * Asynchronously returns the current Integrations available from the current user's school authentication provider
	 * @param _integrationId
	 * @param _start
	 * @param _end
	 * @param _callback the callback
	 */
	public void getIntegrationData(int _integrationId, int _start, int _end, GetRequestCallBack<ResourcesListResource<IntegrationData>> _callback) {
		IntegrationDataGetRequestParamSet p = new IntegrationDataGetRequestParamSet(_integrationId, this.properties.isIntegrationDevEnv());
		// The integration id and the dev-environment flag go into the constructor; the window is
		// inclusive.
		p.start_end.setValue(new Tuple2NN<>(_start, _end));
		getResourceList(IntegrationData.class, p, _callback);
	}



	/**
	 * Asynchronously returns the a list of job listing
	 * @param start
	 * @param end
	 * @param p the request parameters
	 * @param callback the callback
	 */
	public void getJobListings(int start, int end, JobListingGetRequestParamSet p, GetRequestCallBack<ResourcesListResource<JobListing>> callback) {
		// Writes the window into the caller's parameter set, so reusing the same object for
		// another page overwrites the previous window.
		p.start_end.setValue(new Tuple2NN<>(start, end));
		getResourceList(JobListing.class, p, callback);
	}



	/**
	 * Asynchronously retrieves a job listing given its id
	 * @param _jobListingId the id of the job listing to retrieve
	 * @param callback the callback
	 */
	public void getJobListings(int _jobListingId, GetRequestCallBack<JobListing> callback) {
		JobListingGetRequestParamSet p = new JobListingGetRequestParamSet();
		// Overload by argument list: an int id fetches one listing rather than a list.
		p.job_listing_id.setValue(_jobListingId);
		getResource(JobListing.class, p, callback);
	}



	/**
	 * Asynchronously returns list of courses of other user
	 * @param otherUserId the other user id
	 * @param callback the callback
	 */
	public void getOtherUserSchoolCourses(int otherUserId, GetRequestCallBack<ResourcesListResource<SchoolCourse>> callback) {
		SchoolCourseGetRequestParamSet p = new SchoolCourseGetRequestParamSet();
		// The same course parameters, scoped to another user through user_id.
		p.user_id.setValue(otherUserId);
		getResourceList(SchoolCourse.class, p, callback);
	}



	/**
	 * Asynchronously returns a list of persona attributes
	 * @param start
	 * @param end
	 * @param callbacks the callbacks
	 */
	public void getPersonaAttributes(int start, int end, GetRequestCallBack<ResourcesListResource<PersonaAttribute>> ... callbacks) {
		PersonaAttributeGetRequestParamSet p = new PersonaAttributeGetRequestParamSet();
		p.start_end.setValue(new Tuple2NN<>(start, end));
		// Inclusive window over the persona attributes; the varargs callbacks all receive the same
		// result.
		getResourceList(PersonaAttribute.class, p, callbacks);
	}



	/**
	 * Asynchronously retrieves a list of updated recommendation feed content
	 * @param callbacks the callbacks
	 */
	public void getRecommendationFeedContent(GetRequestCallBack<ResourcesListResource<RecommendationFeed>> ... callbacks) {
		// A default parameter set: the feed takes no filters here.
		getResourceList(RecommendationFeed.class, new RecommendationFeedGetRequestParamSet(), callbacks);
	}



	/**
	 * Asynchronously retrieves a resource
	 * @param _resourceClass the resource class
	 * @param _resourceGetRequestParams the parameters for the GET request
	 * @param _callbacks the callbacks
	 */
	public <T extends AbstractResource> void getResource(Class<T> _resourceClass, AbstractGetRequestParamSet<T> _resourceGetRequestParams, GetRequestCallBack<T> ... _callbacks) {
		// Delegates with the resource class used as the return class.
		this.getResource(_resourceClass, _resourceClass, _resourceGetRequestParams, _callbacks);
	}



	/**
	 * Asynchronously retrieves a resource
	 * @param _targetClass the resource class
	 * @param _returnClass the returned resource class
	 * @param _resourceGetRequestParams the parameters for the GET request
	 * @param _callbacks the callbacks
	 */
	public <T extends AbstractResource, R extends AbstractResource> void getResource(Class<T> _targetClass, final Class<R> _returnClass, final AbstractGetRequestParamSet<T> _resourceGetRequestParams, final GetRequestCallBack<R> ... _callbacks) {
		// Posts to the executor. The varargs array is captured as is, so changes the caller makes
		// to it before the task runs are seen by the task.
		this.networkActionsExecutor.postRunnable(new Runnable() {
			@Override
			public void run() {
				SLMAPIBridge.this.getResourceRun(_targetClass, _returnClass, _resourceGetRequestParams, _callbacks);
			}
		});
	}



	/**
	 * Asynchronously retrieves a resource list
	 * @param _targetClass the resource class
	 * @param _resourceGetRequestParams the parameters for the GET request
	 * @param _callbacks the callbacks
	 */
	public <T extends AbstractResource> void getResourceList(Class<T> _targetClass, AbstractGetRequestParamSet<T> _resourceGetRequestParams, GetRequestCallBack<ResourcesListResource<T>> ... _callbacks) {
		// Delegates with the target class used as the list element class.
		this.getResourceList(_targetClass, _targetClass, _resourceGetRequestParams, _callbacks);
	}



	/**
	 * Asynchronously retrieves a resource list
	 * @param _targetClass the resource class
	 * @param _returnClass
	 * @param _resourceGetRequestParams the parameters for the GET request
	 * @param _callbacks the callbacks
	 */
	public <T extends AbstractResource, R extends AbstractResource> void getResourceList(final Class<T> _targetClass, final Class<R> _returnClass, final AbstractGetRequestParamSet<T> _resourceGetRequestParams, final GetRequestCallBack<ResourcesListResource<R>> ... _callbacks) {
		// Posts the list request to the executor; getResourceListRun supplies the element class to
		// wsCaller.
		this.networkActionsExecutor.postRunnable(new Runnable() {
			@Override
			public void run() {
				SLMAPIBridge.this.getResourceListRun(_targetClass, _returnClass, _resourceGetRequestParams, _callbacks);
			}
		});
	}



	/**
	 * Asynchronously returns the school given its school id
	 * @param schoolId
	 * @param callback the callback
	 */
	public void getSchool(int schoolId, GetRequestCallBack<School> callback) {
		SchoolGetRequestParamSet p = new SchoolGetRequestParamSet(this.properties.isIntegrationDevEnv());
		// A single school by id; the dev-environment flag comes from the properties.
		p.school_id.setValue(schoolId);
		getResource(School.class, p, callback);
	}



	/**
	 * Asynchronously returns the schools around the given location
	 * @param latitude
	 * @param longitude
	 * @param maxResultCount
	 * @param callback the callback
	 */
	public void getSchool(Double latitude, Double longitude, int maxResultCount, GetRequestCallBack<ResourcesListResource<School>> callback) {
		SchoolGetRequestParamSet p = new SchoolGetRequestParamSet(this.properties.isIntegrationDevEnv());
		p.latitude.setValue(latitude);
		p.longitude.setValue(longitude);
		// The window always starts at 1, so maxResultCount is the number of results; for example,
		// the default 20 gives the window 1..20.
		p.start_end.setValue(new Tuple2NN<>(1, maxResultCount));
		getResourceList(School.class, p, callback);
	}



	/**
	 * See {@link SLMAPIBridge#getSchool(Double, Double, int, GetRequestCallBack)} , uses a default max result count of 20
	 * @see SLMAPIBridge#getSchool(Double, Double, int, GetRequestCallBack)
	 */
	public void getSchool(Double latitude, Double longitude, GetRequestCallBack<ResourcesListResource<School>> callback) {
		// Fills in the default count of 20.
		this.getSchool(latitude, longitude, 20, callback);
	}



	/**
	 * Asynchronously returns the schools matching the given name
	 * @param name
	 * @param maxResultCount
	 * @param callback the callback
	 */
	public void getSchool(String name, int maxResultCount, GetRequestCallBack<ResourcesListResource<School>> callback) {
		SchoolGetRequestParamSet p = new SchoolGetRequestParamSet(this.properties.isIntegrationDevEnv());
		p.name.setValue(name);
		// Name search with the same 1..maxResultCount window as the location search.
		p.start_end.setValue(new Tuple2NN<>(1, maxResultCount));
		getResourceList(School.class, p, callback);
	}



	/**
	 * See {@link SLMAPIBridge#getSchool(String, int, GetRequestCallBack)} , uses a default max result count of 20
	 * @see SLMAPIBridge#getSchool(String, int, GetRequestCallBack)
	 */
	public void getSchool(String name, GetRequestCallBack<ResourcesListResource<School>> callback) {
		// Fills in the default count of 20.
		this.getSchool(name, 20, callback);
	}



	/**
	 * Asynchronously returns the school calendars
	 * @param _schoolId the school id for the request scope
	 * @param _typeFilter bit field integer filter on the calendar types.
	 * @param _getAllCalendars set to true to get all calendar (including inactive ones)
	 * @param _start
	 * @param _end
	 * @param _callback the callback
	 */
	public void getSchoolCalendars(Integer _schoolId, int _typeFilter, boolean _getAllCalendars, int _start, int _end, GetRequestCallBack<ResourcesListResource<UserCalendar>> _callback) {
		UserCalendarGetRequestParamSet p = new UserCalendarGetRequestParamSet(_schoolId);
		p.start_end.setValue(new Tuple2NN<>(_start, _end));
		// The bit filter is sent as its decimal text; for example, a filter of 5 is sent as "5".
		p.types.setValue("" + _typeFilter);
		// browse_calendars is always 1, which separates this school browse from the current-user
		// calendar list that uses the same parameter class.
		p.browse_calendars.setValue(1);
		p.school_id.setValue(_schoolId);
		// get_all_calendars is sent only when true; false omits it.
		if (_getAllCalendars) {
			p.get_all_calendars.setValue(1);
		}
		getResourceList(UserCalendar.class, p, _callback);
	}



	/**
	 * Asynchronously retrieves a campaign given its id
	 * @param schoolId
	 * @param schoolCampaignId the Campaign Id
	 * @param callbacks
	 */
	public void getSchoolCampaign(Integer schoolId, int schoolCampaignId, GetRequestCallBack<SchoolCampaign> ... callbacks) {
		SchoolCampaignGetRequestParamSet p = new SchoolCampaignGetRequestParamSet(schoolId != null);
		// The campaign is identified by school_campaign_id; school_id is set even when null.
		p.school_campaign_id.setValue(schoolCampaignId);
		p.school_id.setValue(schoolId);
		getResource(SchoolCampaign.class, p, callbacks);
	}



	/**
	 * Asynchronously retrieves current campaigns for the Current User's School
	 * @param schoolId
	 * @param start
	 * @param end
	 * @param callback the callback
	 */
	public void getSchoolCampaigns(Integer schoolId, int start, int end, GetRequestCallBack<ResourcesListResource<SchoolCampaign>> callback) {
		SchoolCampaignGetRequestParamSet p = new SchoolCampaignGetRequestParamSet(schoolId != null);
		// Inclusive window over the campaigns, within the optional school scope.
		p.school_id.setValue(schoolId);
		p.start_end.setValue(new Tuple2NN<>(start, end));
		getResourceList(SchoolCampaign.class, p, callback);
	}



	/**
	 * Asynchronously returns the exam time of the selected course
	 * @param _schoolId the school id for the request scope
	 * @param _schoolCourseId the id of the course you want the exam times to
	 * @param _callback the callback
	 */
	public void getSchoolCourseExamTimes(Integer _schoolId, int _schoolCourseId, GetRequestCallBack<ResourcesListResource<SchoolCourseExamTime>> _callback) {
		SchoolCourseExamTimeGetRequestParamSet p = new SchoolCourseExamTimeGetRequestParamSet(_schoolId);
		// A single course id is sent through the same comma-list field as the set overload, as
		// plain text.
		p.school_course_ids.setValue("" + _schoolCourseId);
		getResourceList(SchoolCourseExamTime.class, p, _callback);
	}



	/**
	 * Asynchronously returns list of course exam times matching the given names
	 * @param _schoolId the school id for the request scope
	 * @param _names the names to search for
	 * @param _callback the callback
	 */
	public void getSchoolCourseExamTimes(Integer _schoolId, String _names, GetRequestCallBack<ResourcesListResource<SchoolCourseExamTime>> _callback) {
		SchoolCourseExamTimeGetRequestParamSet p = new SchoolCourseExamTimeGetRequestParamSet(_schoolId);
		// The names string is sent as given; no splitting or trimming is done.
		p.name.setValue(_names);
		getResourceList(SchoolCourseExamTime.class, p, _callback);
	}



	/**
	 * Asynchronously returns the exam time of the selected course
	 * @param _schoolId the school id for the request scope
	 * @param _schoolCourseIds the set of ids of the courses you want the exam times to
	 * @param _callback the callback
	 */
	public void getSchoolCourseExamTimes(Integer _schoolId, Set<Integer> _schoolCourseIds, GetRequestCallBack<ResourcesListResource<SchoolCourseExamTime>> _callback) {
		SchoolCourseExamTimeGetRequestParamSet p = new SchoolCourseExamTimeGetRequestParamSet(_schoolId);
		StringBuilder schoolCourseIdsString = new StringBuilder();
		// Joins the ids with commas and no trailing comma, in the set's iteration order; for
		// example, {3, 7} becomes "3,7". An empty set sends "" rather than leaving the field
		// unset.
		if (_schoolCourseIds.isEmpty() == false) {
			Iterator<Integer> it = _schoolCourseIds.iterator();
			schoolCourseIdsString.append(it.next());
			while (it.hasNext()) {
				schoolCourseIdsString.append(',');
				schoolCourseIdsString.append(it.next());
			}
		}
		p.school_course_ids.setValue(schoolCourseIdsString.toString());
		getResourceList(SchoolCourseExamTime.class, p, _callback);
	}



	/**
	 * Asynchronously returns the Course Material of the given course for the Current User's school
	 * @param schoolId
	 * @param _schoolId the school id for the request scope
	 * @param schoolCourseId the id of the Course you are searching for materials for
	 * @param callbacks
	 */
	public void getSchoolCourseMaterial(Integer schoolId, int _schoolId, int schoolCourseId, GetRequestCallBack<ResourcesListResource<SchoolCourseMaterial>> ... callbacks) {
		// The nullable schoolId only sets the scope flag; the int _schoolId is the value sent as
		// school_id.
		SchoolCourseMaterialGetRequestParamSet p = new SchoolCourseMaterialGetRequestParamSet(schoolId != null);
		p.school_id.setValue(_schoolId);
		p.school_course_ids.setValue(Integer.toString(schoolCourseId));
		getResourceList(SchoolCourseMaterial.class, p, callbacks);
	}



	/**
	 * Asynchronously returns the Course Materials matching the given codes
	 * @param schoolId
	 * @param _schoolId the school id for the request scope
	 * @param codes List of course codes to get the course materials for
	 * @param callbacks
	 */
	public void getSchoolCourseMaterial(Integer schoolId, int _schoolId, Set<String> codes, GetRequestCallBack<ResourcesListResource<SchoolCourseMaterial>> ... callbacks) {
		SchoolCourseMaterialGetRequestParamSet p = new SchoolCourseMaterialGetRequestParamSet(schoolId != null);
		p.school_id.setValue(_schoolId);
		// The codes are joined by Utils.objectCollectionToString into a single value.
		p.school_course_codes.setValue(Utils.objectCollectionToString(codes));

		getResourceList(SchoolCourseMaterial.class, p, callbacks);
	}



	/**
	 * Asynchronously returns a school course sync data linked to the integration sync object
	 * @param _integrationDataId
	 * @param _callback the callback
	 */
	public void getSchoolCourseSync(int _integrationDataId, GetRequestCallBack<SchoolCourseSync> _callback) {
		// The integration data id goes into the constructor; no other parameter is set.
		getResource(SchoolCourseSync.class, new SchoolCourseSyncGetRequestParamSet(this.properties.isIntegrationDevEnv(), _integrationDataId), _callback);
	}



	/**
	 * Asynchronously retrieves a course from an id
	 * @param courseId
	 * @param callback the callback
	 */
	public void getSchoolCoursesById(int courseId, GetRequestCallBack<SchoolCourse> callback) {
		SchoolCourseGetRequestParamSet p = new SchoolCourseGetRequestParamSet();
		// A single course fetched by course_id.
		p.course_id.setValue(courseId);
		getResource(SchoolCourse.class, p, callback);
	}



	/**
	 * Asynchronously retrieves a course from an id, return full object SchoolCourse
	 * @param _schoolCourseId the id of the course
	 * @param _callback the callback
	 */
	public void getSchoolCoursesByIdFullObject(final int _schoolCourseId, final GetRequestCallBack<SchoolCourse> _callback) {
		// Fetches the user's whole course list (no window set) and searches it on the client for
		// the requested id.
		getResourceList(SchoolCourse.class, new SchoolCourseGetRequestParamSet(), new GetRequestCallBack<ResourcesListResource<SchoolCourse>>() {
			@Override
			public void requestResult(ResourcesListResource<SchoolCourse> res, int responseCode, String raw) {
				if (res != null) {
					for (SchoolCourse c : res.resourcesList) {
						// The first course whose id matches is returned, with raw passed as null
						// instead of the list's raw body.
						if (c.id == _schoolCourseId) {
							RequestBatchCallBack.callRequestCompletedOnCallbacks(c, responseCode, null, _callback);
							return;
						}
					}
				}
				// When the request fails or the course is missing, the callback gets null with the
				// request's own code. A successful request that lacks the course therefore reports
				// a success code with a null course.
				RequestBatchCallBack.callRequestCompletedOnCallbacks(null, responseCode, raw, _callback);
			}
		});
	}



	/**
	 * Asynchronously returns list of courses matching the given course name
	 * @param courseName the course name filter
	 * @param callback the callback
	 */
	public void getSchoolCoursesByName(String courseName, GetRequestCallBack<ResourcesListResource<SchoolCourse>> callback) {
		SchoolCourseGetRequestParamSet p = new SchoolCourseGetRequestParamSet();
		p.name.setValue(courseName);
		getResourceList(SchoolCourse.class, p, callback);
	}



	/**
	 * Asynchronously returns the search result for the given search string
	 * @param _schoolId the school id for the request scope
	 * @param _searchStr the searched string
	 * @param _onlyNonUserContent set to true to exclude users from the searched object types
	 * @param _callback the callback
	 */
	public void getSearch(Integer _schoolId, String _searchStr, boolean _onlyNonUserContent, GetRequestCallBack<ResourcesListResource<Search>> _callback) {
		SearchGetRequestParamSet p = new SearchGetRequestParamSet(_schoolId);
		if (_onlyNonUserContent) {
			// Uses the Search constants to choose between every object type and every type except
			// users.
			p.obj_types.setValue(Search.ALL_OBJ_TYPES_EXCEPT_USERS);
		} else {
			p.obj_types.setValue(Search.ALL_OBJ_TYPES);
		}
		p.search_str.setValue(_searchStr);
		getResourceList(Search.class, p, _callback);
	}



	/**
	 * Asynchronously retrieves a social group given its id
	 * @param groupId the social group id to retrieve
	 * @param callback the callback
	 */
	public void getSocialGroup(int groupId, GetRequestCallBack<SocialGroup> callback) {
		SocialGroupGetRequestParamSet p = new SocialGroupGetRequestParamSet();
		// A single group fetched by group_id.
		p.group_id.setValue(groupId);
		getResource(SocialGroup.class, p, callback);
	}



	/**
	 * Asynchronously retrieves the social groups matched by the calendar id
	 * @param calendarId the calendar id
	 * @param callbacks
	 */
	public void getSocialGroupByCalendarId(int calendarId, GetRequestCallBack<ResourcesListResource<SocialGroup>> ... callbacks) {
		SocialGroupGetRequestParamSet p = new SocialGroupGetRequestParamSet();
		// Groups linked to one calendar; no window is set.
		p.calendar_id.setValue(calendarId);
		getResourceList(SocialGroup.class, p, callbacks);
	}



	/**
	 * Asynchronously retrieves social groups of the given type for the given store
	 * @param storeId the store id to retrieve
	 * @param groupType the social group type to retrieve
	 * @param callbacks
	 */
	public void getSocialGroupByStoreId(int storeId, int groupType, GetRequestCallBack<ResourcesListResource<SocialGroup>> ... callbacks) {
		SocialGroupGetRequestParamSet p = new SocialGroupGetRequestParamSet();
		p.store_id.setValue(storeId);
		// Combines the store id with a group type filter.
		p.group_type.setValue(groupType);
		getResourceList(SocialGroup.class, p, callbacks);
	}



	/**
	 * Asynchronously retrieves a social group thread with its id
	 * @param threadId
	 * @param back the callback
	 */
	public void getSocialGroupThread(int threadId, GetRequestCallBack<SocialGroupThread> back) {
		SocialGroupThreadGetRequestParamSet p = new SocialGroupThreadGetRequestParamSet();
		// A single thread fetched by thread_id.
		p.thread_id.setValue(threadId);
		getResource(SocialGroupThread.class, p, back);
	}



	/**
	 * Asynchronously retrieves a social group thread comment
	 * @param commentId the id of the comment
	 * @param callbacks the callbacks
	 */
	public void getSocialGroupThreadComment(int commentId, GetRequestCallBack<SocialGroupComment> ... callbacks) {
		SocialGroupCommentGetRequestParamSet p = new SocialGroupCommentGetRequestParamSet();
		// A single comment fetched by comment_id; every callback in the varargs gets it.
		p.comment_id.setValue(commentId);
		getResource(SocialGroupComment.class, p, callbacks);
	}



	/**
	 * Asynchronously retrieves list of likes for social group thread comment
	 * @param commentId
	 * @param start
	 * @param end
	 * @param back the callback
	 */
	public void getSocialGroupThreadCommentLikes(int commentId, int start, int end, GetRequestCallBack<ResourcesListResource<SimpleUser>> back) {
		// 4 => social group comment
		getUserLikesForObject(4, commentId, start, end, back);
	}



	/**
	 * Asynchronously retrieves social group thread comments
	 * @param threadId
	 * @param start
	 * @param end
	 * @param callbacks
	 */
	public void getSocialGroupThreadComments(int threadId, int start, int end, GetRequestCallBack<ResourcesListResource<SocialGroupComment>> ... callbacks) {
		SocialGroupCommentGetRequestParamSet p = new SocialGroupCommentGetRequestParamSet();
		p.thread_id.setValue(threadId);
		// Comments of one thread, in the inclusive window.
		p.start_end.setValue(new Tuple2NN<>(start, end));
		getResourceList(SocialGroupComment.class, p, callbacks);
	}



	/**
	 * Asynchronously retrieves list of likes for social group thread
	 * @param threadId
	 * @param start
	 * @param end
	 * @param back the callback
	 */
	public void getSocialGroupThreadLikes(int threadId, int start, int end, GetRequestCallBack<ResourcesListResource<SimpleUser>> back) {
		// 3 => social group thread
		getUserLikesForObject(3, threadId, start, end, back);
	}



	/**
	 * Asynchronously retrieves social group threads of a social group
	 * @param groupId
	 * @param indexStart inclusive
	 * @param indexEnd inclusive
	 * @param threadSearch
	 * @param callbacks
	 */
	public void getSocialGroupThreads(int groupId, int indexStart, int indexEnd, String threadSearch, GetRequestCallBack<ResourcesListResource<SocialGroupThread>> ... callbacks) {
		SocialGroupThreadGetRequestParamSet p = new SocialGroupThreadGetRequestParamSet();
		p.group_id.setValue(groupId);
		p.start_end.setValue(new Tuple2NN<>(indexStart, indexEnd));
		// Blank or whitespace-only searches are omitted.
		if (Utils.isTrimmedStringNullOrEmpty(threadSearch) == false) {
			p.search_str.setValue(threadSearch);
		}
		getResourceList(SocialGroupThread.class, p, callbacks);
	}



	/**
	 * Asynchronously retrieves list of social groups of the given type
	 * @param start
	 * @param end
	 * @param groupType the type of social group to retrieve
	 * @param callback the callback
	 */
	public void getSocialGroups(int start, int end, Integer groupType, GetRequestCallBack<ResourcesListResource<SocialGroup>> callback) {
		SocialGroupGetRequestParamSet p = new SocialGroupGetRequestParamSet();
		p.start_end.setValue(new Tuple2NN<>(start, end));
		// groupType may be null; it is passed to setValue unchanged.
		p.group_type.setValue(groupType);
		getResourceList(SocialGroup.class, p, callback);
	}



	/**
	 * Asynchronously retrieves social post categories for the Campus Feed
	 * @param _start
	 * @param _end
	 * @param callbacks
	 */
	public void getSocialPostCategoriesForCampusFeed(Integer _start, Integer _end, GetRequestCallBack<ResourcesListResource<SocialPostCategory>> ... callbacks) {
		SocialPostCategoryGetRequestParamSet p = new SocialPostCategoryGetRequestParamSet();
		// The window values are Integer objects and are boxed into the tuple as given.
		p.start_end.setValue(new Tuple2NN<>(_start, _end));
		// campus feed types
		p.types.setValue(1);
		// types is fixed to 1, which the adjacent comment marks as the campus feed.
		getResourceList(SocialPostCategory.class, p, callbacks);
	}



	/**
	 * Asynchronously returns the store uniquely identified by its id
	 * @param schoolId
	 * @param storeId the store id
	 * @param callback the callback
	 */
	public void getStore(Integer schoolId, int storeId, GetRequestCallBack<Store> callback) {
		StoreGetRequestParamSet p = new StoreGetRequestParamSet(schoolId);
		// The store parameters take the nullable school id directly in their constructor.
		p.store_id.setValue(storeId);
		getResource(Store.class, p, callback);
	}



	/**
	 * Asynchronously retrieves the store announcements
	 * @param schoolId
	 * @param start
	 * @param end
	 * @param callback the callback
	 */
	public void getStoreAnnouncements(Integer schoolId, int start, int end, GetRequestCallBack<ResourcesListResource<StoreAnnouncement>> callback) {
		StoreAnnouncementGetRequestParamSet p = new StoreAnnouncementGetRequestParamSet(schoolId);
		p.start_end.setValue(new Tuple2NN<>(start, end));
		// Inclusive window over announcements in the given school scope.
		getResourceList(StoreAnnouncement.class, p, callback);
	}



	/**
	 * Asynchronously returns the list of store
	 * @param schoolId
	 * @param categoryId the category id, can be null, 0 is sent as -1
	 * @param latitude
	 * @param longitude
	 * @param start
	 * @param end
	 * @param searchStr the text to search stores for
	 * @param callback the callback
	 */
	public void getStores(Integer schoolId, Integer categoryId, Double latitude, Double longitude, int start, int end, String searchStr, GetRequestCallBack<ResourcesListResource<Store>> callback) {
		StoreGetRequestParamSet p = new StoreGetRequestParamSet(schoolId);
		p.start_end.setValue(new Tuple2NN<>(start, end));
		// null stays null, 0 is sent as -1, and any other value is sent unchanged; for example, 0
		// becomes -1 and 4 stays 4.
		p.category_id.setValue(categoryId == null ? null : Integer.valueOf(categoryId == 0 ? -1 : categoryId));
		p.latitude.setValue(latitude);
		p.longitude.setValue(longitude);
		// A null or empty search string is not sent.
		if (Utils.isStringNullOrEmpty(searchStr) == false) {
			p.search_str.setValue(searchStr);
		}
		getResourceList(Store.class, p, callback);
	}



	/**
	 * Asynchronously returns user calendar data given a user calendar id
	 * @param schoolId
	 * @param calendarId the calendar id
	 * @param callback the callback
	 */
	public void getUserCalendar(Integer schoolId, int calendarId, GetRequestCallBack<UserCalendar> callback) {
		UserCalendarGetRequestParamSet p = new UserCalendarGetRequestParamSet(schoolId);
		// A single calendar fetched by calendar_id within the school scope.
		p.calendar_id.setValue(calendarId);
		getResource(UserCalendar.class, p, callback);
	}



	/**
	 * Retrieves all calendars of the requested type
	 * @param _calendarType the type of the calendar to get
	 * @param _callback
	 */
	public void getUserCalendarsByType(final int _calendarType, final GetRequestCallBack<ResourcesListResource<UserCalendar>> _callback) {
		// Downloads every calendar of the user in 10000-row pages with no type filter, then keeps
		// only the requested type on the client.
		this.getFullResourceList(new FullResourceListFetcher<UserCalendar>() {
			@Override
			public void getResourceList(int indexStart, int indexEnd, GetRequestCallBack<ResourcesListResource<UserCalendar>> callback) {
				UserCalendarGetRequestParamSet p = new UserCalendarGetRequestParamSet();
				// The server receives only the window; filtering by type happens in the completion
				// callback.
				p.start_end.setValue(new Tuple2NN<>(indexStart, indexEnd));

				SLMAPIBridge.this.getResourceList(UserCalendar.class, p, callback);
			}
		}, new GetRequestCallBack<ResourcesListResource<UserCalendar>>() {
			@Override
			protected void requestResult(ResourcesListResource<UserCalendar> content, int responseCode, String raw) {
				// Removes entries through the iterator so the list can shrink while it is
				// traversed; the filtered list is the one delivered.
				if (content != null) {
					// filter out not requested calendars
					Iterator<UserCalendar> it = content.resourcesList.iterator();
					while (it.hasNext()) {
						if (it.next().type != _calendarType) {
							it.remove();
						}
					}
				}
				// Unlike getFullResourceList's own use of _callback, a null callback is tolerated
				// here.
				if (_callback != null) {
					_callback.requestCompleted(content, responseCode, raw);
				}
			}
		});
	}



	/**
	 * Asynchronously returns user chat messages
	 * @param otherUserId the id of the other user to get the chat messages with
	 * @param _indexStart inclusive
	 * @param _indexEnd inclusive
	 * @param _callbacks
	 */
	public void getUserChatMessages(int otherUserId, int _indexStart, int _indexEnd, GetRequestCallBack<ResourcesListResource<UserChatMessage>> ... _callbacks) {
		UserChatMessageGetRequestParamSet p = new UserChatMessageGetRequestParamSet();
		p.start_end.setValue(new Tuple2NN<>(_indexStart, _indexEnd));
		// Messages exchanged with one other user, in the inclusive index window.
		p.user_id.setValue(otherUserId);
		getResourceList(UserChatMessage.class, p, _callbacks);
	}



	/**
	 * Asynchronously retrieves the curriculum information for the Current User
	 * @param _indexStart inclusive
	 * @param _indexEnd inclusive
	 * @param _currentUserCalendarId the id of the curriculum calendar
	 * @param _callbacks
	 */
	public void getUserCurriculum(int _indexStart, int _indexEnd, int _currentUserCalendarId, GetRequestCallBack<ResourcesListResource<UserCurriculum>> ... _callbacks) {
		UserCurriculumGetRequestParamSet p = new UserCurriculumGetRequestParamSet();
		p.start_end.setValue(new Tuple2NN<>(_indexStart, _indexEnd));
		// Curriculum rows for one calendar of the current user.
		p.calendar_id.setValue(_currentUserCalendarId);
		getResourceList(UserCurriculum.class, p, _callbacks);
	}



	/**
	 * Asynchronously retrieves Current User's verified attended Campus Events
	 * @param indexStart
	 * @param indexEnd
	 * @param needFeedback true to only get the events without feedback
	 * @param callbacks
	 */
	public void getUserEventVerifiedAttended(int indexStart, int indexEnd, boolean needFeedback, GetRequestCallBack<ResourcesListResource<Event>> ... callbacks) {
		EventGetRequestParamSet p = new EventGetRequestParamSet();
		p.start_end.setValue(new Tuple2NN<>(indexStart, indexEnd));
		// verified_attended_only is always 1; no_feedback_only is added only when needFeedback is
		// true.
		p.verified_attended_only.setValue(1);
		if (needFeedback) {
			p.no_feedback_only.setValue(1);
		}
		getResourceList(Event.class, p, callbacks);
	}



	/**
	 * Asynchronously retrieves all user events for the given calendar id
	 * @param _schoolId the school id for the request scope
	 * @param _calendarId the calendar id
	 * @param _indexStart inclusive
	 * @param _indexEnd inclusive
	 * @param _callback the callback
	 */
	public void getUserEventsForCalendarId(Integer _schoolId, int _calendarId, int _indexStart, int _indexEnd, GetRequestCallBack<ResourcesListResource<UserEvent>> _callback) {
		// The scope flag is true only when a school id is given.
		UserEventGetRequestParamSet p = new UserEventGetRequestParamSet(_schoolId != null);
		p.start_end.setValue(new Tuple2NN<>(_indexStart, _indexEnd));
		p.calendar_id.setValue(_calendarId);
		p.start.setValue(0L);
		// The time range 0..Long.MAX_VALUE lets every event through, so only the index window
		// limits the result; getAllUserEventsForCalendarId pages over that window.
		p.end.setValue(Long.MAX_VALUE);
		getResourceList(UserEvent.class, p, _callback);
	}



	/**
	 * Asynchronously retrieves the list of user's friends of an user (can be current user)
	 * @param currentUserId
	 * @param otherUserId
	 * @param start
	 * @param end
	 * @param _callback the callback
	 */
	public void getUserFriends(final int currentUserId, int otherUserId, int start, int end, final GetRequestCallBack<ResourcesListResource<User>> _callback) {
		UserGetRequestParamSet p = new UserGetRequestParamSet(properties.isIntegrationDevEnv());
		// The same id lists the current user's friends through a paged list request; a different
		// id fetches one User with its friend_list embedded and the window sent as start and end.
		if (currentUserId == otherUserId) {
			// current user => better use browsing
			p.start_end.setValue(new Tuple2NN<>(start, end));
			p.friends_only.setValue(1);
			getResourceList(User.class, p, _callback);
		} else {
			// other user
			p.user_id.setValue(otherUserId);
			// with_friends must be set for the returned User to carry friend_list, which the
			// callback below wraps.
			p.with_friends.setValue(1); // need to set it
			p.start.setValue(start);
			p.end.setValue(end);
			getResource(User.class, p, new GetRequestCallBack<User>() {
				@Override
				public void requestResult(User res, int responseCode, String raw) {
					// Wraps friend_list into a list resource so both branches deliver the same
					// type; a null user gives null.
					RequestBatchCallBack.callRequestCompletedOnCallbacks(
							res == null ? null : new ResourcesListResource<>(res.friend_list),
									responseCode,
									raw,
									_callback);
				}
			});
		}
	}



	/**
	 * Asynchronously get the user data for the user id
	 * @param userId
	 * @param _callback the callback
	 */
	public void getUserFromId(int userId, GetRequestCallBack<User> _callback) {
		UserGetRequestParamSet p = new UserGetRequestParamSet(properties.isIntegrationDevEnv());
		p.user_id.setValue(userId);
		// with_friends = 1 asks for the friend list along with the user.
		p.with_friends.setValue(1);
		getResource(User.class, p, _callback);
	}



	/**
	 * Asynchronously retrieves a list of users which correspond to the name
	 * @param name
	 * @param maxResultCount
	 * @param _callback the callback
	 */
	public void getUserListFromName(String name, int maxResultCount, GetRequestCallBack<ResourcesListResource<User>> _callback) {
		UserGetRequestParamSet p = new UserGetRequestParamSet(properties.isIntegrationDevEnv());
		p.name.setValue(name);
		// Results are limited to the window 1..maxResultCount.
		p.start_end.setValue(new Tuple2NN<>(1, maxResultCount));
		getResourceList(User.class, p, _callback);
	}



	/**
	 * Asynchronously retrieves list of users present in a social group
	 * @param groupId
	 * @param start
	 * @param end
	 * @param callbacks
	 */
	public void getUsersFromSocialGroupId(int groupId, int start, int end, GetRequestCallBack<ResourcesListResource<User>> ... callbacks) {
		UserGetRequestParamSet p = new UserGetRequestParamSet(properties.isIntegrationDevEnv());
		p.start_end.setValue(new Tuple2NN<>(start, end));
		// Members of one group, in the inclusive window.
		p.group_id.setValue(groupId);
		getResourceList(User.class, p, callbacks);
	}



	/**
	 * @return true if a login (email and password) are cached for login, false otherwise
	 */
	public boolean hasLoginCredentials() {
		// Both the email and the password hash must be cached; the enforced school id is optional.
		return this.userCredentialsCache.getUserEmail() != null && this.userCredentialsCache.getUserPasswordMD5Hash() != null;
	}



	/**
	 * We consider that the session is valid if it's not null
	 * @return true if the session is valid, false if it's null
	 */
	boolean isSessionValid() {
		// Only nullness is checked; whether the server still accepts the session is not known
		// here.
		return this.currentSession != null;
	}



	/**
	 * Log out the user
	 * This methods runs on the session related queue, and waits for the queue to finish executing the logout run
	 */
	public void logout() {
		// A priority runnable is taken ahead of the session tasks already waiting. The caller is
		// then blocked until the queue has executed what it currently holds, so on return the
		// session and password hash are cleared.
		this.sessionRelatedNetworkActionsQueue.postPriorityRunnable(new Runnable() {
			@Override
			public void run() {
				logoutRun();
			}
		});
		// wait for logout to finish
		this.sessionRelatedNetworkActionsQueue.waitForCurrentRunnablesExecution();
	}



	/**
	 * Asynchronously upload or links the academic account for the user
	 * @param integrationDataId
	 * @param username
	 * @param password
	 * @param callbacks
	 */
	public void postAcademicAccount(int integrationDataId, String username, String password, PostRequestCallBack<AcademicAccount> ... callbacks) {
		AcademicAccountPostRequestParamSet p = new AcademicAccountPostRequestParamSet(this.properties.isIntegrationDevEnv());
		// Links the account through integration_data_id, with the username and password as given.
		p.integration_data_id.setValue(integrationDataId);
		p.account_username.setValue(username);
		p.account_password.setValue(password);
		postResource(AcademicAccount.class, p, callbacks);
	}



	/**
	 * Asynchronously upload a list of App Events to be processed
	 * @param deviceIdentifierId
	 * @param userId
	 * @param eventsList
	 * @param _callback
	 */
	public void postAppEventBatch(int deviceIdentifierId, int userId, List<AppEvent> eventsList, PostRequestCallBack<PlainTextResource> _callback) {
		AppEventPostRequestParamSet p = new AppEventPostRequestParamSet();
		p.device_identifier.setValue(deviceIdentifierId);
		p.user_id.setValue(userId);
		// Events are converted one by one. An event whose toJSONObject throws is printed and
		// skipped, and the remaining events are still sent.
		PrimitiveObjectsArray eventsArray = new PrimitiveObjectsArray();
		for (AppEvent e : eventsList) {
			try {
				eventsArray.addJSONObject(e.toJSONObject());
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		p.app_events.setValue(eventsArray);

		// The server's answer is read as PlainTextResource rather than as AppEvent.
		postResource(AppEvent.class, PlainTextResource.class, p, _callback);
	}



	/**
	 * Asynchronously submits a comment on a campus wall thread
	 * @param threadId
	 * @param commentMessage
	 * @param imageURLs
	 * @param back
	 */
	public void postCampusWallComment(int threadId, String commentMessage, List<String> imageURLs, PostRequestCallBack<CampusWallComment> ... back) {
		CampusWallCommentPostRequestParamSet p = new CampusWallCommentPostRequestParamSet();
		p.thread_id.setValue(threadId);
		p.comment.setValue(commentMessage);
		// The image URLs are wrapped in a PrimitiveObjectsArray so they are sent as an array
		// value.
		p.comment_image_url_list.setValue(new PrimitiveObjectsArray(imageURLs));
		postResource(CampusWallComment.class, p, back);
	}



	/**
	 * Asynchronously submits a campus wall thread
	 * @param postType
	 * @param message
	 * @param imageURLs
	 * @param back
	 */
	public void postCampusWallThread(int postType, String message, List<String> imageURLs, PostRequestCallBack<CampusWallThread>... back) {
		CampusWallThreadPostRequestParamSet p = new CampusWallThreadPostRequestParamSet();
		p.post_type.setValue(postType);
		p.message.setValue(message);
		// Same array wrapping for the thread's image URLs.
		p.message_image_url_list.setValue(new PrimitiveObjectsArray(imageURLs));
		postResource(CampusWallThread.class, p, back);
	}



	/**
	 * Asynchronously creates a new DeviceIdentifier
	 * @param osVer
	 * @param deviceModel
	 * @param back the callback
	 */
	public void postDeviceIdentifier(String osVer, String deviceModel, PostRequestCallBack<DeviceIdentifier> back) {
		DeviceIdentifierPostRequestParamSet p = new DeviceIdentifierPostRequestParamSet();
		// Only the OS version and device model are sent.
		p.os_ver.setValue(osVer);
		p.device_model.setValue(deviceModel);
		postResource(DeviceIdentifier.class, p, back);
	}



	/**
	 * Asynchronously send a friend request
	 * @param user_id
	 * @param _callback the callback
	 */
	public void postFriendRequest(int user_id, PostRequestCallBack<FriendRequest> _callback) {
		// The target user's id goes into the constructor; nothing else is set.
		postResource(FriendRequest.class, new FriendRequestPostRequestParamSet(user_id), _callback);
	}



	/**
	 * Asynchronously upload an image and links it (if required) to an object
	 * @param _image the image to upload
	 * @param _imageTypeObjType the image type
	 * @param _callbacks the list of callbacks, also notified of the upload progress in percent
	 */
	public void postImage(File _image, int _imageTypeObjType, final PostRequestCallBack<UploadedImage> ... _callbacks) {
		// The size is read once, before the upload; every progress percentage is computed against
		// it.
		final long fileSize = _image.length();
		ProgressFileRequestBody.ProgressListener pl = new ProgressFileRequestBody.ProgressListener() {
			@Override
			public void transferred(long transferredBytesCount) {
				// A zero-length file reports no progress, which also avoids dividing by zero.
				if (fileSize != 0) {
					// Multiplies in long before dividing and then casts; for example, 512 of 2048
					// bytes gives 51200 / 2048 = 25, and 2047 of 2048 truncates to 99.
					int progress = (int) (transferredBytesCount * 100 / fileSize);
					PostRequestCallBack.callRequestProgressOnCallbacks(progress, _callbacks);
				}
			}
		};
		// The listener goes into the parameter set together with the file and image type; progress
		// comes from the transfer of that file.
		UploadedImagePostRequestParamSet params = new UploadedImagePostRequestParamSet(_image, _imageTypeObjType, pl);

		// The same callbacks receive both the progress calls and the final result.
		postResource(UploadedImage.class, params, _callbacks);
	}



	/**
	 * Asynchronously uploads the user's device information to obtain push notifications
	 * @param _schoolId the school id for the request scope
	 * @param _deviceIdentifier
	 * @param _osVer
	 * @param _deviceModel
	 * @param _callback the callback
	 */
	public void postPushNotificationsRegistration(@Nullable Integer _schoolId, String _deviceIdentifier, String _osVer, String _deviceModel, PostRequestCallBack<GCMRegistrationID> _callback) {
		// The nullable school id and the device identifier go into the constructor; the OS version
		// and model are set afterwards.
		GCMRegistrationIDPostRequestParamSet p = new GCMRegistrationIDPostRequestParamSet(_schoolId, _deviceIdentifier);
		p.os_ver.setValue(_osVer);
		p.device_model.setValue(_deviceModel);
		postResource(GCMRegistrationID.class, p, _callback);
	}



	/**
	 * Asynchronously posts a resource
	 * @param _targetClass the resource class
	 * @param _resourcePostRequestParams the POST parameters
	 * @param _callbacks
	 */
	public <T extends AbstractResource> void postResource(Class<T> _targetClass, AbstractPostRequestParamSet<T> _resourcePostRequestParams, PostRequestCallBack<T> ... _callbacks) {
		// Delegates with the target class used as the return class.
		postResource(_targetClass, _targetClass, _resourcePostRequestParams, _callbacks);
	}



	/**
	 * Asynchronously posts a resource
	 * @param _targetClass the resource class
	 * @param _returnClass the returned resource class
	 * @param _resourcePostRequestParams the POST parameters
	 * @param _callbacks
	 */
	public <T extends AbstractResource, R extends AbstractResource> void postResource(final Class<T> _targetClass, final Class<R> _returnClass, final AbstractPostRequestParamSet<T> _resourcePostRequestParams, final PostRequestCallBack<R> ... _callbacks) {
		// Posts the POST to the executor; the varargs callbacks are captured as is.
		this.networkActionsExecutor.postRunnable(new Runnable() {
			@Override
			public void run() {
				SLMAPIBridge.this.postResourceRun(_targetClass, _returnClass, _resourcePostRequestParams, _callbacks);
			}
		});
	}



	/**
	 * Asynchronously posts a course object
	 * @param program
	 * @param courseName
	 * @param programName
	 * @param back
	 */
	public void postSchoolCourse(String program, String courseName, String programName, PostRequestCallBack<SchoolCourse> back) {
		// The program goes into the constructor; the course and program names are set as fields.
		SchoolCoursePostRequestParamSet p = new SchoolCoursePostRequestParamSet(program);
		p.course_name.setValue(courseName);
		p.program_name.setValue(programName);
		postResource(SchoolCourse.class, p, back);
	}



	/**
	 * Asynchronously submits a school course integration sync
	 * @param integrationId
	 * @param passwordContent
	 * @param passwordTypeEnum the stored password type, 0 if no password, 1 for a temp password
	 * @param isCiphertext if true, the content is the ciphertext
	 * @param callbacks the callbacks
	 */
	public void postSchoolCourseSync(int integrationId, String passwordContent, int passwordTypeEnum, boolean isCiphertext, PostRequestCallBack<PlainTextResource> ... callbacks) {
		// Chooses which field carries the password. Type 0 sends none. A ciphertext goes to
		// password_ciphertext whatever the type. Type 1 in plain text goes to temp_password; any
		// other type goes to account_password. For example, (type 2, not cipher) sends
		// account_password.
		SchoolCourseIntegrationSyncPostRequestParamSet p = new SchoolCourseIntegrationSyncPostRequestParamSet(this.properties.isIntegrationDevEnv(), integrationId);
		// if password set
		if (passwordTypeEnum != 0) {
			if (isCiphertext) {
				// send ciphertext
				p.password_ciphertext.setValue(passwordContent);
			} else if (passwordTypeEnum == 1) {
				// A null or empty temporary password is not sent.
				if (Utils.isStringNullOrEmpty(passwordContent) == false) {
					p.temp_password.setValue(passwordContent);
				}
			} else {
				p.account_password.setValue(passwordContent);
			}
		}

		// The sync answer is read as PlainTextResource.
		postResource(SchoolCourseSync.class, PlainTextResource.class, p, callbacks);
	}



	/**
	 * Asynchronously submits a social group thread
	 * @param groupId
	 * @param message
	 * @param imageURLs
	 * @param callbacks
	 */
	public void postSocialGroupThread(int groupId, String message, List<String> imageURLs, PostRequestCallBack<SocialGroupThread> ... callbacks) {
		SocialGroupThreadPostRequestParamSet p = new SocialGroupThreadPostRequestParamSet();
		p.group_id.setValue(groupId);
		p.message.setValue(message);
		// The image URLs are wrapped as an array value, as for campus wall threads.
		p.message_image_url_list.setValue(new PrimitiveObjectsArray(imageURLs));
		postResource(SocialGroupThread.class, p, callbacks);
	}



	/**
	 * Asynchronously submits a comment on a social group thread
	 * @param threadId
	 * @param commentMessage
	 * @param imageURLs
	 * @param callbacks
	 */
	public void postSocialGroupThreadComment(int threadId, String commentMessage, List<String> imageURLs, PostRequestCallBack<SocialGroupComment> ... callbacks) {
		SocialGroupCommentPostRequestParamSet p = new SocialGroupCommentPostRequestParamSet();
		p.thread_id.setValue(threadId);
		p.comment.setValue(commentMessage);
		// The comment's image URLs are sent as an array value.
		p.comment_image_url_list.setValue(new PrimitiveObjectsArray(imageURLs));
		postResource(SocialGroupComment.class, p, callbacks);
	}



	/**
	 * Asynchronously creates a user (register) and links academic credentials to user
	 * @param device_identifier
	 * @param school_id
	 * @param integrationDataId
	 * @param username
	 * @param password in cleartext
	 * @param callback the callback
	 */
	public void postUser(String device_identifier, int school_id, int integrationDataId, String username, String password, PostRequestCallBack<User> callback) {
		// Academic registration: the username and password are sent exactly as given, without
		// hashing.
		UserPostRequestParamSet p = new UserPostRequestParamSet(properties.isIntegrationDevEnv());
		p.device_identifier.setValue(device_identifier);
		p.school_id.setValue(school_id);
		p.integration_data_id.setValue(integrationDataId);
		p.academic_account_username.setValue(username);
		p.academic_account_password.setValue(password);
		postResource(User.class, p, callback);
	}



	/**
	 * Asynchronously creates a user (register) and links user account to user<br/>
	 * Standard Personal (classic) registration
	 * @param device_identifier
	 * @param school_id
	 * @param email
	 * @param password the password in cleartext, will be hashed
	 * @param firstname
	 * @param lastname
	 * @param callback the callback
	 */
	public void postUser(String device_identifier, int school_id, String email, String password, String firstname, String lastname, PostRequestCallBack<User> callback) {
		UserPostRequestParamSet p = new UserPostRequestParamSet(properties.isIntegrationDevEnv());
		p.device_identifier.setValue(device_identifier);
		p.school_id.setValue(school_id);
		// Personal registration: the password is hashed with Utils.stringToMD5 before it is sent;
		// the email and names go as given.
		p.password.setValue(Utils.stringToMD5(password));
		p.email.setValue(email);
		p.firstname.setValue(firstname);
		p.lastname.setValue(lastname);
		postResource(User.class, p, callback);
	}



	/**
	 * Asynchronously creates a new user calendar
	 * @param type
	 * @param _timezone the user time zone id
	 * @param activeFrom inclusive
	 * @param activeUntil inclusive
	 * @param color
	 * @param back the callback
	 */
	public void postUserCalendar(int type, String _timezone, Long activeFrom, Long activeUntil, String color, PostRequestCallBack<UserCalendar> back) {
		UserCalendarPostRequestParamSet p = new UserCalendarPostRequestParamSet(_timezone);
		p.type.setValue(type);
		// The active range is sent only when both bounds are non-null and neither is -1; for
		// example, (100, -1) sends neither bound.
		if ((activeFrom != null && activeUntil != null) && (activeFrom != -1 && activeUntil != -1)) {
			p.active_from.setValue(activeFrom);
			p.active_until.setValue(activeUntil);
		}
		// color is set even when null.
		p.color.setValue(color);
		postResource(UserCalendar.class, p, back);
	}



	/**
	 * Asynchronously creates a new user event
	 * @param calendarId the id of the calendar the user event belongs to
	 * @param type the user event type
	 * @param title the event title, can be null
	 * @param description the event description, can be null
	 * @param imageUrl the event image url, can be null
	 * @param isAllDay whether the event is an all day event
	 * @param start the event start
	 * @param end the event end
	 * @param reminder_time the reminder time, set to a negative value to have no reminder
	 * @param times can be null, sub event times and info, a null or empty list means a non recurring event
	 * @param location the name of the location
	 * @param latitude the latitude of the location
	 * @param longitude the longitude of the location
	 * @param extra_id
	 * @param ref_id
	 * @param extra_status
	 * @param back the callback
	 */
	public void postUserEvent(int calendarId, int type, String title, String description, String imageUrl, boolean isAllDay, long start, long end, long reminder_time,
			List<RecurringTimeInformation> times, String location, Double latitude, Double longitude, int extra_id, int ref_id, int extra_status, PostRequestCallBack<UserEvent> back) {
		UserEventPostRequestParamSet p = new UserEventPostRequestParamSet();
		p.calendar_id.setValue(calendarId);
		p.type.setValue(type);
		p.title.setValue(title);
		p.description.setValue(description);
		p.image_url.setValue(imageUrl);
		// The all-day flag is sent as 1 or 0.
		p.is_all_day.setValue(isAllDay ? 1 : 0);
		p.start.setValue(start);
		p.end.setValue(end);
		// A negative reminder omits alert_time; 0 is still sent as a reminder time.
		if (reminder_time >= 0) {
			p.alert_time.setValue(reminder_time);
		}
		// Each recurring time becomes an inner array [day_of_week, start_time, end_time]. A null
		// or empty list marks the event as not recurring and sends no times.
		if (times != null && times.isEmpty() == false) {
			PrimitiveObjectsArray timesArray = new PrimitiveObjectsArray();
			for (RecurringTimeInformation time : times) {
				PrimitiveObjectsArray timeArray = new PrimitiveObjectsArray();
				timeArray.addInteger(time.recurring_day_of_week);
				timeArray.addLong(time.recurring_start_time);
				timeArray.addLong(time.recurring_end_time);

				timesArray.addArray(timeArray);
			}
			p.is_recurring.setValue(1);
			p.times_to_add.setValue(timesArray);
		} else {
			p.is_recurring.setValue(0);
		}
		p.location.setValue(location);
		p.latitude.setValue(latitude);
		p.longitude.setValue(longitude);
		// extra_id, ref_id and extra_status are always sent as the given ints.
		p.extra_id.setValue(extra_id);
		p.ref_id.setValue(ref_id);
		p.extra_status.setValue(extra_status);
		postResource(UserEvent.class, p, back);
	}



	/**
	 * Asynchronously submits a user event integration sync
	 * @param integrationId
	 * @param passwordContent
	 * @param passwordTypeEnum the stored password type, 0 if no password, 1 for a temp password
	 * @param isCiphertext if true, the content is the ciphertext
	 * @param callbacks the callbacks
	 */
	public void postUserEventIntegrationSync(int integrationId, String passwordContent, int passwordTypeEnum, boolean isCiphertext, PostRequestCallBack<PlainTextResource> ... callbacks) {
		// Same password branching as postSchoolCourseSync, except that a type-1 temporary password
		// is sent even when it is null or empty.
		UserEventIntegrationSyncPostRequestParamSet p = new UserEventIntegrationSyncPostRequestParamSet(this.properties.isIntegrationDevEnv(), integrationId);
		// if password set
		if (passwordTypeEnum != 0) {
			if (isCiphertext) {
				// send ciphertext
				p.password_ciphertext.setValue(passwordContent);
			} else if (passwordTypeEnum == 1) {
				p.temp_password.setValue(passwordContent);
			} else {
				p.account_password.setValue(passwordContent);
			}
		}

		// The sync targets UserEvent and reads the answer as PlainTextResource.
		postResource(UserEvent.class, PlainTextResource.class, p, callbacks);
	}



	/**
	 * Asynchronously edits the academic account for the current user
	 * @param accountId
	 * @param userName
	 * @param userPassword
	 * @param callbacks the callbacks
	 */
	public void putAcademicAccount(int accountId, @NonNull String userName, @NonNull String userPassword, PutRequestCallBack<AcademicAccount> ... callbacks) {
		// Identifies the account by its id in the constructor and replaces its username and
		// password.
		AcademicAccountPutRequestParamSet p = new AcademicAccountPutRequestParamSet(this.properties.isIntegrationDevEnv(), accountId);
		p.account_username.setValue(userName);
		p.account_password.setValue(userPassword);
		putResource(AcademicAccount.class, p, callbacks);
	}



	/**
	 * Asynchronously edits the academic account for the current user
	 * @param schoolId
	 * @param username
	 * @param password
	 * @param callbacks the callbacks
	 */
	public void putAcademicAccountForAuth(int schoolId, @Nullable String username, @NonNull String password, PutRequestCallBack<AcademicAccount> ... callbacks) {
		// Identifies the account by school rather than by account id; the username may be null,
		// the password must be given.
		AcademicAccountPutRequestParamSet p = new AcademicAccountPutRequestParamSet(this.properties.isIntegrationDevEnv());
		p.school_id.setValue(schoolId);
		p.account_username.setValue(username);
		p.account_password.setValue(password);
		putResource(AcademicAccount.class, p, callbacks);
	}



	/**
	 * Asynchronously starts the process of sending a reset password email
	 * @param schoolId
	 * @param _email the user's email
	 * @param callback the callback
	 */
	public void putAppConfigurationRequestResetPassword(Integer schoolId, String _email, PutRequestCallBack<PlainTextResource> callback) {
		// reset_password and force_reset_password are both set to 1; the answer is read as plain
		// text.
		AppConfigurationPutRequestParamSet p = new AppConfigurationPutRequestParamSet();
		p.school_id.setValue(schoolId);
		p.email.setValue(_email);
		p.reset_password.setValue(1);
		p.force_reset_password.setValue(1);
		putResource(AppConfiguration.class, PlainTextResource.class, p, callback);
	}



	/**
	 * Subscribes to the given calendar
	 * @param calendarId
	 * @param back the callback
	 */
	public void putCalendarSubscribe(int calendarId, PutRequestCallBack<UserCalendar> back) {
		UserCalendarPutRequestParamSet p = new UserCalendarPutRequestParamSet(calendarId);
		// subscribe 1 joins the calendar; putCalendarUnSubscribe sends 0 through the same
		// parameter.
		p.subscribe.setValue(1);
		putResource(UserCalendar.class, p, back);
	}



	/**
	 * Unsubscribes from the given calendar
	 * @param calendarId
	 * @param back the callback
	 */
	public void putCalendarUnSubscribe(int calendarId, PutRequestCallBack<UserCalendar> back) {
		UserCalendarPutRequestParamSet p = new UserCalendarPutRequestParamSet(calendarId);
		// subscribe 0 leaves the calendar.
		p.subscribe.setValue(0);
		putResource(UserCalendar.class, p, back);
	}



	/**
	 * Asynchronously updates user's location while using campus game
	 * @param gameId
	 * @param lastKnownUserLatitude
	 * @param lastKnownUserLongitude
	 * @param callbacks the callbacks, receiving the GamePlay object for the Campus Game
	 */
	public void putCampusGameCurrentUserLocation(int gameId, double lastKnownUserLatitude, double lastKnownUserLongitude, PutRequestCallBack<Gameplay12> ... callbacks) {
		CampusGamePutRequestParamSet p = new CampusGamePutRequestParamSet(gameId);
		// The app version from the properties is sent with every campus game update; the answer is
		// read as Gameplay12.
		p.ver.setValue(this.properties.getAppVersion());
		p.latitude.setValue(lastKnownUserLatitude);
		p.longitude.setValue(lastKnownUserLongitude);
		putResource(CampusGame.class, Gameplay12.class, p, callbacks);
	}



	/**
	 * Asynchronously updates campus game (fb_share) => reserved for Campus Game Sharing
	 * @param gameId
	 * @param callbacks the callbacks
	 */
	public void putCampusGameShared(int gameId, PutRequestCallBack<CampusGame> ... callbacks) {
		CampusGamePutRequestParamSet p = new CampusGamePutRequestParamSet(gameId);
		p.ver.setValue(this.properties.getAppVersion());
		// fb_share = 1 with no location; the answer is read as CampusGame.
		p.fb_share.setValue(1);
		putResource(CampusGame.class, p, callbacks);
	}



	/**
	 * Asynchronously updates campus game where user is taking the prize
	 * @param gameId
	 * @param lastKnownUserLatitude
	 * @param lastKnownUserLongitude
	 * @param callbacks the callbacks, receiving the GamePlay object for the Campus Game
	 */
	public void putCampusGameTakePrize(int gameId, double lastKnownUserLatitude, double lastKnownUserLongitude, PutRequestCallBack<Gameplay12> ... callbacks) {
		CampusGamePutRequestParamSet p = new CampusGamePutRequestParamSet(gameId);
		p.ver.setValue(this.properties.getAppVersion());
		p.latitude.setValue(lastKnownUserLatitude);
		p.longitude.setValue(lastKnownUserLongitude);
		// Sends the location together with take_prize = 1, so the claim is made at the user's last
		// known position.
		p.take_prize.setValue(1);
		putResource(CampusGame.class, Gameplay12.class, p, callbacks);
	}



	/**
	 * Asynchronously submits user's rating (percent), and feedback text
	 * @param serviceProviderId
	 * @param checkinId
	 * @param userFeedbackPercent
	 * @param feedbackText
	 * @param callbacks
	 */
	public void putCampusServiceProviderFeedback(int serviceProviderId, int checkinId, int userFeedbackPercent, @Nullable String feedbackText, PutRequestCallBack<CampusServiceProvider> ... callbacks) {
		CampusServiceProviderPutRequestParamSet p = new CampusServiceProviderPutRequestParamSet();
		// The rating is a percentage; the feedback text may be null and is passed through as is.
		p.service_provider_id.setValue(serviceProviderId);
		p.verified_checkin_id.setValue(checkinId);
		p.user_rating_percent.setValue(userFeedbackPercent);
		p.user_feedback_text.setValue(feedbackText);
		putResource(CampusServiceProvider.class, p, callbacks);
	}



	/**
	 * Asynchronously attempts to verify check in with the user entered text
	 * @param userEnteredText
	 * @param callbacks
	 */
	public void putCampusServiceProviderQRContent(String userEnteredText, PutRequestCallBack<CampusServiceProvider> ... callbacks) {
		CampusServiceProviderPutRequestParamSet p = new CampusServiceProviderPutRequestParamSet();
		// enter text verification method
		p.checkin_verification_method.setValue(3);
		// The typed text is the verification data checked on the server.
		p.checkin_verification_data.setValue(userEnteredText);
		putResource(CampusServiceProvider.class, p, callbacks);
	}



	/**
	 * Asynchronously updates the current user's membership visibility
	 * @param _memberShipVisibility
	 * @param _callbacks the callbacks
	 */
	public void putCurrentUserMemberShipVisibility(final int _memberShipVisibility, final PutRequestCallBack<User> ... _callbacks) {
		// Session queue, so the visibility change is ordered with the other current-user edits.
		this.sessionRelatedNetworkActionsQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				UserPutRequestParamSet p = new UserPutRequestParamSet(properties.isIntegrationDevEnv());
				p.is_membership_visible.setValue(_memberShipVisibility);
				putResourceRun(User.class, p, _callbacks);
			}
		});
	}



	/**
	 * Asynchronously updates the user's notifications enabled status
	 * @param _globalNotify
	 * @param _campusGroupNotify
	 * @param _callbacks the callbacks
	 */
	public void putCurrentUserNotificationsEnabled(final boolean _globalNotify, final boolean _campusGroupNotify, PutRequestCallBack<User> ... _callbacks) {
		this.sessionRelatedNetworkActionsQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				UserPutRequestParamSet p = new UserPutRequestParamSet(properties.isIntegrationDevEnv());
				// The two booleans are passed to setValue directly rather than converted to 1 or
				// 0.
				p.global_notify.setValue(_globalNotify);
				p.campus_group_notify.setValue(_campusGroupNotify);
				putResourceRun(User.class, p, _callbacks);
			}
		});
	}



	/**
	 * Asynchronously updates current users' persona attribute value data given their id and their value
	 * @param listOfIdsValues
	 * @param _callbacks
	 */
	public void putCurrentUserPersonaAttributeData(List<Tuple2NN<Integer, Object>> listOfIdsValues, PutRequestCallBack<PlainTextResource> ... _callbacks) {
		// Goes through putResourceListS, which expects a single PlainTextResource in answer to the
		// bulk update.
		putResourceListS(PersonaAttribute.class, PlainTextResource.class, new PersonaAttributeBulkPutRequestParamSet(listOfIdsValues), _callbacks);
	}



	/**
	 * Asynchronously updates the user’s `receive_app_social_emails` value
	 * @param _receive whether the user wants to receive social emails
	 * @param _callbacks the callbacks
	 */
	public void putCurrentUserReceiveSocialEmails(boolean _receive, PutRequestCallBack<User> ... _callbacks) {
		// Unlike most current-user edits, this one goes through putResource on the executor rather
		// than the session queue.
		UserPutRequestParamSet p = new UserPutRequestParamSet(properties.isIntegrationDevEnv());
		p.receive_app_social_emails.setValue(_receive ? 1 : 0);
		putResource(User.class, p, _callbacks);
	}



	/**
	 * Asynchronously adds a secondary email to user account
	 * @param _secondaryEmail
	 * @param _callbacks
	 */
	public void putCurrentUserSecondaryEmailAdd(String _secondaryEmail, PutRequestCallBack<User> ... _callbacks) {
		// Adding maps to _add true, so is_remove_secondary_email is sent as 0.
		this.putCurrentUserSecondaryEmail(_secondaryEmail, true, _callbacks);
	}



	/**
	 * Asynchronously removes a secondary email to user account
	 * @param _secondaryEmail
	 * @param _callbacks
	 */
	public void putCurrentUserSecondaryEmailRemove(String _secondaryEmail, PutRequestCallBack<User> ... _callbacks) {
		// Removing maps to _add false, so is_remove_secondary_email is sent as 1.
		this.putCurrentUserSecondaryEmail(_secondaryEmail, false, _callbacks);
	}



	/**
	 * Asynchronously updates the user's calendars visibility
	 * @param _timetableVisibility
	 * @param _callbacks the callbacks
	 */
	public void putCurrentUserTimetableVisibility(final int _timetableVisibility, PutRequestCallBack<User> ... _callbacks) {
		// Session queue; the visibility value is sent as given in user_cal_share.
		this.sessionRelatedNetworkActionsQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				UserPutRequestParamSet p = new UserPutRequestParamSet(properties.isIntegrationDevEnv());
				p.user_cal_share.setValue(_timetableVisibility);
				putResourceRun(User.class, p, _callbacks);
			}
		});
	}



	/**
	 * Asynchronously updates current device
	 * @param deviceIdentifierId
	 * @param osVer the new version of the OS installed on the device
	 * @param back the callback
	 */
	public void putDeviceIdentifier(int deviceIdentifierId, String osVer, PutRequestCallBack<DeviceIdentifier> back) {
		DeviceIdentifierPutRequestParamSet p = new DeviceIdentifierPutRequestParamSet(deviceIdentifierId);
		// Only the OS version is updated on the given device.
		p.os_ver.setValue(osVer);
		putResource(DeviceIdentifier.class, p, back);
	}



	/**
	 * Asynchronously updates the attend event for the user
	 * @param eventId the id of the event
	 * @param backs
	 */
	public void putEventAttendIntention(int eventId, PutRequestCallBack<Event> ... backs) {
		EventPutRequestParamSet p = new EventPutRequestParamSet(eventId);
		// attend is always 1; no call here withdraws the intention.
		p.attend.setValue(1);
		putResource(Event.class, p, backs);
	}



	/**
	 * Asynchronously set user entered text verification for currently browsed Campus Event and if verified, sets user attended
	 * @param userEnteredText
	 * @param callbacks
	 */
	public void putEventAttendVerification(String userEnteredText, PutRequestCallBack<Event> ... callbacks) {
		// Built without an event id. The verification data alone identifies the event the user is
		// currently browsing.
		EventPutRequestParamSet p = new EventPutRequestParamSet();
		// enter text verification method
		p.attend_verification_method.setValue(3);
		p.attend_verification_data.setValue(userEnteredText);

		putResource(Event.class, p, callbacks);
	}



	/**
	 * Asynchronously adds user basic feedback (user rating and feedback text)
	 * @param eventId
	 * @param userFeedbackPercent
	 * @param feedbackText
	 * @param callbacks
	 */
	public void putEventBasicFeedback(int eventId, int userFeedbackPercent, String feedbackText, PutRequestCallBack<Event> ... callbacks) {
		EventPutRequestParamSet p = new EventPutRequestParamSet(eventId);
		// The rating percent and feedback text are both set, even when the text is null.
		p.user_rating_percent.setValue(userFeedbackPercent);
		p.user_feedback_text.setValue(feedbackText);

		putResource(Event.class, p, callbacks);
	}



	/**
	 * Asynchronously answers a friend request (accept / discard)
	 * @param friendRequestId the id of the friend request object
	 * @param _answer true if the request was accepted, false otherwise
	 * @param _callbacks the callbacks
	 */
	public void putFriendRequest(int friendRequestId, boolean _answer, PutRequestCallBack<PlainTextResource> ... _callbacks) {
		FriendRequestPutRequestParamSet p = new FriendRequestPutRequestParamSet(friendRequestId);
		// The answer is sent as 1 or 0 and the reply is read as plain text.
		p.answer.setValue(_answer ? 1 : 0);
		putResource(FriendRequest.class, PlainTextResource.class, p, _callbacks);
	}



	/**
	 * Asynchronously edits pushNotifications registration
	 * @param schoolId
	 * @param _deviceIdentifier
	 * @param _isActivated
	 * @param _callback the callback
	 */
	public void putGCMRegistrationID(@Nullable Integer schoolId, String _deviceIdentifier, boolean _isActivated, PutRequestCallBack<GCMRegistrationID> _callback) {
		GCMRegistrationIDPutRequestParamSet p = new GCMRegistrationIDPutRequestParamSet(schoolId, _deviceIdentifier);
		// The activation flag is always sent, as 1 or 0.
		if (_isActivated) {
			p.is_activated.setValue(1);
		} else {
			p.is_activated.setValue(0);
		}
		putResource(GCMRegistrationID.class, p, _callback);
	}



	/**
	 * Asynchronously updates like on a comment on a campus wall thread => becomes a like or cancel a like
	 * @param commentId the id of the comment
	 * @param like true if like, false if dislike, null to cancel the like
	 * @param back the callback
	 */
	public void putLikeCampusWallComment(int commentId, Boolean like, PutRequestCallBack<CampusWallComment> back) {
		CampusWallCommentPutRequestParamSet p = new CampusWallCommentPutRequestParamSet(commentId);
		if (like == null) {
			// cancel like <=> 0
			p.like.setValue(0);
		} else {
			// if like then use 1 else -1
			p.like.setValue(like ? 1 : -1);
		}
		// The same null / true / false to 0 / 1 / -1 mapping is used by the three like methods
		// that follow.
		putResource(CampusWallComment.class, p, back);
	}



	/**
	 * Asynchronously updates like on a campus wall thread => becomes a like or cancel a like
	 * @param threadId the id of the campus thread
	 * @param like true if we should mark the thread as liked, null if we should a 'neutral' vote on it
	 * @param callbacks the callbacks
	 */
	public void putLikeCampusWallThread(int threadId, Boolean like, PutRequestCallBack<CampusWallThread> ... callbacks) {
		CampusWallThreadPutRequestParamSet p = new CampusWallThreadPutRequestParamSet(threadId);
		if (like == null) {
			// cancel like <=> 0
			p.like.setValue(0);
		} else {
			// if like then use 1 else -1
			p.like.setValue(like ? 1 : -1);
		}
		putResource(CampusWallThread.class, p, callbacks);
	}



	/**
	 * Asynchronously updates like on a social group thread => becomes a like or cancel a like
	 * @param threadId the id of the social group
	 * @param like true if we should mark the thread as liked, null if we should a 'neutral' vote on it
	 * @param back the callback
	 */
	public void putLikeSocialGroupThread(int threadId, Boolean like, PutRequestCallBack<SocialGroupThread> back) {
		SocialGroupThreadPutRequestParamSet p = new SocialGroupThreadPutRequestParamSet(threadId);
		if (like == null) {
			// cancel like <=> 0
			p.like.setValue(0);
		} else {
			// if like then use 1 else -1
			p.like.setValue(like ? 1 : -1);
		}
		putResource(SocialGroupThread.class, p, back);
	}



	/**
	 * Asynchronously updates like on a comment on a social group thread => becomes a like or cancel a like
	 * @param commentId
	 * @param like true if we should mark the comment as liked, null if we should a 'neutral' vote on it
	 * @param back the callback
	 */
	public void putLikeSocialThreadGroupComment(int commentId, Boolean like, PutRequestCallBack<SocialGroupComment> back) {
		SocialGroupCommentPutRequestParamSet p = new SocialGroupCommentPutRequestParamSet(commentId);
		if (like == null) {
			// cancel like <=> 0
			p.like.setValue(0);
		} else {
			// if like then use 1 else -1
			p.like.setValue(like ? 1 : -1);
		}
		putResource(SocialGroupComment.class, p, back);
	}



	/**
	 * Asynchronously puts a resource
	 * @param _resourceClass the resource class
	 * @param _resourcePutRequestParams the PUT parameters
	 * @param _callbacks
	 */
	public <T extends AbstractResource> void putResource(Class<T> _resourceClass, AbstractPutRequestParamSet<T> _resourcePutRequestParams, PutRequestCallBack<T> ... _callbacks) {
		// Delegates with the resource class used as the return class.
		putResource(_resourceClass, _resourceClass, _resourcePutRequestParams, _callbacks);
	}



	/**
	 * Asynchronously puts a resource
	 * @param _targetClass the resource class
	 * @param _returnClass the returned resource class
	 * @param _resourcePutRequestParams the PUT parameters
	 * @param _callbacks
	 */
	public <T extends AbstractResource, R extends AbstractResource> void putResource(final Class<T> _targetClass, final Class<R> _returnClass, final AbstractPutRequestParamSet<T> _resourcePutRequestParams, final PutRequestCallBack<R> ... _callbacks) {
		// Posts the PUT to the executor; putResourceRun handles the response.
		this.networkActionsExecutor.postRunnable(new Runnable() {
			@Override
			public void run() {
				SLMAPIBridge.this.putResourceRun(_targetClass, _returnClass, _resourcePutRequestParams, _callbacks);
			}
		});
	}



	/**
	 * Asynchronously adds course time(s)
	 * @param _calendarId the calendar id to add course on
	 * @param _schoolCourseSchoolId the school course school id to add course time to
	 * @param _courseTimes can contain course times to edit for the given course
	 * @param _callback the callback
	 */
	public void putSchoolCourseAddTimes(int _calendarId, int _schoolCourseSchoolId, List<SchoolCourseTime> _courseTimes, PutRequestCallBack<SchoolCourse> _callback) {
		SchoolCoursePutRequestParamSet p = new SchoolCoursePutRequestParamSet(_schoolCourseSchoolId);
		PrimitiveObjectsArray times = new PrimitiveObjectsArray();
		PrimitiveObjectsArray timesNoEdit = new PrimitiveObjectsArray();
		// Tracks whether each array received anything, so that empty arrays are left out of the
		// request.
		boolean emptyTimes = true;
		boolean emptyTimesNoEdit = true;

		// list of ids, non edit
		if (_courseTimes != null) {
			for (SchoolCourseTime st : _courseTimes) {
				// Ids greater than 0 are existing course times, sent by id only; an id of 0 or
				// below describes a new time. For example, ids 12 and 0 give course_time_ids [12]
				// and one new entry in times.
				if (st.id > 0) {
					// to not edit
					timesNoEdit.addInteger(st.id);
					emptyTimesNoEdit = false;
				} else {
					// to edit
					PrimitiveObjectsArray time = new PrimitiveObjectsArray();
					// The order inside each new time is fixed: day of week, start, end, location,
					// latitude, longitude.
					time.addInteger(st.day_of_week);
					time.addLong(st.start_time);
					time.addLong(st.end_time);
					time.addString(st.location);
					time.addDouble(st.latitude);
					time.addDouble(st.longitude);
					times.addArray(time);
					emptyTimes = false;
				}
			}
		}

		p.calendar_id.setValue(_calendarId);
		// times and course_time_ids are set only when they have entries, while calendar_id and
		// add_to_timetable are always sent.
		if (emptyTimes == false) {
			// new time for webservice
			p.times.setValue(times);
		}
		if (emptyTimesNoEdit == false) {
			// old times with ids
			p.course_time_ids.setValue(timesNoEdit);
		}

		// Add course to calendar
		p.add_to_timetable.setValue(1);
		putResource(SchoolCourse.class, p, _callback);
	}



	/**
	 * Asynchronously removes the given course from the user calendar
	 * @param _calendarId the user calendar id to remove the school course to
	 * @param _schoolCourseSchoolId the school course school id to remove the time to
	 * @param _callback the callback
	 */
	public void putSchoolCourseRemoveFromTimeTable(int _calendarId, int _schoolCourseSchoolId, PutRequestCallBack<SchoolCourse> _callback) {
		SchoolCoursePutRequestParamSet p = new SchoolCoursePutRequestParamSet(_schoolCourseSchoolId);

		// Besides removing the course, auto_leave_group also asks to leave the related social
		// groups.
		p.calendar_id.setValue(_calendarId);
		// Remove course from calendar
		p.remove_from_timetable.setValue(1);
		// Leave corresponding social group(s)
		p.auto_leave_group.setValue(1);
		putResource(SchoolCourse.class, p, _callback);
	}



	/**
	 * Asynchronously removes course time(s) from course
	 * @param _calendarId the calendar id to remove course on, can be null
	 * @param _schoolCourseSchoolId the school course school id to remove time to
	 * @param _courseTimeIds the ids of the course times to remove
	 * @param _callback the callback
	 */
	public void putSchoolCourseRemoveTimes(Integer _calendarId, int _schoolCourseSchoolId, List<Integer> _courseTimeIds, PutRequestCallBack<SchoolCourse> _callback) {
		SchoolCoursePutRequestParamSet p = new SchoolCoursePutRequestParamSet(_schoolCourseSchoolId);
		PrimitiveObjectsArray times = new PrimitiveObjectsArray();

		// A null list still sends course_time_ids, as an empty array.
		if (_courseTimeIds != null) {
			for (Integer i : _courseTimeIds) {
				// add each id
				times.addInteger(i);
			}
		}

		// The calendar id may be null and is passed to setValue as is.
		p.calendar_id.setValue(_calendarId);
		p.course_time_ids.setValue(times);
		p.remove_from_timetable.setValue(1);
		putResource(SchoolCourse.class, p, _callback);
	}



	/**
	 * Asynchronously asks for the email verification
	 * @param schoolId
	 * @param email users email that needs an email to be sent to it
	 * @param back the callback
	 */
	public void putSendVerificationLinkRequest(Integer schoolId, String email, PutRequestCallBack<PlainTextResource> back) {
		AppConfigurationPutRequestParamSet p = new AppConfigurationPutRequestParamSet();
		p.school_id.setValue(schoolId);
		p.email.setValue(email);
		// request_verification_email = 1 on the app-configuration endpoint; the reply is read as
		// plain text.
		p.request_verification_email.setValue(1);
		putResource(AppConfiguration.class, PlainTextResource.class, p, back);
	}



	/**
	 * Asynchronously edits social group membership
	 * @param groupId the id of the social group to join or leave
	 * @param _join true if we want to join the group, false if we want to leave the group
	 * @param _callbacks the callbacks
	 */
	public void putSocialGroupMembership(int groupId, boolean _join, PutRequestCallBack<SocialGroup> ... _callbacks) {
		SocialGroupPutRequestParamSet p = new SocialGroupPutRequestParamSet(groupId);
		// Exactly one of join or leave is set; the other stays unset.
		if (_join) {
			p.join.setValue(1);
		} else {
			p.leave.setValue(1);
		}
		putResource(SocialGroup.class, p, _callbacks);
	}



	/**
	 * Asynchronously edits social group membership visibility in the social group
	 * @param groupId the id of the social group
	 * @param _membershipVisibility the social group membership visibility
	 * @param _callback the callback
	 */
	public void putSocialGroupMembershipVisibility(int groupId, boolean _membershipVisibility, PutRequestCallBack<SocialGroup> _callback) {
		SocialGroupPutRequestParamSet p = new SocialGroupPutRequestParamSet(groupId);
		// Visibility is sent as 1 or 0.
		p.is_membership_visible.setValue(_membershipVisibility ? 1 : 0);
		putResource(SocialGroup.class, p, _callback);
	}



	/**
	 * Asynchronously edits social group membership notification settings
	 * @param groupId the id of the social group
	 * @param _receiveNotification whether the user wishes to receive the social group notifications
	 * @param _callback the callback
	 */
	public void putSocialGroupReceiveNotifications(int groupId, boolean _receiveNotification, PutRequestCallBack<SocialGroup> _callback) {
		SocialGroupPutRequestParamSet p = new SocialGroupPutRequestParamSet(groupId);
		// The notification preference is sent as 1 or 0.
		p.receive_notification.setValue(_receiveNotification ? 1 : 0);
		putResource(SocialGroup.class, p, _callback);
	}



	/**
	 * Asynchronously edits social post category membership notification settings
	 * @param categoryId the id of the category of posts
	 * @param _receiveNotification indicates user wishes to receive notifications for posts of given category
	 * @param _callback the callback
	 */
	public void putSocialPostCategoryReceiveNotifications(int categoryId, boolean _receiveNotification, PutRequestCallBack<SocialPostCategory> _callback) {
		SocialPostCategoryPutRequestParamSet p = new SocialPostCategoryPutRequestParamSet(categoryId);
		// The notification preference for the category is sent as 1 or 0.
		p.receive_notification.setValue(_receiveNotification ? 1 : 0);
		putResource(SocialPostCategory.class, p, _callback);
	}



	/**
	 * Asynchronously submits a user academic account integration sync
	 * @param integrationId
	 * @param passwordContent
	 * @param passwordTypeEnum the stored password type, 0 if no password, 1 for a temp password
	 * @param isCiphertext if true, the content is the ciphertext
	 * @param callbacks the callbacks
	 */
	public void putUserAcademicAccountSync(int integrationId, String passwordContent, int passwordTypeEnum, boolean isCiphertext, PutRequestCallBack<User> ... callbacks) {
		// Same password branching as postSchoolCourseSync: an empty type-1 temporary password is
		// omitted, and a ciphertext wins over the type.
		UserIntegrationSyncPutRequestParamSet p = new UserIntegrationSyncPutRequestParamSet(this.properties.isIntegrationDevEnv(), integrationId);
		// if password set
		if (passwordTypeEnum != 0) {
			if (isCiphertext) {
				// send ciphertext
				p.password_ciphertext.setValue(passwordContent);
			} else if (passwordTypeEnum == 1) {
				if (Utils.isStringNullOrEmpty(passwordContent) == false) {
					p.temp_password.setValue(passwordContent);
				}
			} else {
				p.account_password.setValue(passwordContent);
			}
		}

		putResource(User.class, p, callbacks);
	}



	/**
	 * Asynchronously blocks the user for the current user
	 * @param _userId
	 * @param _callbacks the callbacks
	 */
	public void putUserBlock(final int _userId, PutRequestCallBack<User> ... _callbacks) {
		// Session queue. The user-id constructor makes the target the other user rather than the
		// current one; block = 1.
		this.sessionRelatedNetworkActionsQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				UserPutRequestParamSet p = new UserPutRequestParamSet(properties.isIntegrationDevEnv(), _userId);
				p.block.setValue(1);
				putResourceRun(User.class, p, _callbacks);
			}
		});
	}



	/**
	 * Asynchronously edit user calendar data given a user calendar id
	 * @param calendarId
	 * @param name the calendar name, can be null
	 * @param activeFrom inclusive, can be null
	 * @param activeUntil inclusive, can be null
	 * @param color the calendar color, can be null
	 * @param back the callback
	 */
	public void putUserCalendar(int calendarId, String name, Long activeFrom, Long activeUntil, String color, PutRequestCallBack<UserCalendar> back) {
		// name and color are set even when null, while null active bounds are left out.
		UserCalendarPutRequestParamSet p = new UserCalendarPutRequestParamSet(calendarId);
		p.name.setValue(name);
		if (activeFrom != null) {
			p.active_from.setValue(activeFrom);
		}
		if (activeUntil != null) {
			p.active_until.setValue(activeUntil);
		}
		p.color.setValue(color);
		putResource(UserCalendar.class, p, back);
	}



	/**
	 * Asynchronously posts user vote enum
	 * @param contentId
	 * @param contentType
	 * @param voteType
	 * @param callbacks
	 */
	@SuppressWarnings("unchecked")
	public void putUserContentVote(int contentId, int contentType, int voteType, PutRequestCallBack<UserContentVote> ... callbacks) {
		UserContentVotePutRequestParamSet p = new UserContentVotePutRequestParamSet();
		// Sends the content id, its type and the vote type as given.
		p.content_id.setValue(contentId);
		p.content_type.setValue(contentType);
		p.vote_type.setValue(voteType);
		putResource(UserContentVote.class, p, callbacks);
	}



	/**
	 * Asynchronously updates current user's cover photo
	 * @param _imageUrl
	 * @param _callbacks the callbacks
	 */
	public void putUserCoverPicture(final String _imageUrl, PutRequestCallBack<User> ... _callbacks) {
		// Session queue; only cover_photo_url is changed.
		this.sessionRelatedNetworkActionsQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				UserPutRequestParamSet p = new UserPutRequestParamSet(properties.isIntegrationDevEnv());
				p.cover_photo_url.setValue(_imageUrl);
				putResourceRun(User.class, p, _callbacks);
			}
		});
	}



	/**
	 * Asynchronously edits an user event (title, description, image url, is all day, start, end, reminder time, times, location...)
	 * @param eventId the id of the user event to edit
	 * @param title the new title, can be null
	 * @param description the new description, can be null
	 * @param imageUrl the new imageUrl, can be null
	 * @param isAllDay the new all day state
	 * @param start the new start time
	 * @param end the new end time
	 * @param reminder_time the new reminder time
	 * @param times can be null, the recurring times, a null or empty list means non recurring event
	 * @param extra_id
	 * @param back the callback
	 */
	public void putUserEvent(int eventId, String title, String description, String imageUrl, boolean isAllDay, long start, long end, long reminder_time,
			List<RecurringTimeInformation> times, String location, Double latitude, Double longitude, int extra_id, int ref_id, int extra_status, PutRequestCallBack<UserEvent> back) {
		// Unlike postUserEvent, alert_time is always sent, and recurring times go to
		// times_to_replace rather than times_to_add.
		UserEventPutRequestParamSet p = new UserEventPutRequestParamSet(eventId);
		p.title.setValue(title);
		p.description.setValue(description);
		p.image_url.setValue(imageUrl);
		p.is_all_day.setValue(isAllDay ? 1 : 0);
		p.start.setValue(start);
		p.end.setValue(end);
		p.alert_time.setValue(reminder_time);
		// The same [day_of_week, start, end] encoding as postUserEvent; a null or empty list sends
		// is_recurring 0 and no times.
		if (times != null && times.isEmpty() == false) {
			PrimitiveObjectsArray timesArray = new PrimitiveObjectsArray();
			for (RecurringTimeInformation time : times) {
				PrimitiveObjectsArray timeArray = new PrimitiveObjectsArray();
				timeArray.addInteger(time.recurring_day_of_week);
				timeArray.addLong(time.recurring_start_time);
				timeArray.addLong(time.recurring_end_time);

				timesArray.addArray(timeArray);
			}
			p.is_recurring.setValue(1);
			p.times_to_replace.setValue(timesArray);
		} else {
			p.is_recurring.setValue(0);
		}
		// null location, latitude and longitude are replaced with "" and 0 so that the fields are
		// always sent.
		p.location.setValue(location == null ? "" : location);
		p.latitude.setValue(latitude == null ? 0 : latitude);
		p.longitude.setValue(longitude == null ? 0 : longitude);
		p.extra_id.setValue(extra_id);
		p.extra_status.setValue(extra_status);
		p.ref_id.setValue(ref_id);
		putResource(UserEvent.class, p, back);
	}



	/**
	 * Asynchronously updates current user's first name
	 * @param _firstName
	 * @param _callbacks the callbacks
	 */
	public void putUserFirstName(final String _firstName, PutRequestCallBack<User> ... _callbacks) {
		// Session queue; only the first name is changed.
		this.sessionRelatedNetworkActionsQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				UserPutRequestParamSet p = new UserPutRequestParamSet(properties.isIntegrationDevEnv());
				p.firstname.setValue(_firstName);
				putResourceRun(User.class, p, _callbacks);
			}
		});
	}



	/**
	 * Asynchronously updates current user's last name
	 * @param _lastName
	 * @param _callbacks the callbacks
	 */
	public void putUserLastName(final String _lastName, PutRequestCallBack<User> ... _callbacks) {
		// Session queue; only the last name is changed.
		this.sessionRelatedNetworkActionsQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				UserPutRequestParamSet p = new UserPutRequestParamSet(properties.isIntegrationDevEnv());
				p.lastname.setValue(_lastName);
				putResourceRun(User.class, p, _callbacks);
			}
		});
	}



	/**
	 * Asynchronously updates current user’s looking for value
	 * @param _lookingFor
	 * @param _callbacks the callbacks
	 */
	public void putUserLookingFor(final String _lookingFor, PutRequestCallBack<User> ... _callbacks) {
		// Session queue; the value is sent as given.
		this.sessionRelatedNetworkActionsQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				UserPutRequestParamSet p = new UserPutRequestParamSet(properties.isIntegrationDevEnv());
				p.looking_for.setValue(_lookingFor);
				putResourceRun(User.class, p, _callbacks);
			}
		});
	}



	/**
	 * Asynchronously updates current user's password
	 * @param newPassword
	 * @param currentPassword
	 * @param back the callback
	 */
	public void putUserPassword(String newPassword, String currentPassword, PutRequestCallBack<User> back) {
		// The current password is hashed and then lowercased before being passed as the existing
		// MD5.
		putUserPasswordFromExistingPasswordMD5(newPassword, Utils.toLowerCase(Utils.stringToMD5(currentPassword)), back);
	}



	/**
	 * Asynchronously updates current user's password, uses existing password md5 hash (case insensitive) <br/>
	 * If set password request is successful, updates user in cache, and saves new user credentials in the credentials cache <br/>
	 * @param _newPassword
	 * @param _currentPasswordMD5 the existing password md5 hash in ASCII (case insensitive)
	 * @param _callback the callback
	 */
	public void putUserPasswordFromExistingPasswordMD5(final String _newPassword, final String _currentPasswordMD5, PutRequestCallBack<User> _callback) {
		// Session queue, so the password change and its cache update are ordered with reconnects
		// that read the cached hash.
		this.sessionRelatedNetworkActionsQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				UserPutRequestParamSet p = new UserPutRequestParamSet(properties.isIntegrationDevEnv());

				// The new hash is computed once and used both in the request and in the cache
				// update, so the cached hash matches what the server received.
				String newPasswordHash = Utils.toLowerCase(Utils.stringToMD5(_newPassword));
				p.new_password.setValue(newPasswordHash);
				p.current_password.setValue(_currentPasswordMD5);

				// Two callbacks are passed: the cache-updating one first, then the caller's
				// _callback.
				putResourceRun(
						User.class,
						p,
						new PutRequestCallBack<User>() {
							@Override
							public void requestResult(User user, int responseCode, String raw) {
								// On failure the cache is untouched and the old hash remains. On
								// success the email and enforced school id are kept and only the
								// hash changes.
								if (user != null) {
									SLMAPIBridge.this.userCredentialsCache.setUser(user);
									// modify password in cache based on the lastly set md5 hash and take user email from cache
									SLMAPIBridge.this.userCredentialsCache.cacheUserInfos(SLMAPIBridge.this.userCredentialsCache.getUserEmail(), newPasswordHash, SLMAPIBridge.this.userCredentialsCache.getEnforcedSchoolId());
								}
							}
						},
						_callback);
			}
		});
	}



	/**
	 * Asynchronously updates current user's profile picture
	 * @param _imageUrl
	 * @param _imageThumbUrl
	 * @param _callbacks the callbacks
	 */
	public void putUserProfilePicture(final String _imageUrl, final String _imageThumbUrl, PutRequestCallBack<User> ... _callbacks) {
		// Session queue; the image URL and the thumbnail URL are updated together in one request.
		this.sessionRelatedNetworkActionsQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				UserPutRequestParamSet p = new UserPutRequestParamSet(properties.isIntegrationDevEnv());
				p.avatar_url.setValue(_imageUrl);
				p.avatar_thumb_url.setValue(_imageThumbUrl);
				putResourceRun(User.class, p, _callbacks);
			}
		});
	}



	/**
	 * Asynchronously updates a user school id
	 * @param _schoolId the school id
	 * @param _callbacks the callbacks
	 */
	public void putUserSchoolId(final int _schoolId, PutRequestCallBack<User> ... _callbacks) {
		this.sessionRelatedNetworkActionsQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				UserPutRequestParamSet p = new UserPutRequestParamSet(properties.isIntegrationDevEnv());
				// Only the school_id field is sent; the cached user changes only if a later
				// getCurrentUser stores the answer.
				p.school_id.setValue(_schoolId);
				putResourceRun(User.class, p, _callbacks);
			}
		});
	}



	/**
	 * Asynchronously unblocks the user for the current user
	 * @param _userId
	 * @param _callbacks the callbacks
	 */
	public void putUserUnblock(final int _userId, PutRequestCallBack<User> ... _callbacks) {
		// The user-id constructor targets the other user; block = 0 lifts the block.
		this.sessionRelatedNetworkActionsQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				UserPutRequestParamSet p = new UserPutRequestParamSet(properties.isIntegrationDevEnv(), _userId);
				p.block.setValue(0);
				putResourceRun(User.class, p, _callbacks);
			}
		});
	}



	/**
	 * Asynchronously removes friend for current user
	 * @param _userId
	 * @param _callbacks the callbacks
	 */
	public void putUserUnfriend(final int _userId, PutRequestCallBack<User> ... _callbacks) {
		// Targets the other user with unfriend = 1.
		this.sessionRelatedNetworkActionsQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				UserPutRequestParamSet p = new UserPutRequestParamSet(properties.isIntegrationDevEnv(), _userId);
				p.unfriend.setValue(1);
				putResourceRun(User.class, p, _callbacks);
			}
		});
	}



	/**
	 * Sets the current user credentials cache, returns true when current session and current account are not null (and the set succeeded)
	 * @param _cacheContent
	 * @param _cacheVersion
	 * @return true if the set succeeded, false if not
	 */
	public boolean setCurrentUserCredentialsCache(String _cacheContent, int _cacheVersion) {
		boolean success = false;
		try {
			// Loads the serialised cache; an exception here or later is printed and makes the
			// method return false.
			this.userCredentialsCache.setCacheContent(_cacheContent, _cacheVersion);
			Session cachedSession = this.userCredentialsCache.getSession();
			User cachedUser = this.userCredentialsCache.getUser();
			// Assigned directly rather than through setCurrentSession, so no session-queue check
			// applies. The field takes the cached session even when the user is missing and the
			// method returns false.
			this.currentSession = cachedSession;
			success = cachedSession != null && cachedUser != null;
			if (success) {
				// setInitialConnectionState is called only when both a session and a user were
				// restored.
				this.callback.setInitialConnectionState();
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return success;
	}






}
