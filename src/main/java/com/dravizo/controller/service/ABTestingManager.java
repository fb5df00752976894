/*
 * Downloads the Optimizely project data file into app storage, builds an Optimizely client from it
 * and activates one experiment for the device identifier, keeping the assigned variation name for
 * other code to read. Experiment attributes (API environment and school id) are gathered in
 * onPostModelCreate and sent with activation and with each tracked event. The model is told the
 * manager is ready once, and only after both initializeABTesting has finished and
 * onPostModelCreate has run, in whichever order those happen. Events are tracked only when a
 * client exists and one of the two known variations was assigned.
 */
package com.dravizo.controller.service;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.OLLAppConstants;
import com.dravizo.controller.service.abtesting.OptimizelyEventHandler;
import com.dravizo.logs.OLLLogsManager;
import com.dravizo.logs.OLLLogsManager.LogCategory;
import com.dravizo.utils.Utils;
import com.optimizely.ab.Optimizely;
import com.optimizely.ab.config.Variation;
import com.optimizely.ab.config.parser.ConfigParseException;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Manages the Optimizely A/B testing experiment and its variation.
 */
public class ABTestingManager extends AbstractOLLServiceManager {

	public enum ExperimentEvent {
		SETUP_COMPLETED("setup_completed"),
		SETUP_COMPLETED_STAFF("setup_completed_staff"),
		CONTENT_VIEWED("content_viewed");

		public final String eventName;
		private ExperimentEvent(String eventName) {
			this.eventName = eventName;
		}
	}

	public static final String VARIATION_PERSONALIZED = "personalized";
	public static final String VARIATION_CONTROL = "control";

	private static final String EXPERIMENT_NAME = "personalization-1";

	private static final String OPTIMIZELY_DATA_FILE_NAME = "optimizely.json";

	/**
	 * Filled in onPostModelCreate. Activation sends whatever the map holds at that moment, so it
	 * is empty if initialization runs first.
	 */
	private final Map<String, String> appExperimentAttributes = new HashMap<String, String>();

	@NonNull
	private String userId = "";
	@Nullable
	private Optimizely optimizelyClient = null;

	// two variables used to know when it's initialized
	private boolean initialized = false;
	/**
	 * Null until onPostModelCreate runs, false once the model is ready but the notice is still
	 * pending, and true after the notice has been sent. Together with initialized it makes sure
	 * the notice is sent once.
	 */
	@Nullable
	private Boolean initializedEventFired = null;

	@Nullable
	private String variationString = null;

	ABTestingManager(OLLService service) {
		super(service);
	}

	/**
	 * The unlocked check is repeated inside the lock so two threads passing it together cannot
	 * both fire. Example: if initializeABTesting finishes first, it sees null and skips; later
	 * onPostModelCreate sets false, passes both checks, sets true and notifies. The notification
	 * is made outside the lock.
	 */
	private void fireInitializedEvent() {
		if (initialized && Boolean.FALSE.equals(initializedEventFired)) {
			synchronized (this) {
				if(!initialized || !Boolean.FALSE.equals(initializedEventFired)) {
					return;
				}
				initializedEventFired = true;
			}
			service.getModel().notifyABTestingManagerInitialized();
		}
	}

	private void initialize() throws ConfigParseException, IOException {

		userId = "" + service.getAnalyticsManager().getDeviceIdentifierId();

		// download file (and delete if it exists)
		File downloadFile = new File(service.getFilesDir().getAbsolutePath() + File.separator + OPTIMIZELY_DATA_FILE_NAME);
		// Any earlier copy is removed before fetching, so the client is built from newly
		// downloaded content.
		if (downloadFile.exists()) {
			downloadFile.delete();
		}
		Utils.urlContentToFile("https://cdn.optimizely.com/json/OPTIMIZELY_PROJECT_ID.json", downloadFile.getAbsolutePath());

		// set up the client and activate the experiment
		optimizelyClient = Optimizely.builder(Utils.fileContentToString(downloadFile).trim(), new OptimizelyEventHandler(service.serviceQueue)).build();
		if (optimizelyClient == null) {
			OLLLogsManager.logPrintln(LogCategory.AB_TESTING_OPTIMIZELY, "Optimizely client null, can't activate experiment!!!");
		} else {
			OLLLogsManager.logPrintln(LogCategory.AB_TESTING_OPTIMIZELY, "Activating the experiment with those attributes: " + this.appExperimentAttributes);
			Variation var = optimizelyClient.activate(EXPERIMENT_NAME, userId, this.appExperimentAttributes);
			if (var != null) {
				// Any variation other than these two names leaves variationString null, and
				// trackEvent then does nothing.
				if (var.is(VARIATION_CONTROL)) {
					this.variationString = VARIATION_CONTROL;
				} else if (var.is(VARIATION_PERSONALIZED)) {
					this.variationString = VARIATION_PERSONALIZED;
				}
			}
		}

		OLLLogsManager.logPrintln(LogCategory.AB_TESTING_OPTIMIZELY, "Initialization complete, var string: " + this.variationString);
	}

	@Nullable
	String getExperimentName() {
		return EXPERIMENT_NAME;
	}

	@Nullable
	public String getVariationString() {
		return this.variationString;
	}

	/**
	 * Any failure in downloading, parsing or activating is caught and printed, and the manager is
	 * still marked initialized. Listeners are therefore notified even when no client or variation
	 * exists.
	 */
	void initializeABTesting() {
		try {
			initialize();
		} catch (Throwable e) {
			e.printStackTrace();
		}

		initialized = true;
		fireInitializedEvent();
	}

	public boolean isInitialized() {
		return initialized;
	}

	@Override
	void onPostModelCreate() {
		String appEnv = OLLAppConstants.getWSEnvPrefix(service);
		OLLLogsManager.logPrintln(LogCategory.AB_TESTING_OPTIMIZELY, "Setting api_env to " + appEnv);
		this.appExperimentAttributes.put("api_env", appEnv);

		String schoolId = Integer.toString(OLLAppConstants.getSchoolId(service));
		OLLLogsManager.logPrintln(LogCategory.AB_TESTING_OPTIMIZELY, "Setting school_id to " + schoolId);
		this.appExperimentAttributes.put("school_id", schoolId);
		// Marks the model as ready for the notice; the call below sends it right away if
		// initializeABTesting has already completed.
		initializedEventFired = false;
		fireInitializedEvent();
	}

	/**
	 * Replaces the variation and notifies the model on every call, outside the one-time check used
	 * by fireInitializedEvent.
	 */
	@Deprecated
	public void setVariationString(@Nullable String newVariationString) {
		this.variationString = newVariationString;
		service.getModel().notifyABTestingManagerInitialized();
	}

	public void trackEvent(@NonNull ExperimentEvent experimentEvent) {
		if ((this.optimizelyClient == null) || (this.variationString == null)) {
			return;
		} else {
			this.optimizelyClient.track(experimentEvent.eventName, userId, appExperimentAttributes);
			OLLLogsManager.logPrintln(LogCategory.AB_TESTING_OPTIMIZELY, "Tracking event : " + experimentEvent.eventName);
		}
	}
}
