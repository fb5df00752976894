/*
 * Listeners on the session, the main activity and the model turn each event into either
 * startUpdateAll or one targeted start method. Each start method sends one webservice request, and
 * its callback writes the result into UnreadContentCounterSubModel. The killed flag is checked
 * before sending and again inside every callback, so after kill no request goes out and no late
 * response reaches the model. Announcements need only a used school, while the other counters need
 * a current user. Requests for the same counter are never merged, so whichever response comes back
 * last sets the value.
 */
package com.dravizo.controller;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.controller.mainactivity.listener.OLLActivityAdapter;
import com.dravizo.controller.service.pushnotification.PushNotification;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.model.OLLModel;
import com.dravizo.model.UnreadContentCounterSubModel;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.CampusServiceProvider;
import com.dravizo.studentlifemobileapi.resource.Event;
import com.dravizo.studentlifemobileapi.resource.FriendRequest;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.StoreAnnouncement;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.utils.CallbackNN;

import java.util.List;

/**
 * Fetches what the counters of the views show (the unread content counter of the model): the
 * user's social groups and their unread threads, unread chats, incoming friend requests, campus
 * announcements not read and the emergency one, attended events and service providers not rated.
 * Everything is fetched at start, when the user or the connection changes and when the app comes
 * back to the foreground; a push notification refetches what it tells about.
 */
public class NewContentCounterViewsSubController extends AbstractSubController {

	/**
	 * The newest announcements are the ones counted
	 */
	private static final int COUNTED_STORE_ANNOUNCEMENTS_MAX = 50;
	/**
	 * The incoming friend requests counted at most
	 */
	private static final int COUNTED_FRIEND_REQUESTS_MAX = 100;

	/**
	 * Refetches everything for the new user. When there is no user, only the announcements are
	 * fetched.
	 */
	private final OLLSessionManagerAdapter sessionManagerListener = new OLLSessionManagerAdapter() {
		@Override
		public void currentUserChanged() {
			startUpdateAll();
		}

		@Override
		public void connectionStateChanged() {
			// Other connection state changes are ignored; only a change to state 2 triggers a full
			// refetch.
			if (NewContentCounterViewsSubController.this.controller.getSessionManager().getConnectionState() == 2) {
				startUpdateAll();
			}
		}
	};

	private final OLLActivityAdapter activityListener = new OLLActivityAdapter() {
		@Override
		public void activityForegroundStatusChanged(boolean foreground) {
			// Going to the background does nothing. Coming back refreshes every counter, so counts
			// that changed while the app was away are shown.
			if (foreground) {
				startUpdateAll();
			}
		}
	};

	private final OLLModelAdapter modelListener = new OLLModelAdapter() {
		/**
		 * Registered before any page, so it sees every push notification, even one that a page
		 * claims afterwards; it never claims one itself.
		 */
		@Override
		public boolean onPushNotificationIntercepted(PushNotification notification) {
			processPushNotification(notification);
			return false;
		}
	};

	/**
	 * Set once by kill and never cleared, so a killed instance stops fetching and stops writing to
	 * the model.
	 */
	private boolean killed = false;

	/**
	 * @param controller the main controller
	 * @param model the main model
	 */
	public NewContentCounterViewsSubController(OLLController controller, OLLModel model) {
		super(controller, model);

		// All three listeners are added before the first fetch, and the constructor starts loading
		// the counts straight away.
		this.controller.getSessionManager().addSessionManagerListener(this.sessionManagerListener);
		this.controller.getMainActivity().addOLLActivityListener(this.activityListener);
		this.model.addOLLModelListener(this.modelListener);

		this.startUpdateAll();
	}

	@Override
	void kill(boolean logout) {
		// Set before the listeners are removed, so any callback of a request still in flight sees
		// it and drops its result.
		this.killed = true;
		this.controller.getSessionManager().removeSessionManagerListener(this.sessionManagerListener);
		this.controller.getMainActivity().removeOLLActivityListener(this.activityListener);
		this.model.removeOLLModelListener(this.modelListener);
	}

