/*
 * Supplies app identity values from the package manager and white-label settings read from a JSON
 * config. The config is loaded once, on the first getter call, by getWLConfigJSON: on a debuggable
 * build whose overwrite folder exists on external storage, the JSON file named in that folder's
 * index file is used and its credentials file is read into WL_CONFIG_CREDENTIALS; otherwise, or on
 * failure, the bundled raw resource wl_config is parsed. Typed getters go through
 * getWLConfigJSONString or getWLConfigJSONInteger, which return null for absent or unconvertible
 * keys. The overwrite helpers let dev options list candidate config files and select one by
 * writing its path into the index file, read at the next load, since a loaded config is kept for
 * the life of the process.
 */
package com.dravizo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2NN;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * DRAVIZO Applications constants, such as application name, facebook page URL, support email, etc.
 * 
 *
 */
public class OLLAppConstants {
	
	/**
	 * Cached parsed config: null until getWLConfigJSON loads it, and still null if both the
	 * overwrite and the bundled resource fail, in which case the next call tries again.
	 */
	private static JSONObject WL_CONFIG_JSON = null;
	/**
	 * Set as a side effect of the first config load, true only on a debuggable build whose
	 * overwrite folder exists, so reading it before any config getter has run gives false.
	 */
	public static boolean DEV_OPTIONS_ENABLED = false;
	/**
	 * Key-value pairs from the overwrite folder's credentials file, appended during config load
	 * only when dev options are enabled.
	 */
	public static final List<Tuple2NN<String, String>> WL_CONFIG_CREDENTIALS = new ArrayList<Tuple2NN<String, String>>();
	
	public final static int LARGE_SCREEN_SIZE_DIP = 512;
	
	/**
	 * Folder path relative to the external storage root, holding the index file, the credentials
	 * file and the candidate config files.
	 */
	private static final String WL_OVERWRITE_FOLDER_PATH_FROM_SD_CARD = "com.gotoohlala" + File.separator + "7264616637"; //$NON-NLS-1$ //$NON-NLS-2$
	private static final String WL_OVERWRITE_INDEX_NAME = "index.txt"; //$NON-NLS-1$
	private static final String WL_OVERWRITE_CREDENTIALS_NAME = "credentials.json"; //$NON-NLS-1$
	
	/**
	 * inner class for Strings exclusive for DevOptions use, from the master OLLAppConstants
	 * 
	 *
	 */
	public static final class DevOptionsStrings {
		public static final String OVERWRITE_WL_CONFIG = "Overwrite WL config";
		public static final String APK_BIN = "APK BIN"; //$NON-NLS-1$
		public static final String OPEN_DEV_CONSOLE = "Open dev console"; //$NON-NLS-1$
		public static final String UNKNOWN_STR = "???"; //$NON-NLS-1$
		public static final String INTEGRATION_DEV_ENVIRONMENT = "Integration dev env"; //$NON-NLS-1$
		public static final String OPEN_RC_VIEW = "Open recommended content view"; //$NON-NLS-1$
		public static final String CLEAR_APP_DATA_TO_WL_INITIAL_START = "Clear app data to WL"; //$NON-NLS-1$
		public static final String FORCE_CLOSE_TOP_PAGE = "Force close top page"; //$NON-NLS-1$
		public static final String GMS_REG_ID = "GCM Registration ID"; //$NON-NLS-1$
		public static final String PARSE_ERROR = "PARSE ERROR"; //$NON-NLS-1$
		public static final String AB_TESTING_VARIATION = "A/B testing variation"; //$NON-NLS-1$
		public static final String AB_TESTING_VARIATION_NOT_OVERRIDEN = "A/B testing variation not overriden"; //$NON-NLS-1$
		public static final String AB_TESTING_VARIATION_OVERRIDEN_WITH = "A/B testing variation overriden with: "; //$NON-NLS-1$
		public static final String FUTURE_POSTS_OPTIONS_AVAILABLE = "Future posts options"; //$NON-NLS-1$
		public static final String DISABLE_MOCK_LOCATIONS_CHECK = "Disable mock locations check"; //$NON-NLS-1$
		public static final String THRESHOLD_IN_PIXELS = "Threshold in pixels"; //$NON-NLS-1$
		public static final String SUB_PANE_PX_THRESHOLD = "Sub pane px threshold: "; //$NON-NLS-1$
		public static final String DELAY_IN_SECONDS = "Delay in seconds"; //$NON-NLS-1$
		public static final String CHECKIN_RATING_DELAY = "Checkin rating delay: "; //$NON-NLS-1$
		public static final String OLLA_ID = "OLLA ID"; //$NON-NLS-1$
		public static final String DEV_OPTION_MESSAGE = "Dev option message: "; //$NON-NLS-1$
		public static final String KEEP_COOKIES = "Keep cookies"; //$NON-NLS-1$
		public static final String START_CONSOLE_ON_APP_LAUNCH = "Start console on app launch";
		public static final String LOGIN_WITH_CURRENT_SCHOOL_ID = "Login with current school ID";
		public static final String LOGIN_WITH_SPECIFIC_SCHOOL_ID = "Login with specific school ID";
		public static final String SCHOOL_ID_Q = "School ID?";
		public static final String IGNORE_CAMPUS_GUIDE_TILES_CUSTOMIZATION = "Ignore campus guide tiles customization";
	}
	
