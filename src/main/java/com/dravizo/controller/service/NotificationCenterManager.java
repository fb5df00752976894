/*
 * Keeps the notification-center list for campus wall and social group notifications in memory and
 * stores it as a JSON array string in shared preferences. The list is loaded once the model exists
 * and is emptied and saved on logout. Registering a notification or marking one read changes the
 * list under its own lock, then tells the model and rewrites the whole stored array. Entries never
 * change in place: each update builds a new entry and puts it where the old one was. A click on an
 * entry sends an intent back to the service carrying that entry's stored extra data.
 */
package com.dravizo.controller.service;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.controller.service.OLLNotificationsManager.NotificationsTag;
import com.dravizo.model.OLLModel;
import com.dravizo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationCenterManager extends AbstractOLLServiceManager
{

	private static final String PREF_FILE_NAME = "NotificationCenterPrototype";


	/**
	 * The stored value under this key is a JSON array of objects built by
	 * StoredNotificationEntry.toJSONObject, newest entry first.
	 */
	private static final String KEY_STORED_NOTIFICATION_ENTRIES = "StoredNotificationEntries";


	/** The current display notifications list */
	private final List<StoredNotificationEntry> currentNotificationsList = new ArrayList<StoredNotificationEntry>();


	/** The OLLModel. May be null if the model is not created */
	@Nullable
	private OLLModel model;



	/**
	 * Creates a new instance of the Notification Center Manager
	 * 
	 * @param service the OhLaLa Service
	 */
	NotificationCenterManager(OLLService service)
	{
		super(service);
	}



	/**
	 * The model is only set here, so notifications registered or marked read before this call skip
	 * the model update but are still written to storage, and this load brings them back.
	 */
	@Override
	void onPostModelCreate()
	{
		// model should exist at this point
		this.model = this.service.model;

		// load the notification list for us
		this.loadCurrentNotificationsList();
	}

	/**
	 * Writing the emptied list replaces the stored array with "[]", so the next load after logout
	 * starts with no entries; the model is not notified here.
	 */
	@Override
	void onUserLogout()
	{
		synchronized(this.currentNotificationsList)
		{
			this.currentNotificationsList.clear();
		}

		this.writeCurrentNotificationsList();
	}




	/**
	 * Returns a copy made under the lock, so callers can iterate or change it without holding the
	 * lock and without touching the managed list; the entries themselves are shared but all their
	 * fields are final.
	 */
	public List<StoredNotificationEntry> getNotificationsList()
	{
		synchronized(this.currentNotificationsList)
		{
			return new ArrayList<StoredNotificationEntry>(this.currentNotificationsList);
		}
	}




	/**
	 * Stops at the first entry whose read flag is false; an empty list returns false.
	 */
	public boolean hasUnreadNotifications()
	{
		synchronized(this.currentNotificationsList)
		{
			for (StoredNotificationEntry notificationEntry : this.currentNotificationsList)
			{
				if (!notificationEntry.read)
				{
					return true;
				}
			}
			return false;
		}
	}






	/**
	 * Stores a new campus wall or social group notification, or bumps the count of an existing one
	 * 
	 * @param notificationTag the notification tag
	 * @param notificationId the notification id
	 * @param description the notification description
	 * @param extraData the extra data passed on click
	 */
	void registerNewNotification(String notificationTag, int notificationId, String description, String extraData)
	{
		// Only these eight tags are kept; any other tag returns without changing the list,
		// notifying the model or writing storage.
		if (
				NotificationsTag.NEW_CAMPUS_WALL_THREAD.name().equals(notificationTag) ||
				NotificationsTag.NEW_SOCIAL_GROUP_THREAD.name().equals(notificationTag) ||
				NotificationsTag.NEW_CAMPUS_WALL_COMMENT.name().equals(notificationTag) ||
				NotificationsTag.NEW_SOCIAL_GROUP_COMMENT.name().equals(notificationTag) ||
				NotificationsTag.NEW_CAMPUS_WALL_THREAD_LIKE.name().equals(notificationTag) ||
				NotificationsTag.NEW_SOCIAL_GROUP_THREAD_LIKE.name().equals(notificationTag) ||
				NotificationsTag.NEW_CAMPUS_WALL_COMMENT_LIKE.name().equals(notificationTag) ||
				NotificationsTag.NEW_SOCIAL_GROUP_COMMENT_LIKE.name().equals(notificationTag))
		{
			synchronized(this.currentNotificationsList)
			{
				String title;


				//We have to map this title to each one we will support
				if (NotificationsTag.NEW_CAMPUS_WALL_THREAD.name().equals(notificationTag) ||
						NotificationsTag.NEW_SOCIAL_GROUP_THREAD.name().equals(notificationTag))
				{
					title = this.service.getString(R.string.wall_post);

				}
				else if (NotificationsTag.NEW_CAMPUS_WALL_COMMENT.name().equals(notificationTag) ||
						NotificationsTag.NEW_SOCIAL_GROUP_COMMENT.name().equals(notificationTag))
				{
					title = this.service.getString(R.string.post_comment);
				}
				else if (NotificationsTag.NEW_CAMPUS_WALL_THREAD_LIKE.name().equals(notificationTag) ||
						NotificationsTag.NEW_SOCIAL_GROUP_THREAD_LIKE.name().equals(notificationTag))
				{
					title = this.service.getString(R.string.post_like);
				}
				else if (NotificationsTag.NEW_CAMPUS_WALL_COMMENT_LIKE.name().equals(notificationTag) ||
						NotificationsTag.NEW_SOCIAL_GROUP_COMMENT_LIKE.name().equals(notificationTag))
				{
					title = this.service.getString(R.string.comment_like);
				}
				else
				{
					title = this.service.getString(R.string.comment_like);
				}


				// if the custom notification exists we delete it and re-add it
				StoredNotificationEntry storedNotificationEntry = this.getNotification(notificationTag, notificationId);
				// getNotification takes the same monitor again, which works because Java locks are
				// reentrant. A new tag and id pair goes in at index 0 with count 1 and unread. An
				// existing pair is removed and re-added at the front with its count plus one, read
				// reset to false, and the new title, description and extra data; for example an
				// entry with count 2 that was read becomes count 3, unread, at position 0.
				if (storedNotificationEntry == null)
				{
					this.currentNotificationsList.add(0, new StoredNotificationEntry(notificationTag, notificationId, extraData, title, description, 1, false));
				}
				else
				{
					this.currentNotificationsList.remove(storedNotificationEntry);
					int newCount = storedNotificationEntry.count + 1;
					this.currentNotificationsList.add(0, new StoredNotificationEntry(notificationTag, notificationId, extraData, title, description, newCount, false));
				}
			}

			// notify the model that its content changed
			if (this.model != null)
			{
				// The model is notified and the list saved after the lock is released, so the
				// notify call does not run while the list is locked.
				this.model.notifyNotificationCenterContentChanged();
			}

			// store the new notifications list
			this.writeCurrentNotificationsList();
		}
	}



	@Nullable
	private StoredNotificationEntry getNotification(String notificationTag, int notificationId)
	{
		synchronized(this.currentNotificationsList)
		{
			for (StoredNotificationEntry storedNotificationEntry : this.currentNotificationsList)
			{
				// Returns the first entry whose tag and id both match; at most one should exist,
				// because registerNewNotification removes an existing match before adding.
				if (Utils.isObjectsEqual(storedNotificationEntry.notificationTag, notificationTag) &&
						storedNotificationEntry.notificationId == notificationId)
				{
					return storedNotificationEntry;
				}
			}
		}

		// Null means no stored entry has this tag and id.
		return null;
	}






	/**
	 * Marks the notification as read
	 * 
	 * @param notificationTag the notification tag
	 * @param notificationId the notification id, -2 matches every id of the tag
	 */
	void markNotificationAsRead(String notificationTag, int notificationId)
	{
		// An id of -2 matches every entry with the given tag. A matching entry that is unread is
		// swapped for a read copy at the same index, so the order does not change; entries that
		// are already read are left alone. The model is notified and the list rewritten even when
		// nothing matched.
		synchronized(this.currentNotificationsList)
		{
			for (int i = 0; i < this.currentNotificationsList.size(); ++i)
			{
				StoredNotificationEntry storedNotificationEntry = this.currentNotificationsList.get(i);
				if (Utils.isObjectsEqual(storedNotificationEntry.notificationTag, notificationTag) &&
						(storedNotificationEntry.notificationId == notificationId || notificationId == -2))
				{
					// override the entry with a read entry
					if (!storedNotificationEntry.read)
					{
						// remove and re-add
						this.currentNotificationsList.remove(i);
						this.currentNotificationsList.add(i, new StoredNotificationEntry(
								storedNotificationEntry.notificationTag,
								storedNotificationEntry.notificationId,
								storedNotificationEntry.extraData,
								storedNotificationEntry.title,
								storedNotificationEntry.description,
								storedNotificationEntry.count,
								true));
					}
				}
			}
		}


		// notify the model that its content changed
		if (this.model != null)
		{
			this.model.notifyNotificationCenterContentChanged();
		}

		// store the new notifications list
		this.writeCurrentNotificationsList();
	}





	/**
	 * Does nothing when no stored entry matches. Otherwise it starts OLLService with the click
	 * action, the tag, the id and the entry's extra data. It does not mark the entry as read;
	 * markNotificationAsRead does that separately.
	 */
	public void triggerNotificationClickAction(String notificationTag, int notificationId)
	{
		StoredNotificationEntry storedNotificationEntry = this.getNotification(notificationTag, notificationId);
		if (storedNotificationEntry != null)
		{
			Intent airNotificationClickintent = new Intent(this.service, OLLService.class);
			airNotificationClickintent.setAction("com.dravizo.click_on_notification");

			airNotificationClickintent.putExtra("oll_notification_tag", notificationTag);
			airNotificationClickintent.putExtra("oll_notification_id", notificationId);
			airNotificationClickintent.putExtra("oll_intent_extra_data", storedNotificationEntry.extraData);
			this.service.startService(airNotificationClickintent);
		}

	}



	/*
	 * ============================================
	 * 
	 * Load & store stored notifications
	 * 
	 * ============================================
	 */


	private void loadCurrentNotificationsList()
	{
		synchronized(this.currentNotificationsList)
		{
			// Clearing first means a second load replaces the list instead of adding duplicates.
			this.currentNotificationsList.clear();

			try
			{
				// When nothing is stored yet, the default "[]" gives an empty list. If an entry
				// fails to parse, the exception ends the loop, so entries before it stay loaded
				// and later ones are skipped.
				final JSONArray storedNotificationEntriesJSONArray = new JSONArray(
						AndroidUtils.getSharedPreferenceString(this.service, PREF_FILE_NAME, KEY_STORED_NOTIFICATION_ENTRIES, "[]"));

				for (int i = 0; i < storedNotificationEntriesJSONArray.length(); ++i)
				{
					this.currentNotificationsList.add(new StoredNotificationEntry(storedNotificationEntriesJSONArray.getJSONObject(i)));
				}
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}
		}
	}




	/**
	 * The whole list is serialised on every change, so the stored array always mirrors the
	 * in-memory order at the time of the last successful write.
	 */
	private void writeCurrentNotificationsList()
	{
		synchronized(this.currentNotificationsList)
		{
			try
			{
				final JSONArray storedNotificationEntriesJSONArray = new JSONArray();

				for (StoredNotificationEntry storedNotificationEntry : this.currentNotificationsList)
				{
					storedNotificationEntriesJSONArray.put(storedNotificationEntry.toJSONObject());
				}

				AndroidUtils.writeStringSharedPreference(this.service, PREF_FILE_NAME, KEY_STORED_NOTIFICATION_ENTRIES, storedNotificationEntriesJSONArray.toString());
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}
		}
	}






	/*
	 * ===================================================================================
	 * 
	 * Content classes
	 * 
	 * ===================================================================================
	 */

	/**
	 * Represents a notification received by the server or local that is stored on the device and shown by the app
	 */
	public static final class StoredNotificationEntry
	{

		private static final String KEY_TAG = "tag";
		/**
		 * Every field is final, so a change to the read flag or the count is done by building a
		 * new entry.
		 */
		public final String notificationTag;

		private static final String KEY_ID = "id";
		public final int notificationId;

		private static final String KEY_EXTRA_DATA = "extra_data";
		final String extraData;

		private static final String KEY_TITLE = "title";
		public final String title;

		private static final String KEY_DESCRIPTION = "description";
		public final String description;

		private static final String KEY_COUNT = "count";
		public final int count;

		private static final String KEY_READ = "read";
		public final boolean read;




		StoredNotificationEntry(String notificationTag, int notificationId, String extraData, String title, String description, int count, boolean read)
		{
			this.notificationTag = notificationTag;
			this.notificationId = notificationId;
			this.extraData = extraData;
			this.title = title;
			this.description = description;
			this.count = count;
			this.read = read;
		}


		/**
		 * All seven keys are required; a missing key or a value of the wrong type throws
		 * JSONException and stops loadCurrentNotificationsList at this entry.
		 */
		StoredNotificationEntry(@NonNull JSONObject jsonObject) throws JSONException
		{
			this(
					jsonObject.getString(KEY_TAG),
					jsonObject.getInt(KEY_ID),
					jsonObject.getString(KEY_EXTRA_DATA),
					jsonObject.getString(KEY_TITLE),
					jsonObject.getString(KEY_DESCRIPTION),
					jsonObject.getInt(KEY_COUNT),
					jsonObject.getBoolean(KEY_READ));
		}


		/**
		 * Uses the same key constants as the JSON constructor, so an entry written here can be
		 * read back with all seven fields.
		 */
		JSONObject toJSONObject() throws JSONException
		{
			final JSONObject jsonObject = new JSONObject();

			jsonObject.put(KEY_TAG, this.notificationTag);
			jsonObject.put(KEY_ID, this.notificationId);
			jsonObject.put(KEY_EXTRA_DATA, this.extraData);
			jsonObject.put(KEY_TITLE, this.title);
			jsonObject.put(KEY_DESCRIPTION, this.description);
			jsonObject.put(KEY_COUNT, this.count);
			jsonObject.put(KEY_READ, this.read);

			return jsonObject;
		}

	}



}