	private UnreadContentCounterSubModel getUnreadContentCounter() {
		return this.model.getUnreadContentCounter();
	}

	private boolean hasCurrentUser() {
		return this.controller.getSessionManager().getCurrentUser() != null;
	}

	private void processPushNotification(@NonNull PushNotification notification) {
		// Types not listed fall to default and trigger nothing. Each listed type refetches only
		// the counter it concerns.
		switch (notification.type) {
			case PushNotification.PUSH_NOTIFICATION_TYPE_NEW_CHAT_MESSAGE:
				this.startUpdateCounterInbox();
				break;
			case PushNotification.PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_THREAD:
			case PushNotification.PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_COMMENT:
			case PushNotification.PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_THREAD_LIKE:
			case PushNotification.PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_COMMENT_LIKE:
				this.startUpdateSocialGroups();
				break;
			case PushNotification.PUSH_NOTIFICATION_TYPE_USER_FRIEND_REQUEST:
			case PushNotification.PUSH_NOTIFICATION_TYPE_USER_FRIEND_REQUEST_ACCEPTED:
				this.startUpdateCounterFriends();
				break;
			case PushNotification.PUSH_NOTIFICATION_TYPE_STORE_ANNOUNCEMENT: {
				// A non-zero extra id tells an emergency announcement, whose id is the related one
				boolean emergency = notification.extra_obj_id != null && notification.extra_obj_id.intValue() != 0;
				this.startUpdateStoreAnnouncements(emergency, notification.related_obj_id);
				break;
			}
			case PushNotification.PUSH_NOTIFICATION_TYPE_CAMPUS_EVENT_ATTENDANCE_VERIFIED:
			case PushNotification.PUSH_NOTIFICATION_TYPE_CAMPUS_EVENT_RATING_REMINDER:
				this.startUpdateUnratedAttendedEvents();
				break;
			case PushNotification.PUSH_NOTIFICATION_TYPE_CAMPUS_SERVICE_PROVIDER_RATING_REMINDER:
				this.startUpdateUnratedServiceProviders();
				break;
			default:
				break;
		}
	}

	private void startUpdateAll() {
		if (this.killed) {
			return;
		}
		// Announcements come first and do not depend on a current user; the rest are skipped when
		// nobody is logged in.
		this.startUpdateStoreAnnouncements(false, null);
		if (this.hasCurrentUser()) {
			this.startUpdateSocialGroups();
			this.startUpdateCounterInbox();
			this.startUpdateCounterFriends();
			this.startUpdateUnratedAttendedEvents();
			this.startUpdateUnratedServiceProviders();
		}
	}

	public void startUpdateSocialGroups() {
		this.startUpdateSocialGroups(null);
	}

	/**
	 * Fetches the user's social groups
	 *
	 * @param _callback called when done, even if nothing could be fetched; may be null
	 */
	public void startUpdateSocialGroups(@Nullable final Callback<Void> _callback) {
		// The callback is still called exactly once on this early return, as it is in the result
		// below, so a caller waiting on it always gets an answer.
		if (this.killed || !this.hasCurrentUser()) {
			if (_callback != null) {
				_callback.result(null);
			}
			return;
		}
		this.controller.getWebserviceAPISubController().getUserSocialGroups(new Callback<List<SocialGroup>>() {
			@Override
			public void result(@Nullable List<SocialGroup> socialGroups) {
				// A null list skips the model update but still calls back.
				if (!killed && socialGroups != null) {
					getUnreadContentCounter().setUserSocialGroupsList(socialGroups);
				}
				if (_callback != null) {
					_callback.result(null);
				}
			}
		});
	}

	public void startUpdateCounterInbox() {
		if (this.killed || !this.hasCurrentUser()) {
			return;
		}
		// CallbackNN hands over a non-null count, so no null check is needed before unboxing.
		this.controller.getWebserviceAPISubController().getCurrentUserInboxUnreadCount(new CallbackNN<Integer>() {
			@Override
			public void result(@NonNull Integer unreadChats) {
				if (!killed) {
					getUnreadContentCounter().setCounterInbox(unreadChats.intValue());
				}
			}
		});
	}

