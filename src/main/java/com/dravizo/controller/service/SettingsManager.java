/*
 * Keeps the app's user settings in memory and persists them as one JSON object in settings.json
 * under the service's files directory. onCreate must run first: it reads the file once and fills
 * every field from stored values, or from defaults when a key or the whole file is missing or
 * unreadable. Each setter updates its field, then rewrites the whole file from all current fields,
 * and some then notify registered listeners through the fireer. Three synchronized sorted sets
 * hold calendar IDs; their getters hand out copies, and they are stored as strings built from the
 * collections.
 */
package com.dravizo.controller.service;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.OLLAppConstants;
import com.dravizo.controller.OLLPermissionManager;
import com.dravizo.controller.service.settings.OLLSettingsFireer;
import com.dravizo.controller.service.settings.OLLSettingsListener;
import com.dravizo.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONObject;

public class SettingsManager {

	/**
	 * Identifiers for destination calendars; the destination set stores String IDs, while the
	 * source set stores longs.
	 */
	public static final String MY_EXAMS_DEST_CALENDAR_ID = "MY_EXAMS";
	public static final String MY_TODOS_DEST_CALENDAR_ID = "MY_TODOS";
	public static final String MY_EVENTS_DEST_CALENDAR_ID = "MY_EVENTS";
	public static final String SYSTEM_CALENDAR_ID_PREFIX = "SYSTEM-";

	/**
	 * Values stored under studyTimerType; readSettings falls back to the Pomodoro value when the
	 * key is absent.
	 */
	public static final int STUDY_TIMER_TYPE_POMODORO = 0;
	public static final int STUDY_TIMER_TYPE_MIT = 1;

	/**
	 * Stored under unitSystem; with no stored value, readSettings picks 0 for a metric default
	 * locale and 1 otherwise.
	 */
	public static final int UNIT_SYSTEM_METRIC = 0;
	public static final int UNIT_SYSTEM_IMPERIAL = 1;

	/**
	 * Values stored under onboardingChoice; setOnboardingChoice maps these three to an analytics
	 * user type and treats every other value as none.
	 */
	public static final int ONBOARDING_CHOICE_STUDENT = 1;
	public static final int ONBOARDING_CHOICE_STAFF = 2;
	public static final int ONBOARDING_CHOICE_VISITOR = 3;

	/**
	 * Default when no choice is stored, and the value onUserLogout restores.
	 */
	public static final int ONBOARDING_CHOICE_NEVER_SHOWN = -1;

	/**
	 * JSON keys in settings.json; renaming one orphans data already stored under the old name, and
	 * readSettings would then use its default instead.
	 */
	private static final String KEY_STUDY_TIMER_TYPE = "studyTimerType";
	private static final String KEY_DEST_SYSTEM_CAL_IDS = "destSystemCalIds";
	private static final String KEY_SOURCE_SYSTEM_CAL_IDS = "sourceSystemCalIds";
	private static final String KEY_UNCHECKED_CALENDAR_IDS = "uncheckedCalendarIds";
	private static final String KEY_CAMPUS_FEED_NOTIFICATIONS = "campusFeedNotifications";
	private static final String KEY_CLASSES_FEED_NOTIFICATIONS = "classesFeedNotifications";
	private static final String KEY_CHAT_NOTIFICATIONS = "chatNotifications";
	private static final String KEY_ANNOUNCEMENTS_NOTIFICATIONS = "announcementsNotifications";
	private static final String KEY_APP_WIDE_NOTIFICATIONS = "appWideNotifications";
	private static final String KEY_UNIT_SYSTEM = "unitSystem";
	private static final String KEY_START_DEV_CONSOLE_ON_APP_LAUNCH = "startDevConsoleOnAppLaunch";
	private static final String KEY_IGNORE_CGT_CUSTOMIZATION = "ignoreCampusGuideTilesCustomization";
	private static final String KEY_DISABLE_MOCK_LOCATIONS_CHECK = "disableMockLocationsCheck";
	private static final String KEY_KEEP_COOKIES = "keepCookies";
	private static final String KEY_ONBOARDING_CHOICE = "onboardingChoice";


