/*
 * Broadcasts model events to registered OLLModelListener instances: it extends EventFireer for the
 * listener list and implements OLLModelListener itself, so the model calls one object and each
 * event is relayed. Every void method walks getListeners() in the order it returns and forwards
 * the same call with the same arguments. onPushNotificationIntercepted is the exception: it asks
 * listeners one by one and stops at the first that claims the notification. No state is kept here
 * beyond the inherited listener collection, and with no listeners registered every call does
 * nothing.
 */
package com.dravizo.model.listener;

import com.dravizo.controller.service.pushnotification.PushNotification;
import com.dravizo.studentlifemobileapi.resource.CampusWallComment;
import com.dravizo.studentlifemobileapi.resource.CampusWallThread;
import com.dravizo.studentlifemobileapi.resource.SocialGroupComment;
import com.dravizo.studentlifemobileapi.resource.SocialGroupThread;
import com.dravizo.utils.EventFireer;
import com.dravizo.view.page.AbstractPage;

/**
 * Fires events to registered {@link OLLModelListener} registered to this class.
 */
public class OLLModelFireer extends EventFireer<OLLModelListener> implements OLLModelListener {

    /*
    * AB Testing
    */

    @Override
    public void abTestingManagerInitialized() {
        // Listeners are called synchronously on the caller's thread. An exception thrown by one
        // leaves this method, and the listeners after it are not reached.
        for (OLLModelListener listener : getListeners()) {
            listener.abTestingManagerInitialized();
        }

    }

    /*
     * App Configuration
     */

    @Override
    public void appConfigurationChanged() {
        for (OLLModelListener listener : getListeners()) {
            listener.appConfigurationChanged();
        }

    }

    /*
     * Push Notification
     */

    @Override
    public void onPushNotificationReceived(PushNotification notification) {
        // Received notifications go to every listener, whatever any single listener does with
        // them, unlike interception below.
        for (OLLModelListener listener : getListeners()) {
            listener.onPushNotificationReceived(notification);
        }

    }


    /**
     * Unlike the broadcast methods, this hands the notification to at most one claiming handler.
     */
    @Override
    public boolean onPushNotificationIntercepted(PushNotification notification) {
        // Starts false so that an empty listener list reports the notification as not intercepted.
        boolean intercepted = false;

        for (OLLModelListener listener : getListeners()) {
            // Each answer overwrites the previous one, and the loop breaks on true, so a true
            // result can only come from the last listener asked.
            intercepted = listener.onPushNotificationIntercepted(notification);
            // Example: listeners A, B and C answer false, true and true. A and B are asked, C is
            // never called, and true is returned. If all three answer false, each one is asked and
            // false is returned.
            if (intercepted) {
                break;
            }
        }

        return intercepted;
    }

    /*
     * UI State
     */

    @Override
    public void pageClosed(AbstractPage closingPage) {
        for (OLLModelListener listener : getListeners()) {
            // The same AbstractPage reference is passed unchanged to each listener.
            listener.pageClosed(closingPage);
        }

    }

    /*
     * Image
     */

    @Override
    public void permanentCachedImagesUpdated() {
        for (OLLModelListener listener : getListeners()) {
            listener.permanentCachedImagesUpdated();
        }

    }



    /*
     * User Session
     */


    @Override
    public void schoolChanged() {
        // These session events carry no arguments, so a listener learns only that something
        // changed and has to read the current value from elsewhere.
        for (OLLModelListener listener : getListeners()) {
            listener.schoolChanged();
        }
    }

    @Override
    public void academicAccountChanged() {
        for (OLLModelListener listener : getListeners()) {
            listener.academicAccountChanged();
        }
    }

    @Override
    public void schoolSecurityServiceV2Changed() {
        for (OLLModelListener listener : getListeners()) {
            listener.schoolSecurityServiceV2Changed();
        }
    }

    /*
     * Mardi Gras
     */

    @Override
    public void campusGameChanged() {
        for (OLLModelListener listener : getListeners()) {
            listener.campusGameChanged();
        }

    }

    @Override
    public void schoolFeatureEnabledChanged() {
        for (OLLModelListener listener : getListeners()) {
            listener.schoolFeatureEnabledChanged();
        }
    }

    @Override
    public void schoolMainUnionChanged() {
        for (OLLModelListener listener : getListeners()) {
            listener.schoolMainUnionChanged();
        }
    }

