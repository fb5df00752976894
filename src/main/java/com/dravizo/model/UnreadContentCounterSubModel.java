package com.dravizo.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.controller.service.OLLService;
import com.dravizo.studentlifemobileapi.resource.CampusServiceProvider;
import com.dravizo.studentlifemobileapi.resource.Event;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.StoreAnnouncement;

import java.util.ArrayList;
import java.util.List;

/**
 * What the user has not seen or rated yet: the social groups with their unread threads, unread
 * chats, incoming friend requests, campus announcements not read (and the emergency one shown over
 * every page), attended events and service providers not rated.
 * NewContentCounterViewsSubController fetches the content and sets it here; the views read it.
 * Every access is synchronized on this object, since fetches end on network threads.
 */
public class UnreadContentCounterSubModel extends AbstractSubModel {

	private static final String KEY_LAST_MOST_RECENT_STORE_ANNOUNCEMENT_READ = "last_most_recent_store_announcement_read";

	private final List<SocialGroup> userSocialGroups = new ArrayList<>();
	private int counterFeed = 0;
	private int counterSGFeed = 0;
	private int counterInbox = 0;
	private int counterFriendRequests = 0;

	private final List<StoreAnnouncement> storeAnnouncements = new ArrayList<>();
	private int counterAnnouncements = 0;
	/**
	 * Id of the newest announcement the user has read, -1 for none
	 */
	private int lastMostRecentStoreAnnouncementRead;
	@Nullable
	private StoreAnnouncement currentEmergencyAnnouncement = null;

	/**
	 * null until fetched
	 */
	@Nullable
	private List<Event> unratedAttendedEventList = null;
	@Nullable
	private List<CampusServiceProvider> unratedServiceProviderList = null;


	public UnreadContentCounterSubModel(OLLService ollService, OLLModel model) {
		super(ollService, model);

		this.lastMostRecentStoreAnnouncementRead = AndroidUtils.getSharedPreferenceInteger(ollService, MainActivity.PREF_FILE_NAME_UNREAD_CONTENT_STATE, KEY_LAST_MOST_RECENT_STORE_ANNOUNCEMENT_READ, -1);
	}

	@Override
	public void onUserLogout() {
		synchronized (this) {
			this.userSocialGroups.clear();
			this.counterFeed = 0;
			this.counterSGFeed = 0;
			this.counterInbox = 0;
			this.counterFriendRequests = 0;
			this.storeAnnouncements.clear();
			this.counterAnnouncements = 0;
			this.currentEmergencyAnnouncement = null;
			this.unratedAttendedEventList = null;
			this.unratedServiceProviderList = null;
		}
		this.model.fireer.socialGroupsListChanged();
		this.model.fireer.counterFeedChanged();
		this.model.fireer.counterInboxChanged();
		this.model.fireer.counterFriendRequestsChanged();
		this.model.fireer.counterAnnouncementsChanged();
	}


	/*
	 * Social groups
	 */

	/**
	 * Replaces the user's groups; the feed counters follow: the unread threads of all groups, and
	 * the number of groups (channels) with unread threads.
	 */
	public void setUserSocialGroupsList(@NonNull List<SocialGroup> socialGroups) {
		int unreadThreads = 0;
		int unreadChannels = 0;
		for (SocialGroup socialGroup : socialGroups) {
			unreadThreads += socialGroup.num_unread_threads;
			if (socialGroup.num_unread_threads > 0) {
				unreadChannels++;
			}
		}
		boolean countersChanged;
		synchronized (this) {
			this.userSocialGroups.clear();
			this.userSocialGroups.addAll(socialGroups);
			countersChanged = (this.counterFeed != unreadChannels) || (this.counterSGFeed != unreadThreads);
			this.counterFeed = unreadChannels;
			this.counterSGFeed = unreadThreads;
		}
		this.model.fireer.socialGroupsListChanged();
		if (countersChanged) {
			this.model.fireer.counterFeedChanged();
		}
	}

	/**
	 * @return a copy of the groups the user belongs to
	 */
	@NonNull
	public synchronized List<SocialGroup> getUserSocialGroupsList() {
		return new ArrayList<>(this.userSocialGroups);
	}

