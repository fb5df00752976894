/*
 * Hosts the app's main screen. onCreate forces portrait on small screens, styles the status bar,
 * routes log output to Android logging and checks Google Play services, then either shows an exit
 * dialog or starts and binds OLLService. When the binder arrives, completeCreation waits on a
 * static queue and mutex until any earlier instance has passed onDestroy, then builds an
 * OLLController on the UI thread and registers with the service. Picture requests keep their type,
 * cropping flag and file path in the "UIState" preferences, so the result handler can read them
 * back, decode a size-limited bitmap, optionally open a cropping page and notify listeners through
 * the fireer.
 */
package com.dravizo.controller.mainactivity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.dravizo.OLLAppConstants;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.Fonts;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.app.controller.AbstractMainActivity;
import com.dravizo.androidutils.app.controller.service.analytics.AnalyticsHandler;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.OLLPermissionManager;
import com.dravizo.controller.mainactivity.listener.OLLActivityFireer;
import com.dravizo.controller.mainactivity.listener.OLLActivityListener;
import com.dravizo.controller.service.AnalyticsManager;
import com.dravizo.controller.service.OLLService;
import com.dravizo.logs.OLLLogsManager;
import com.dravizo.utils.Utils;
import com.dravizo.utils.queue.RunnableQueue;
import com.dravizo.view.MainView;
import com.dravizo.view.MainViewBottomTab;
import com.dravizo.view.page.userprofile.ImageCroppingSubPage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.List;

public class MainActivity extends AbstractMainActivity {


	/* CONSTANTS */

	private static final int MAX_SERVICE_ATTEMPTS_COUNT = 3;

	// Activity result related
	public static final int ACTION_CHOOSE_PICTURE = 11;
	/**
	 * Only ACTION_CHOOSE_PICTURE does extra work in onActivityResultRun; for a taken picture the
	 * camera app writes straight to the path stored by takePicture.
	 */
	private static final int ACTION_TAKE_PICTURE = 10;
	/**
	 * Bounds used by getBitmapFromCurrentFile to pick a sample size; images within both bounds are
	 * decoded at full size.
	 */
	private static final int PICTURE_MAX_WIDTH = 1024;
	private static final int PICTURE_MAX_HEIGHT = 1024;
	/**
	 * Keys in the "UIState" preference file that carry a picture request across the external
	 * activity; they are read back and reset in onActivityResultRun.
	 */
	private static final String ACTIVITY_RESULT_PICTURE_TYPE = "ActivityResultExpectedPictureType";
	private static final String ACTIVITY_RESULT_PICTURE_CROPPING_OPTION = "ActivityResultExpectedCropping";
	private static final String ACTIVITY_RESULT_FILE_ABS_PATH = "ActivityResultFileAbsPath";

	/**
	 * Picture type given by callers and echoed back in SelectedImageInfo; a stored value of -1
	 * means no request is pending.
	 */
	public static final int PICTURE_TYPE_WALL_MESSAGE = 0;
	public static final int PICTURE_TYPE_COVER_PICTURE = 1;
	public static final int PICTURE_TYPE_PROFILE_PICTURE = 2;
	public static final int PICTURE_TYPE_CHAT_MESSAGE = 3;
	public static final int PICTURE_TYPE_WEBVIEW_PROMPT = 4;

	// Preference file names
	public static final String PREF_FILE_NAME_INTERNAL_PREF = "OHLALACachedData";
	public static final String PREF_FILE_NAME_MODEL = "Model";
	public static final String PREF_FILE_NAME_UNREAD_CONTENT_STATE = "UnreadContentState";
	public static final String PREF_FILE_NAME_USER_RATING_STATE = "UserRatingState";


	/* VARIABLES */

	private OLLPermissionManager permissionsManager;

	// Intents Manager
	private MainActivityIntentsManager intentsManager = new MainActivityIntentsManager() {
		@Override
		public void startActivityForResult(Intent intent, int requestCode) {
			// Calls super directly because this class's own startActivityForResult delegates here,
			// so calling it instead would recurse.
			MainActivity.super.startActivityForResult(intent, requestCode);
		}
	};


