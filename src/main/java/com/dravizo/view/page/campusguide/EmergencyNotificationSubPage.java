/*
 * Full-screen transparent sub-page showing the user's current emergency announcement with its sent
 * time, subject and message. initComponents closes the page at once if the model has no current
 * emergency announcement. A long press on the close button marks the announcement read, closes the
 * page and records a close event in analytics.
 */
package com.dravizo.view.page.campusguide;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.view.uicomponents.LongPressableButton;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.StoreAnnouncement;
import com.dravizo.utils.DateFormatUtils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

public class EmergencyNotificationSubPage extends AbstractSubPage {

    public EmergencyNotificationSubPage(MainView mainView) {
        super(mainView);
    }

    @Override
    protected void initComponents(View v) {
        // get the newest Emergency Notification announcement received by user.
        final StoreAnnouncement currentEmergencyAnnouncement = this.controller.getModel().getUnreadContentCounter().getCurrentEmergencyAnnouncement();
        // With nothing to show the page closes and returns before any view is looked up or filled.
        if (currentEmergencyAnnouncement == null) {
            this.closeSubPage();
            return;
        }

        // Get the important views of the page
        TextView timeText = (TextView) v.findViewById(R.id.subpage_emergency_notification_time_textview);
        TextView titleText = (TextView) v.findViewById(R.id.subpage_emergency_notification_title_textview);
        TextView descriptionText = (TextView) v.findViewById(R.id.subpage_emergency_notification_description_textview);
        final LongPressableButton closeMessageButton = (LongPressableButton) v.findViewById(R.id.subpage_emergency_notification_close_button);

        // Set the data
        timeText.setText(DateFormatUtils.getDateTimeStringFromTimeEpochMillis(currentEmergencyAnnouncement.sent_time * 1000L)); //sent_time is in seconds
        titleText.setText(currentEmergencyAnnouncement.subject);
        descriptionText.setText(currentEmergencyAnnouncement.message);

        // Add listener to closeButton to close notification when pressing it.
        closeMessageButton.setOnLongPressAchievedListener(new LongPressableButton.OnLongPressAchievedListener() {

            @Override
            public void onLongPressAchieved() {
                // Mark the announcement as read
                controller.getNewContentCounterViewsController().setLastMostRecentStoreAnnouncementRead(currentEmergencyAnnouncement.id);
                // Records analytics event (record what we were before closing)
                OLLAAppContext currentContext = controller.getCurrentAnalyticsContext(closeMessageButton);
                //close page
                closeSubPage();
                // Recorded after closing, so the second context passed is the one now current.
                controller.recordNewAppEvent(controller.getMainActivity(), currentContext, OLLAAppAction.BACK_CLOSE_BUTTON, controller.getCurrentAnalyticsContext(), null, null);
            }

        });
    }

    // region Basic Options Functions

    @Override
    protected int getLayoutID() {
        return R.layout.subpage_emergency_notification;
    }

    @Override
    public boolean isTransparent() {
        // Returns true, so the page is marked transparent.
        return true;
    }

    @NonNull
    @Override
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.EMERGENCY_NOTIFICATION;
    }

    @Override
    public int getInAnimation() {
        return 4;
    }

    @Override
    public int getOutAnimation() {
        return 4;
    }

    @Override
    public boolean isFullScreen() {
        // The page is full screen, and the next override makes that hold in multi-pane mode as
        // well.
        return true;
    }

    @Override
    protected boolean isFullScreenOverridesMultiPane() {
        return true;
    }

    // endregion
}