	@Nullable
	public synchronized SocialGroup getSocialGroupById(@Nullable Integer socialGroupId) {
		for (SocialGroup socialGroup : this.userSocialGroups) {
			if (socialGroupId != null && socialGroup.id == socialGroupId) {
				return socialGroup;
			}
		}
		return null;
	}

	/**
	 * @return the user's group of the given store (club), or null if the user isn't a member
	 */
	@Nullable
	public synchronized SocialGroup getSocialGroupByStoreId(int storeId) {
		for (SocialGroup socialGroup : this.userSocialGroups) {
			if (socialGroup.group_type == SocialGroup.TYPE_STORE_CLUB && socialGroup.related_obj_id == storeId) {
				return socialGroup;
			}
		}
		return null;
	}

	/**
	 * @return the user's group of the given calendar, or null if the user isn't a member
	 */
	@Nullable
	public synchronized SocialGroup getSocialGroupByCalendarId(int calendarId) {
		for (SocialGroup socialGroup : this.userSocialGroups) {
			if (socialGroup.group_type == SocialGroup.TYPE_CALENDAR && socialGroup.related_obj_id == calendarId) {
				return socialGroup;
			}
		}
		return null;
	}

	/**
	 * @return true if the user is a member of the group
	 */
	public boolean hasSocialGroupWithId(@Nullable Integer socialGroupId) {
		return this.getSocialGroupById(socialGroupId) != null;
	}

	/**
	 * @return the number of the user's groups with unread threads
	 */
	public synchronized int getCurrentCounterFeed() {
		return this.counterFeed;
	}

	/**
	 * @return the number of unread threads in the user's groups
	 */
	public synchronized int getCurrentCounterSGFeed() {
		return this.counterSGFeed;
	}


	/*
	 * Inbox and friend requests
	 */

	public void setCounterInbox(int unreadChats) {
		synchronized (this) {
			if (this.counterInbox == unreadChats) {
				return;
			}
			this.counterInbox = unreadChats;
		}
		this.model.fireer.counterInboxChanged();
	}

	public synchronized int getCurrentCounterInbox() {
		return this.counterInbox;
	}

	public void setCounterFriendRequests(int incomingFriendRequests) {
		synchronized (this) {
			if (this.counterFriendRequests == incomingFriendRequests) {
				return;
			}
			this.counterFriendRequests = incomingFriendRequests;
		}
		this.model.fireer.counterFriendRequestsChanged();
	}

	public synchronized int getCurrentCounterFriendRequests() {
		return this.counterFriendRequests;
	}


	/*
	 * Campus announcements
	 */

	/**
	 * Keeps the newest announcements (newest first); those newer than the last one read are counted
	 * as unread.
	 */
	public void setStoreAnnouncements(@NonNull List<StoreAnnouncement> newestStoreAnnouncements) {
		synchronized (this) {
			this.storeAnnouncements.clear();
			this.storeAnnouncements.addAll(newestStoreAnnouncements);
		}
		this.updateCounterAnnouncements();
	}

	/**
	 * Makes the given announcement the emergency one, unless it was read already
	 */
	public void setCurrentEmergencyAnnouncement(@NonNull StoreAnnouncement emergencyAnnouncement) {
		synchronized (this) {
			if (emergencyAnnouncement.id <= this.lastMostRecentStoreAnnouncementRead) {
				return;
			}
			this.currentEmergencyAnnouncement = emergencyAnnouncement;
		}
		this.model.fireer.emergencyAnnouncementAppeared();
	}

	/**
	 * @return the emergency announcement the user has not read yet, or null
	 */
	@Nullable
	public synchronized StoreAnnouncement getCurrentEmergencyAnnouncement() {
		return this.currentEmergencyAnnouncement;
	}

	public synchronized int getCurrentCounterAnnouncements() {
		return this.counterAnnouncements;
	}

	public synchronized int getLastMostRecentStoreAnnouncementRead() {
		return this.lastMostRecentStoreAnnouncementRead;
	}