	/**
	 * @return application version name
	 */
	public static String getAppVersionName (@NonNull final Context poContext) {
		// Any package lookup failure gives the ??? placeholder instead of throwing.
		try {
			return poContext.getPackageManager().getPackageInfo(poContext.getPackageName(), 0).versionName;
		} catch (Throwable poException) {
			poException.printStackTrace();
			return DevOptionsStrings.UNKNOWN_STR;
		}
	}
	
	/**
	 * @return application version code
	 */
	public static int getAppVersionCode (@NonNull final Context poContext) {
		try {
			return poContext.getPackageManager().getPackageInfo(poContext.getPackageName(), 0).versionCode;
		} catch (Throwable poException) {
			poException.printStackTrace();
			// 0 stands for an unknown version code.
			return 0;
		}
	}
	
	/**
	 * @return application name
	 */
	public static String getAppName (@NonNull final Context poContext) {
		final ApplicationInfo daAppInfo = poContext.getApplicationInfo();
		return poContext.getPackageManager().getApplicationLabel(daAppInfo).toString();
	}
	
	/**
	 * @return application package name
	 */
	public static String getAppPackageName (@NonNull final Context poContext) {
		return poContext.getPackageName();
	}
	
	/**
	 * @return the app version String
	 */
	public static String getAppVersionFullString (@NonNull final Context poContext) {
		try {
			final PackageInfo daPackageInfo = poContext.getPackageManager().getPackageInfo(poContext.getPackageName(), 0);
			// Three labelled lines joined by newlines, e.g. Package name, Version name and Version
			// code each followed by its value.
			return "Package name: " + daPackageInfo.packageName + "\n" + "Version name: " + daPackageInfo.versionName + "\n" + "Version code: " + daPackageInfo.versionCode; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} catch (Throwable poException) {
			poException.printStackTrace();
			return DevOptionsStrings.UNKNOWN_STR;
		}
	}
	
	/**
	 * Attempts to create the WL_OVERWRITE_FOLDER_PATH_FROM_SD_CARD folder on external storage if it doesn't exist
	 */
	public static void attemptCreateWLOverwriteFolderIfNotExisting () {
		// Creating this folder is what makes getWLOverwriteFolderAbsPath non-null and so turns on
		// dev options at the next config load on a debuggable build; the result of mkdirs is not
		// checked.
		final File externalStorage = Environment.getExternalStorageDirectory();
		if (externalStorage != null && externalStorage.isDirectory()) {
			final File overwriteFolder = new File(externalStorage.getAbsolutePath() + File.separator + WL_OVERWRITE_FOLDER_PATH_FROM_SD_CARD);
			if (overwriteFolder.isDirectory() == false) {
				overwriteFolder.mkdirs();
			}
		}
	}
	
	/**
	 * @return [null if not running in "DEV mode"], or the absolute file path to the wl overwrite folder
	 */
	@Nullable
	private static String getWLOverwriteFolderAbsPath () {
		// The folder path is returned only when it already exists as a directory; missing storage
		// or folder gives null, which every overwrite helper treats as no overwrite available.
		final File externalStorage = Environment.getExternalStorageDirectory();
		if (externalStorage != null && externalStorage.isDirectory()) {
			final File overwriteFolder = new File(externalStorage.getAbsolutePath() + File.separator + WL_OVERWRITE_FOLDER_PATH_FROM_SD_CARD);
			if (overwriteFolder.isDirectory()) {
				return overwriteFolder.getAbsolutePath();
			}
		}
		
		return null;
	}
	
