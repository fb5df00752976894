/*
 * Builds, shows and cancels the app's status-bar notifications and tracks which ids are on screen
 * for each tag. showNotification picks an icon from the tag's push type and sets text, priority,
 * LED, sound or vibration and a click intent that routes back to OLLService. It then posts the
 * notification, registers it with the service's notification center and records the id in a static
 * tag-to-ids map. hideNotification reads that map to cancel one id or every recorded id of a tag.
 * The map and the last sound time are static, so every caller in the process shares them.
 */
package com.dravizo.controller.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.vdurmont.emoji.EmojiParser;
import com.dravizo.OLLAppConstants;
import com.dravizo.R;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.controller.service.pushnotification.PushNotification;
import com.dravizo.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class OLLNotificationsManager {
	
	
	/**
	 * Filled by showNotification and emptied id by id as notifications are cancelled, so
	 * hideNotification with ID_ALL can find every id under a tag. Empty sets stay in the map after
	 * their last id is removed.
	 */
	private static final Map<String, Set<Integer>> currentlyShownNotificationsMap = new HashMap<String, Set<Integer>>();
	
	/**
	 * Minimum delay (1 second) between two notification sounds
	 */
	private static final long NOTIFICATION_SOUND_COOLDOWN = 1000;
	/**
	 * Updated on every call to setSoundOrVibrateForNotification, whether or not a sound played;
	 * starting at 0 lets the first call pass the cooldown.
	 */
	private static long lastNotificationSoundPlayTime = 0l;

	
	/**
	 * ALL NOTIFICATIONS TAGS ENUM
	 */
	public enum NotificationsTag {
		OTHER,
		APP_REMINDER_EVENT,
		APP_REMINDER_TODO,
		APP_REMINDER_EXAM,
		APP_REMINDER_COURSE,
		STUDY_TIMER,
		NEW_CHAT_MESSAGE,
		APP_ANNOUNCEMENT,
		NEW_CAMPUS_WALL_THREAD,
		NEW_CAMPUS_WALL_COMMENT,
		NEW_CAMPUS_WALL_THREAD_LIKE,
		NEW_CAMPUS_WALL_COMMENT_LIKE,
		NEW_SOCIAL_GROUP_THREAD,
		NEW_SOCIAL_GROUP_COMMENT,
		NEW_SOCIAL_GROUP_THREAD_LIKE,
		NEW_SOCIAL_GROUP_COMMENT_LIKE,
		CAMPUS_GAME_PRIZE_STEAL,
		USER_FRIEND_REQUEST,
		USER_SCHEDULE_REQUEST,
		USER_FRIEND_REQUEST_ACCEPTED,
		STORE_ANNOUNCEMENT,
		CAMPUS_EVENT_NOTIFICATION,
		CAMPUS_EVENT_ATTENDANCE_VERIFIED_NOTIFICATION,
		CAMPUS_EVENT_RATING_REMINDER_NOTIFICATION,
		CAMPUS_SERVICE_PROVIDER_RATING_REMINDER_NOTIFICATION,
	}
	
	
	/**
	 * Hide all notifications id 
	 */
	public static final int ID_ALL = -2;
	
	
	/**
	 * Creates the tag's set on first use; posting the same id twice under one tag records it once.
	 */
	private static void addNotificationToMap(String notificationTag, int notificationId) {
		Set<Integer> set = currentlyShownNotificationsMap.get(notificationTag);
		if (set == null) {
			set = new TreeSet<Integer>(); //see Integer Cache: we will have auto-boxing for minimal memory usage
			currentlyShownNotificationsMap.put(notificationTag, set);
		}
		set.add(notificationId);
	}
	
	
	/**
	 * Resolves the tag to a push type through PushNotification and picks its drawable. Types -2,
	 * -21, -22 and -23 keep the initial event icon, types with no case get the default icon, and
	 * several types share one drawable, for example 1 through 8 all get the forum icon.
	 */
	private static int getNotificationIcon(String tag) {
		int value = R.drawable.notification_event;
		
		Integer type = PushNotification.getNotificationTypeByTag(tag);
		switch (type) {
			case -4 : {
				value = R.drawable.notification_default;
				break;
			}
			case -1 : {
				value = R.drawable.notification_chat;
				break;
			}
			case -3 : {
				value = R.drawable.notification_timer;
				break;
			}
				
			case 0 : {
				value = R.drawable.notification_announcement;
				break;
			}
			case 1 : {
				value = R.drawable.notification_forum;
				break;
			}
			case 2 : {
				value = R.drawable.notification_forum;
				break;
			}
			case 3 : {
				value = R.drawable.notification_forum;
				break;
			}
			case 4 : {
				value = R.drawable.notification_forum;
				break;
			}
			case 5 : {
				value = R.drawable.notification_forum;
				break;
			}
			case 6 : {
				value = R.drawable.notification_forum;
				break;
			}
			case 7 : {
				value = R.drawable.notification_forum;
				break;
			}
			case 8 : {
				value = R.drawable.notification_forum;
				break;
			}
				
			case 101 : {
				value = R.drawable.notification_map;
				break;
			}
				
			case 201 : {
				value = R.drawable.notification_mood;
				break;
			}
			case 202 : {
				value = R.drawable.notification_mood;
				break;
			}
			case 211 : {
				value = R.drawable.notification_mood;
				break;
			}
			
			case 301 : {
				value = R.drawable.notification_announcement;
				break;
			}
			
			case 401 : {
				value = R.drawable.notification_announcement;
				break;
			}
			case 402 : {
				value = R.drawable.ic_event_verified;
				break;
			}
			case 403 : {
				//TODO todo, find better icon
				value = R.drawable.ic_event_rating;
				break;
			}
			case 601 : {
				//TODO todo, find better icon
				value = R.drawable.ic_event_rating;
				break;
			}

			case -23 :
			case -22 :
			case -21 :
			case -2 : {
				//keep the event icon
				break;
			}
			
			default : {
				value = R.drawable.notification_default;
				break;
			}
		}
		
		return value;
	}
	

	
	/*
	 * EXTRAS METHODS
	 */
	
	public static @Nullable String getNotificationIntentExtrasTag(@Nullable Bundle extras) {
		return getNotificationIntentExtraString(extras, OLLService.INTENT_EXTRA_NOTIFICATION_TAG);
	}
	
	public static @Nullable Integer getNotificationIntentExtrasNotificationId(@Nullable Bundle extras) {
		return getNotificationIntentExtraInteger(extras, OLLService.INTENT_EXTRA_NOTIFICATION_ID);
	}
	
	public static @Nullable String getNotificationIntentExtrasExtraData(@Nullable Bundle extras) {
		return getNotificationIntentExtraString(extras, OLLService.INTENT_EXTRA_NAME_EXTRA_DATA);
	}
	
	private static @Nullable String getNotificationIntentExtrasMessage(@Nullable Bundle extras) {
		return getNotificationIntentExtraString(extras, OLLService.INTENT_EXTRA_MESSAGE);
	}
	
	
	private static @Nullable String getNotificationIntentExtraString(@Nullable Bundle extras, @Nullable String key) {
		String value = null;
		// Null when the bundle is missing or the key is null or empty, otherwise whatever
		// Bundle.getString returns.
		if (extras != null && !Utils.isStringNullOrEmpty(key)) {
			value = extras.getString(key);
		}
		return value;
	}
	
	private static @Nullable Integer getNotificationIntentExtraInteger(@Nullable Bundle extras, @Nullable String key) {
		Integer value = null;
		if (extras != null && !Utils.isStringNullOrEmpty(key)) {
			// Bundle.getInt yields 0 for an absent key, so the result is null only when the bundle
			// or key is missing.
			value = extras.getInt(key);
		}
		return value;
	}
	
	
	public static void hideNotification(OLLService currentContext, String tag, @Nullable Integer notificationId) {
		// A null id means every notification under the tag, the same as passing ID_ALL.
		int id = notificationId == null ? ID_ALL : notificationId.intValue();
		
		if (ID_ALL == id) {
			//if we have to cancel all of them, we first have to fetch all the notifications id from the map
			List<Integer> allNotificationsToCancel = new ArrayList<Integer>();
			// The ids are copied first because hideNotificationRun removes each id from this same
			// set, and removing while iterating it would fail.
			Set<Integer> localSet = currentlyShownNotificationsMap.get(tag);
			if (localSet != null) {
				allNotificationsToCancel.addAll(localSet);
			}
			for (int i : allNotificationsToCancel) {
				hideNotificationRun(currentContext, tag, i);
			}
		} else {
			hideNotificationRun(currentContext, tag, id);
		}
		
		// Runs in both branches, so in the ID_ALL case the notification center receives -2 rather
		// than a real id.
		currentContext.getNotificationCenterManager().markNotificationAsRead(tag, id);
	}
	
	public static void hideNotificationAllNotifications(OLLService currentContext) {
		
		// Only tags whose string equals an enum name are covered; notifications posted under other
		// tag strings stay visible.
		for (NotificationsTag tag : NotificationsTag.values()) {
			hideNotification(currentContext, tag.name(), ID_ALL);
		}
	
	}
	
	
	private static void hideNotificationRun(Context context, String tag, int notificationId) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(tag, notificationId);
		
		removeNotificationFromMap(tag, notificationId);
	}
	
	private static void removeNotificationFromMap(String notificationTag, int notificationId) {
		Set<Integer> set = currentlyShownNotificationsMap.get(notificationTag);
		if (set != null) {
			set.remove(notificationId);
		}
	}
	
	private static void setSoundOrVibrateForNotification(Context context, SettingsManager settingsManager, NotificationCompat.Builder notificationBuilder) {
		boolean play_sound = false;
		boolean vibrate = false;
		
		long currentTime = System.currentTimeMillis();
		long timeSinceLastNotification = currentTime - lastNotificationSoundPlayTime;
		// Stored before the cooldown check, so a burst keeps itself quiet. If the previous call
		// was long before, a call at 5000 ms plays. Calls at 5600 and 6400 ms then have gaps of
		// 600 and 800 ms, so both are silent, though 6400 is 1400 ms after the last sound.
		lastNotificationSoundPlayTime = currentTime;
		
		//if the last notification was long ago -> can play notification sound (if there are settings)
		if (timeSinceLastNotification >= NOTIFICATION_SOUND_COOLDOWN) {
			//get audio manager to check the ringer mode
			AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		    // In silent mode neither branch below runs, so the notification gets no sound or
		    // vibration.
		    int ringer_mode = am.getRingerMode();
		    
		    // With the system default setting on, vibrate mode gives vibration and normal mode
		    // gives sound without vibration. Otherwise the user's sound and vibrate settings
		    // decide, and the sound setting is ignored in vibrate mode.
		    if (ringer_mode == AudioManager.RINGER_MODE_VIBRATE) {
		    	//can vibrate
		    	
				//check if we should use system notification settings
				if (settingsManager.isNotificationSystemDefault()) {
					//use system
					vibrate = true;
				} else {
					vibrate = settingsManager.isNotificationVibrate();
				}
		    } else if (ringer_mode == AudioManager.RINGER_MODE_NORMAL) {
		    	//normal -> can play sound
		    	
		    	//check if we should use system notification settings
				if (settingsManager.isNotificationSystemDefault()) {
					//use system
					play_sound = true;
				} else {
					play_sound = settingsManager.isNotificationSound();
					vibrate = settingsManager.isNotificationVibrate();
				}
		    }
			
			if (vibrate) {
				//1st long param = start delay (1 second)
				//2nd long param = vibration duration (1 second)
				notificationBuilder.setVibrate(new long[] {1000, 1000});
			}
			
			if (play_sound) {
				try {
					Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
					notificationBuilder.setSound(alarmSound);
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
			
		}
	}
	
	/**
	 * Tag and id come from PushNotification, the title is the app name, and message and extra data
	 * come from the bundle. Nothing is shown when the id is null, and any exception is printed
	 * rather than thrown.
	 */
	public static void showNotification(OLLService currentContext, @NonNull Bundle extras) {
    	try {
    		PushNotification n = new PushNotification(extras);
    		
			Integer notificationId = n.getNotificationId();
			if (notificationId != null) {
				showNotification(
					currentContext, n.getNotificationTag(), notificationId.intValue(), OLLAppConstants.getAppName(currentContext),
					getNotificationIntentExtrasMessage(extras), getNotificationIntentExtrasExtraData(extras)
				);
			}

		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public static void showNotification(OLLService currentContext, String notificationTag, int notificationId, String title, String message, String extraData) {

		int icon = getNotificationIcon(notificationTag);

		if (NotificationsTag.NEW_CHAT_MESSAGE.toString().equals(notificationTag)) {
			// EmojiParser turns emoji aliases into Unicode characters. The converted text is also
			// what goes into the click intent and the notification center.
			message = EmojiParser.parseToUnicode(message);
		}

		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(currentContext).setSmallIcon(icon)
			.setContentTitle(title).setContentText(message).setStyle(new NotificationCompat.BigTextStyle().bigText(message));

		// Chat, store announcement and study timer tags get maximum priority; other tags keep the
		// builder default.
		if (NotificationsTag.NEW_CHAT_MESSAGE.toString().equals(notificationTag)
				|| NotificationsTag.STORE_ANNOUNCEMENT.toString().equals(notificationTag)
				|| NotificationsTag.STUDY_TIMER.toString().equals(notificationTag)) {
			notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
		}

		if (currentContext.getSettingsManager().isNotificationUseLED()) {
			// The frequency setting becomes equal on and off times in milliseconds: a frequency of
			// 2 gives 1000 / 2 = 500, so 500 ms on and 500 ms off.
			int frequency = 1000 / currentContext.getSettingsManager().getNotificationLEDFrequency();
			int colour = currentContext.getSettingsManager().getNotificationLEDColor();
			// A stored colour of 0 falls back to the title bar branding colour.
			if (colour == 0) {
				colour = AppBranding.getBrandingColorForTitleBar(currentContext);
			}
			notificationBuilder.setLights(colour, frequency, frequency);
		}

		// The click goes back to OLLService with tag, id, message and extra data so the service
		// can cancel the notification and hand the extras to the activity.
		Intent clickIntent = new Intent(currentContext, OLLService.class);
		clickIntent.setAction(OLLService.INTENT_NAME_CLICK_ON_NOTIFICATION);
		clickIntent.putExtra(OLLService.INTENT_EXTRA_MESSAGE, message);
		clickIntent.putExtra(OLLService.INTENT_EXTRA_NOTIFICATION_TAG, notificationTag);
		clickIntent.putExtra(OLLService.INTENT_EXTRA_NOTIFICATION_ID, notificationId);
		if (extraData != null) {
			clickIntent.putExtra(OLLService.INTENT_EXTRA_NAME_EXTRA_DATA, extraData);
		}

		// The notification id is the request code, so each id gets its own pending intent, and
		// FLAG_UPDATE_CURRENT replaces the extras when an id is reused.
		PendingIntent schedulePendingIntent = PendingIntent.getService(currentContext, notificationId, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notificationBuilder.setContentIntent(schedulePendingIntent);
		notificationBuilder.setColor(AppBranding.getBrandingColorForTitleBar(currentContext));

		setSoundOrVibrateForNotification(currentContext, currentContext.getSettingsManager(), notificationBuilder);

		NotificationManager notificationManager = (NotificationManager) currentContext.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(notificationTag, notificationId, notificationBuilder.build());

		currentContext.getNotificationCenterManager().registerNewNotification(notificationTag, notificationId, message, extraData);
		// Recorded after notify, so hideNotification only sees ids that were actually posted.
		addNotificationToMap(notificationTag, notificationId);
	}
	
}