	/**
	 * Marks every announcement up to the given id as read; -1 forgets what was read
	 */
	public void setLastMostRecentStoreAnnouncementRead(int storeAnnouncementId) {
		synchronized (this) {
			this.lastMostRecentStoreAnnouncementRead = storeAnnouncementId;
			if (this.currentEmergencyAnnouncement != null && this.currentEmergencyAnnouncement.id <= storeAnnouncementId) {
				this.currentEmergencyAnnouncement = null;
			}
		}
		AndroidUtils.writeIntegerSharedPreference(this.ollService, MainActivity.PREF_FILE_NAME_UNREAD_CONTENT_STATE, KEY_LAST_MOST_RECENT_STORE_ANNOUNCEMENT_READ, storeAnnouncementId);
		this.updateCounterAnnouncements();
	}

	private void updateCounterAnnouncements() {
		synchronized (this) {
			int unread = 0;
			for (StoreAnnouncement storeAnnouncement : this.storeAnnouncements) {
				if (storeAnnouncement.id > this.lastMostRecentStoreAnnouncementRead) {
					unread++;
				}
			}
			if (unread == this.counterAnnouncements) {
				return;
			}
			this.counterAnnouncements = unread;
		}
		this.model.fireer.counterAnnouncementsChanged();
	}


	/*
	 * Ratings
	 */

	public synchronized void setUnratedAttendedEventList(@NonNull List<Event> unratedAttendedEvents) {
		this.unratedAttendedEventList = new ArrayList<>(unratedAttendedEvents);
	}

	public synchronized boolean isUnratedAttendedEventListInitialized() {
		return this.unratedAttendedEventList != null;
	}

	/**
	 * @return a copy of the attended events not rated yet, empty before they were fetched
	 */
	@NonNull
	public synchronized List<Event> getUnratedAttendedEventList() {
		return this.unratedAttendedEventList == null ? new ArrayList<Event>() : new ArrayList<>(this.unratedAttendedEventList);
	}

	public synchronized void addUnratedAttendedEventToList(@NonNull Event event) {
		if (this.unratedAttendedEventList == null) {
			this.unratedAttendedEventList = new ArrayList<>();
		}
		this.removeUnratedAttendedEventFromList(event.id);
		this.unratedAttendedEventList.add(event);
	}

	public synchronized void removeUnratedAttendedEventFromList(int eventId) {
		if (this.unratedAttendedEventList != null) {
			for (int i = this.unratedAttendedEventList.size() - 1; i >= 0; i--) {
				if (this.unratedAttendedEventList.get(i).id == eventId) {
					this.unratedAttendedEventList.remove(i);
				}
			}
		}
	}

	public synchronized void setUnratedServiceProviderList(@NonNull List<CampusServiceProvider> unratedServiceProviders) {
		this.unratedServiceProviderList = new ArrayList<>(unratedServiceProviders);
	}

	public synchronized boolean isUnratedServiceProviderInitialized() {
		return this.unratedServiceProviderList != null;
	}

	/**
	 * @return a copy of the service providers not rated yet, empty before they were fetched
	 */
	@NonNull
	public synchronized List<CampusServiceProvider> getUnratedServiceProviderList() {
		return this.unratedServiceProviderList == null ? new ArrayList<CampusServiceProvider>() : new ArrayList<>(this.unratedServiceProviderList);
	}

	public synchronized void addUnratedServiceProviderToList(@NonNull CampusServiceProvider serviceProvider) {
		if (this.unratedServiceProviderList == null) {
			this.unratedServiceProviderList = new ArrayList<>();
		}
		this.removeUnratedServiceProviderFromList(serviceProvider.id);
		this.unratedServiceProviderList.add(serviceProvider);
	}

	public synchronized void removeUnratedServiceProviderFromList(int serviceProviderId) {
		if (this.unratedServiceProviderList != null) {
			for (int i = this.unratedServiceProviderList.size() - 1; i >= 0; i--) {
				if (this.unratedServiceProviderList.get(i).id == serviceProviderId) {
					this.unratedServiceProviderList.remove(i);
				}
			}
		}
	}
}
