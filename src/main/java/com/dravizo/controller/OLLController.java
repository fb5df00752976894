/*
 * Central controller for the main activity. The constructor reads the shared model from the
 * activity's service, builds the sub-controllers around that model, restores a cached email
 * address from private preferences and then creates the MainView that every page action opens
 * pages in. Manager getters and getModel go through mainActivity.getService() on each call, so
 * nothing here holds its own copy of them. Push notifications enter through processIntentData and
 * are routed to pages by their numeric type. Analytics events pass through the recordNewAppEvent
 * overloads, and kill tears the sub-controllers down in a fixed order and saves the cached state.
 */
package com.dravizo.controller;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.view.View;

import com.dravizo.OLLAppConstants;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.AndroidUtils.OLLDialogParams;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.controller.service.ABTestingManager;
import com.dravizo.controller.service.AcademicAccountManager;
import com.dravizo.controller.service.AnalyticsManager;
import com.dravizo.controller.service.OLLNotificationsManager;
import com.dravizo.controller.service.ScheduleManager;
import com.dravizo.controller.service.SessionManager;
import com.dravizo.controller.service.SettingsManager;
import com.dravizo.controller.service.analytics.AnalyticsEvent;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.pushnotification.PushNotification;
import com.dravizo.logs.OLLLogsManager;
import com.dravizo.model.OLLModel;
import com.dravizo.model.OLLModelInterface;
import com.dravizo.oohlalaapp.controller.AbstractOLLAppController;
import com.dravizo.studentlifemobileapi.resource.CampusService;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.studentlifemobileapi.resource.PlainTextResource;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppScreen;
import com.dravizo.utils.queue.MultiTaskExecutor;
import com.dravizo.view.MainView;
import com.dravizo.view.MainViewPagesContainer;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.attendance.RatingSubPage;
import com.dravizo.view.page.campusguide.CampusSecurityV2SubPage;
import com.dravizo.view.page.challenges.TreasureHuntGameSubPage;
import com.dravizo.view.page.events.EventDetailsSubPage;
import com.dravizo.view.page.feed.FeedPage;
import com.dravizo.view.page.feed.SocialGroupFeedSubPage;
import com.dravizo.view.page.feed.comments.FeedCommentsSubPage;
import com.dravizo.view.page.feed.comments.SocialGroupThreadCommentsSubPage;
import com.dravizo.view.page.inbox.CampusAnnouncementsSubPage;
import com.dravizo.view.page.inbox.InboxPage;
import com.dravizo.view.page.login.registration.RegistrationSubPage;
import com.dravizo.view.page.schedule.subpage.SchoolCourseTimeDisplaySubPage;
import com.dravizo.view.page.schedule.subpage.UserEventDisplaySubPage;
import com.dravizo.view.page.schedule.subpage.schoolcourse.SchoolCourseSubPage;
import com.dravizo.view.page.students.ProfilePage;
import com.dravizo.view.page.userprofile.settings.SelectSchoolSubpage;
import com.dravizo.view.page.userprofile.userpage.OtherUserSubPage;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Map;

import org.json.JSONException;

/**
 * Holds one MainView, one background executor and a set of sub-controllers that all receive this
 * controller and the same OLLModel instance.
 */
public class OLLController extends AbstractOLLAppController {


	/**
	 * key in the SharedPreferences for the data that should be persisted
	 */
	private static final String INTERNAL_PREF_KEY_CACHED_USER_EMAIL_ADDRESS = "userEmailAddress";


	/**
	 * Package-visible. Every manager getter and getModel reach the service through this activity,
	 * so it must be assigned before anything calls getModel.
	 */
	final MainActivity mainActivity;

	/**
	 * Initialized with the activity's service in the constructor. In kill it is closed after every
	 * other sub-controller and after the main view.
	 */
	final WebserviceAPISubController webserviceAPISubController;

	/**
	 * Loaded from the "OHLALACachedData" preferences at construction and written back by
	 * saveAppState. It stays the empty string when nothing was stored, and it feeds both the
	 * verification prompt text and the resend action.
	 */
	String cachedUserEmailAddress = "";


	/**
	 * A single named executor behind runTaskInBackground. It is killed early in kill, so tasks
	 * posted after that are handed to a killed executor.
	 */
	private final MultiTaskExecutor controllerBackgroundTasksExecutor;

	/**
	 * Created only after the other sub-controllers exist and schoolInfoController.init has run, so
	 * the MainView constructor can reach them through this controller.
	 */
	@NonNull
	private final MainView mainView;

	/**
	 * Killed first in kill, before the executor and before any state is saved.
	 */
	private final ChatSubController chatSubController;

	/**
	 * Its init runs right after the webservice sub-controller's init. In kill it is closed before
	 * the webservice sub-controller.
	 */
	final SchoolInfoSubController schoolInfoController;

	/**
	 * Built after the school info init and before MainView, unlike the other sub-controllers,
	 * which are built before either init call.
	 */
	private final NewContentCounterViewsSubController newContentCounterViewsController;

	private final TwitterSubController twitterController;

	/**
	 * Used only by onBackPressed, where it gets a chance to show a rating dialog before the
	 * caller's fallback runnable.
	 */
	private final UserRatingDialogSubController userRatingDialogController;

	/**
	 * Exposed through getCustomTilesCachedImagesController and killed in kill before the logout
	 * handling.
	 */
	private final PermanentlyCachedImagesSubController permanentlyCachedImagesSubController;

	/**
	 * Started during construction only when the settings ask for it at app launch.
	 */
	private final DevConsoleSubController devConsoleSubController;




	/**
	 * @param mainActivity : the main activity (main UI view thread)
	 */
	@SuppressWarnings("deprecation")
	public OLLController(MainActivity mainActivity) {
		// Order matters here: the executor and mainActivity come first because getModelImpl
		// resolves the model through mainActivity's service.
		OLLLogsManager.constructorCalled(OLLController.class);

		this.controllerBackgroundTasksExecutor = new MultiTaskExecutor("OLLController-tasks-executor");

		//store the main activity
		this.mainActivity = mainActivity;


		// getModelImpl casts the service model to OLLModel, so construction throws
		// ClassCastException if the service holds another OLLModelInterface implementation.
		OLLModel model = getModelImpl();

		//init the webservice api controller
		this.webserviceAPISubController = new WebserviceAPISubController(this, model);

		//init the chat controller
		this.chatSubController = new ChatSubController(this, model);

		this.schoolInfoController = new SchoolInfoSubController(this, model);

		this.twitterController = new TwitterSubController(this, model);

		this.userRatingDialogController = new UserRatingDialogSubController(this, model);

		this.permanentlyCachedImagesSubController = new PermanentlyCachedImagesSubController(this, model);

		this.devConsoleSubController = new DevConsoleSubController(this, model);

		// Same file name and key that saveAppState writes, so the email persists across controller
		// instances.
		SharedPreferences oSharedPreferences = this.mainActivity.getSharedPreferences("OHLALACachedData", Context.MODE_PRIVATE);
		//get the previously saved email address
		this.cachedUserEmailAddress = oSharedPreferences.getString(INTERNAL_PREF_KEY_CACHED_USER_EMAIL_ADDRESS, "");


		//init the webservice api controller with the service, then the school info controller
		this.webserviceAPISubController.init(this.mainActivity.getService());
		// The webservice sub-controller must be initialized with the service before school info
		// init runs.
		this.schoolInfoController.init();

		//new content counter views controller
		this.newContentCounterViewsController = new NewContentCounterViewsSubController(this, model);

		//create the main view container
		this.mainView = new MainView(this);

		//start dev console if needed
		if (getSettingsManager().isStartDevConsoleOnAppLaunch()) {
			// Runs last, after mainView exists, so the console starts against a fully built
			// controller.
			this.devConsoleSubController.startDevConsole();
		}
	}