	// OLL Activity Fireer
	private final OLLActivityFireer fireer = new OLLActivityFireer();

	/**
	 * Set only when Play services are available; onDestroy unbinds only if it is non-null.
	 */
	private ServiceConnection serviceConnection = null;
	/**
	 * Null until onServiceConnected runs, so getService can return null and onPause checks for
	 * that.
	 */
	private OLLService serviceInstance = null;

	/**
	 * Non-null between createResources and destroyResources; while null, back presses finish the
	 * activity and activity results are retried.
	 */
	@Nullable
	private OLLController controller = null;

	/**
	 * Set in onDestroy and checked by the service callback, completeCreation and result handling,
	 * so no work starts on a destroyed instance.
	 */
	private boolean killed = false;
	/**
	 * True between onResume and onPause.
	 */
	private boolean frontActivity = false;

	// Static queue/mutex shared by all instances, so that the creation of a new instance waits
	// until the previous instance has been destroyed.
	private static final RunnableQueue activityCreateDestroyQueue = new RunnableQueue("MainActivity-Create-Destroy-Queue");
	private static final Object activityCreateDestroyMutex = new Object();
	/**
	 * Guarded by the mutex; it starts true, so the first instance claims the slot without waiting.
	 */
	private static boolean activityDestroyed = true;


	/* STATIC INITIALIZERS */

	static {
		// Replace AnalyticsHandler.HANDLER with a MainActivity aware analytics handler
		AnalyticsHandler.HANDLER = new MainActivityAnalyticsHandler();
	}


	/* ACTIVITY CALLBACKS */