	@Nullable
	private static String getWLOverwriteIndexFilePath () {
		final String overwriteFolderAbsPath = getWLOverwriteFolderAbsPath();
		if (overwriteFolderAbsPath != null) {
			final File indexFile = new File(overwriteFolderAbsPath + File.separator + WL_OVERWRITE_INDEX_NAME);
			// The path is returned only if the file exists, so null means either no folder or no
			// config selected.
			if (indexFile.exists()) {
				return indexFile.getAbsolutePath();
			}
		}
		return null;
	}
	
	
	@NonNull
	private static List<Tuple2NN<String, String>> getWLOverwriteCredentials () {
		
		// The credentials file must hold a JSON array of two-element string arrays;
		// [["a","b"],["c","d"]] yields the pairs (a, b) and (c, d).
		List<Tuple2NN<String, String>> credentials = new ArrayList<Tuple2NN<String, String>>(); // no credentials by default
		
		final String overwriteFolderAbsPath = getWLOverwriteFolderAbsPath();
		if (overwriteFolderAbsPath != null) {
			final File credentialsFile = new File(overwriteFolderAbsPath + File.separator + WL_OVERWRITE_CREDENTIALS_NAME);
			if (credentialsFile.exists()) {
				try {
					final String content = Utils.fileContentToString(credentialsFile);
					final JSONArray credentialsJSON = new JSONArray(content);
					for (int indexRule = 0; indexRule < credentialsJSON.length(); ++indexRule) {
						final JSONArray rule = credentialsJSON.getJSONArray(indexRule);
						final String key = rule.getString(0);
						final String value = rule.getString(1);
						credentials.add(new Tuple2NN<String, String>(key, value));
					}
				} catch (Throwable e) {
					// A malformed file or entry stops reading there but keeps the pairs already
					// added, so a bad third entry still returns the first two.
					e.printStackTrace();
				}
			}
		}
		
		return credentials;
		
	}
	
	public static void setWLOverwrite (@Nullable String poOverwriteInfo) throws IOException {
		// A null argument clears the selection by deleting the index file, doing nothing if it is
		// absent; a non-null one replaces the index contents.
		if (poOverwriteInfo == null) {
			final String indexFilePathToErase = getWLOverwriteIndexFilePath();
			if (indexFilePathToErase != null) {
				final File indexFileToErase = new File(indexFilePathToErase);
				indexFileToErase.delete();
			}
		} else {
			final String overwriteFolderAbsPath = getWLOverwriteFolderAbsPath();
			// Writing needs the folder to exist already; a missing folder raises a
			// RuntimeException, not an IOException.
			if (overwriteFolderAbsPath == null) {
				throw new RuntimeException("Can't find wl overwrite files directory");
			}
			// The loader later takes this whole string as the config file path, so it must contain
			// just that path.
			Utils.writeBytesToFile(overwriteFolderAbsPath + File.separator + WL_OVERWRITE_INDEX_NAME, poOverwriteInfo.getBytes());
			
		}
		
	}
	
	/**
	 * @return the list of wl overwrite files available on the SD card
	 */
	@NonNull
	public static List<File> getAvailableWLOverwrites () {
		try {
			// Any failure, including a missing overwrite folder, gives an empty list, so callers
			// never see the exception thrown by getAvailableWLOverwritesRun.
			return getAvailableWLOverwritesRun();
		} catch (Throwable e) {
			return new ArrayList<File>();
		}
	}
	