	/**
	 * Uses createEmailBody for the default body, which adds school and device details when a
	 * controller can be found for the activity.
	 */
	public static void actionFeedBackSuggestion(Activity activity) {
		actionFeedBackSuggestion(activity, createEmailBody(activity));
	}

	public static void actionFeedBackSuggestion(Activity activity, String emailBody) {
		// Builds the subject suffix as name, version, then env prefix and school id in
		// parentheses. For example, name "App", version "3.1", prefix "p" and school id 7 give
		// "App 3.1 (p-7)".
		String appInfo = OLLAppConstants.getAppName(activity) + " " + OLLAppConstants.getAppVersionName(activity) + " (" + OLLAppConstants.getWSEnvPrefix(activity) + "-" + OLLAppConstants.getSchoolId(activity) + ")";
		startMail(activity, OLLAppConstants.getSupportEmail(activity), activity.getString(R.string.support_email_title, appInfo), emailBody);
	}

	/**
	 * The message resource receives the cached email as its format argument. Answering yes resends
	 * the link to that same cached address, read when the button is pressed rather than when the
	 * dialog is built.
	 */
	private void actionPromptOnUserVerifyError(int _messageResId) {
		Runnable yesRunnable = new Runnable() {
			@Override
			public void run() {
				actionSendVerificationEmail(cachedUserEmailAddress);
			}
		};

		AndroidUtils.showOLLDialog(new OLLDialogParams(mainActivity)
				.setMessage(mainActivity.getString(_messageResId, cachedUserEmailAddress))
				.setYesOptionText(mainActivity.getString(R.string.resend_link))
				.setNoOptionText(mainActivity.getString(R.string.cancel))
				.setYesActionRunnable(yesRunnable)
		);

	}

	/**

	 * @param oView
	 * @param _pageToCloseAfterSelection
	 */
	public static void actionSelectSchoolButton(final MainView oView, final AbstractPage _pageToCloseAfterSelection) {
		// Opens a school picker page. When a selection passes isSelectedSchoolOk, the picker
		// closes, the session's used school id changes and the optional extra page closes without
		// animation. A rejected school leaves the picker open.
		oView.openPage(new SelectSchoolSubpage(oView) {
			
			@Override
			protected void schoolSelected(@NonNull School school) {
				// controller resolves to a member inherited by the anonymous subpage, since this
				// enclosing method is static.
				if (isSelectedSchoolOk(controller, school)) {
					closeSubPage();
					controller.actionChangeUsedSchoolId(school.id);
					if (_pageToCloseAfterSelection != null) {
						_pageToCloseAfterSelection.closeSubPageWithoutAnimation();
					}
				}
			}
		});
	}
	
	/**
	 * @return false if not ok
	 */
	private static boolean isSelectedSchoolOk(final OLLController _controller, School _school) {
		// Returns true only for a non-null school whose premium_level is not 3. A null school
		// returns false with no dialog. Level 3 also returns false, but first shows a dialog
		// offering either a support email or the school's own Android app URL.
		boolean isOk = false;
		
		if (_school != null) {
			final Activity activity = _controller.getMainActivity();
			if (_school.premium_level == 3) {//white labeled school
			
				// With no Android app URL, the only way forward offered is contacting support by
				// email.
				if (Utils.isStringNullOrEmpty(_school.app_url_android)) {
			
					Runnable yesRunnable = new Runnable() {
						 @Override
						public void run() {	
							_controller.startMail(OLLAppConstants.getSupportEmail(activity));					
						} 
					};
					
					AndroidUtils.showOLLDialog(new OLLDialogParams(activity)	
							.setMessage(activity.getString(R.string.cannot_select_white_labeled_school, _school.short_name))
							.setYesOptionText(activity.getString(R.string.contact_support))
							.setNoOptionText(activity.getString(R.string.cancel))
							.setYesActionRunnable(yesRunnable)
					);
				}
				else {
					Runnable yesRunnable = new Runnable() {
						 @Override
						public void run() {	
							try {
								// Any failure to open the URL, such as no activity handling it, is
								// only printed, and the dialog has already closed.
								_controller.openUrlWithSystemDefault(_school.app_url_android);
							} 
							catch (Throwable e) {
								e.printStackTrace();
							}	
						} 
					};
					
					AndroidUtils.showOLLDialog(new OLLDialogParams(activity)	
							.setMessage(activity.getString(R.string.cannot_select_white_labeled_school, _school.short_name))
							.setYesOptionText(activity.getString(R.string.download))
							.setNoOptionText(activity.getString(R.string.cancel))
							.setYesActionRunnable(yesRunnable)
					);
				}
			}
			else {
				isOk = true;
			}
		}
		
		return isOk;
	}
	
	@NonNull
	private static String createEmailBody(@NonNull Activity activity) {
		// With a controller, the body looks like "Full School Name: X", "School ID: p-7", "User
		// Type: Student", "Device Type / Family: Phone", then the OS and app version lines.
		// Without a controller only the last two lines appear.
		StringBuilder sb = new StringBuilder();

		// getController prints a stack trace and returns null when the activity is not a
		// MainActivity or a direct wrapper of one.
		OLLController controller = getController(activity);
		if (controller != null) {
			School school = controller.getModel().getSchoolInfo().getSchool();
			if (school != null) {
				sb.append("Full School Name: ").append(school.name).append("\n");
				sb.append("School ID: ").append(OLLAppConstants.getWSEnvPrefix(activity)).append("-").append(school.id).append("\n");
			}

			String userType = null;
			// Onboarding choices 1, 2 and 3 map to Student, Staff and Visitor. Any other value
			// leaves userType null, so the line is omitted.
			if (controller.getSettingsManager().getOnboardingChoice() == 1) {
				userType = "Student";
			}
			else if (controller.getSettingsManager().getOnboardingChoice() == 2) {
				userType = "Staff";
			}
			else if (controller.getSettingsManager().getOnboardingChoice() == 3) {
				userType = "Visitor";
			}
			if (userType != null) {
				sb.append("User Type: ").append(userType).append("\n");
			}

			sb.append("Device Type / Family: ");
			TelephonyManager manager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			// Reports "Tablet" both when no TelephonyManager is returned and when its phone type
			// is PHONE_TYPE_NONE.
			if (manager != null && manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
				sb.append("Phone");
			}
			else {
				sb.append("Tablet");
			}
			sb.append("\n");
		}
		sb.append("OS Version / Platform: Android ").append(Build.VERSION.RELEASE).append("\n");
		sb.append("App Version: ").append(OLLAppConstants.getAppVersionName(activity)).append("\n");

		return sb.toString();
	}

