/*
 * Wires three controls of the campus guide page, an announcements button with an unread counter, a
 * security button and a QR check-in button, and keeps the counter and button visibility in step
 * with the model. The constructor looks up the views, attaches click listeners, registers a model
 * listener on the page and then runs each update once, so the initial state matches the model
 * before any change event arrives. Both visibility updates do their view work through
 * runOnUiThread. The security update also requests a permission when the button is shown and the
 * campus guide page is on top.
 */
package com.dravizo.view.page.campusguide;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.model.SchoolInfoSubModel;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.attendance.QRScanningSubPage;
import com.dravizo.view.page.inbox.CampusAnnouncementsSubPage;

/**
 * Class that is responsible for the header manager that will display the number of announcements received and a
 * security button.
 */
class CampusGuidePageHeaderManager {

    private final OLLController controller;
    private final MainView mainView;

    private final TextView announcementsCountTextView;

    /**
     * Found in campusGuidePageView, while the announcements views are found in the page's own
     * view.
     */
    private final View emergencyButton;

    @NonNull
    private final View qrCodeButton;

    public CampusGuidePageHeaderManager(final MainView mainView, AbstractPage campusGuidePage, View campusGuidePageView) {
        this.controller = mainView.getController();
        this.mainView = mainView;

        // Holds the unread announcements count shown next to the announcements button.
        this.announcementsCountTextView = (TextView) campusGuidePage.getView().findViewById(R.id.header_campus_guide_announcements_counter_textview);
        campusGuidePage.getView().findViewById(R.id.header_campus_guide_announcements_button).setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CAMPUS_ANNOUNCEMENT_BUTTON) {

            @Override
            public void onClickImpl(View v, OLLAUIActionListenerCallback uiActionCallback) {
                mainView.openPage(new CampusAnnouncementsSubPage(mainView));
                uiActionCallback.onUIActionCompleted();
            }

        });

        this.emergencyButton = campusGuidePageView.findViewById(R.id.page_campus_guide_security_button);
        this.emergencyButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CAMPUS_EMERGENCY_BUTTON) {

            @Override
            public void onClickImpl(View v, OLLAUIActionListenerCallback uiActionCallback) {
                controller.actionOpenSecurityPage();
                uiActionCallback.onUIActionCompleted();
            }

        });

        // Set onClickListener on Campus Guide page QR button
        this.qrCodeButton = campusGuidePageView.findViewById(R.id.page_campus_guide_qr_button);
        this.qrCodeButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ATTENDANCE_CHECK_IN) {

            @Override
            public void onClickImpl(View view, OLLAUIActionListenerCallback olluiActionListenerCallback) {
                // The scanner opens only when actionIsPromptForLoginIfNecessary returns false; the
                // UI action is completed in both cases.
                if (!controller.actionIsPromptForLoginIfNecessary()) {
                    mainView.openPage(new QRScanningSubPage(mainView));
                }
                olluiActionListenerCallback.onUIActionCompleted();
            }
        });

        // add listener to model and run updates.
        campusGuidePage.addModelListener(new OLLModelAdapter() {

            @Override
            public void counterAnnouncementsChanged() {
                refreshAnnouncementsCounter();
            }

            @Override
            public void schoolSecurityServiceV2Changed() {
                updateSecurityButtonVisibility();
            }

            @Override
            public void appConfigurationChanged() {
                updateQRCodeButtonVisibility();
            }
        });

        // Runs every update once so the header is correct before any model event fires.
        this.refreshAnnouncementsCounter();
        this.updateSecurityButtonVisibility();
        this.updateQRCodeButtonVisibility();
    }

    /**
     * Refresh the number shown on the announcements counter.
     */
    private void refreshAnnouncementsCounter() {
        // The number comes from the model's unread content counter.
        AndroidUtils.updateTextViewWithNumber(this.controller.getMainActivity(),
                this.announcementsCountTextView,
                this.controller.getModel().getUnreadContentCounter().getCurrentCounterAnnouncements());
    }

    private void updateQRCodeButtonVisibility() {
        // School info is read on the calling thread; its attendance flag is then checked inside
        // the runnable on the UI thread.
        final SchoolInfoSubModel schoolInfo = this.controller.getModel().getSchoolInfo();
        this.controller.getMainActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                updateQRCodeButtonVisibilityRun(schoolInfo);
            }

        });
    }

    private void updateQRCodeButtonVisibilityRun(SchoolInfoSubModel schoolInfo) {
        if (schoolInfo.isAttendanceEnabled()) {
            this.qrCodeButton.setVisibility(View.VISIBLE);
        }
        else {
            this.qrCodeButton.setVisibility(View.GONE);
        }
    }

    private void updateSecurityButtonVisibility() {
        this.controller.getMainActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // update campus security button
                AppConfiguration appConfig = controller.getModel().getSchoolInfo().getAppConfiguration();
                // All three must hold: a V2 security service exists, the app configuration is not
                // null and it has a featured security tile; a null configuration stops the check
                // before hasFeaturedSecurityTile is called.
                boolean showBtn = (controller.getModel().getSchoolInfo().getSchoolSecurityServiceV2() != null) && (appConfig != null) && (appConfig.hasFeaturedSecurityTile());
                emergencyButton.setVisibility(showBtn ? View.VISIBLE : View.GONE);

                // Request the permission when the security button is shown on the top page
                if (showBtn && (mainView.getPagesContainer().getTopPage() instanceof CampusGuidePage)) {
                    // Posting to the button's queue runs the request in a later pass of the UI
                    // loop, after this visibility change.
                    emergencyButton.post(new Runnable() {

                        @Override
                        public void run() {
                            controller.getMainActivity().getPermissionsManager().requestPermission(3);
                        }

                    });
                }
            }

        });
    }

}