	private static final String KEY_NOTIFICATION_SYSTEM_DEFAULT = "notificationSystemDefault";
	private static final String KEY_NOTIFICATION_VIBRATE = "notificationVibrate";
	private static final String KEY_NOTIFICATION_SOUND = "notificationSound";
	private static final String KEY_NOTIFICATION_USE_LED = "notificationUseLED";
	private static final String KEY_NOTIFICATION_LED_COLOR = "notificationLEDColor";
	private static final String KEY_NOTIFICATION_LED_FREQUENCY = "notificationLEDFrequency";

	private static final String KEY_TEMP_PASSWORD_MD5 = "tempPasswordMD5";
	private static final String KEY_INTEGRATION_DEV_ENV_FOR_DEV_USER = "integrationDevEnvForDevUser";
	private static final String KEY_INTEGRATION_DEV_ENV_FOR_REGULAR_USER = "integrationDevEnvForRegularUser";

	private static final String KEY_WEEK_VIEW_MODE = "weekViewMode";
	private static final String KEY_RECOMMENDATION_FEEDBACK_DISMISSED = "recommendationFeedbackDismissed";
	private static final String KEY_PERSONA_SETUP_REQUIRED = "personaSetupRequired";

	/**
	 * Resolved against the service's files directory by both readSettings and writeSettings, so
	 * both touch the same file.
	 */
	private static final String SETTINGS_FILENAME = "settings.json";

	/**
	 * Supplies the files directory and the context for the permission and beta checks.
	 */
	private final OLLService service;
	/**
	 * Created per manager; the listener methods register with it, and setters call it after
	 * writing.
	 */
	private final OLLSettingsFireer fireer;

	/**
	 * Wrapped in a synchronized TreeSet, so IDs are unique and kept sorted; compound updates lock
	 * on the set itself.
	 */
	@NonNull
	private final Set<Long> sourceSystemCalendarIds = Collections.synchronizedSet(new TreeSet<Long>());
	@NonNull
	private final Set<String> destinationSystemCalendarIds = Collections.synchronizedSet(new TreeSet<String>());

	/**
	 * Filled from storage regardless of the permission check, unlike the two system calendar sets.
	 */
	@NonNull
	private final Set<String> uncheckedCalendarIds = Collections.synchronizedSet(new TreeSet<String>());

	/**
	 * These primitive fields only hold stored values after onCreate; before that they hold Java
	 * defaults (0 or false) or their explicit initializers.
	 */
	private int studyTimerType;
	private int unitSystem;
	private boolean campusFeedNotifications;
	private boolean classesFeedNotifications;
	private boolean chatNotifications;
	private boolean annoucementsNotifications;
	private boolean appWideNotifications;
	private boolean startDevConsoleOnAppLaunch;
	private boolean ignoreCampusGuideTilesCustomization;
	private boolean disableMockLocationsCheck;
	private boolean keepCookies;
	private int onboardingChoice;

	private boolean notificationSystemDefault;
	private boolean notificationVibrate;
	private boolean notificationSound;
	private boolean notificationUseLED;
	private int notificationLEDColor;
	private int notificationLEDFrequency;

	/**
	 * Nullable; when null, JSONObject.put removes the key, so the file then has no entry for it.
	 */
	@Nullable
	private String tempPasswordMD5;
	/**
	 * These initializers only matter before onCreate; readSettings overwrites them with stored
	 * values or the same defaults.
	 */
	private boolean integrationDevEnvForDevUser = false;
	private boolean integrationDevEnvForRegularUser = true;

	private boolean weekViewMode = false;
	private boolean recommendationFeedbackDismissed = false;
	private boolean personaSetupRequired = false;

