/*
 * Holds the current school, its integrations list, main union store, security service, campus feed
 * post categories and app configuration in memory, and mirrors each one to the model's shared
 * preferences as JSON so it survives restarts. The constructor reloads every value from those
 * preferences. Each public setter compares the new value with the held one, persists it, and fires
 * the matching event through model.fireer. Fifteen feature flags are derived from the app
 * configuration in updateServicesStatus, and each is persisted under its own key. The school and
 * app configuration also store the app version code they were saved under, so an equal object is
 * still rewritten after that code changes.
 */
package com.dravizo.model;

import android.support.annotation.Nullable;

import com.dravizo.OLLAppBranding;
import com.dravizo.OLLAppConstants;
import com.dravizo.controller.service.OLLService;
import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.CampusService;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.SocialPostCategory;
import com.dravizo.studentlifemobileapi.resource.Store;
import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;
import com.dravizo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Uses the model and service handed to the superclass for preference reads and writes, change
 * events, branding and the app version code.
 */
public class SchoolInfoSubModel extends AbstractSubModel {
	/**
	 * Preference keys in the model's shared preferences; changing one of these strings means data
	 * saved under the old key is no longer read back.
	 */
	private static final String KEY_SCHOOL = "school_info_school";
	/**
	 * Stores the app version code that was current when KEY_SCHOOL was last written, so setSchool
	 * can tell that a saved school came from another build.
	 */
	private static final String KEY_SCHOOL_APP_VERSION = "school_info_school_app_version";
    private static final String KEY_INTEGRATIONS_LIST = "school_integrations_list";
    private static final String KEY_MAIN_UNION = "school_info_main_union";
	private static final String KEY_SECURITY_SERVICEV2 = "school_info_security_serviceV2";

	/**
	 * Stores the post categories as a JSON array, written whole on every
	 * setCampusFeedPostCategories call.
	 */
	private static final String KEY_CAMPUS_FEED_POST_CATEGORIES = "campus_feed_post_categories";
	
	private static final String KEY_APP_CONFIG = "app_configuration";
	/**
	 * Pairs with KEY_APP_CONFIG the same way KEY_SCHOOL_APP_VERSION pairs with KEY_SCHOOL.
	 */
	private static final String KEY_APP_CONFIG_APP_VERSION = "app_configuration_app_version";
	/**
	 * One boolean key per feature flag below; each is written only when its flag actually changes
	 * value.
	 */
	private static final String KEY_CAMPUS_WALL_ENABLED = "school_info_campus_wall_enabled";
	private static final String KEY_GROUP_WALL_ENABLED = "school_info_group_wall_enabled";
	private static final String KEY_EVENTS_ENABLED = "school_info_events_enabled";
	private static final String KEY_EVENTS_ATTENDANCE_ENABLED = "school_info_event_attendance_enabled";
	private static final String KEY_MAPS_ENABLED = "school_info_maps_enabled";
	private static final String KEY_CAMPUS_DIRECTORY_ENABLED = "school_info_campus_directory_enabled";
	private static final String KEY_CLUBS_ENABLED = "school_info_clubs_enabled";
	private static final String KEY_GAME_ENABLED = "school_info_game_enabled";
	private static final String KEY_TOUR_ENABLED = "school_info_tour_enabled";
	private static final String KEY_DEALS_ENABLED = "school_info_deals_enabled";
	private static final String KEY_CAMPAIGNS_ENABLED = "school_info_campaigns_enabled";
	private static final String KEY_TRACKS_ENABLED = "school_info_tracks_enabled";
	private static final String KEY_JOBS_LISTING_ENABLED = "school_info_jobs_listing_enabled";
	private static final String KEY_CAMPUS_LINKS_ENABLED = "school_info_campus_links_enabled";
	private static final String KEY_CHAT_ENABLED = "school_info_chat_enabled";
	

	/**
	 * App version code under which the school was last persisted; 0 when nothing was ever stored.
	 */
	private int schoolObjectAppVersion = 0;
	@Nullable
	private School school = null;
	@Nullable
	private List<IntegrationData> integrationsList = null;
	
	@Nullable
	private Store schoolMainUnion = null;
	@Nullable
	private CampusService schoolSecurityServiceV2 = null;
	/**
	 * Never replaced, only cleared and refilled; reads and writes synchronize on the list itself,
	 * and callers only ever get copies.
	 */
	private final List<SocialPostCategory> campusFeedPostCategories = new ArrayList<>();
	