	/**
	 * @return the list of wl overwrite files available on the SD card
	 */
	@NonNull
	private static List<File> getAvailableWLOverwritesRun () {
		final List<File> files = new ArrayList<File>();
		
		final String overwriteFolderAbsPath = getWLOverwriteFolderAbsPath();
		if (overwriteFolderAbsPath == null) {
			throw new RuntimeException("Can't find wl overwrite files directory");
		}
		
		
		final File overwriteFolder = new File(overwriteFolderAbsPath);
		if (!overwriteFolder.isDirectory()) {
			return files;
		}
		
		
		
		final File[] filesFound = overwriteFolder.listFiles(new FilenameFilter() {
			@Override
			public boolean accept (File dir, String filename) {
				// Only the index and credentials files are excluded, by name; every other entry in
				// the folder, subfolders included, is listed as a candidate.
				return !WL_OVERWRITE_INDEX_NAME.equals(filename) && !WL_OVERWRITE_CREDENTIALS_NAME.equals(filename);
			}
		});
		// listFiles returns null on an I/O error, which leaves the list empty.
		if (filesFound != null) {
			Collections.addAll(files, filesFound);
		}
		
		return files;
	}
	
	
	/**
	 * @param poContext
	 * @return the map of key-values from the JSON resource file wl_config
	 */
	private static JSONObject getWLConfigJSON (@NonNull final Context poContext) {
		// Later calls return the cached object, so overwrite changes made after the first
		// successful load are not picked up within the same process.
		if (WL_CONFIG_JSON == null) {
			synchronized (OLLAppConstants.class) {
				try {
					// Dev options need both the debuggable flag and an existing overwrite folder,
					// so non-debuggable builds always fall through to the bundled config.
					DEV_OPTIONS_ENABLED = (poContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 && getWLOverwriteFolderAbsPath() != null;
					if (DEV_OPTIONS_ENABLED) {
						WL_CONFIG_CREDENTIALS.addAll(getWLOverwriteCredentials());
						
						final String indexFilePath = getWLOverwriteIndexFilePath();
						if (indexFilePath != null) {
							final File indexFile = new File(indexFilePath);
							// The index file's whole content is used as the path of the config
							// file to load.
							final String indexFileContentFileName = Utils.fileContentToString(indexFile);
							final File wlConfigFile = new File(indexFileContentFileName);
							final String wlConfigJSONString = Utils.fileContentToString(wlConfigFile);
							WL_CONFIG_JSON = new JSONObject(wlConfigJSONString);
						}
					}
				} catch (Throwable e) {
					// Any failure in the overwrite path is logged and falls through to the bundled
					// config below.
					e.printStackTrace();
				}
					
					
				// Also runs when dev options are on but no index file exists, so with no selection
				// the bundled wl_config is used.
				if (WL_CONFIG_JSON == null) {
					try {
						WL_CONFIG_JSON = new JSONObject(AndroidUtils.rawResourceToString(poContext, R.raw.wl_config));
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			}
		}
		return WL_CONFIG_JSON;
	}
	
	/**
	 * @param poContext
	 * @param poKey
	 * @return a String value from the wl_config resource file
	 */
	@Nullable
	private static String getWLConfigJSONString (@NonNull final Context poContext, @NonNull final String poKey) {
		final JSONObject daJSON = getWLConfigJSON(poContext);
		// An absent key, or a config that failed to load, gives null without logging.
		if (daJSON != null && daJSON.has(poKey)) {
			try {
				return daJSON.getString(poKey);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * @param poContext
	 * @param poKey
	 * @return an Integer value from the wl_config resource file
	 */
	@Nullable
	private static Integer getWLConfigJSONInteger (@NonNull final Context poContext, @NonNull final String poKey) {
		final JSONObject daJSON = getWLConfigJSON(poContext);
		if (daJSON != null && daJSON.has(poKey)) {
			try {
				// getInt coerces numeric strings, so "12" gives 12; values it can't convert are
				// logged and give null.
				return Integer.valueOf(daJSON.getInt(poKey));
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	
	/**
	 * @param poContext
	 * @return the support email address
	 */
	@Nullable
	public static String getSupportEmail (@NonNull final Context poContext) {
		return getWLConfigJSONString(poContext, "com.dravizo.support.email"); //$NON-NLS-1$
	}
	
	/**
	 * 
	 * @param poContext
	 * @return the privacy policy URL
	 */
	@Nullable
	public static String getPrivacyPolicyURL (@NonNull final Context poContext) {
		return getWLConfigJSONString(poContext, "com.dravizo.privacypolicy.url"); //$NON-NLS-1$
	}
	
	/**
	 * @param poContext
	 * @return the Facebook page URL
	 */
	@Nullable
	public static String getFacebookPageURL (@NonNull final Context poContext) {
		return getWLConfigJSONString(poContext, "com.dravizo.facebookpage.url"); //$NON-NLS-1$
	}
	
	/**
	 * @param poContext
	 * @return the Twitter page URL
	 */
	@Nullable
	public static String getTwitterPageURL (@NonNull Context poContext) {
		return getWLConfigJSONString(poContext, "com.dravizo.twitterpage.url"); //$NON-NLS-1$
	}
	
	/**
	 * @param poContext
	 * @return the URL of the Twitter user timeline (user_timeline.json) the stores' Twitter tabs read
	 */
	@Nullable
	public static String getTwitterTimelineURL (@NonNull final Context poContext) {
		return getWLConfigJSONString(poContext, "com.dravizo.twitter.timeline.url"); //$NON-NLS-1$
	}
	
	/**
	 * @param poContext
	 * @return the Google Play Services market url
	 */
	@Nullable
	public static String getGooglePlayServicesMarketURL (@NonNull final Context poContext) {
		// Read from manifest meta-data, not from the white-label config, so overwrites don't
		// change it.
		return AndroidUtils.getMetaDataString(poContext, "com.dravizo.googleplayservices.marketurl"); //$NON-NLS-1$
	}
	
	// backend details
	
	/**
	 * @param poContext
	 * @return the specific locale to enforce. may return null to use system locale
	 */
	@Nullable
	public static String getEnforcedLocale (@NonNull final Context poContext) {
		return getWLConfigJSONString(poContext, "com.dravizo.enforced_locale"); //$NON-NLS-1$
	}
	
	/**
	 * @param poContext
	 * @return -1 if the app is not a WL instance
	 */
	public static int getSchoolId (@NonNull final Context poContext) {
		final Integer poObj = getWLConfigJSONInteger(poContext, "com.dravizo.schoolid"); //$NON-NLS-1$
		// -1 covers both a missing key and a non-integer value; isWhiteLabeledAppInstance tests
		// exactly this value, so a configured id of -1 also counts as not white-labeled.
		return poObj == null ? -1 : poObj.intValue();
	}
	
	public static boolean isWhiteLabeledAppInstance (@NonNull final Context poContext) {
		return getSchoolId(poContext) != -1;
	}
	
	/**
	 * @param poContext
	 * @return the WS api url, or null
	 */
	@Nullable
	public static String getWSURL (@NonNull final Context poContext) {
		return getWLConfigJSONString(poContext, "com.dravizo.ws.url"); //$NON-NLS-1$
	}
	
	/**
	 * @param poContext
	 * @return the WS environment prefix derived from the WS api url
	 */
	@Nullable
	public static String getWSEnvPrefix (@NonNull final Context poContext) {
		// Prefixes are checked in this order, so a canapi URL gives CAN and a seaapi URL gives
		// SEA; a null URL or any other host gives ???, never null.
		final String poWSURL = getWSURL(poContext);
		if (poWSURL == null) {
			return "???";
		} else if (poWSURL.startsWith("https://api")) {
			return "US";
		} else if (poWSURL.startsWith("https://canapi")) {
			return "CAN";
		} else if (poWSURL.startsWith("https://seaapi")) {
			return "SEA";
		}
		return "???";
	}
	
	/**
	 * @param poContext
	 * @return the WS API key, or null
	 */
	@Nullable
	public static String getWSAPIKey (@NonNull final Context poContext) {
		return getWLConfigJSONString(poContext, "com.dravizo.ws.apikey"); //$NON-NLS-1$
	}
	
	/**
	 * @param poContext
	 * @return an Integer indicating if debug logs should be logged. 0 means no debug logs, more means more debug logs
	 */
	public static int getDebugLogsVerboseLevel (@NonNull final Context poContext) {
		final Integer level = getWLConfigJSONInteger(poContext, "com.dravizo.debuglogsverboselevel"); //$NON-NLS-1$
		// An absent or non-integer value means 0, no debug logs.
		return level == null ? 0 : level.intValue();
	}
	
	/**
	 * @param poContext
	 * @return true if that version is a beta version
	 */
	public static boolean isBetaVersion (@NonNull final Context poContext) {
		final String versionName = getAppVersionName(poContext);
		// Only a version name ending in _beta counts; the ??? fallback from getAppVersionName
		// never does.
		return !Utils.isStringNullOrEmpty(versionName) && versionName.endsWith("_beta"); //$NON-NLS-1$
	}
	
}