	/**
	 * In this method, we startup the OLLService
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Force portrait orientation when the smallest dimension
		// of the screen is less than 512 dips
		int screenMinDim = Math.min(AndroidUtils.getScreenWidth(this), AndroidUtils.getScreenHeight(this));
		// For example, 512 dip at density 2.0 is 1024 px; a 720x1280 px screen has a smallest side
		// of 720, below 1024, so portrait is locked.
		int minDim320 = (int) AndroidUtils.dipToPixels(this, 512);
		if (screenMinDim < minDim320) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// The light status bar flag needs API 23, hence the version check around all the window
		// styling.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(AndroidUtils.getColor(this, R.color.app_system_status_bar_background_color));
			window.getDecorView()
					.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}

		AndroidUtils.enforceLocaleToContext(this, OLLAppConstants.getEnforcedLocale(this));

		initDebugMode();

		this.permissionsManager = new OLLPermissionManager(this);

		Fonts.init(this);

		OLLLogsManager.LOGS_VERBOSE_LEVEL = OLLAppConstants.getDebugLogsVerboseLevel(this);
		// Warnings go to Log.e and all other entries to Log.i, tagged with the entry's category
		// name.
		OLLLogsManager.LOGS_PRINTER = new OLLLogsManager.OLLLogsPrinter() {
			@Override
			public void printLog(OLLLogsManager.LogEntry logEntry) {
				if (logEntry.isWarning) {
					Log.e(logEntry.logCategory.name(), logEntry.logStr);
				}
				else {
					Log.i(logEntry.logCategory.name(), logEntry.logStr);
				}
			}
		};

		super.onCreate(savedInstanceState);

		// When Play services are not available, no service is started and the dialog decides
		// whether the activity finishes.
		int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
		if (ConnectionResult.SUCCESS != status) {
			showGooglePlayServicesDialogToExit();
		}
		else {
			startService(new Intent(this, OLLService.class));
			this.serviceConnection = new ServiceConnection() {
				@Override
				public void onServiceConnected(ComponentName name, IBinder service) {
					// If the activity was destroyed before the binder arrived, it unbinds at once
					// and creates no resources.
					if (MainActivity.this.killed) {
						MainActivity.this.unbindService(this);
					}
					else {
						MainActivity.this.serviceInstance = ((OLLService.OLLServiceBinder) service).getServiceInstance();
						completeCreation();
					}
				}

				@Override
				public void onServiceDisconnected(ComponentName name) {

				}
			};

			// bindService returns false when binding fails; each false counts an attempt, so three
			// false results leave the count at 3.
			int serviceBindingAtempts = 0;
			while (serviceBindingAtempts < MAX_SERVICE_ATTEMPTS_COUNT && !bindService(new Intent(this, OLLService.class), this.serviceConnection, BIND_AUTO_CREATE)) {
				serviceBindingAtempts++;
			}

			// The loop only reaches the maximum when every attempt failed; a successful bind exits
			// with a smaller count.
			if (MAX_SERVICE_ATTEMPTS_COUNT == serviceBindingAtempts) {
				finish();
			}
		}
	}

	/**
	 * In this method, we kill all resources used by the controller and unbind the service
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// killed is set before the remaining teardown so that pending callbacks bail out; the
		// controller is then killed without the logout flag and the service is unbound.
		this.killed = true;
		if (this.serviceInstance != null) {
			this.serviceInstance.setCurrentActivity(null);
		}
		destroyResources(false);

		if (this.serviceConnection != null) {
			unbindService(this.serviceConnection);
		}

		// Freeing the slot wakes any newer instance blocked in completeCreation's wait loop.
		synchronized (activityCreateDestroyMutex) {
			activityDestroyed = true;
			activityCreateDestroyMutex.notifyAll();
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, final Intent resultData) {
		super.onActivityResult(requestCode, resultCode, resultData);

		// Handling is deferred to the UI thread and waits until a controller exists.
		onActivityResultImpl(requestCode, resultData);
	}

	@Override
	protected void onPause() {
		super.onPause();

		this.frontActivity = false;

		// OKAY to notify of background here, on "onPause".
		this.fireer.activityForegroundStatusChanged(false);

		// The service can still be null here if binding has not completed.
		OLLService service = getService();
		if (service != null) {
			service.getAnalyticsManager().onActivityPause();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Forwarded to the manager created in onCreate, which matches the request code.
		this.permissionsManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onResume() {
		super.onResume();

		this.frontActivity = true;

		// MUST BE NOTIFIED of foreground status on "onResume"
		this.fireer.activityForegroundStatusChanged(true);
	}

	@Override
	protected void onStart() {
		super.onStart();

		AnalyticsManager.mainActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();

		AnalyticsManager.mainActivityStop(this);
	}


	/* OVERRIDDEN METHODS */

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// Every request goes through intentsManager, which ends in the framework's implementation.
		this.intentsManager.startActivityForResult(intent, requestCode);
	}

	@Override
	@NonNull
	public LayoutInflater getLayoutInflater() {
		// Each call wraps the base inflater in a clone from Fonts, so inflated views pick up the
		// app's fonts.
		return Fonts.createClonedLayoutInflater(this, super.getLayoutInflater());
	}


	@Override
	protected void applyBrandingColorToUIComponentsRun(@Nullable View view) {
		// The title header gets the title bar branding color and bottom tabs refresh their own
		// color; other views keep only the base treatment.
		super.applyBrandingColorToUIComponentsRun(view);

		if (view != null) {
			if (R.id.component_header_container == view.getId()) {
				view.setBackgroundColor(AppBranding.getBrandingColorForTitleBar(view.getContext()));
			}
			else if (view instanceof MainViewBottomTab) {
				MainViewBottomTab tab = (MainViewBottomTab) view;
				tab.refreshBrandingColor();
			}
		}
	}


	@Override
	public void onBackPressed() {
		// With no controller there is nothing to navigate back through; otherwise the controller
		// runs the runnable only when it decides the activity should close.
		if (this.controller == null) {
			finish();
		}
		else {
			this.controller.onBackPressed(new Runnable() {
				@Override
				public void run() {
					MainActivity.this.finish();
				}
			});
		}
	}


	/**
	 * Extras are handed on with intent type 1; a null intent, such as the one passed after logout,
	 * or an intent without extras does nothing.
	 */
	private void processIntentExtra(@Nullable Intent i) {
		if (i != null) {
			Bundle b = i.getExtras();
			if (b != null) {
				processIntentExtra(1, b);
			}
		}
	}

	@Override
	public void setContentView(final int layoutResID) {
		// The default font is restored while the layout inflates and overridden again afterwards.
		Fonts.restoreDefaultFont();
		super.setContentView(layoutResID);
		Fonts.overrideDefaultFont();
	}




	@SuppressLint("NewApi")
	private static void initDebugMode() {
	}


	/* PUBLIC METHODS */

	public void processIntentExtra(int intentType, @NonNull Bundle b) {
		// Intent data is dropped if no controller exists yet.
		if (this.controller != null) {
			this.controller.processIntentData(intentType, b);
		}
	}

	public void addOLLActivityListener(OLLActivityListener listener) {
		this.fireer.addListener(listener);
	}

	public void removeOLLActivityListener(OLLActivityListener listener) {
		this.fireer.removeListener(listener);
	}


	public OLLService getService() {
		return this.serviceInstance;
	}

	@Nullable
	public OLLController getController() {
		return this.controller;
	}

	public OLLPermissionManager getPermissionsManager() {
		return this.permissionsManager;
	}

	public boolean isFrontActivity() {
		return this.frontActivity;
	}

	/**
	 * Lets other code feed a result through the same path as the framework callback.
	 */
	public void publicOnActivityResult(int requestCode, int resultCode, Intent data) {
		onActivityResult(requestCode, resultCode, data);
	}


	/* PICTURE CHOOSING METHODS */

	public boolean canTakePicture() {
		// True when at least one installed activity can handle the image capture intent.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		List<ResolveInfo> appsList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return appsList.size() > 0;
	}

	public void choosePictureFromDisk(int expectedPictureType, boolean cropPicture) {

		try {
			// Create intent to choose picture
			Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

			// Only the type and cropping flag are stored here; the file path is written when the
			// picked content is copied in onActivityResultRun.
			AndroidUtils.writeIntegerSharedPreference(this, "UIState",
					ACTIVITY_RESULT_PICTURE_TYPE, expectedPictureType);
			AndroidUtils.writeBooleanSharedPreference(this, "UIState",
					ACTIVITY_RESULT_PICTURE_CROPPING_OPTION, cropPicture);

			// Start activity to choose picture from disk
			startActivityForResult(intent, ACTION_CHOOSE_PICTURE);

		} catch (Throwable e) {
			// Any failure, such as no app able to handle the pick intent, shows a toast instead of
			// propagating.
			AndroidUtils.showShortToastMessage(this, R.string.internal_error);
			e.printStackTrace();
		}
	}

	/**
	 * Opens the native Android picture taking activity
	 * the activity result is handled by this class, and dispatched to the appropriate page
	 *
	 * @param expectedPictureType see constants
	 * @param cropPicture whether the picture is cropped before being dispatched
	 */
	public void takePicture(int expectedPictureType, boolean cropPicture) {
		try {

			File parentPicturesPath;
			// Below API 24 the external cache dir is used; from API 24 a Pictures folder under the
			// external files dir is used.
			if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				parentPicturesPath = getExternalCacheDir();
			}
			else {
				// Since API 24, the file is shared through a FileProvider
				parentPicturesPath = new File(getExternalFilesDir(null) + "/Pictures");
			}

			if (parentPicturesPath != null && !parentPicturesPath.isDirectory()) {
				if (!parentPicturesPath.mkdirs()) {
					throw new RuntimeException("Could not create dir: " + parentPicturesPath);
				}
			}
			// createTempFile reserves a unique name and delete removes the empty file, so only the
			// path remains for the camera app to write to.
			File file = File.createTempFile("image", ".png", parentPicturesPath);
			file.delete();

			// Create intent to take picture
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, OLLController.getFileProviderUri(MainActivity.this, file));

			// Save state and the current file path
			AndroidUtils.writeIntegerSharedPreference(this, "UIState",
					ACTIVITY_RESULT_PICTURE_TYPE, expectedPictureType);
			AndroidUtils.writeBooleanSharedPreference(this, "UIState",
					ACTIVITY_RESULT_PICTURE_CROPPING_OPTION, cropPicture);
			// The path is stored so getBitmapFromCurrentFile can find the picture once the camera
			// returns.
			AndroidUtils.writeStringSharedPreference(this, "UIState",
					ACTIVITY_RESULT_FILE_ABS_PATH, file.getAbsolutePath());

			// Start activity to take picture
			startActivityForResult(intent, ACTION_TAKE_PICTURE);

		} catch (Throwable e) {
			e.printStackTrace();
			AndroidUtils.showShortToastMessage(this, R.string.internal_error);
		}
	}

	public void actionLogout() {
		// Logout runs on the UI thread: the controller is killed with the logout flag and a new
		// one is built without an intent.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				destroyResources(true);
				createResources(null);
			}
		});
	}


	/* PRIVATE METHODS */

	private void completeCreation() {
		// The runnable goes on a queue shared by all instances, so creations are handled in order;
		// the actual creation steps are posted to the UI thread after the slot is claimed.
		activityCreateDestroyQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				// Synchronize to ensure this activity creation is the next one after the destruction
				synchronized (activityCreateDestroyMutex) {
					// Wait until the previous activity has been destroyed
					while (!activityDestroyed) {
						// The loop rechecks the flag after every wake, so only a released slot
						// lets this instance continue.
						Utils.waitOnObject(activityCreateDestroyMutex);
					}
					// An instance destroyed while waiting leaves the slot free for the next one.
					if (MainActivity.this.killed) {
						return;
					}
					// Claims the slot; a later instance now waits until this one's onDestroy sets
					// the flag back to true.
					activityDestroyed = false;
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Checked again because the activity may be destroyed between claiming the
						// slot and this runnable running on the UI thread.
						if (MainActivity.this.killed) {
							return;
						}
						createResources(MainActivity.this.getIntent());

						// Registration with the service happens only after the controller exists.
						MainActivity.this.serviceInstance.setCurrentActivity(MainActivity.this);

						applyBrandingColorToActivity();
					}
				});
			}
		});
	}

	private void createResources(Intent intent) {
		// For now create an empty view
		setContentView(new View(this));

		// processIntentExtra below only forwards data once this controller is set.
		this.controller = new OLLController(this);

		// Check intent for data
		processIntentExtra(intent);
	}

	private void destroyResources(boolean actionLogout) {
		if (this.controller != null) {
			// The controller is killed before its reference is cleared, and the logout flag is
			// passed on to it.
			this.controller.kill(actionLogout);
			this.controller = null;
		}
	}

	private void onActivityResultImpl(final int requestCode, final Intent resultData) {
		if (this.killed) {
			return;
		}

		// While the controller is null, the handler re-posts itself to the main looper, retrying
		// until a controller exists or the activity is killed.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (killed) {
					return;
				}
				if (controller == null) {
					// Retry after some time
					new Handler(getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							onActivityResultImpl(requestCode, resultData);
						}
					});
				}
				else {
					onActivityResultRun(requestCode, resultData);
				}
			}
		});
	}

	/**
	 * Holds its target through a weak reference; runHandleMessageWithDelay removes any pending
	 * message 0 before scheduling a new one, so calls at t=0 and t=300 with a 500 ms delay deliver
	 * a single message at t=800.
	 */
	public abstract static class OLLHandler<T> extends Handler {
		protected final WeakReference<T> weakReference;

		public OLLHandler(T v) {
			this(new WeakReference<T>(v));
		}

		public OLLHandler(WeakReference<T> theWeakReference) {
			this.weakReference = theWeakReference;
		}

		public final void runHandleMessageWithDelay(long delay) {
			removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delay);
		}
	}

	private void onActivityResultRun(int requestCode, Intent resultData) {

		try {
			switch (requestCode) {
				case ACTION_CHOOSE_PICTURE: {
					// The document selected by the user won't be returned in the intent.
					// Instead, a URI to that document will be contained in the return
					// intent provided to this method as a parameter.
					// Pull that URI using resultData.getData().

					if (resultData != null) {
						// Copy data to a temp file
						InputStream inputStream = null;
						FileOutputStream outStream = null;
						try {

							// The picked content is copied in 2 KB chunks into a temp file in the
							// external cache dir, and that file's path is stored for decoding; on
							// failure the path is cleared, so decoding yields null.
							Uri uri = resultData.getData();
							// use the input stream and copy it to a
							// file
							inputStream = getContentResolver().openInputStream(
									uri);
							File temp = File.createTempFile("image", "",
									getExternalCacheDir()
							);

							outStream = new FileOutputStream(temp);
							// make intermediate buffer size 2KB
							byte[] buffer = new byte[2 * 1024];
							int read = inputStream.read(buffer);
							// Transfer bytes from in to out
							while (read != -1) {
								outStream.write(buffer, 0, read);
								read = inputStream.read(buffer);
							}

							AndroidUtils.writeStringSharedPreference(this, "UIState",
									ACTIVITY_RESULT_FILE_ABS_PATH, temp.getAbsolutePath());

						} catch (Throwable e) {
							e.printStackTrace();
							// Failed reading data, clear the stored file path
							AndroidUtils.writeStringSharedPreference(this,
									"UIState", ACTIVITY_RESULT_FILE_ABS_PATH, "");
						} finally {
							// Both streams are closed in finally, including when they are still
							// null after an early failure.
							Utils.attemptCloseCloseable(inputStream);
							Utils.attemptCloseCloseable(outStream);
						}
					}

				}
				break;

				case ACTION_TAKE_PICTURE:
				default : {
					break;
				}
			}

			// Retrieve bitmap
			Bitmap selectedBitmap = null;
			try {
				// Decoding failures leave the bitmap null; listeners still get the picture type
				// along with a null bitmap.
				selectedBitmap = getBitmapFromCurrentFile();
			} catch (Throwable e) {
				e.printStackTrace();
			}

			// Retrieve request data
			final int pictureType = AndroidUtils.getSharedPreferenceInteger(this, "UIState",
					ACTIVITY_RESULT_PICTURE_TYPE, -1);
			boolean cropPicture = AndroidUtils.getSharedPreferenceBoolean(this, "UIState",
					ACTIVITY_RESULT_PICTURE_CROPPING_OPTION, false);

			// Dispatch depends on the stored picture type, not the request code; with no pending
			// request nothing is forwarded.
			if (pictureType != -1) {
				// Reset data
				AndroidUtils.writeIntegerSharedPreference(this, "UIState",
						ACTIVITY_RESULT_PICTURE_TYPE, -1);
				AndroidUtils.writeBooleanSharedPreference(this,
						"UIState", ACTIVITY_RESULT_PICTURE_CROPPING_OPTION, false);
				AndroidUtils.writeStringSharedPreference(this, "UIState",
						ACTIVITY_RESULT_FILE_ABS_PATH, "");

				// Need to crop picture before sending to the subPage
				if (cropPicture) {
					// Cropping needs both a controller and a bitmap; without either, the uncropped
					// result is forwarded.
					if (this.controller == null || selectedBitmap == null) {
						// Forward the result
						this.fireer.imageSelected(new OLLActivityListener.SelectedImageInfo(resultData,
								selectedBitmap, pictureType));
					}
					else {
						// Open the sub page
						MainView mainView = this.controller.getMainView();
						// The result is forwarded only once the user selects a crop on this page.
						mainView.openPage(new ImageCroppingSubPage(mainView, selectedBitmap) {
							@Override
							protected void bitmapCroppingSelected(Bitmap b) {
								// Forward the result
								MainActivity.this.fireer.imageSelected(new OLLActivityListener.SelectedImageInfo(resultData,
										b, pictureType));
							}
						});
					}
				}
				else {
					// Forward the result
					this.fireer.imageSelected(new OLLActivityListener.SelectedImageInfo(resultData,
							selectedBitmap, pictureType));
				}
			}

		} catch (Throwable e) {
			throw e;
		}
	}

	private Bitmap getBitmapFromCurrentFile() {
		Bitmap bitmap = null;
		String file = AndroidUtils.getSharedPreferenceString(this, "UIState",
				ACTIVITY_RESULT_FILE_ABS_PATH, "");
		// A missing or empty stored path returns null without touching the file system.
		if (!Utils.isStringNullOrEmpty(file)) {
			// Make the bitmap required size to prevent out of memory errors
			File imageFile = new File(file);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// With inJustDecodeBounds set, only the image dimensions are read and no pixels are
			// allocated.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);

			BitmapFactory.Options decodingOptions = null;
			if ((options.outWidth > PICTURE_MAX_WIDTH) || (options.outHeight > PICTURE_MAX_HEIGHT)) {

				// Calculate ratio between the dimension of the image and the maximum ones
				double widthRatio = (double) options.outWidth / PICTURE_MAX_WIDTH;
				double heightRatio = (double) options.outHeight / PICTURE_MAX_HEIGHT;

				decodingOptions = new BitmapFactory.Options();
				if (widthRatio > 1 || heightRatio > 1) {
					// For example, 3000x2000 gives ratios 2.93 and 1.95, so the sample size is
					// ceil(2.93) = 3; 1500x800 gives ceil(1.46) = 2.
					int inSingleSampleSize = (int) Math.ceil(Math.max(widthRatio, heightRatio));
					decodingOptions.inScaled = true;
					decodingOptions.inSampleSize = inSingleSampleSize;
				}
			}
			else {
				// Images within both bounds are decoded with default options.
				decodingOptions = new BitmapFactory.Options();
			}

			// Read image selected
			bitmap = AndroidUtils.readImageFromFileWithOrientation(imageFile, decodingOptions);
		}

		return bitmap;
	}

	private void showErrorDialogToContactSupport() {
		// Either choice finishes the activity; the support option first starts the feedback
		// action.
		Runnable actionExit = new Runnable() {
			@Override
			public void run() {
				MainActivity.this.finish();
			}
		};
		final Runnable actionEmailSupport = new Runnable() {
			@Override
			public void run() {
				OLLController.actionFeedBackSuggestion(MainActivity.this);
				MainActivity.this.finish();
			}
		};

		AndroidUtils.OLLDialogParams dialogParams = new AndroidUtils.OLLDialogParams(this)
				.setMessage(getString(R.string.cannot_fix_google_play_services, OLLAppConstants.getSupportEmail(this)))
				.setYesOptionText(getString(R.string.contact_support))
				.setNoOptionText(getString(R.string.ok))
				.setCanceledOnTouchOutside(false)
				.setYesActionRunnable(actionEmailSupport)
				.setNoActionRunnable(actionExit)
				;

		AndroidUtils.showOLLDialog(dialogParams);
	}

	private void showGooglePlayServicesDialogToExit() {
		// A one-element array lets both runnables share a mutable flag; once the store option has
		// been chosen, actionExit no longer finishes the activity.
		final boolean[] isInstallingUpdate = {false};

		Runnable actionExit = new Runnable() {
			@Override
			public void run() {
				if (!isInstallingUpdate[0]) {
					MainActivity.this.finish();
				}
			}
		};
		final Runnable actionGoToPlayStore = new Runnable() {
			@Override
			public void run() {
				isInstallingUpdate[0] = true;
				try {
					final Intent viewIntent = new Intent(Intent.ACTION_VIEW);
					// If the market intent cannot be started, the support dialog is shown instead
					// and the activity stays open.
					viewIntent.setData(Uri.parse(OLLAppConstants.getGooglePlayServicesMarketURL(MainActivity.this)));
					startActivity(viewIntent);

					MainActivity.this.finish();
				} catch (Throwable e) {
					e.printStackTrace();
					showErrorDialogToContactSupport();
				}
			}
		};

		AndroidUtils.OLLDialogParams dialogParams = new AndroidUtils.OLLDialogParams(this)
				.setMessage(R.string.need_fix_google_play_services)
				.setYesOptionText(R.string.ok)
				.setNoOptionText(R.string.cancel)
				.setCanceledOnTouchOutside(false)
				.setYesActionRunnable(actionGoToPlayStore)
				.setNoActionRunnable(actionExit)
				;

		AndroidUtils.showOLLDialog(dialogParams);
	}
}
