/*
 * Turns the extras of a notification intent into a typed notification record and maps between
 * numeric types and tag names. The constructor reads a JSON payload from the extras if one is
 * present. Otherwise it derives the type from the notification's tag name through
 * getNotificationTypeByTag. getNotificationId then picks one of the three nullable ids depending
 * on the type. getNotificationTag turns the type back into a tag name through the private
 * switch-based mapping. The two mappings are not inverses: reminder, timer and unknown types all
 * map to OTHER, and the OTHER name maps back to NOTIFICATION_TYPE_UNKNOWN.
 */
package com.dravizo.controller.service.pushnotification;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.controller.service.OLLNotificationsManager;
import com.dravizo.controller.service.OLLNotificationsManager.NotificationsTag;
import com.dravizo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotification {

    /**
     * Also the type assumed when a JSON payload has no "type" key, so a payload without a type is
     * treated as a chat message.
     */
    public static final int PUSH_NOTIFICATION_TYPE_NEW_CHAT_MESSAGE = -1;
    public static final int PUSH_NOTIFICATION_TYPE_APP_ANNOUNCEMENT = 0;


    public static final int PUSH_NOTIFICATION_TYPE_NEW_CAMPUS_WALL_THREAD = 1;
    public static final int PUSH_NOTIFICATION_TYPE_NEW_CAMPUS_WALL_COMMENT = 2;
    public static final int PUSH_NOTIFICATION_TYPE_NEW_CAMPUS_WALL_THREAD_LIKE = 3;
    public static final int PUSH_NOTIFICATION_TYPE_NEW_CAMPUS_WALL_COMMENT_LIKE = 4;

    public static final int PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_THREAD = 5;
    public static final int PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_COMMENT = 6;
    public static final int PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_THREAD_LIKE = 7;
    public static final int PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_COMMENT_LIKE = 8;

    public static final int PUSH_NOTIFICATION_TYPE_CAMPUS_GAME_PRIZE_STEAL = 101;

    public static final int PUSH_NOTIFICATION_TYPE_USER_FRIEND_REQUEST = 201;
    public static final int PUSH_NOTIFICATION_TYPE_USER_SCHEDULE_REQUEST = 202;
    public static final int PUSH_NOTIFICATION_TYPE_USER_FRIEND_REQUEST_ACCEPTED = 211;

    public static final int PUSH_NOTIFICATION_TYPE_STORE_ANNOUNCEMENT = 301;

    public static final int PUSH_NOTIFICATION_TYPE_CAMPUS_EVENT_NOTIFICATION = 401;
    public static final int PUSH_NOTIFICATION_TYPE_CAMPUS_EVENT_ATTENDANCE_VERIFIED = 402;
    public static final int PUSH_NOTIFICATION_TYPE_CAMPUS_EVENT_RATING_REMINDER = 403;
    public static final int PUSH_NOTIFICATION_TYPE_CAMPUS_SERVICE_PROVIDER_RATING_REMINDER = 601;



    /**
     * Negative types from -2 down come from getNotificationTypeByTag on the tag path, and
     * getNotificationTagByType maps each of them to OTHER.
     */
    public static final int NOTIFICATION_TYPE_APP_REMINDER_EVENT = -2;
    public static final int NOTIFICATION_TYPE_STUDY_TIMER = -3;
    public static final int NOTIFICATION_TYPE_APP_REMINDER_TODO = -22;
    public static final int NOTIFICATION_TYPE_APP_REMINDER_EXAM = -23;
    public static final int NOTIFICATION_TYPE_APP_REMINDER_COURSE = -21;


    /**
     * Returned by getNotificationTypeByTag when the tag matches no known name, including a null
     * tag, because name().equals(null) is false.
     */
    public static final int NOTIFICATION_TYPE_UNKNOWN = -4;






    /**
     * Holds one of the constants above when it comes from a tag, but a JSON payload may carry any
     * integer here.
     */
    public final int type;
    /**
     * Sender or subject user id; it is always null on the tag path because only JSON carries it.
     */
    @Nullable
    public final Integer user_id;
    /**
     * On the tag path this is set only for the four reminder types, and then it holds the intent's
     * notification id.
     */
    @Nullable
    public final Integer related_obj_id;
    /**
     * Secondary object id; it is set only from JSON and is null on the tag path.
     */
    @Nullable
    public final Integer extra_obj_id;

    /**
     * Throws JSONException when the extra data is non-empty but is not a valid JSON object; the
     * empty or null check runs first so that the tag path never parses.
     */
    public PushNotification(@NonNull final Bundle intentExtras) throws JSONException {

        final String jsonString = OLLNotificationsManager.getNotificationIntentExtrasExtraData(intentExtras);

        if (Utils.isStringNullOrEmpty(jsonString)) {

            // No extra data: the type is derived from the notification tag

            this.type = PushNotification.getNotificationTypeByTag(OLLNotificationsManager.getNotificationIntentExtrasTag(intentExtras));
            this.user_id = null;

            // Reminders have no payload, so the notification id from the intent is the only object
            // reference they get; every other tag-only type keeps related_obj_id null.
            if ((this.type == PushNotification.NOTIFICATION_TYPE_APP_REMINDER_COURSE) || (this.type == PushNotification.NOTIFICATION_TYPE_APP_REMINDER_EVENT) || (this.type == PushNotification.NOTIFICATION_TYPE_APP_REMINDER_TODO) || (this.type == PushNotification.NOTIFICATION_TYPE_APP_REMINDER_EXAM)) {
                this.related_obj_id = OLLNotificationsManager.getNotificationIntentExtrasNotificationId(intentExtras);
            }
            else {
                this.related_obj_id = null;
            }

            this.extra_obj_id = null;

        }
        else {

            // Extra data holds the notification fields as JSON

            final JSONObject object = new JSONObject(jsonString);

            // The chat-message constant is the fallback when "type" is absent; the three ids are
            // read through the same helper without a default.
            this.type = Utils.getJSONOptionalInteger(object, "type", PUSH_NOTIFICATION_TYPE_NEW_CHAT_MESSAGE);
            this.user_id = Utils.getJSONOptionalInteger(object, "user_id");
            this.related_obj_id = Utils.getJSONOptionalInteger(object, "related_obj_id");
            this.extra_obj_id = Utils.getJSONOptionalInteger(object, "extra_obj_id");
        }
    }



    /**
     * Picks which id represents this notification, based on type. Example: type 2 (wall comment)
     * returns extra_obj_id, type 101 returns related_obj_id, and type 1 (wall thread) falls
     * through to user_id. The result can be null whenever the chosen field was absent, so callers
     * must handle null.
     */
    @Nullable
    public Integer getNotificationId() {

        if ((this.type == PUSH_NOTIFICATION_TYPE_NEW_CAMPUS_WALL_COMMENT) || (this.type == PUSH_NOTIFICATION_TYPE_NEW_CAMPUS_WALL_COMMENT_LIKE)) {
            return this.extra_obj_id;
        }
        else if ((this.type == PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_THREAD) || (this.type == PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_THREAD_LIKE)) {
            return this.extra_obj_id;
        }
        else if ((this.type == PUSH_NOTIFICATION_TYPE_CAMPUS_GAME_PRIZE_STEAL) || (this.type == PUSH_NOTIFICATION_TYPE_NEW_CAMPUS_WALL_THREAD_LIKE)) {
            return this.related_obj_id;
        }
        else {
            return this.user_id;
        }
    }


    /**
     * Maps a type constant to its NotificationsTag with a switch. Any value without a case,
     * including the negative reminder and timer types and NOTIFICATION_TYPE_UNKNOWN, yields OTHER,
     * so the result is never null.
     */
    @NonNull
    private static NotificationsTag getNotificationTagByType(final int type) {

        final NotificationsTag notificationTag;

        switch (type) {
            // Chat
            case PUSH_NOTIFICATION_TYPE_NEW_CHAT_MESSAGE: notificationTag = NotificationsTag.NEW_CHAT_MESSAGE; break;

            // Admin Announcements
            case PUSH_NOTIFICATION_TYPE_APP_ANNOUNCEMENT: notificationTag = NotificationsTag.APP_ANNOUNCEMENT; break;

            // Campus Wall
            case PUSH_NOTIFICATION_TYPE_NEW_CAMPUS_WALL_THREAD: notificationTag = NotificationsTag.NEW_CAMPUS_WALL_THREAD; break;
            case PUSH_NOTIFICATION_TYPE_NEW_CAMPUS_WALL_COMMENT: notificationTag = NotificationsTag.NEW_CAMPUS_WALL_COMMENT; break;
            case PUSH_NOTIFICATION_TYPE_NEW_CAMPUS_WALL_THREAD_LIKE: notificationTag = NotificationsTag.NEW_CAMPUS_WALL_THREAD_LIKE; break;
            case PUSH_NOTIFICATION_TYPE_NEW_CAMPUS_WALL_COMMENT_LIKE: notificationTag = NotificationsTag.NEW_CAMPUS_WALL_COMMENT_LIKE; break;

            // User Friend Request
            case PUSH_NOTIFICATION_TYPE_USER_FRIEND_REQUEST: notificationTag = NotificationsTag.USER_FRIEND_REQUEST; break;
            case PUSH_NOTIFICATION_TYPE_USER_FRIEND_REQUEST_ACCEPTED: notificationTag = NotificationsTag.USER_FRIEND_REQUEST_ACCEPTED; break;

            // User Schedule Request
            case PUSH_NOTIFICATION_TYPE_USER_SCHEDULE_REQUEST: notificationTag = NotificationsTag.USER_SCHEDULE_REQUEST; break;

            // Store announcement
            case PUSH_NOTIFICATION_TYPE_STORE_ANNOUNCEMENT: notificationTag = NotificationsTag.STORE_ANNOUNCEMENT; break;

            // Social Group Wall
            case PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_THREAD: notificationTag = NotificationsTag.NEW_SOCIAL_GROUP_THREAD; break;
            case PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_COMMENT: notificationTag = NotificationsTag.NEW_SOCIAL_GROUP_COMMENT; break;
            case PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_THREAD_LIKE: notificationTag = NotificationsTag.NEW_SOCIAL_GROUP_THREAD_LIKE; break;
            case PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_COMMENT_LIKE: notificationTag = NotificationsTag.NEW_SOCIAL_GROUP_COMMENT_LIKE; break;

            // Campus Game
            case PUSH_NOTIFICATION_TYPE_CAMPUS_GAME_PRIZE_STEAL: notificationTag = NotificationsTag.CAMPUS_GAME_PRIZE_STEAL; break;

            // Campus Events
            case PUSH_NOTIFICATION_TYPE_CAMPUS_EVENT_NOTIFICATION: notificationTag = NotificationsTag.CAMPUS_EVENT_NOTIFICATION; break;
            case PUSH_NOTIFICATION_TYPE_CAMPUS_EVENT_ATTENDANCE_VERIFIED: notificationTag = NotificationsTag.CAMPUS_EVENT_ATTENDANCE_VERIFIED_NOTIFICATION; break;
            case PUSH_NOTIFICATION_TYPE_CAMPUS_EVENT_RATING_REMINDER: notificationTag = NotificationsTag.CAMPUS_EVENT_RATING_REMINDER_NOTIFICATION; break;
            case PUSH_NOTIFICATION_TYPE_CAMPUS_SERVICE_PROVIDER_RATING_REMINDER: notificationTag = NotificationsTag.CAMPUS_SERVICE_PROVIDER_RATING_REMINDER_NOTIFICATION; break;

            default: notificationTag = NotificationsTag.OTHER;
        }
        return notificationTag;
    }

    /**
     * Compares the tag against enum constant names with the constant on the left, so a null tag
     * never throws and simply falls through to NOTIFICATION_TYPE_UNKNOWN. Example: "STUDY_TIMER"
     * returns -3, while "OTHER" has no branch and returns -4.
     */
    public static int getNotificationTypeByTag(@Nullable final String tag) {

        if (NotificationsTag.APP_REMINDER_EVENT.name().equals(tag)) {
            return NOTIFICATION_TYPE_APP_REMINDER_EVENT;
        }
        else if (NotificationsTag.APP_REMINDER_TODO.name().equals(tag)) {
            return NOTIFICATION_TYPE_APP_REMINDER_TODO;
        }
        else if (NotificationsTag.APP_REMINDER_EXAM.name().equals(tag)) {
            return NOTIFICATION_TYPE_APP_REMINDER_EXAM;
        }
        else if (NotificationsTag.APP_REMINDER_COURSE.name().equals(tag)) {
            return NOTIFICATION_TYPE_APP_REMINDER_COURSE;
        }
        else if (NotificationsTag.STUDY_TIMER.name().equals(tag)) {
            return NOTIFICATION_TYPE_STUDY_TIMER;
        }
        else if (NotificationsTag.NEW_CHAT_MESSAGE.name().equals(tag)) {
            return PUSH_NOTIFICATION_TYPE_NEW_CHAT_MESSAGE;
        }
        else if (NotificationsTag.APP_ANNOUNCEMENT.name().equals(tag)) {
            return PUSH_NOTIFICATION_TYPE_APP_ANNOUNCEMENT;
        }
        else if (NotificationsTag.NEW_CAMPUS_WALL_THREAD.name().equals(tag)) {
            return PUSH_NOTIFICATION_TYPE_NEW_CAMPUS_WALL_THREAD;
        }
        else if (NotificationsTag.NEW_CAMPUS_WALL_COMMENT.name().equals(tag)) {
            return PUSH_NOTIFICATION_TYPE_NEW_CAMPUS_WALL_COMMENT;
        }
        else if (NotificationsTag.NEW_CAMPUS_WALL_THREAD_LIKE.name().equals(tag)) {
            return PUSH_NOTIFICATION_TYPE_NEW_CAMPUS_WALL_THREAD_LIKE;
        }
        else if (NotificationsTag.NEW_CAMPUS_WALL_COMMENT_LIKE.name().equals(tag)) {
            return PUSH_NOTIFICATION_TYPE_NEW_CAMPUS_WALL_COMMENT_LIKE;
        }
        else if (NotificationsTag.NEW_SOCIAL_GROUP_THREAD.name().equals(tag)) {
            return PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_THREAD;
        }
        else if (NotificationsTag.NEW_SOCIAL_GROUP_COMMENT.name().equals(tag)) {
            return PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_COMMENT;
        }
        else if (NotificationsTag.NEW_SOCIAL_GROUP_THREAD_LIKE.name().equals(tag)) {
            return PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_THREAD_LIKE;
        }
        else if (NotificationsTag.NEW_SOCIAL_GROUP_COMMENT_LIKE.name().equals(tag)) {
            return PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_COMMENT_LIKE;
        }
        else if (NotificationsTag.CAMPUS_GAME_PRIZE_STEAL.name().equals(tag)) {
            return PUSH_NOTIFICATION_TYPE_CAMPUS_GAME_PRIZE_STEAL;
        }
        else if (NotificationsTag.USER_FRIEND_REQUEST.name().equals(tag)) {
            return PUSH_NOTIFICATION_TYPE_USER_FRIEND_REQUEST;
        }
        else if (NotificationsTag.USER_SCHEDULE_REQUEST.name().equals(tag)) {
            return PUSH_NOTIFICATION_TYPE_USER_SCHEDULE_REQUEST;
        }
        else if (NotificationsTag.USER_FRIEND_REQUEST_ACCEPTED.name().equals(tag)) {
            return PUSH_NOTIFICATION_TYPE_USER_FRIEND_REQUEST_ACCEPTED;
        }
        else if (NotificationsTag.STORE_ANNOUNCEMENT.name().equals(tag)) {
            return PUSH_NOTIFICATION_TYPE_STORE_ANNOUNCEMENT;
        }
        else if (NotificationsTag.CAMPUS_EVENT_NOTIFICATION.name().equals(tag)) {
            return PUSH_NOTIFICATION_TYPE_CAMPUS_EVENT_NOTIFICATION;
        }
        else if (NotificationsTag.CAMPUS_EVENT_ATTENDANCE_VERIFIED_NOTIFICATION.name().equals(tag)) {
            return PUSH_NOTIFICATION_TYPE_CAMPUS_EVENT_ATTENDANCE_VERIFIED;
        }
        else if (NotificationsTag.CAMPUS_EVENT_RATING_REMINDER_NOTIFICATION.name().equals(tag)) {
            return PUSH_NOTIFICATION_TYPE_CAMPUS_EVENT_RATING_REMINDER;
        }
        else if (NotificationsTag.CAMPUS_SERVICE_PROVIDER_RATING_REMINDER_NOTIFICATION.name().equals(tag)) {
            return PUSH_NOTIFICATION_TYPE_CAMPUS_SERVICE_PROVIDER_RATING_REMINDER;
        }


        return NOTIFICATION_TYPE_UNKNOWN;
    }

    /**
     * Produces the enum name for this record's type; any type without a case in the switch comes
     * back as "OTHER".
     */
    @NonNull
    public String getNotificationTag() {
        return PushNotification.getNotificationTagByType(this.type).name();
    }

}