	private static String getAppStoreDravizoURL(String packageName) {
		// Market scheme link. startGooglePlayStoreAppPage falls back to the web store URL when no
		// app handles this scheme.
		return "market://details?id=" + packageName;
	}

	/**
	 * Get the Controller instance from the given context
	 * Will search for a MainActivity instance
	 *
	 * @param context - assumed to be a main activity or a context wrapper containing a main activity
	 *
	 * @return the OLL controller of the context activity
	 */
	@Nullable
	public static OLLController getController(@Nullable Context context) {
		// Looks only at the context itself and at one level of ContextWrapper base context. A
		// MainActivity wrapped twice is not found.
		if (context != null) {
			//Test for main activity
			if (context instanceof MainActivity) {
				return ((MainActivity) context).getController();
			}
			//Test for context wrapper
			if (context instanceof ContextWrapper) {
				Context baseContext = ((ContextWrapper) context).getBaseContext();
				if (baseContext instanceof MainActivity) {
					return ((MainActivity) baseContext).getController();
				}
			}
		}
		// Reached for a null context and for any context not backed by a MainActivity. The trace
		// is printed, not thrown, and the caller gets null.
		new RuntimeException("Analytics controller null !").printStackTrace();
		return null;
	}

	@Nullable
	private static IAnalyticsAppScreen getCurrentAnalyticsContext(Context context) {
		// Returns null when no controller is found. Otherwise it asks that controller for its
		// view-less current context.
		OLLController controller = getController(context);
		if (controller == null) {
			return null;
		}
		return controller.getCurrentAnalyticsContext();
	}