    @Override
    public void integrationsListChanged() {
        for (OLLModelListener listener : getListeners()) {
            listener.integrationsListChanged();
        }

    }

    /*
     * social groups
     */

    @Override
    public void socialGroupsListChanged() {
        for (OLLModelListener listener : getListeners()) {
            listener.socialGroupsListChanged();
        }

    }


    /*
     * Campus Feed
     */

    @Override
    public void counterFeedChanged() {
        // Each counter has its own event, so a listener that overrides only counterFeedChanged is
        // not called for inbox, announcement or friend request changes.
        for (OLLModelListener listener : getListeners()) {
            listener.counterFeedChanged();
        }
    }

    @Override
    public void counterFriendRequestsChanged() {
        for (OLLModelListener listener : getListeners()) {
            listener.counterFriendRequestsChanged();
        }
    }

    @Override
    public void counterAnnouncementsChanged() {
        for (OLLModelListener listener : getListeners()) {
            listener.counterAnnouncementsChanged();
        }
    }


    @Override
    public void counterInboxChanged() {
        for (OLLModelListener listener : getListeners()) {
            listener.counterInboxChanged();
        }
    }

    /*
     * Emergency Announcement
     */
    @Override
    public void emergencyAnnouncementAppeared() {
        for (OLLModelListener listener : getListeners()) {
            listener.emergencyAnnouncementAppeared();
        }
    }

    /*
     * NotificationCenter
     */

    @Override
    public void notificationCenterContentChanged() {
        for (OLLModelListener listener : getListeners()) {
            listener.notificationCenterContentChanged();
        }
    }


    @Override
    public void campusFeedPostCategoriesChanged(){
        for (OLLModelListener listener : getListeners()) {
            listener.campusFeedPostCategoriesChanged();
        }
    }


    @Override
    public void socialGroupThreadPosted(SocialGroupThread thread) {
        // Posted threads and comments are forwarded as resource objects, while deletions and
        // fetches are forwarded only as int ids.
        for (OLLModelListener listener : getListeners()) {
            listener.socialGroupThreadPosted(thread);
        }
    }

    @Override
    public void socialGroupThreadDeleted(int threadID) {
        for (OLLModelListener listener : getListeners()) {
            listener.socialGroupThreadDeleted(threadID);
        }
    }


    @Override
    public void socialGroupThreadCommentPosted(SocialGroupComment comment) {
        for (OLLModelListener listener : getListeners()) {
            listener.socialGroupThreadCommentPosted(comment);
        }
    }

    @Override
    public void socialGroupThreadCommentDeleted(int threadID, int commentID) {
        // Both ids are forwarded in the order threadID, commentID. Swapping them here would pass
        // the wrong comment to every listener without any error.
        for (OLLModelListener listener : getListeners()) {
            listener.socialGroupThreadCommentDeleted(threadID, commentID);
        }
    }

    @Override
    public void socialGroupThreadCommentsFetched(int threadID) {
        for (OLLModelListener listener : getListeners()) {
            listener.socialGroupThreadCommentsFetched(threadID);
        }
    }


    @Override
    public void campusWallThreadPosted(CampusWallThread thread) {
        for (OLLModelListener listener : getListeners()) {
            listener.campusWallThreadPosted(thread);
        }
    }

    @Override
    public void campusWallThreadDeleted(int threadID) {
        for (OLLModelListener listener : getListeners()) {
            listener.campusWallThreadDeleted(threadID);
        }
    }


    @Override
    public void campusWallThreadCommentPosted(CampusWallComment comment) {
        for (OLLModelListener listener : getListeners()) {
            listener.campusWallThreadCommentPosted(comment);
        }
    }

    @Override
    public void campusWallThreadCommentDeleted(int threadID, int commentID) {
        for (OLLModelListener listener : getListeners()) {
            listener.campusWallThreadCommentDeleted(threadID, commentID);
        }
    }

    @Override
    public void campusWallCommentsFetched(int threadID) {
        // Unlike the social group variant, this method is named campusWallCommentsFetched, without
        // Thread. It must match the interface name exactly for @Override to compile.
        for (OLLModelListener listener : getListeners()) {
            listener.campusWallCommentsFetched(threadID);
        }
    }


}
