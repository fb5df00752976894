/*
 * Supplies an OLLModelListener whose every callback does nothing, so a listener can extend it and
 * override only the events it handles instead of implementing the whole interface. The void
 * methods are empty, and onPushNotificationIntercepted answers false. A subclass that leaves that
 * method alone therefore never stops OLLModelFireer from offering the same notification to the
 * listeners after it.
 */
package com.dravizo.model.listener;

import com.dravizo.controller.service.pushnotification.PushNotification;
import com.dravizo.studentlifemobileapi.resource.CampusWallComment;
import com.dravizo.studentlifemobileapi.resource.CampusWallThread;
import com.dravizo.studentlifemobileapi.resource.SocialGroupComment;
import com.dravizo.studentlifemobileapi.resource.SocialGroupThread;
import com.dravizo.view.page.AbstractPage;

public class OLLModelAdapter implements OLLModelListener {


    /**
     * The empty bodies mean an override needs no call to super, because there is nothing in the
     * default to run.
     */
    @Override
    public void abTestingManagerInitialized() {

    }

    @Override
    public void appConfigurationChanged() {

    }

    /**
     * Received push notifications are ignored by default; interception is the separate hook below
     * and has its own default.
     */
    @Override
    public void onPushNotificationReceived(PushNotification notification) {

    }

    /**
     * Returning false reports the notification as not handled. In OLLModelFireer's loop a false
     * answer lets the next listener try, so only an override that returns true ends the search.
     */
    @Override
    public boolean onPushNotificationIntercepted(PushNotification notification) {
        return false;
    }


    /*
     * UI State
     */
    @Override
    public void pageClosed(AbstractPage closingPage) {
        //can be override
    }


    /*
     * Image
     */
    @Override
    public void permanentCachedImagesUpdated() {
        //can be override
    }

    /*
     * User Session
     */


    @Override
    public void academicAccountChanged() {
        //can be override
    }

    @Override
    public void schoolChanged() {
        //can be override
    }

    @Override
    public void schoolSecurityServiceV2Changed() {
        //can be override
    }

    /*
     * Mardi Gras
     */
    @Override
    public void campusGameChanged() {
        //can be override
    }

    @Override
    public void schoolFeatureEnabledChanged() {
        //can be override
    }

    @Override
    public void schoolMainUnionChanged() {
        //can be override
    }


    /*
     * Integrations
     */
    @Override
    public void integrationsListChanged() {
        //can be override
    }


    /*
     * Groups
     */
    @Override
    public void socialGroupsListChanged() {
        //can be override
    }


    /*
     * Campus Feed
     */
    @Override
    public void counterFeedChanged() {
        //can be override
    }


    @Override
    public void counterFriendRequestsChanged() {
        //can be override
    }


    @Override
    public void counterAnnouncementsChanged() {
        //can be override
    }


    @Override
    public void counterInboxChanged() {
        //can be override
    }


    /*
     * EmergencyAnnouncement
     */
    @Override
    public void emergencyAnnouncementAppeared() {
        //can be override
    }



    /*
     * NotificationCenter
     */

    @Override
    public void notificationCenterContentChanged() {
        //can be override
    }

    //campusFeedPostCategoriesChanged
    @Override
    public void campusFeedPostCategoriesChanged() {

    }


    /**
     * The social group and campus wall callbacks below receive the resource object for posted
     * items and only int ids for deleted or fetched ones; the defaults ignore both.
     */
    @Override
    public void socialGroupThreadCommentPosted(SocialGroupComment comment) {

    }
    @Override
    public void socialGroupThreadDeleted(int threadID) {

    }
    @Override
    public void socialGroupThreadPosted(SocialGroupThread thread) {

    }
    @Override
    public void socialGroupThreadCommentDeleted(int threadID, int commentID) {

    }
    @Override
    public void socialGroupThreadCommentsFetched(int threadID) {

    }


    @Override
    public void campusWallThreadCommentPosted(CampusWallComment comment) {

    }
    @Override
    public void campusWallThreadDeleted(int threadID) {

    }
    @Override
    public void campusWallThreadPosted(CampusWallThread thread) {

    }
    @Override
    public void campusWallThreadCommentDeleted(int threadID, int commentID) {

    }
    @Override
    public void campusWallCommentsFetched(int threadID) {

    }

}