	/**
	 * Create a Uri usable in an Intent to give permission for an "external" application to access file
	 *
	 * @param context the current context
	 * @param file the file to access
	 * @return the Uri
	 */
	public static Uri getFileProviderUri(@NonNull Context context, @NonNull File file) {
		// Before Android N a plain file Uri is returned. From N on, FileProvider needs a provider
		// declared with the authority "<package>.fileprovider" that covers the file's directory,
		// or getUriForFile throws IllegalArgumentException.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			return Uri.fromFile(file);
		}
		return FileProvider.getUriForFile(context, OLLAppConstants.getAppPackageName(context) + ".fileprovider", file);
	}

	@NonNull
	public static AndroidImageLoaderUtils.OLLLoadableImage getIntegrationIcon(@NonNull IntegrationData integrationData) {
		// A null or empty image URL falls back to the bundled integration drawable. Otherwise the
		// URL is loaded.
		if (Utils.isStringNullOrEmpty(integrationData.img_url)) {
			return new AndroidImageLoaderUtils.OLLLoadableImage(R.drawable.flat_icon_integration);
		}
		else {
			return new AndroidImageLoaderUtils.OLLLoadableImage(integrationData.img_url);
		}
	}

	public static String getSpecialCourseDetailsPopupText(Context activity) {
		// These three text getters return null unless the environment check below matches, so
		// callers must treat null as "no special message".
		if (isMcGill(activity)) {
			return activity.getString(R.string.special_course_details_popup_message);
		}
		return null;
	}

	public static String getSpecialExamPopupText(Context activity) {
		if (isMcGill(activity)) {
			return activity.getString(R.string.special_exam_schedule_popup_message);
		}
		return null;
	}

	public static String getSpecialNoAddressesInAcademicAccountMesssage(Context activity) {
		if (isMcGill(activity)) {
			return activity.getString(R.string.special_no_address_in_academic_account_message);
		}
		return null;
	}

	private static boolean isMcGill(Context activity) {
		// True only when both the webservice URL equals the fixed string and the configured school
		// id is 2. Either alone is not enough.
		return "https://canapi.campus-app.example/v1".equals(OLLAppConstants.getWSURL(activity)) && 2 == OLLAppConstants.getSchoolId(activity);
	}

	/**
	 * Shortcut method to start an email to the given address
	 *
	 * @param address the email address
	 */
	public void startMail(String address) {
		// Sends no subject and no body, so startMail puts an empty EXTRA_TEXT.
		startMail(mainActivity, address, null, null);
	}

	/**
	 * Shortcut method to prepare an email with given title and body
	 *
	 * @param activity the activity
	 * @param address the email address  (cannot be null)
	 * @param subject the optional subject of the email
	 * @param body the optional body of the email
	 */
	private static void startMail(Activity activity, String address, String subject, String body) {
		// Any Throwable, including ActivityNotFoundException when no mail app handles
		// message/rfc822, shows an error dialog instead of propagating.
		try {
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("message/rfc822");
			intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { address });
			if (subject != null) {
				intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			}
			// always put a body, empty if none given
			if (Utils.isStringNullOrEmpty(body)) {
				intent.putExtra(android.content.Intent.EXTRA_TEXT, "");
			}
			else {
				intent.putExtra(android.content.Intent.EXTRA_TEXT, body);
			}
			activity.startActivity(intent);
		}
		catch (Throwable e) {
			AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(activity).setMessage(R.string.could_not_find_and_start_email_app));
			e.printStackTrace();
		}
	}


	/**
	 * change the used school id in the session
	 */
	public void actionChangeUsedSchoolId(int newUsedSchoolId) {
		// Only updates the session manager. Whatever reacts to the new school id does so through
		// that manager.
		this.getSessionManager().setUsedSchoolId(newUsedSchoolId);
	}

	public void actionInviteFriend(final OLLAUIActionListenerCallback _callback) {
		// The callback fires only when school info is loaded. With a null school nothing is shared
		// and the callback is never called.
		School school = this.getModel().getSchoolInfo().getSchool();
		if (school != null) {
			actionShareText(getMainActivity().getString(R.string.invite_friends_message_content_x_y, school.short_name, school.promo_site_url));
			_callback.onUIActionCompleted();
		}
	}

	/**
	 * if there is no current user, prompts for login
	 *
	 * @return true if prompted, false else
	 */
	public boolean actionIsPromptForLoginIfNecessary() {
		// Returns true whenever there is no current user, even when the school is unknown and so
		// no dialog or page is shown.
		User oCurrentUser = this.getSessionManager().getCurrentUser();
		if(oCurrentUser == null) {
			School school = this.getModel().getSchoolInfo().getSchool();
			if (school != null) {
				// Visitors, onboarding choice 3, get a locked-sign-in message instead of the
				// registration page.
				if (getSettingsManager().getOnboardingChoice() == 3) {
					AndroidUtils.showOLLDialog(new OLLDialogParams(mainActivity)
							.setMessage(R.string.visitor_sign_in_locked_message));
				}
				else {
					this.mainView.openPage(new RegistrationSubPage(mainView, school));
				}
			}
			return true;
		}
		return false;
	}


	/**
	 * Open the security page of the current school, if it has a security service
	 */
	public void actionOpenSecurityPage() {
		// createSecurityPage returns null when the school has no security service, which makes
		// this a no-op.
		AbstractPage oSubPage = createSecurityPage();
		if (oSubPage != null) {
			this.mainView.openPage(oSubPage);
		}
	}

	/**
	 * This action should be called when the user performs a regular action (not signing in) is unverified
	 */
	public void actionPromptOnUserRegularActionVerifyError() {
		// Differs from the sign-in variant only in the message resource, which is formatted with
		// the cached email.
		actionPromptOnUserVerifyError(R.string.error_action_requires_account_verification);
	}

	/**
	 * This action should be called when the user tried to signin and received the unverified error
	 */
	public void actionPromptOnUserSignInVerifyError() {
		actionPromptOnUserVerifyError(R.string.error_trial_expired);
	}

	/**
	 * Sends a verification email to the specified address for signup after-the-fact support.
	 * Popup a dialog confirming the success or failure
	 *
	 * @param _email the email to send the verification to
	 */
	public void actionSendVerificationEmail(final String _email) {
		// The request callback may run off the UI thread, so the result dialog is posted to it. A
		// null resource means failure whatever the status code is.
		this.webserviceAPISubController.putSendVerificationLinkRequest(_email, new PutRequestCallBack<PlainTextResource>() {

			@Override
			public void requestResult(final PlainTextResource _resource, int statusCode, String errCode) {
				mainActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (_resource == null) {
							AndroidUtils.showOLLDialog(new OLLDialogParams(mainActivity).setMessage(R.string.verification_link_not_sent));
						}
						else {
							AndroidUtils.showOLLDialog(new OLLDialogParams(mainActivity).setMessage(mainActivity.getString(R.string.verification_link_sent, _email)));
						}
					}
				});
			}
		});
	}


	/**
	 * Sends plain text without a chooser. Unlike startShareIntent(String), failures such as no
	 * handling app are caught and only printed.
	 */
	void actionShareText(String message) {
		try {
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			sharingIntent.putExtra(Intent.EXTRA_TEXT, message);
			mainActivity.startActivity(sharingIntent);
		}
		catch(Throwable t) {
			t.printStackTrace();
		}
	}

	public AbstractPage createSecurityPage() {
		CampusService securityService = this.getModel().getSchoolInfo().getSchoolSecurityServiceV2();
		// Returns null when the school has no security service, so callers must check before
		// opening it.
		return securityService == null ? null : new CampusSecurityV2SubPage(mainView, securityService);
	}

	/**
	 * Returns a local path through the callback, either a cached copy or one copied after a
	 * DownloadManager download, or null on failure. The path is the public Downloads dir + "/" +
	 * app name + "-" + MD5(url) + extension. For example, app "App" and ".pdf" give
	 * ".../App-<md5>.pdf".
	 */
	public void downloadOrGetCacheFileForUrl(final String url, String extension, final Callback<String> _callback) {

		File externalPublicDownloadDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

		// If the Downloads directory is missing and cannot be created, the callback receives null
		// immediately.
		if (!externalPublicDownloadDirectory.isDirectory()) {
			//does not exist, try to create
			if (!externalPublicDownloadDirectory.mkdirs()) {
				//failed to create
				_callback.result(null);
				return;
			}
		}

		// Hashing the URL gives the same file name for the same URL on every call, which lets the
		// existence check below act as a cache.
		final String fileName = Utils.stringToMD5(url);
		final String downloadedFileAbsPath = externalPublicDownloadDirectory + File.separator + OLLAppConstants.getAppName(mainActivity) + "-" + fileName + extension;

		File downloadedFile = new File(downloadedFileAbsPath);
		// A cache hit calls back synchronously on the caller's thread, with no download.
		if (downloadedFile.exists()) {
			_callback.result(downloadedFileAbsPath);
		}
		else {
			final DownloadManager dm = (DownloadManager) mainActivity.getSystemService(Context.DOWNLOAD_SERVICE);

			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

			// The returned download id is the only way to tell this download's completion
			// broadcast apart from other downloads.
			final long enqueue = dm.enqueue(request);


			BroadcastReceiver receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {

					// Checked on every completion broadcast, even one for another download. If the
					// target already exists, it is returned and the receiver unregisters without
					// looking at the download id.
					if (new File(downloadedFileAbsPath).exists()) {
						_callback.result(downloadedFileAbsPath);

						//unregister this receiver
						mainActivity.unregisterReceiver(this);
						return;
					}

					String action = intent.getAction();
					// A missing id extra defaults to 0, which does not match any id returned by
					// enqueue, so foreign or malformed broadcasts are ignored and the receiver
					// stays registered.
					if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0) != enqueue || !DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
						return;
					}

					DownloadManager.Query query = new DownloadManager.Query();
					query.setFilterById(enqueue);
					// Queries DownloadManager for just this id to read its status and local file
					// location.
					Cursor c = dm.query(query);

					// An empty cursor skips straight to unregistering, without calling the
					// callback.
					if (c.moveToFirst()) {
						int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
						// Any status other than STATUS_SUCCESSFUL reports null.
						if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {

							// DownloadManager keeps its own copy at COLUMN_LOCAL_URI. It is copied
							// to the hashed path so the next call finds it through the exists
							// check.
							String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

							InputStream is = null;
							FileOutputStream fos = null;
							try {
								is = mainActivity.getContentResolver().openInputStream(Uri.parse(uriString));

								fos = new FileOutputStream(new File(downloadedFileAbsPath));


								// Copies in 2048-byte chunks until read returns -1 at end of
								// stream.
								byte[] buffer = new byte[2048];
								int length;

								length = is.read(buffer);
								while(length != -1) {
									fos.write(buffer, 0, length);
									length = is.read(buffer);
								}

								// Streams are closed before the callback so the target file is
								// fully written when its path is handed out.
								fos.close();
								is.close();

								_callback.result(downloadedFileAbsPath);

							}
							catch (Throwable e) {
								// On any error, each stream is closed separately so one close
								// failure does not skip the other, then null is reported.
								e.printStackTrace();

								if (is != null) {
									try {
										is.close();
									} catch (Throwable e1) {
										e1.printStackTrace();
									}
								}
								if (fos != null) {
									try {
										fos.close();
									} catch (Throwable e1) {
										e1.printStackTrace();
									}
								}

								_callback.result(null);

							}
						}
						else {
							_callback.result(null);
						}
					}

					//unregister this receiver
					mainActivity.unregisterReceiver(this);

				}
			};
			// Registered on the activity with a filter for download completion. The receiver
			// unregisters itself from the same activity inside onReceive.
			mainActivity.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		}
	}


	@Override
	protected void finalize() throws Throwable {
		// Only logs that finalization happened, then defers to the superclass.
		OLLLogsManager.finalizeCalled(OLLController.class);

		super.finalize();
	}



	public ABTestingManager getAbTestingManager() {
		// Like the other manager getters, this resolves through the service on each call, so it
		// reflects whatever service the activity currently holds.
		return getMainActivity().getService().getAbTestingManager();
	}

	/**
	 * @return the academic account manager
	 */
	public AcademicAccountManager getAcademicAccountManager() {
		return mainActivity.getService().getAcademicAccountManager();
	}

	public AnalyticsManager getAnalyticsManager() {
		return getMainActivity().getService().getAnalyticsManager();
	}

	public String getCachedUserEmailAddress() {
		return this.cachedUserEmailAddress;
	}

	public ChatSubController getChatSubController() {
		return this.chatSubController;
	}

	public OLLAAppContext getCurrentAnalyticsContext(View view) {
		// When the activity is not in front, every event is attributed to BACKGROUND.
		if (mainActivity.isFrontActivity()) {
			MainViewPagesContainer pagesContainer = this.mainView.getPagesContainer();
			//First get top visible pages, if one contains the view, return it
			for (AbstractPage page : pagesContainer.getTopVisiblePages()) {
				// The first top visible page whose view contains the given view supplies the
				// context.
				if (AndroidUtils.areViewsChildAndParent(view, page.getView())) {
					return page.getAnalyticsCurrentContext();
				}
			}
			//Else return top page
			AbstractPage topPage = pagesContainer.getTopPage();
			// Falls back to the top page's context, or BACKGROUND when no page is open.
			return topPage == null ? OLLAAppContext.BACKGROUND : topPage.getAnalyticsCurrentContext();
		}
		return OLLAAppContext.BACKGROUND;
	}

	public IAnalyticsAppScreen getCurrentAnalyticsContext() {
		// Passes a null view, so the result comes from the top-visible-page check and the top-page
		// fallback.
		return getCurrentAnalyticsContext((View) null);
	}

	public int getCurrentAppUserId() {
		User currentUser = this.getSessionManager().getCurrentUser();
		// Returns 0 when no user is signed in. The notification click handler also treats a
		// session user id of 0 as signed out.
		return currentUser == null ? 0 : currentUser.id;
	}

	public PermanentlyCachedImagesSubController getCustomTilesCachedImagesController() {
		return permanentlyCachedImagesSubController;
	}

	public DevConsoleSubController getDevConsoleSubController() {
		return this.devConsoleSubController;
	}

	public MainActivity getMainActivity() {
		return mainActivity;
	}

	/**
	 * @return the pages container
	 */
	@NonNull
	public MainView getMainView() {
		return mainView;
	}

	@SuppressWarnings("unused")
	public OLLModelInterface getModel() {
		// Not cached, so each call reaches through the activity's service.
		return mainActivity.getService().getModel();
	}

	/**
	 * Should be used with great care: prefer getModel() instead
	 * @return the model implementation
	 */
	OLLModel getModelImpl() {
		// Direct cast of getModel. It throws ClassCastException if the service model is another
		// implementation.
		return (OLLModel) this.getModel();
	}

	public NewContentCounterViewsSubController getNewContentCounterViewsController() {
		return this.newContentCounterViewsController;
	}

	public ScheduleManager getScheduleManager() {
		return getMainActivity().getService().getScheduleManager();
	}

	public SessionManager getSessionManager() {
		return getMainActivity().getService().getSessionManager();
	}

	public SettingsManager getSettingsManager() {
		return getMainActivity().getService().getSettingsManager();
	}

	public TwitterSubController getTwitterController() {
		return twitterController;
	}

	public SharedPreferences getViewStatePreferences() {
		// Uses a separate "UIState" file, kept apart from the "OHLALACachedData" file that
		// saveAppState writes.
		return this.mainActivity.getSharedPreferences("UIState", Context.MODE_PRIVATE);
	}

	public WebserviceAPISubController getWebserviceAPISubController() {
		return this.webserviceAPISubController;
	}

	public boolean hasUploadTaskProgress() {
		return this.mainView.getProgressBarManager().hasUploadTaskProgress();
	}

	/**
	 * Kill all controller classes, send logout to service
	 *
	 * @param logout true if should send logout to service
	 */
	public void kill(boolean logout) {
		// Chat and the background executor stop first. On a plain kill, state is saved before
		// anything else is torn down. On logout it is saved only after the webservice
		// sub-controller is closed, followed by a cookie wipe unless the settings keep cookies.
		this.chatSubController.kill(logout);

		controllerBackgroundTasksExecutor.kill();

		//save the state before killing the sub controllers
		if (!logout) {
			// Saving here, while the webservice bridge still exists, matters because saveAppState
			// writes nothing when getWsAPIBridge is null.
			this.saveAppState();
		}

		//kill content counter controller
		this.newContentCounterViewsController.kill(logout);

		//kill school info controller before killing the webservice controller
		this.schoolInfoController.kill(logout);

		this.permanentlyCachedImagesSubController.kill(logout);

		//let the service handle the logout
		if (logout) {
			// The service runs its logout handling while the webservice bridge is still alive,
			// before the webservice sub-controller is killed below.
			mainActivity.getService().manageUserLogoutBeforeKillingWebserviceAPIBridge();
		}

		//close main pages container
		this.mainView.kill(logout);

		//close the webservice api controller
		this.webserviceAPISubController.kill(logout);

		//save app state after killing everything in the controller

		if (logout) {
			// This late save writes only if getWsAPIBridge is still non-null after the webservice
			// sub-controller has been killed.
			this.saveAppState();

			if (!this.getSettingsManager().isKeepCookies()) {
				AndroidUtils.clearWebkitCookies(this.mainActivity);
			}
		}
	}

	public void loadImageFromURL(final String _imageURL, final Target _imageLoadTarget) {
		// A null or empty URL does nothing, and neither target callback is invoked.
		if (!Utils.isStringNullOrEmpty(_imageURL)) {
			runTaskInBackground(new Runnable() {
				@Override
				public void run() {
					Bitmap bitmap;
					try {
						// Picasso's get blocks, so it runs on the controller executor, and the
						// target callbacks fire on that executor thread rather than the UI thread.
						bitmap = AndroidImageLoaderUtils.ensureRequestDoesntExceedMaxTextureSizeLimit(Picasso.with(mainActivity).load(_imageURL)).get();
					}
					catch (Throwable e) {
						e.printStackTrace();
						bitmap = null;
					}

					// A load exception and a null bitmap both end in onBitmapFailed with a null
					// drawable.
					if (bitmap == null) {
						_imageLoadTarget.onBitmapFailed(null);
					}
					else {
						_imageLoadTarget.onBitmapLoaded(bitmap, null);
					}
				}
			});
		}
	}

	public void onBackPressed(final Runnable _runIfNotIntercepted) {
		// The context is captured before the main view handles back, because closing a page
		// changes the current context that the event should be attributed from.
		IAnalyticsAppScreen usedCurrentContext = getCurrentAnalyticsContext();
		// The runnable handed to the view lets the rating dialog controller decide whether to
		// intercept before _runIfNotIntercepted runs.
		mainView.onBackPressed(new Runnable() {
			@Override
			public void run() {
				//try to show a user rating dialog, if any
				userRatingDialogController.showOnInterceptBackEvent(_runIfNotIntercepted);
			}
		});
		recordNewAppEvent(mainActivity, usedCurrentContext, OLLAAppAction.BACK_CLOSE_BUTTON, null);
	}

	public void openPDFFileWithSystemDefault(String _fileLocationAbsPath) {
		Intent intent = new Intent();
		intent.setAction(android.content.Intent.ACTION_VIEW);
		// Uses a FileProvider Uri plus a read grant so the viewer can open the file. Nothing is
		// caught, so a missing PDF viewer throws ActivityNotFoundException to the caller.
		intent.setDataAndType(getFileProviderUri(getMainActivity(), new File(_fileLocationAbsPath)), "application/pdf");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		getMainActivity().startActivity(intent);
	}

	public void openUrlWithSystemDefault(String _url) {
		// No catch, on purpose for callers such as startGooglePlayStoreAppPage, which relies on
		// ActivityNotFoundException reaching it.
		getMainActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(_url)));
	}

	/**
	 * Process the received data
	 * @param intentType 0 for a received raw notification, 1 for a clicked notification
	 * @param _dataBundle the content bundle
	 */
	@SuppressWarnings("deprecation")
	public void processIntentData(int intentType, @NonNull Bundle _dataBundle) {
		// Type 0 handles a received notification and type 1 a clicked one. Any other value is
		// ignored, and errors from either handler are printed, not rethrown.
		switch (intentType) {
			case 0:
				try {
					processIntentDataRawNotification(_dataBundle);
				}
				catch (Throwable e) {
					e.printStackTrace();
				}
				break;
			case 1:
				try {
					processIntentDataClickNotificationMessage(_dataBundle);
				}
				catch (Throwable e) {
					e.printStackTrace();
				}
				break;
		}
	}

	/**
	 * Passes a received push notification to the model, and shows it if it was not handled in the front activity
	 * @param intentData the bundle
	 */
	private void processIntentDataRawNotification(@NonNull Bundle intentData) {
		// The model gets the notification first. A system notification is shown when the activity
		// is not in front or the model did not capture it, and only if the service allows display
		// for this bundle.
		boolean eventCaptured = false;
		try {
			PushNotification pushNotification = new PushNotification(intentData);
			// If parsing or the model throws, eventCaptured stays false, so the notification can
			// still be displayed.
			eventCaptured = this.getModelImpl().notifyPushNotificationReceived(pushNotification);
		}
		catch (Throwable e) {
			e.printStackTrace();
		}

		if (!mainActivity.isFrontActivity() || !eventCaptured) {
			// Not displayed
			if (mainActivity.getService().isPushNotificationDisplayEnabled(intentData)) {
				OLLNotificationsManager.showNotification(mainActivity.getService(), intentData);
			}
		}
	}

	/**
	 * Handles a click on a notification
	 *
	 * @param intentData the data associated with this intent
	 */
	private void processIntentDataClickNotificationMessage(@NonNull Bundle intentData) throws JSONException {
		// Parsing may throw JSONException, which processIntentData catches and prints.
		PushNotification pushNotification = new PushNotification(intentData);
		
		// A session user id of 0 stops every click except type 301, which opens campus
		// announcements.
		if (getSessionManager().getUserId() == 0 && pushNotification.type != 301) {
			//Without a logged in user, only campus announcements are handled
			return;
		}

		// Captured before any page is opened, so the click is attributed to the screen the user
		// was on.
		IAnalyticsAppScreen usedCurrentContext = getCurrentAnalyticsContext();

		//check handle of student class notif
		if (pushNotification.type == -21) {
			if (pushNotification.related_obj_id != null) {
				this.mainView.openPage(new SchoolCourseTimeDisplaySubPage(mainView, pushNotification.related_obj_id.intValue()));
			}
		}
		else {

			// Types -2, -22 and -23 with a related id map to event type ids 0, 13 and 12 and open
			// the user event page. They then record the click and return, so the generic record at
			// the end does not run twice.
			Integer eventTypeId = null;

			if (pushNotification.related_obj_id != null) {
				//determine the user event type
				if (pushNotification.type == -2) {
					eventTypeId = Integer.valueOf(0);
				}
				else if (pushNotification.type == -22) {
					eventTypeId = Integer.valueOf(13);
				}
				else if (pushNotification.type == -23) {
					eventTypeId = Integer.valueOf(12);
				}
				if (eventTypeId != null) {
					this.mainView.openPage(new UserEventDisplaySubPage(mainView, pushNotification.related_obj_id.intValue(), eventTypeId.intValue()));

					recordNewAppEvent(mainActivity, usedCurrentContext, OLLAAppAction.NOTIFICATION_CLICK, Integer.valueOf(PushNotification.getNotificationTypeByTag(pushNotification.getNotificationTag())));
					return;
				}
			}

			// Type -1 needs a user id. With an open inbox page, the chat opens inside it.
			// Otherwise the other user's page opens with mode 1.
			if (pushNotification.type == -1 && pushNotification.user_id != null) {
				//open chat in the inbox page if open, else the other user page
				InboxPage inboxPage = mainView.getPageWithClass(InboxPage.class);
				if (inboxPage == null) {
					OtherUserSubPage.openOtherUserSubPage(mainView, pushNotification.user_id.intValue(), 1);
				}
				else {
					inboxPage.openChatSubPageWithUser(pushNotification.user_id);
				}
			}
			else if (pushNotification.type == 5) {
				// Types 5 and 7 open the same group post and differ only in whether the comments
				// keyboard is shown.
				openSocialGroupThreadNotification(pushNotification, false);
			}
			else if (pushNotification.type == 7) {
				openSocialGroupThreadNotification(pushNotification, true);
			}
			else if (pushNotification.type == 6) {
				//open thread comments, without keyboard
				if (pushNotification.extra_obj_id != null && pushNotification.related_obj_id != null) {
					// Both the group id (extra) and the post id (related) are required. Without
					// them nothing opens, though the click is still recorded below.
					this.mainView.openPage(new SocialGroupThreadCommentsSubPage(mainView, pushNotification.extra_obj_id.intValue(), pushNotification.related_obj_id, false));
				}
			}
			else if (pushNotification.type == 8) {
				//open thread comments, with keyboard
				if (pushNotification.extra_obj_id != null && pushNotification.related_obj_id != null) {
					this.mainView.openPage(new SocialGroupThreadCommentsSubPage(mainView, pushNotification.extra_obj_id.intValue(), pushNotification.related_obj_id, true));
				}
			}
			else if (pushNotification.type == 201) {
				this.mainView.openPage(new InboxPage(mainView));
			}
			else if (pushNotification.type == 211) {
				//open profile page
				mainView.openPage(new ProfilePage(mainView));
			}
			else if (pushNotification.type == 101) {
				//open game details
				if (pushNotification.related_obj_id != null) {
					this.mainView.openPage(new TreasureHuntGameSubPage(mainView, pushNotification.related_obj_id.intValue()));
				}
			}
            else if (pushNotification.type == 1) {
                // Types 1 and 3 both open the feed page with the related id and differ only in the
                // boolean flag. No null check is made here before passing it.
                mainView.openPage(new FeedPage(mainView, pushNotification.related_obj_id, false));
            }
            else if (pushNotification.type == 3) {
                mainView.openPage(new FeedPage(mainView, pushNotification.related_obj_id, true));
            }
            else if (pushNotification.type == 2) {
                //Go to comment box on notification
                if (pushNotification.extra_obj_id != null) {
                    // Types 2 and 4 require only the extra id. The related id is passed as is,
                    // possibly null.
                    this.mainView.openPage(new FeedCommentsSubPage(mainView, pushNotification.extra_obj_id.intValue(), pushNotification.related_obj_id, false));
                }
            }
            else if (pushNotification.type == 4) {
                //Go to comment box on notification
                if (pushNotification.extra_obj_id != null) {
                    this.mainView.openPage(new FeedCommentsSubPage(mainView, pushNotification.extra_obj_id.intValue(), pushNotification.related_obj_id, true));
                }
            }
			else if (pushNotification.type == 301) {
				this.mainView.openPage(new CampusAnnouncementsSubPage(mainView));
			}
			else if (pushNotification.type == 402) {
				//open event details page
                if (pushNotification.related_obj_id != null) {
                    // Types 402 and 403 open the same event details page when a related id exists.
                    this.mainView.openPage(new EventDetailsSubPage(mainView, pushNotification.related_obj_id.intValue()));
                }
			}
			else if (pushNotification.type == 403) {
				//open event details page
				if (pushNotification.related_obj_id != null) {
					this.mainView.openPage(new EventDetailsSubPage(mainView, pushNotification.related_obj_id.intValue()));
				}
			}
			else if (pushNotification.type == 601) {
				// Type 601 delegates to the rating page, which decides whether a forced rating
				// prompt is needed.
				RatingSubPage.promptForForcedRatingIfNeeded(mainView);
			}

			// Any type other than -4 records a click, including types that matched no branch
			// above. For example, an unlisted type opens nothing but is still counted.
			if (pushNotification.type != -4) {
			    //Record click on notification, except for type -4
                recordNewAppEvent(mainActivity, usedCurrentContext, OLLAAppAction.NOTIFICATION_CLICK, Integer.valueOf(PushNotification.getNotificationTypeByTag(pushNotification.getNotificationTag())));
            }
		}
	}

	/**
	 * Static entry points for analytics. They find the controller from the context and do nothing
	 * when none is found, apart from the stack trace getController prints.
	 */
	public static void recordNewAppEvent(
			@NonNull Context context,
			@NonNull OLLAAppAction actionPerformed,
			@Nullable Integer relatedObjectId) {
		recordNewAppEvent(context, null, actionPerformed, relatedObjectId, null);
	}

	public static void recordNewAppEvent(
			@NonNull Context context,
			@Nullable IAnalyticsAppScreen usedCurrentContext,
			@NonNull OLLAAppAction actionPerformed,
			@Nullable Integer relatedObjectId) {
		recordNewAppEvent(context, usedCurrentContext, actionPerformed, relatedObjectId, null);
	}

	private static void recordNewAppEvent(
			@NonNull Context context,
			@Nullable IAnalyticsAppScreen usedCurrentContext,
			@NonNull OLLAAppAction actionPerformed,
			@Nullable Integer relatedObjectId,
			@Nullable Map<String, String> extraData) {
		OLLController controller = getController(context);
		if (controller != null) {
			// Passes a null new context so the instance method fills in this controller's current
			// one.
			controller.recordNewAppEvent(context, usedCurrentContext, actionPerformed, null, relatedObjectId, extraData);
		}
	}

	/**
	 * A null usedCurrentContext is looked up from the given context's controller, and a null
	 * newCurrentContext from this controller. If the first is still null, the event is dropped
	 * with a printed trace.
	 */
	public void recordNewAppEvent(
			Context context,
			@Nullable IAnalyticsAppScreen usedCurrentContext,
			@NonNull IAnalyticsAppAction actionPerformed,
			@Nullable IAnalyticsAppScreen newCurrentContext,
			@Nullable Integer relatedObjectId,
			@Nullable Map<String, String> extraData) {

		//Use context if current context is null
		if (usedCurrentContext == null) {
			// This static lookup can return null, for instance when the context is not backed by a
			// MainActivity, which leads to the dropped-event branch below.
			usedCurrentContext = getCurrentAnalyticsContext(context);
		}

		if (newCurrentContext == null) {
			newCurrentContext = getCurrentAnalyticsContext();
		}

		if (usedCurrentContext == null) {
			new RuntimeException("Analytics usedCurrentContext null !").printStackTrace();
		}
		else {
			mainActivity.getService().getAnalyticsManager().recordNewAppEvent(new AnalyticsEvent(
					usedCurrentContext,
					actionPerformed,
					newCurrentContext,
					relatedObjectId,
					extraData));
		}
	}

	/**
	 * The group is looked up by the notification's extra id in the unread content counter. An
	 * unknown group opens nothing.
	 */
	private void openSocialGroupThreadNotification(PushNotification pushNotification, boolean showCommentsKeyboard) {
		Integer socialGroupId = pushNotification.extra_obj_id;
		if (socialGroupId != null) {
			SocialGroup socialGroup = this.getModel().getUnreadContentCounter().getSocialGroupById(socialGroupId);
			if (socialGroup != null) {
				Integer postId = pushNotification.related_obj_id;
				// Group type 1 is opened as a course page keyed by the group's own related id.
				// Other groups open their feed at the post.
				if (socialGroup.group_type == 1) {
					//course group => open it
					mainView.openPage(new SchoolCourseSubPage(mainView, socialGroup.related_obj_id, postId, showCommentsKeyboard));
				}
				else {
					//open the social group post
					mainView.openPage(new SocialGroupFeedSubPage(mainView, socialGroupId.intValue(), postId, showCommentsKeyboard));
				}
			}
		}
	}

	public void runTaskInBackground(Runnable value) {
		// Tasks run in posting order on the one controller executor. They are not on the UI
		// thread.
		this.controllerBackgroundTasksExecutor.postRunnable(value);
	}

	/**
	 * Posts to the UI thread first, because ProgressDialog must be created there. It can therefore
	 * be called from any thread.
	 */
	public void runTaskInBackgroundWithWaitDialog(final int _titleTextResId, final int _messageTextResId, final Runnable _taskRunnable) {
		//must show the dialog on main UI view thread
		mainActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				runTaskInBackgroundWithWaitDialogRun(_titleTextResId, _messageTextResId, _taskRunnable);
			}
		});

	}

	/**
     * UI thread
     * run a wait dialog, run the taskRunnable, and dismiss the wait dialog when the taskRunnable returns
     *
     * @param _titleTextResId the title resource id of the wait dialog
     * @param _messageTextResId the message resource id of the wait dialog
     * @param _taskRunnable the runnable to run in background
     */
	private void runTaskInBackgroundWithWaitDialogRun(final int _titleTextResId, final int _messageTextResId, final Runnable _taskRunnable) {

		//get title and message text and show the process dialog
		String title = _titleTextResId == -1 ? "" : mainActivity.getString(_titleTextResId);
		// A resource id of -1 means an empty title or message. The dialog is indeterminate and not
		// cancelable, so only the finally block below dismisses it.
		String message = _messageTextResId == -1 ? "" : mainActivity.getString(_messageTextResId);
		final ProgressDialog progressDialog = ProgressDialog.show(mainActivity, title, message, true, false);

		//run the code

		runTaskInBackground(new Runnable() {
			@Override
			public void run() {
				//call the runnable
				try {
					// Exceptions from the task are printed and swallowed. The finally block still
					// dismisses the dialog on the UI thread.
					_taskRunnable.run();
				}
				catch(Throwable t) {
					t.printStackTrace();
				}
				finally {
					//dismiss the dialog on the UI thread
					mainActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressDialog.dismiss();
						}
					});
				}
			}
		});
	}

	/**
	 * save state (if any) when controller needs to close.
	 */
	void saveAppState() {
		// Writes only while the webservice bridge exists. commit writes synchronously, unlike
		// apply.
		if (this.webserviceAPISubController.getWsAPIBridge() != null) {
			SharedPreferences.Editor editor = mainActivity.getSharedPreferences("OHLALACachedData", Context.MODE_PRIVATE).edit();
			
			try {
				editor.putString(INTERNAL_PREF_KEY_CACHED_USER_EMAIL_ADDRESS, this.cachedUserEmailAddress);
			}
			catch(Exception e) {
				e.printStackTrace();
			}

			editor.commit();
		}
	}

	public void selectPictureFromCameraOrGalery(int _requestCode) {
		selectPictureFromCameraOrGalery(_requestCode, false);
	}

	public void selectPictureFromCameraOrGalery(int _requestCode, boolean _promptForCropping) {
		// Builds default multi-choice params with 0 as the second argument and delegates.
		selectPictureFromCameraOrGalery(new AndroidUtils.OLLMultiChoiceDialogParams(mainActivity, 0), _requestCode, _promptForCropping);
	}

	public void selectPictureFromCameraOrGalery(AndroidUtils.OLLMultiChoiceDialogParams params, final int _requestCode, final boolean _promptForCropping) {
		// The library choice is always added. The camera choice is added only when the activity
		// reports it can take pictures.
		params.setTitle(R.string.add_photo);
		params.addChoice(OLLAAppAction.DIALOG_SELECT_PICTURE_LIBRARY).setName(R.string.photo_library).setRunnable(new Runnable() {
			@Override
			public void run() {
				mainActivity.choosePictureFromDisk(_requestCode, _promptForCropping);
			}

		});
		if (mainActivity.canTakePicture()) {
			// Choosing the camera first goes through the permissions manager with code 5, so
			// takePicture runs only once that permission is granted.
			params.addChoice(OLLAAppAction.DIALOG_SELECT_PICTURE_CAMERA).setName(R.string.use_camera).setRunnable(new Runnable() {
				@Override
				public void run() {
					//5: camera permission
					mainActivity.getPermissionsManager().runActionWithPermission(5, true, new Runnable() {
						@Override
						public void run() {
							mainActivity.takePicture(_requestCode, _promptForCropping);
						}
					});
				}
			});
		}
		AndroidUtils.showMultiChoiceDialog(params);
	}

	public void startCall(final String _phone) {
		//3: phone call permission
		mainActivity.getPermissionsManager().runActionWithPermission(3, true, new Runnable() {
			@Override
			public void run() {
				Intent i = new Intent(Intent.ACTION_CALL);
				i.setData(Uri.parse("tel:" + _phone));
				mainActivity.startActivity(i);
			}
		});
	}

	public void startDirectionsIntent(final double _latitude, final double _longitude) {
		Runnable yesRunnable = new Runnable() {
			@Override
			public void run() {
				try {
					// Coordinates use Java's double formatting. For example, 45.5 and -73.6 give
					// "daddr=45.5,-73.6".
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
							Uri.parse("http://maps.google.com/maps?daddr=" + _latitude + "," + _longitude + "&location=test"));

					mainActivity.startActivity(intent);

				}
				catch (Throwable t) {
					t.printStackTrace();
					AndroidUtils.showShortToastMessage(mainActivity, R.string.could_not_start_directions);
				}

			}
		};

		// The maps intent starts only after the user confirms. Launch failures show a short toast.
		AndroidUtils.showOLLDialog(new OLLDialogParams(mainActivity)
				.setMessage(R.string.start_external_directions_confirmation_message)
				.setYesOptionText(R.string.ok)
				.setNoOptionText(R.string.cancel)
				.setYesActionRunnable(yesRunnable)
		);
	}

	public void startGooglePlayStoreAppPage() {
		String packageName = getMainActivity().getPackageName();
		// The market URL is tried first. Only ActivityNotFoundException triggers the web fallback,
		// and any other failure is just printed.
		try {
			openUrlWithSystemDefault(getAppStoreDravizoURL(packageName));
		} catch (ActivityNotFoundException anfe) {
			String otherLocationURL = "http://play.google.com/store/apps/details?id=" + packageName;
			try {
				openUrlWithSystemDefault(otherLocationURL);
			}
			catch (Throwable t) {
				t.printStackTrace();
			}
		}catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Start the share chooser for the given file with the given mime type
	 */
	public void startShareIntent(String mimeType, File file) {
		// Wraps the file in a FileProvider Uri with a read grant and always shows a chooser.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(mimeType);
		intent.putExtra(Intent.EXTRA_STREAM, getFileProviderUri(mainActivity, file));
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		mainActivity.startActivity(Intent.createChooser(intent, mainActivity.getText(R.string.share_via)));
	}

	/**
	 * Unlike actionShareText, nothing is caught here, so a missing handler throws to the caller.
	 */
	public void startShareIntent(String message) {
		Intent sharingIntent = new Intent();
		sharingIntent.setAction(Intent.ACTION_SEND);
		sharingIntent.putExtra(Intent.EXTRA_TEXT, message);
		sharingIntent.setType("text/plain");

		mainActivity.startActivity(sharingIntent);
	}

	public void startWebBrowser(String _sAddress) {
		try {
			if (!_sAddress.startsWith("http://") && !_sAddress.startsWith("https://")) {
				_sAddress = "http://" + _sAddress;
			}

			Intent i = new Intent("android.intent.action.VIEW", Uri.parse(_sAddress));
			mainActivity.startActivity(i);

		}
		catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public void startYoutubeVideo(String _sAddress) {
		// No scheme fix-up and no catch. The address must already parse to something a viewer can
		// handle.
		Intent i = new Intent("android.intent.action.VIEW", Uri.parse(_sAddress));
		mainActivity.startActivity(i);
	}

	@SuppressWarnings("unused")
	void updateUploadTaskProgress(int _progress, int _total) {
		// Delegates to the main view's progress bar manager, which also answers
		// hasUploadTaskProgress.
		this.mainView.getProgressBarManager().updateTaskProgress(_progress, _total);
	}

	void endUploadTaskProgress(int _status) {
		// Ends the progress shown by the progress bar manager, passing the status through
		// unchanged.
		this.mainView.getProgressBarManager().endTaskProgress(_status);
	}

}