	/**
	 * Package-private, so only code in this package creates the manager. Nothing is read here;
	 * call onCreate before using any getter.
	 */
	SettingsManager(OLLService service) {
		this.service = service;
		this.fireer = new OLLSettingsFireer();
	}

	/**
	 * Loads settings.json into the fields; the sets are added to rather than replaced, so a second
	 * call would merge stored IDs into whatever they already hold.
	 */
	public void onCreate() {
		this.readSettings();
	}

	/**
	 * Reads the file into a JSONObject, then copies each key into its field, passing a default for
	 * keys that are absent.
	 */
	private void readSettings() {

		String fileLocation = this.service.getFilesDir().getAbsolutePath() + File.separator + SETTINGS_FILENAME;

		JSONObject settings = null;
		FileInputStream fin = null;
		try {

			File f = new File(fileLocation);
			fin = new FileInputStream(f);

			String fileContentStr = Utils.streamContentToString(fin);
			settings = new JSONObject(fileContentStr);

		}
		catch (Throwable t) {
			// missing or unreadable settings file: fall back to defaults
			settings = new JSONObject();
		}
		finally {
			// The stream is null when opening failed, so there is nothing to close; a close error
			// is printed and ignored.
			if (fin != null) {
				try {
					fin.close();
				}
				catch (Throwable t) {
					t.printStackTrace();
				}
			}
		}

		// A missing key falls back to Pomodoro (0).
		this.studyTimerType = Utils.getJSONOptionalInteger(settings, KEY_STUDY_TIMER_TYPE, Integer.valueOf(STUDY_TIMER_TYPE_POMODORO));

		// System calendar IDs load only when this permission check passes; otherwise both sets
		// stay empty in memory, and the next writeSettings serializes the empty sets in place of
		// the saved IDs.
		if (OLLPermissionManager.hasPermission(this.service, 4)) {

			try {
				// Each set parses in its own try, so malformed source IDs don't stop destination
				// IDs from loading; a parse error adds nothing to that set.
				List<Long> tmp1 = Utils.stringToLongsList(Utils.getJSONOptionalString(settings, KEY_SOURCE_SYSTEM_CAL_IDS, ""));
				this.sourceSystemCalendarIds.addAll(tmp1);
			}
			catch (Throwable t) {
				t.printStackTrace();
			}

			try {
				List<String> tmp2 = Utils.stringToStringList(Utils.getJSONOptionalString(settings, KEY_DEST_SYSTEM_CAL_IDS, ""));
				this.destinationSystemCalendarIds.addAll(tmp2);
			}
			catch (Throwable t) {
				t.printStackTrace();
			}
		}

		// Feed, chat, announcement and app-wide notifications default to on; the developer and
		// debugging toggles below default to off.
		this.campusFeedNotifications = Utils.getJSONOptionalBoolean(settings, KEY_CAMPUS_FEED_NOTIFICATIONS, Boolean.valueOf(true));
		this.classesFeedNotifications = Utils.getJSONOptionalBoolean(settings, KEY_CLASSES_FEED_NOTIFICATIONS, Boolean.valueOf(true));
		this.chatNotifications = Utils.getJSONOptionalBoolean(settings, KEY_CHAT_NOTIFICATIONS, Boolean.valueOf(true));
		this.annoucementsNotifications = Utils.getJSONOptionalBoolean(settings, KEY_ANNOUNCEMENTS_NOTIFICATIONS, Boolean.valueOf(true));
		this.appWideNotifications = Utils.getJSONOptionalBoolean(settings, KEY_APP_WIDE_NOTIFICATIONS, Boolean.valueOf(true));

		// The locale-derived default is recomputed on every read until a value is written; because
		// writeSettings always stores unitSystem, the first write of any setting fixes it in the
		// file. Example: no key and a metric locale gives 0.
		this.unitSystem = Utils.getJSONOptionalInteger(settings, KEY_UNIT_SYSTEM, Integer.valueOf(Utils.isUsingMetricSystem(Locale.getDefault()) ? UNIT_SYSTEM_METRIC : UNIT_SYSTEM_IMPERIAL));

		this.startDevConsoleOnAppLaunch = Utils.getJSONOptionalBoolean(settings, KEY_START_DEV_CONSOLE_ON_APP_LAUNCH, Boolean.valueOf(false));
		this.ignoreCampusGuideTilesCustomization = Utils.getJSONOptionalBoolean(settings, KEY_IGNORE_CGT_CUSTOMIZATION, Boolean.valueOf(false));
		this.disableMockLocationsCheck = Utils.getJSONOptionalBoolean(settings, KEY_DISABLE_MOCK_LOCATIONS_CHECK, Boolean.valueOf(false));
		this.keepCookies = Utils.getJSONOptionalBoolean(settings, KEY_KEEP_COOKIES, Boolean.valueOf(false));

		// A missing key gives -1, so a fresh install reports that onboarding was never shown.
		this.onboardingChoice = Utils.getJSONOptionalInteger(settings, KEY_ONBOARDING_CHOICE, Integer.valueOf(ONBOARDING_CHOICE_NEVER_SHOWN));

		// Alert defaults: follow the system default, LED on with colour 0 and frequency 1,
		// vibration and sound off.
		this.notificationSystemDefault = Utils.getJSONOptionalBoolean(settings, KEY_NOTIFICATION_SYSTEM_DEFAULT, Boolean.valueOf(true));
		this.notificationVibrate = Utils.getJSONOptionalBoolean(settings, KEY_NOTIFICATION_VIBRATE, Boolean.valueOf(false));
		this.notificationSound = Utils.getJSONOptionalBoolean(settings, KEY_NOTIFICATION_SOUND, Boolean.valueOf(false));
		this.notificationUseLED = Utils.getJSONOptionalBoolean(settings, KEY_NOTIFICATION_USE_LED, Boolean.valueOf(true));
		this.notificationLEDColor = Utils.getJSONOptionalInteger(settings, KEY_NOTIFICATION_LED_COLOR, Integer.valueOf(0));
		this.notificationLEDFrequency = Utils.getJSONOptionalInteger(settings, KEY_NOTIFICATION_LED_FREQUENCY, Integer.valueOf(1));

		// No default is passed here, unlike every other key.
		this.tempPasswordMD5 = Utils.getJSONOptionalString(settings, KEY_TEMP_PASSWORD_MD5);
		this.integrationDevEnvForDevUser = Utils.getJSONOptionalBoolean(settings, KEY_INTEGRATION_DEV_ENV_FOR_DEV_USER, Boolean.valueOf(false));
		this.integrationDevEnvForRegularUser = Utils.getJSONOptionalBoolean(settings, KEY_INTEGRATION_DEV_ENV_FOR_REGULAR_USER, Boolean.valueOf(true));

		this.weekViewMode = Utils.getJSONOptionalBoolean(settings, KEY_WEEK_VIEW_MODE, Boolean.valueOf(false));
		this.recommendationFeedbackDismissed = Utils.getJSONOptionalBoolean(settings, KEY_RECOMMENDATION_FEEDBACK_DISMISSED, Boolean.valueOf(false));
		this.personaSetupRequired = Utils.getJSONOptionalBoolean(settings, KEY_PERSONA_SETUP_REQUIRED, Boolean.valueOf(false));

		// Parsed last and guarded separately, so a bad value only leaves this set unchanged, and
		// all fields above are already assigned.
		try {
			String tmp = Utils.getJSONOptionalString(settings, KEY_UNCHECKED_CALENDAR_IDS, "");
			this.uncheckedCalendarIds.addAll(Utils.stringToStringList(tmp));
		}
		catch (Throwable t) {
			t.printStackTrace();
		}

	}