	public void startUpdateCounterFriends() {
		if (this.killed || !this.hasCurrentUser()) {
			return;
		}
		// Only page 1 with at most 100 entries is read, so the counter tops out at 100 even when
		// more requests are pending.
		this.controller.getWebserviceAPISubController().getFriendRequestIncoming(1, COUNTED_FRIEND_REQUESTS_MAX, new GetRequestCallBack<ResourcesListResource<FriendRequest>>() {
			@Override
			protected void requestResult(@Nullable ResourcesListResource<FriendRequest> friendRequests) {
				if (!killed && friendRequests != null) {
					getUnreadContentCounter().setCounterFriendRequests(friendRequests.resourcesList.size());
				}
			}
		});
	}

	/**
	 * Fetches the newest campus announcements
	 *
	 * @param _emergency true if a push notification told of an emergency announcement
	 * @param _emergencyAnnouncementId its id, or null to take the newest announcement
	 */
	private void startUpdateStoreAnnouncements(final boolean _emergency, @Nullable final Integer _emergencyAnnouncementId) {
		// A used school id of -1 stops the fetch. No current user is needed here.
		if (this.killed || this.controller.getSessionManager().getUsedSchoolId() == -1) {
			return;
		}
		this.controller.getWebserviceAPISubController().getStoreAnnouncements(1, COUNTED_STORE_ANNOUNCEMENTS_MAX, new GetRequestCallBack<ResourcesListResource<StoreAnnouncement>>() {
			@Override
			protected void requestResult(@Nullable ResourcesListResource<StoreAnnouncement> announcements) {
				if (killed || announcements == null) {
					return;
				}
				// The list is stored before the emergency announcement is picked, so both come
				// from the same response.
				getUnreadContentCounter().setStoreAnnouncements(announcements.resourcesList);
				if (_emergency && !announcements.resourcesList.isEmpty()) {
					// The first entry is the default. Example: with ids [42, 40, 37], an emergency
					// id of 40 picks 40, while an id of 99 or null keeps 42.
					StoreAnnouncement emergencyAnnouncement = announcements.resourcesList.get(0);
					for (StoreAnnouncement announcement : announcements.resourcesList) {
						if (_emergencyAnnouncementId != null && announcement.id == _emergencyAnnouncementId.intValue()) {
							emergencyAnnouncement = announcement;
						}
					}
					getUnreadContentCounter().setCurrentEmergencyAnnouncement(emergencyAnnouncement);
				}
			}
		});
	}

	private void startUpdateUnratedAttendedEvents() {
		if (this.killed || !this.hasCurrentUser()) {
			return;
		}
		this.controller.getWebserviceAPISubController().getAllUserEventVerifiedAttendedNotRated(new Callback<List<Event>>() {
			@Override
			public void result(@Nullable List<Event> events) {
				if (!killed && events != null) {
					getUnreadContentCounter().setUnratedAttendedEventList(events);
				}
			}
		});
	}

	private void startUpdateUnratedServiceProviders() {
		if (this.killed || !this.hasCurrentUser()) {
			return;
		}
		this.controller.getWebserviceAPISubController().getAllServiceProviderFeedbackNotRated(new Callback<List<CampusServiceProvider>>() {
			@Override
			public void result(@Nullable List<CampusServiceProvider> serviceProviders) {
				if (!killed && serviceProviders != null) {
					getUnreadContentCounter().setUnratedServiceProviderList(serviceProviders);
				}
			}
		});
	}

	/**
	 * Marks the campus announcements up to the given one as read
	 */
	public void setLastMostRecentStoreAnnouncementRead(int storeAnnouncementId) {
		// Unlike the fetches, this is not guarded by killed; it only writes to the model.
		this.getUnreadContentCounter().setLastMostRecentStoreAnnouncementRead(storeAnnouncementId);
	}
}