	/**
	 * App version code under which the app configuration was last persisted; 0 when nothing was
	 * stored.
	 */
	private int appConfigObjectAppVersion = 0;
	@Nullable
	private AppConfiguration appConfiguration = null;
	
	/**
	 * Flags start false, are then overwritten with persisted values in the constructor, and
	 * afterwards change only through updateServicesStatus or onUserLogout.
	 */
	private boolean campusWallEnabled = false;
	private boolean groupWallEnabled = false;
	private boolean eventsEnabled = false;
	private boolean attendanceEnabled = false;
	private boolean mapEnabled = false;
	private boolean campusDirectoryEnabled = false;
	private boolean clubsEnabled = false;
	private boolean gameEnabled = false;
	private boolean tourEnabled = false;
	private boolean dealsEnabled = false;
	private boolean campaignsEnabled = false;
	private boolean tracksEnabled = false;
	private boolean jobsListingEnabled = false;
	private boolean campusLinksEnabled = false;
	private boolean chatEnabled = false;
	
	/**
	 * To be used to synchronise the services status updates
	 */
	private final Object servicesStatusUpdateMutex = new Object();
	
	
	/**
	 * Restores every field from shared preferences; any value that is absent, empty or fails to
	 * parse leaves its field at the initial null or empty value.
	 */
	public SchoolInfoSubModel(OLLService ollService, OLLModel model) {
		super(ollService, model);

		//retrieve the data on the school if any
		String str = this.model.getSharedPreferenceString(KEY_SCHOOL, null);
		// Any Throwable from parsing is printed and swallowed, so a corrupt saved school just
		// leaves school null instead of failing construction.
		if(Utils.isStringNullOrEmpty(str) == false) {
			try {
				this.school = new School(str);
				// Applies branding from the restored school right away, so the saved colours are
				// in place before any network refresh.
				OLLAppBranding.updateBrandingColor(ollService, this.school);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		//retrieve the app version of the school object we have
		this.schoolObjectAppVersion = this.model.getSharedPreferenceInteger(KEY_SCHOOL_APP_VERSION, 0);


		//retrieve the data on the integration list if any
		str = this.model.getSharedPreferenceString(KEY_INTEGRATIONS_LIST, null);
		if(Utils.isStringNullOrEmpty(str) == false) {
			try {
				this.integrationsList = ResourceFactory.createResourcesListFromJSON(IntegrationData.class, str);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		//retrieve the data on the main union if any
		str = this.model.getSharedPreferenceString(KEY_MAIN_UNION, null);
		if(Utils.isStringNullOrEmpty(str) == false) {
			try {
				this.schoolMainUnion = new Store(str);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		//retrieve the data on the security service V2 if any
		str = this.model.getSharedPreferenceString(KEY_SECURITY_SERVICEV2, null);
		if(Utils.isStringNullOrEmpty(str) == false) {
			try {
				this.schoolSecurityServiceV2 = new CampusService(str);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		//retrieve the data on the campus feed post categories if any
		str = this.model.getSharedPreferenceString(KEY_CAMPUS_FEED_POST_CATEGORIES, null);
		if(Utils.isStringNullOrEmpty(str) == false) {
			try {
				// The factory result is null-checked before adding, so a null list leaves the
				// categories empty.
				List<SocialPostCategory> l = ResourceFactory.createResourcesListFromJSON(SocialPostCategory.class, str);
				if(l != null) {
					this.campusFeedPostCategories.addAll(l);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}


		//retrieve the data on the app configuration if any
		str = this.model.getSharedPreferenceString(KEY_APP_CONFIG, null);
		if(Utils.isStringNullOrEmpty(str) == false) {
			try {
				this.appConfiguration = new AppConfiguration(str);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		//retrieve the app version of the app config object we have
		this.appConfigObjectAppVersion = this.model.getSharedPreferenceInteger(KEY_APP_CONFIG_APP_VERSION, 0);
		
		// Flags come back exactly as last persisted; they are not recomputed from the restored
		// configuration here.
		this.campusWallEnabled = this.model.getSharedPreferenceBoolean(KEY_CAMPUS_WALL_ENABLED, false);
		this.groupWallEnabled = this.model.getSharedPreferenceBoolean(KEY_GROUP_WALL_ENABLED, false);
		this.eventsEnabled = this.model.getSharedPreferenceBoolean(KEY_EVENTS_ENABLED, false);
		this.attendanceEnabled = this.model.getSharedPreferenceBoolean(KEY_EVENTS_ATTENDANCE_ENABLED, false);
		this.mapEnabled = this.model.getSharedPreferenceBoolean(KEY_MAPS_ENABLED, false);
		this.campusDirectoryEnabled = this.model.getSharedPreferenceBoolean(KEY_CAMPUS_DIRECTORY_ENABLED, false);
		this.clubsEnabled = this.model.getSharedPreferenceBoolean(KEY_CLUBS_ENABLED, false);
		this.gameEnabled = this.model.getSharedPreferenceBoolean(KEY_GAME_ENABLED, false);
		this.tourEnabled = this.model.getSharedPreferenceBoolean(KEY_TOUR_ENABLED, false);
		this.dealsEnabled = this.model.getSharedPreferenceBoolean(KEY_DEALS_ENABLED, false);
		this.campaignsEnabled = this.model.getSharedPreferenceBoolean(KEY_CAMPAIGNS_ENABLED, false);
		this.tracksEnabled = this.model.getSharedPreferenceBoolean(KEY_TRACKS_ENABLED, false);
		this.jobsListingEnabled = this.model.getSharedPreferenceBoolean(KEY_JOBS_LISTING_ENABLED, false);
		this.campusLinksEnabled = this.model.getSharedPreferenceBoolean(KEY_CAMPUS_LINKS_ENABLED, false);
		this.chatEnabled = this.model.getSharedPreferenceBoolean(KEY_CHAT_ENABLED, false);

	}
	
	private void setAttendanceEnabled(boolean attendanceEnabled) {
		// Each flag setter assigns back whatever the helper returns, so the field and its
		// preference stay in step.
		this.attendanceEnabled = this.setBooleanPropertieIfChanged(this.attendanceEnabled, attendanceEnabled, KEY_EVENTS_ATTENDANCE_ENABLED);
	}
	
	/**
	 * Writes the preference only when the value differs and returns the value the field should
	 * hold. Example: current false, new true writes true and returns true; current true, new true
	 * writes nothing and returns true.
	 */
	private boolean setBooleanPropertieIfChanged(boolean currentValue, boolean newValue, String keyForModelPreference) {
		if(currentValue != newValue) {
			this.model.writeBooleanSharedPreference(keyForModelPreference, newValue);
			return newValue;
		}
		return currentValue;
	}
	
	private void setCampaignsEnabled(boolean campaignsEnabled) {
		this.campaignsEnabled = this.setBooleanPropertieIfChanged(this.campaignsEnabled, campaignsEnabled, KEY_CAMPAIGNS_ENABLED);
	}
	
	private void setCampusDirectoryEnabled(boolean campusDirectoryEnabled) {
		this.campusDirectoryEnabled = this.setBooleanPropertieIfChanged(this.campusDirectoryEnabled, campusDirectoryEnabled, KEY_CAMPUS_DIRECTORY_ENABLED);
	}
	
	private void setCampusLinksEnabled(boolean campusLinksEnabled) {
	    this.campusLinksEnabled = this.setBooleanPropertieIfChanged(this.campusLinksEnabled, campusLinksEnabled, KEY_CAMPUS_LINKS_ENABLED);
	}
	
	private void setCampusWallEnabled(boolean campusWallEnabled) {
		this.campusWallEnabled = this.setBooleanPropertieIfChanged(this.campusWallEnabled, campusWallEnabled, KEY_CAMPUS_WALL_ENABLED);
	}

	private void setChatEnabled(boolean chatEnabled) {
	    this.chatEnabled = this.setBooleanPropertieIfChanged(this.chatEnabled, chatEnabled, KEY_CHAT_ENABLED);
	}
	
	private void setClubsEnabled(boolean clubsEnabled) {
		this.clubsEnabled = this.setBooleanPropertieIfChanged(this.clubsEnabled, clubsEnabled, KEY_CLUBS_ENABLED);
	}
	
	private void setDealsEnabled(boolean dealsEnabled) {
		this.dealsEnabled = this.setBooleanPropertieIfChanged(this.dealsEnabled, dealsEnabled, KEY_DEALS_ENABLED);
	}
	
	private void setEventsEnabled(boolean eventsEnabled) {
		this.eventsEnabled = this.setBooleanPropertieIfChanged(this.eventsEnabled, eventsEnabled, KEY_EVENTS_ENABLED);
	}
	
	private void setGameEnabled(boolean gameEnabled) {
		this.gameEnabled = this.setBooleanPropertieIfChanged(this.gameEnabled, gameEnabled, KEY_GAME_ENABLED);
	}
	
	private void setGroupWallEnabled(boolean groupWallEnabled) {
		this.groupWallEnabled = this.setBooleanPropertieIfChanged(this.groupWallEnabled, groupWallEnabled, KEY_GROUP_WALL_ENABLED);
	}

	private void setJobsListingEnabled(boolean jobsListingEnabled) {
	    this.jobsListingEnabled = this.setBooleanPropertieIfChanged(this.jobsListingEnabled, jobsListingEnabled, KEY_JOBS_LISTING_ENABLED);
	}
	
	private void setMapEnabled(boolean mapEnabled) {
		this.mapEnabled = this.setBooleanPropertieIfChanged(this.mapEnabled, mapEnabled, KEY_MAPS_ENABLED);
	}
	
	private void setTourEnabled(boolean tourEnabled) {
		this.tourEnabled = this.setBooleanPropertieIfChanged(this.tourEnabled, tourEnabled, KEY_TOUR_ENABLED);
	}
	
	private void setTracksEnabled(boolean tracksEnabled) {
		this.tracksEnabled = this.setBooleanPropertieIfChanged(this.tracksEnabled, tracksEnabled, KEY_TRACKS_ENABLED);
	}
	
	/**
	 * Recomputes every feature flag from the current app configuration, persists the changed ones,
	 * and fires a single schoolFeatureEnabledChanged when any flag moved.
	 */
	private void updateServicesStatus() {
		
		// Serializes whole recomputations so concurrent calls from setSchool and
		// setAppConfiguration cannot interleave their flag writes.
		synchronized(this.servicesStatusUpdateMutex) {
		
			final AppConfiguration appConfiguration = this.getAppConfiguration();
			
			// With no configuration, every flag keeps its previous value; clearing them is left to
			// onUserLogout.
			if(appConfiguration == null) {
				return;
			}
			
			
			final boolean campusWallEnabledFromConfig = appConfiguration.feature_info.campus_wall_enabled;
			final boolean groupWallEnabledFromConfig = appConfiguration.feature_info.group_wall_enabled;
			// Most flags need both the feature switch and a non-zero count. Example:
			// campus_events_enabled true with num_campus_events 0 gives false.
			final boolean eventsEnabledFromConfig = appConfiguration.feature_info.campus_events_enabled && appConfiguration.service_status.num_campus_events > 0;
			final boolean attendanceEnabledFromConfig = appConfiguration.feature_info.attendance_verification_enabled;
			final boolean mapEnabledFromConfig = appConfiguration.feature_info.campus_map_enabled && appConfiguration.service_status.num_campus_pois > 0;
			// Clubs, tracks, job listings and campus links depend on their count alone, with no
			// feature switch.
			final boolean clubsEnabledFromConfig = appConfiguration.service_status.num_campus_clubs > 0;
			final boolean gameEnabledFromConfig = appConfiguration.feature_info.campus_game_enabled && appConfiguration.service_status.num_campus_games > 0;
			final boolean tourEnabledFromConfig = appConfiguration.feature_info.campus_tour_enabled && appConfiguration.service_status.num_campus_tours > 0;
			final boolean dealsEnabledFromConfig = appConfiguration.feature_info.deals_enabled && appConfiguration.service_status.num_stores_with_deals > 0;
			final boolean campaignsEnabledFromConfig = appConfiguration.feature_info.school_campaign_enabled && appConfiguration.service_status.num_school_campaigns > 0;
			final boolean tracksEnabledFromConfig = appConfiguration.service_status.num_school_tracks > 0;
			final boolean campusDirectoryEnabledFromConfig = appConfiguration.feature_info.campus_services_enabled && appConfiguration.service_status.num_campus_services > 0;
			final boolean jobsListingEnabledFromConfig = appConfiguration.service_status.num_job_listings > 0;
			final boolean campusLinksEnabledFromConfig = appConfiguration.service_status.num_campus_links > 0;
			// Chat counts as enabled whenever the configuration carries a non-empty xmpp_host.
			final boolean chatEnabledFromConfig = Utils.isStringNullOrEmpty(appConfiguration.xmpp_host) == false;

			boolean anyChange = false;
			// Compared before any setter runs, because the setters overwrite the fields and a
			// later comparison would always find them equal.
			if(this.campusWallEnabled != campusWallEnabledFromConfig ||
					this.groupWallEnabled != groupWallEnabledFromConfig ||
					this.eventsEnabled != eventsEnabledFromConfig ||
					this.attendanceEnabled != attendanceEnabledFromConfig ||
					this.mapEnabled != mapEnabledFromConfig ||
					this.clubsEnabled != clubsEnabledFromConfig ||
					this.gameEnabled != gameEnabledFromConfig ||
					this.tourEnabled != tourEnabledFromConfig ||
					this.dealsEnabled != dealsEnabledFromConfig ||
					this.campaignsEnabled != campaignsEnabledFromConfig ||
					this.tracksEnabled != tracksEnabledFromConfig ||
					this.campusDirectoryEnabled != campusDirectoryEnabledFromConfig ||
					this.jobsListingEnabled != jobsListingEnabledFromConfig ||
					this.campusLinksEnabled != campusLinksEnabledFromConfig ||
					this.chatEnabled != chatEnabledFromConfig) {
				anyChange = true;
			}

			this.setCampusWallEnabled(campusWallEnabledFromConfig);
			this.setGroupWallEnabled(groupWallEnabledFromConfig);
			this.setEventsEnabled(eventsEnabledFromConfig);
			this.setAttendanceEnabled(attendanceEnabledFromConfig);
			this.setMapEnabled(mapEnabledFromConfig);
			this.setCampusDirectoryEnabled(campusDirectoryEnabledFromConfig);
			this.setClubsEnabled(clubsEnabledFromConfig);
			this.setGameEnabled(gameEnabledFromConfig);
			this.setTourEnabled(tourEnabledFromConfig);
			this.setDealsEnabled(dealsEnabledFromConfig);
			this.setCampaignsEnabled(campaignsEnabledFromConfig);
			this.setTracksEnabled(tracksEnabledFromConfig);
			this.setJobsListingEnabled(jobsListingEnabledFromConfig);
			this.setCampusLinksEnabled(campusLinksEnabledFromConfig);
			this.setChatEnabled(chatEnabledFromConfig);
			
			// Fired once per recomputation however many flags changed, and only after all of them
			// are stored.
			if(anyChange) {
				//there was a change, we notify the listeners
				this.model.fireer.schoolFeatureEnabledChanged();
			}
		}
	}
	
	
	@Nullable
	public AppConfiguration getAppConfiguration() {
		return this.appConfiguration;
	}

	/**
	 * Copies under the list's lock so callers can iterate safely while another thread replaces the
	 * contents.
	 */
	public List<SocialPostCategory> getCampusFeedPostCategories() {
		synchronized(this.campusFeedPostCategories) {
			return new ArrayList<>(this.campusFeedPostCategories);
			
		}
	}
	
	/**
	 * Returns the held list itself, not a copy, unlike getCampusFeedPostCategories.
	 */
	@Nullable
    public List<IntegrationData> getIntegrationsList() {
        return this.integrationsList;
    }

    @Nullable
    public School getSchool() {
        return this.school;
    }

    @Nullable
    public Store getSchoolMainUnion() {
        return this.schoolMainUnion;
    }

    @Nullable
    public CampusService getSchoolSecurityServiceV2() {
        return this.schoolSecurityServiceV2;
    }

    /**
     * Flag getters read the in-memory fields without locking the services mutex.
     */
    public boolean isAttendanceEnabled() {
		return this.attendanceEnabled;
	}

	public boolean isCampaignsEnabled() {
		return this.campaignsEnabled;
	}

	public boolean isCampusDirectoryEnabled() {
		return this.campusDirectoryEnabled;
	}
	
	public boolean isCampusLinksEnabled() {
	    return this.campusLinksEnabled;
	}
	
	
	public boolean isCampusWallEnabled() {
		return this.campusWallEnabled;
	}
	
	public boolean isChatEnabled() {
	    return this.chatEnabled;
	}

	public boolean isClubsEnabled() {
		return this.clubsEnabled;
	}
	
	public boolean isDealsEnabled() {
		return this.dealsEnabled;
	}
	
	public boolean isEventsEnabled() {
		return this.eventsEnabled;
	}

	public boolean isGameEnabled() {
		return this.gameEnabled;
	}

	public boolean isGroupWallEnabled() {
		return this.groupWallEnabled;
	}

	public boolean isJobsListingEnabled() {
	    return this.jobsListingEnabled;
	}

	public boolean isMapEnabled() {
		return this.mapEnabled;
	}

	/**
	 * Reports the tracks flag, which is true when num_school_tracks is above zero.
	 */
	public boolean isOrientationEnabled() {
        return this.tracksEnabled;
    }

	public boolean isTourEnabled() {
		return this.tourEnabled;
	}

	/**
	 * True only when a main union is stored and it has twitter_info.
	 */
	public boolean isTwitterFeedAvailable() {
	    final Store store = this.getSchoolMainUnion();
	    return (store != null && store.twitter_info != null);
	}

	@Override
	public void onUserLogout() {

		this.setSchool(null, null);
		this.setAppConfiguration(null);
		this.setSchoolMainUnion(null);
		this.setSchoolSecurityServiceV2(null);
		this.setCampusFeedPostCategories(null);

		this.setCampusWallEnabled(false);
		this.setGroupWallEnabled(false);
		this.setEventsEnabled(false);
		this.setAttendanceEnabled(false);
		this.setMapEnabled(false);
		this.setCampusDirectoryEnabled(false);
		this.setClubsEnabled(false);
		this.setGameEnabled(false);
		this.setTourEnabled(false);
		this.setDealsEnabled(false);
		this.setCampaignsEnabled(false);
		this.setTracksEnabled(false);
		this.setJobsListingEnabled(false);
		this.setCampusLinksEnabled(false);
		this.setChatEnabled(false);
	}

	/**
	 * Rewrites the stored configuration when none was held, when the new one is not equal, or when
	 * it was saved under another app version. Example: saved under 41, app now 42, equal config
	 * passed in, so it is still rewritten and the version becomes 42.
	 */
	public void setAppConfiguration(@Nullable AppConfiguration appConfiguration) {
		
		final int currentAppVersionCode = OLLAppConstants.getAppVersionCode(this.ollService);
		
		// The same reference is skipped outright, even if the saved version code is out of date.
		if(this.appConfiguration != appConfiguration) {
			if(this.appConfiguration == null ||
					this.appConfiguration.equals(appConfiguration) == false ||
					this.appConfigObjectAppVersion != currentAppVersionCode) {
				this.appConfiguration = appConfiguration;
				try {
					// A null configuration is stored as a null string, so the constructor restores
					// nothing next launch.
					this.model.writeStringSharedPreference(KEY_APP_CONFIG, (this.appConfiguration == null)? null : this.appConfiguration.toJSONString());
				} catch (Throwable e) {
					e.printStackTrace();
				}
				// Updated even if the JSON write above failed.
				this.appConfigObjectAppVersion = currentAppVersionCode;
				try {
					this.model.writeIntegerSharedPreference(KEY_APP_CONFIG_APP_VERSION, this.appConfigObjectAppVersion);
				} catch (Throwable e) {
					e.printStackTrace();
				}
				
				//update the services status
				this.updateServicesStatus();
				
				this.model.fireer.appConfigurationChanged();
			}
		}
	}

	/**
	 * Always clears, stores and fires, even when the new list equals the old one; null is treated
	 * as an empty list.
	 */
	public void setCampusFeedPostCategories(List<SocialPostCategory> campusFeedPostCategories) {
		synchronized(this.campusFeedPostCategories) {
			this.campusFeedPostCategories.clear();
			if(campusFeedPostCategories != null) {
				this.campusFeedPostCategories.addAll(campusFeedPostCategories);
			}
			
			try {
				// The serialized copy is written and the event is fired while the list lock is
				// held, so listeners run under that lock.
				this.model.writeStringSharedPreference(KEY_CAMPUS_FEED_POST_CATEGORIES, AbstractResource.resourceListToJSONArray(this.campusFeedPostCategories).toString());
			} catch (Throwable e) {
				e.printStackTrace();
			}
			
			
			this.model.fireer.campusFeedPostCategoriesChanged();
		}
	}
	
	/**
	 * Cases handled:
	 * 		- change in the app version while storing the same data
	 * 		- change in the data we have
	 * @param school the school object to store. It is not cloned
	 * @param integrationsList the integrations list to store
	 */
	public void setSchool(@Nullable School school, @Nullable List<IntegrationData> integrationsList) {
		
		// Nothing happens when both arguments are the same references already held.
		if(this.school == school && this.integrationsList == integrationsList) {
			return;
		}
		
		// The version code is compared only for the school; the integrations list carries no
		// version.
		final int currentAppVersionCode = OLLAppConstants.getAppVersionCode(this.ollService);
		
		// An equal but distinct school is ignored, and the old instance kept, unless the saved
		// version code differs from the current one.
		if(this.school != school) {
			if(this.school == null || this.school.equals(school) == false || this.schoolObjectAppVersion != currentAppVersionCode) {
				this.school = school;
				
				// Branding is only updated for a non-null school; clearing the school leaves the
				// current colours.
				if(this.school != null) {
					OLLAppBranding.updateBrandingColor(this.ollService, this.school);
				}
				
				try {
					String str = (this.school == null)? null: this.school.toJSONString();
					this.model.writeStringSharedPreference(KEY_SCHOOL, str);
				} catch (Throwable e) {
					e.printStackTrace();
				}
				this.schoolObjectAppVersion = currentAppVersionCode;
				try {
					this.model.writeIntegerSharedPreference(KEY_SCHOOL_APP_VERSION, this.schoolObjectAppVersion);
				} catch (Throwable e) {
					e.printStackTrace();
				}
				
				// schoolChanged fires before the flag recomputation and its possible
				// schoolFeatureEnabledChanged.
				this.model.fireer.schoolChanged();
				
				// Recomputes flags from the held app configuration, which this method does not
				// change.
				this.updateServicesStatus();
			}
		}
		
		
		if(this.integrationsList != integrationsList) {
			// Replaced when none was held or the lists differ by equals; an equal list under a new
			// reference keeps the old one and fires nothing.
			if(this.integrationsList == null || this.integrationsList.equals(integrationsList) == false) {
				this.integrationsList = integrationsList;
				
				try {
					// A null list is stored as a null string rather than an empty array.
					String str = (this.integrationsList == null)? null: AbstractResource.resourceListToJSONArray(this.integrationsList).toString();
					this.model.writeStringSharedPreference(KEY_INTEGRATIONS_LIST, str);
				} catch (Throwable e) {
					e.printStackTrace();
				}
				
				this.model.fireer.integrationsListChanged();
			}
		}
	}

	/**
	 * Skips same references and equal objects, keeping the old instance; otherwise it stores,
	 * persists and fires schoolMainUnionChanged.
	 */
	public void setSchoolMainUnion(@Nullable Store schoolMainUnion) {
		if(this.schoolMainUnion != schoolMainUnion) {
			// A null argument with a held union stores null and fires, since equals against null
			// is false.
			if(this.schoolMainUnion == null || this.schoolMainUnion.equals(schoolMainUnion) == false) {
				this.schoolMainUnion = schoolMainUnion;
				
				try {
					this.model.writeStringSharedPreference(KEY_MAIN_UNION, (this.schoolMainUnion == null)? null : this.schoolMainUnion.toJSONString());
				} catch (Throwable e) {
					e.printStackTrace();
				}
				
				this.model.fireer.schoolMainUnionChanged();
			}
		}
	}

	/**
	 * Follows the same compare, persist and fire steps as setSchoolMainUnion, with no version
	 * check.
	 */
	public void setSchoolSecurityServiceV2(@Nullable CampusService schoolSecurityServiceV2) {
		if(this.schoolSecurityServiceV2 != schoolSecurityServiceV2) {
			if(this.schoolSecurityServiceV2 == null || this.schoolSecurityServiceV2.equals(schoolSecurityServiceV2) == false) {
				this.schoolSecurityServiceV2 = schoolSecurityServiceV2;
				
				try {
					// A failed serialization is printed and swallowed; the field is already
					// updated and the event still fires.
					this.model.writeStringSharedPreference(KEY_SECURITY_SERVICEV2, (this.schoolSecurityServiceV2 == null)? null : this.schoolSecurityServiceV2.toJSONString());
				} catch (Throwable e) {
					e.printStackTrace();
				}
				
				this.model.fireer.schoolSecurityServiceV2Changed();
			}
		}
	}

	
	
}