	/**
	 * Rebuilds the whole JSON object from every field and overwrites settings.json; each setter
	 * calls this, so one change costs a full rewrite. Errors are printed and swallowed, which
	 * leaves the new in-memory value in place even if the file keeps the old one.
	 */
	private void writeSettings() {

		String fileLocation = this.service.getFilesDir().getAbsolutePath() + File.separator + SETTINGS_FILENAME;

		JSONObject settings = new JSONObject();
		try {

			settings.put(KEY_STUDY_TIMER_TYPE, this.studyTimerType);
			// Sets are flattened to strings that readSettings parses back with stringToLongsList
			// and stringToStringList; the two formats must stay matched.
			settings.put(KEY_SOURCE_SYSTEM_CAL_IDS, Utils.objectCollectionToString(this.sourceSystemCalendarIds));
			settings.put(KEY_DEST_SYSTEM_CAL_IDS, Utils.objectCollectionToString(this.destinationSystemCalendarIds));
			settings.put(KEY_CAMPUS_FEED_NOTIFICATIONS, this.campusFeedNotifications);
			settings.put(KEY_CLASSES_FEED_NOTIFICATIONS, this.classesFeedNotifications);
			settings.put(KEY_CHAT_NOTIFICATIONS, this.chatNotifications);
			settings.put(KEY_ANNOUNCEMENTS_NOTIFICATIONS, this.annoucementsNotifications);
			settings.put(KEY_APP_WIDE_NOTIFICATIONS, this.appWideNotifications);
			settings.put(KEY_UNIT_SYSTEM, this.unitSystem);

			settings.put(KEY_START_DEV_CONSOLE_ON_APP_LAUNCH, this.startDevConsoleOnAppLaunch);
			settings.put(KEY_IGNORE_CGT_CUSTOMIZATION, this.ignoreCampusGuideTilesCustomization);
			settings.put(KEY_DISABLE_MOCK_LOCATIONS_CHECK, this.disableMockLocationsCheck);
			settings.put(KEY_KEEP_COOKIES, this.keepCookies);

			settings.put(KEY_ONBOARDING_CHOICE, this.onboardingChoice);

			settings.put(KEY_NOTIFICATION_SYSTEM_DEFAULT, this.notificationSystemDefault);
			settings.put(KEY_NOTIFICATION_VIBRATE, this.notificationVibrate);
			settings.put(KEY_NOTIFICATION_SOUND, this.notificationSound);
			settings.put(KEY_NOTIFICATION_USE_LED, this.notificationUseLED);
			settings.put(KEY_NOTIFICATION_LED_COLOR, this.notificationLEDColor);
			settings.put(KEY_NOTIFICATION_LED_FREQUENCY, this.notificationLEDFrequency);

			settings.put(KEY_TEMP_PASSWORD_MD5, this.tempPasswordMD5);

			settings.put(KEY_INTEGRATION_DEV_ENV_FOR_DEV_USER, this.integrationDevEnvForDevUser);
			settings.put(KEY_INTEGRATION_DEV_ENV_FOR_REGULAR_USER, this.integrationDevEnvForRegularUser);

			settings.put(KEY_WEEK_VIEW_MODE, this.weekViewMode);
			settings.put(KEY_RECOMMENDATION_FEEDBACK_DISMISSED, this.recommendationFeedbackDismissed);
			settings.put(KEY_PERSONA_SETUP_REQUIRED, this.personaSetupRequired);
			settings.put(KEY_UNCHECKED_CALENDAR_IDS, Utils.objectCollectionToString(this.uncheckedCalendarIds));

			// String.getBytes() encodes with the platform default charset.
			Utils.writeBytesToFile(fileLocation, settings.toString().getBytes());
		}
		catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/**
	 * Resets per-user state through the public setters, so each step writes the file and fires its
	 * own event: five writes, one onboarding event and two calendar sync events. Notification,
	 * unit, timer and unchecked calendar settings survive logout.
	 */
	public void onUserLogout() {
		this.setOnboardingChoice(ONBOARDING_CHOICE_NEVER_SHOWN);
		this.setRecommendationFeedbackDismissed(false);
		this.setPersonaSetupRequired(false);
		this.clearDestinationSystemCalendarId();
		this.setSourceSystemCalendarIds(new TreeSet<Long>());
	}

	/**
	 * Holds the set's lock across the add and the write, so other methods that lock this set wait
	 * until the file reflects the change; unlike removal and clearing, no listener is notified.
	 */
	public void addDestinationSystemCalendarId(@NonNull String id) {
		synchronized (this.destinationSystemCalendarIds) {
			this.destinationSystemCalendarIds.add(id);
			this.writeSettings();
		}
	}

	public void removeDestinationSystemCalendarId(@NonNull String id) {
		synchronized (this.destinationSystemCalendarIds) {
			this.destinationSystemCalendarIds.remove(id);
			this.writeSettings();
		}
		// Fired after the lock is released, so listeners that call back into this set's getter do
		// not run while it is held.
		this.fireer.systemCalendarsSyncSettingsChanged();
	}

	public void clearDestinationSystemCalendarId() {
		synchronized (this.destinationSystemCalendarIds) {
			this.destinationSystemCalendarIds.clear();
			this.writeSettings();
		}
		this.fireer.systemCalendarsSyncSettingsChanged();
	}

	/**
	 * Replaces the contents rather than the reference, so the final field keeps the same lock
	 * object; clear and addAll run together under the lock, so getters never see a half-filled
	 * set.
	 */
	public void setSourceSystemCalendarIds(@NonNull Set<Long> sourceSystemCalendarIds) {
		synchronized (this.sourceSystemCalendarIds) {
			this.sourceSystemCalendarIds.clear();
			this.sourceSystemCalendarIds.addAll(sourceSystemCalendarIds);
		}
		// Written outside the lock, unlike the destination-set methods.
		this.writeSettings();
		this.fireer.systemCalendarsSyncSettingsChanged();
	}

	/**
	 * Returns a sorted copy taken under the lock; changing the copy has no effect on stored
	 * settings.
	 */
	@NonNull
	public Set<Long> getSourceSystemCalendarIds() {
		synchronized (this.sourceSystemCalendarIds) {
			return new TreeSet<>(this.sourceSystemCalendarIds);
		}
	}

	@NonNull
	public Set<String> getDestinationSystemCalendarIds() {
		synchronized (this.destinationSystemCalendarIds) {
			return new TreeSet<>(this.destinationSystemCalendarIds);
		}
	}

	/**
	 * Writes outside the lock; the add itself goes through the synchronized set.
	 */
	public void addUncheckedCalendarId(@Nullable String id) {
		synchronized (this.uncheckedCalendarIds) {
			this.uncheckedCalendarIds.add(id);
		}
		this.writeSettings();
	}

	public void removeUncheckedCalendarId(@Nullable String id) {
		synchronized (this.uncheckedCalendarIds) {
			this.uncheckedCalendarIds.remove(id);
		}
		this.writeSettings();
	}

	@NonNull
	public Set<String> getUncheckedCalendarIds() {
		synchronized (this.uncheckedCalendarIds) {
			return new TreeSet<>(this.uncheckedCalendarIds);
		}
	}

	public int getStudyTimerType() {
		return this.studyTimerType;
	}

	public int getUnitSystem() {
		return this.unitSystem;
	}

	public int getOnboardingChoice() {
		return this.onboardingChoice;
	}

	public boolean isCampusFeedNotifications() {
		return this.campusFeedNotifications;
	}

	public boolean isClassesFeedNotifications() {
		return this.classesFeedNotifications;
	}

	public boolean isChatNotifications() {
		return this.chatNotifications;
	}

	public boolean isStartDevConsoleOnAppLaunch() {
		return this.startDevConsoleOnAppLaunch;
	}

	public boolean isAnnoucementsNotifications() {
		return this.annoucementsNotifications;
	}

	public boolean isAppWideNotifications() {
		return this.appWideNotifications;
	}

	public boolean isIgnoreCampusGuideTilesCustomization() {
		return this.ignoreCampusGuideTilesCustomization;
	}

	public boolean isDisableMockLocationsCheck() {
		return this.disableMockLocationsCheck;
	}

	public boolean isKeepCookies() {
		return this.keepCookies;
	}

	public boolean isNotificationSystemDefault() {
		return this.notificationSystemDefault;
	}

	public boolean isNotificationVibrate() {
		return this.notificationVibrate;
	}

	public boolean isNotificationSound() {
		return this.notificationSound;
	}

	public boolean isNotificationUseLED() {
		return this.notificationUseLED;
	}

	public int getNotificationLEDColor() {
		return this.notificationLEDColor;
	}

	public int getNotificationLEDFrequency() {
		return this.notificationLEDFrequency;
	}

	@Nullable
	public String getTempPasswordMD5() {
		return this.tempPasswordMD5;
	}

	/**
	 * True when the dev-user flag is set, or when developer options are compiled off, the
	 * regular-user flag is set and the build counts as beta. Example with defaults (dev false,
	 * regular true): a beta build without developer options gives true; with DEV_OPTIONS_ENABLED,
	 * only the dev-user flag counts.
	 */
	public boolean isIntegrationDevEnv() {
		return this.isIntegrationDevEnvForDevUser() || ((!OLLAppConstants.DEV_OPTIONS_ENABLED) && this.isIntegrationDevEnvForRegularUser() && OLLAppConstants.isBetaVersion(this.service));
	}

	public boolean isIntegrationDevEnvForDevUser() {
		return this.integrationDevEnvForDevUser;
	}

	public boolean isIntegrationDevEnvForRegularUser() {
		return this.integrationDevEnvForRegularUser;
	}

	public boolean isWeekViewMode() {
		return this.weekViewMode;
	}

	public boolean isRecommendationFeedbackDismissed() {
		return this.recommendationFeedbackDismissed;
	}

	public boolean isPersonaSetupRequired() {
		return this.personaSetupRequired;
	}

	/**
	 * Listeners receive the events fired by setUnitSystem, setIgnoreCampusGuideTilesCustomization,
	 * setOnboardingChoice and the calendar sync changes.
	 */
	public void addOLLSettingsListener(OLLSettingsListener listener) {
		this.fireer.addListener(listener);
	}

	public void removeOLLSettingsListener(OLLSettingsListener listener) {
		this.fireer.removeListener(listener);
	}

	/**
	 * Stores any int without checking it against the timer type constants.
	 */
	public void setStudyTimerType(int studyTimerType) {
		this.studyTimerType = studyTimerType;
		this.writeSettings();
	}

	public void setCampusFeedNotifications(boolean campusFeedNotifications) {
		this.campusFeedNotifications = campusFeedNotifications;
		this.writeSettings();
	}

	public void setClassesFeedNotifications(boolean classesFeedNotifications) {
		this.classesFeedNotifications = classesFeedNotifications;
		this.writeSettings();
	}

	public void setChatNotifications(boolean chatNotifications) {
		this.chatNotifications = chatNotifications;
		this.writeSettings();
	}

	public void setAnnoucementsNotifications(boolean annoucementsNotifications) {
		this.annoucementsNotifications = annoucementsNotifications;
		this.writeSettings();
	}

	public void setAppWideNotifications(boolean appWideNotifications) {
		this.appWideNotifications = appWideNotifications;
		this.writeSettings();
	}

	/**
	 * Persists before firing, so listeners reacting to the change already see the new value
	 * through getUnitSystem.
	 */
	public void setUnitSystem(int unitSystem) {
		this.unitSystem = unitSystem;
		this.writeSettings();

		this.fireer.unitSystemChanged();
	}

	public void setStartDevConsoleOnAppLaunch(boolean startDevConsoleOnAppLaunch) {
		this.startDevConsoleOnAppLaunch = startDevConsoleOnAppLaunch;
		this.writeSettings();
	}

	/**
	 * Like setUnitSystem, this writes first and then notifies listeners.
	 */
	public void setIgnoreCampusGuideTilesCustomization(boolean ignoreCampusGuideTilesCustomization) {
		this.ignoreCampusGuideTilesCustomization = ignoreCampusGuideTilesCustomization;
		this.writeSettings();

		this.fireer.ignoreCampusGuideTilesCustomizationChanged();
	}

	public void setDisableMockLocationsCheck(boolean disableMockLocationsCheck) {
		this.disableMockLocationsCheck = disableMockLocationsCheck;
		this.writeSettings();
	}

	public void setKeepCookies(boolean keepCookies) {
		this.keepCookies = keepCookies;
		this.writeSettings();
	}

	/**
	 * Sets the analytics user_type property before persisting and notifying. Example: 2 sets
	 * Staff; -1 from onUserLogout, or any unlisted value, clears it with null.
	 */
	public void setOnboardingChoice(int onboardingChoice) {
		this.onboardingChoice = onboardingChoice;

		if (onboardingChoice == ONBOARDING_CHOICE_STUDENT) {
			AmplitudeAnalyticsManager.setUserStringProperty("user_type", "Student");
		}
		else if (onboardingChoice == ONBOARDING_CHOICE_STAFF) {
			AmplitudeAnalyticsManager.setUserStringProperty("user_type", "Staff");
		}
		else if (onboardingChoice == ONBOARDING_CHOICE_VISITOR) {
			AmplitudeAnalyticsManager.setUserStringProperty("user_type", "Visitor");
		}
		else {
			AmplitudeAnalyticsManager.setUserStringProperty("user_type", null);
		}

		this.writeSettings();

		this.fireer.onBoardingChoiceChanged();
	}

	public void setNotificationSystemDefault(boolean notificationSystemDefault) {
		this.notificationSystemDefault = notificationSystemDefault;
		this.writeSettings();
	}

	public void setNotificationVibrate(boolean notificationVibrate) {
		this.notificationVibrate = notificationVibrate;
		this.writeSettings();
	}

	public void setNotificationSound(boolean notificationSound) {
		this.notificationSound = notificationSound;
		this.writeSettings();
	}

	public void setNotificationUseLED(boolean notificationUseLED) {
		this.notificationUseLED = notificationUseLED;
		this.writeSettings();
	}

	public void setNotificationLEDColor(int notificationLEDColor) {
		this.notificationLEDColor = notificationLEDColor;
		this.writeSettings();
	}

	public void setNotificationLEDFrequency(int notificationLEDFrequency) {
		this.notificationLEDFrequency = notificationLEDFrequency;
		this.writeSettings();
	}


	/**
	 * Stored as given; no hashing happens here.
	 */
	public void setTempPasswordMD5(@Nullable String tempPasswordMD5) {
		this.tempPasswordMD5 = tempPasswordMD5;
		this.writeSettings();
	}

	/**
	 * Only stored; isIntegrationDevEnv combines it with the regular-user flag and the build
	 * checks.
	 */
	public void setIntegrationDevEnvForDevUser(boolean integrationDevEnvForDevUser) {
		this.integrationDevEnvForDevUser = integrationDevEnvForDevUser;
		this.writeSettings();
	}

	public void setIntegrationDevEnvForRegularUser(boolean integrationDevEnvForRegularUser) {
		this.integrationDevEnvForRegularUser = integrationDevEnvForRegularUser;
		this.writeSettings();
	}

	public void setWeekViewMode(boolean weekViewMode) {
		this.weekViewMode = weekViewMode;
		this.writeSettings();
	}

	/**
	 * Reset to false by onUserLogout, which also resets persona setup below.
	 */
	public void setRecommendationFeedbackDismissed(boolean value) {
		this.recommendationFeedbackDismissed = value;
		this.writeSettings();
	}

	public void setPersonaSetupRequired(boolean personaSetupRequired) {
		this.personaSetupRequired = personaSetupRequired;
		this.writeSettings();
	}

}
