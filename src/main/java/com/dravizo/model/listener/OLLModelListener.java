/*
 * Defines the callbacks the model uses to announce changes: app setup, push notifications, closed
 * pages, cached images, session and school data, counters, announcements, and social group and
 * campus wall posts. It extends java.util.EventListener, a marker interface that adds no methods.
 * OLLModelFireer relays each call to all registered implementations.
 */
package com.dravizo.model.listener;

import com.dravizo.controller.service.pushnotification.PushNotification;
import com.dravizo.studentlifemobileapi.resource.CampusWallComment;
import com.dravizo.studentlifemobileapi.resource.CampusWallThread;
import com.dravizo.studentlifemobileapi.resource.SocialGroupComment;
import com.dravizo.studentlifemobileapi.resource.SocialGroupThread;
import com.dravizo.view.page.AbstractPage;

import java.util.EventListener;

public interface OLLModelListener extends EventListener {

    /*
    * AB Testing
    */
    void abTestingManagerInitialized();

    /*
     * App Configuration
     */
    void appConfigurationChanged();

    /*
     * Push notification
     */
    void onPushNotificationReceived(PushNotification notification);

    /**
     * This is the only callback with a result. Returning true claims the notification, and
     * OLLModelFireer then skips the remaining listeners.
     */
    boolean onPushNotificationIntercepted(PushNotification notification);


    /*
     * UI State
     */
    void pageClosed(AbstractPage closingPage);

    /*
     * Images
     */
    void permanentCachedImagesUpdated();


    /*
     * User Session
     */


    void schoolChanged();

    void academicAccountChanged();

    void schoolSecurityServiceV2Changed();

    /*
     * Mardi Gras
     */
    void campusGameChanged();

    void schoolFeatureEnabledChanged();

    void schoolMainUnionChanged();


    /*
     * Integrations
     */
    void integrationsListChanged();


    /*
     * Groups
     */
    void socialGroupsListChanged();


    /*
     * Campus Feed
     */
    void counterFeedChanged();
    void counterFriendRequestsChanged();
    void counterAnnouncementsChanged();
    void counterInboxChanged();


    /*
     * Emergency Announcement
     */
    void emergencyAnnouncementAppeared();

    /*
     * NotificationCenter
     */

    void notificationCenterContentChanged();


    void campusFeedPostCategoriesChanged();



    /**
     * These are the thread and comment callbacks for social groups. Posts carry the new resource,
     * while deletions and fetches identify the thread by int id, and comment deletions also
     * identify the comment.
     */
    void socialGroupThreadPosted(SocialGroupThread thread);
    void socialGroupThreadDeleted(int threadID);
    void socialGroupThreadCommentPosted(SocialGroupComment comment);
    void socialGroupThreadCommentDeleted(int threadID, int commentID);
    void socialGroupThreadCommentsFetched(int threadID);


    /**
     * The campus wall callbacks mirror the social group ones, using the campus wall resource
     * types.
     */
    void campusWallThreadPosted(CampusWallThread thread);
    void campusWallThreadDeleted(int threadID);
    void campusWallThreadCommentPosted(CampusWallComment comment);
    void campusWallThreadCommentDeleted(int threadID, int commentID);
    void campusWallCommentsFetched(int threadID);
}
