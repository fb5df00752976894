/*
 * Settings page for group feed notifications, built on the tree settings base page. Its global
 * switch reads and writes the classes feed flag in SettingsManager. Its child rows, one per group
 * in the list held by the model's unread content counter, are rebuilt on the UI thread each time
 * the model reports that the group list has changed. Each row uses the shared listener from
 * NotificationSettingsSubPage, so toggling it sends a PUT for that group and then sets the row to
 * the server's answer.
 */
package com.dravizo.view.page.userprofile.settings.notifications;

import android.support.annotation.NonNull;
import android.view.View;

import com.dravizo.androidutils.view.uicomponents.OnOffOptionView;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.view.MainView;
import com.dravizo.view.page.userprofile.settings.TreeSettingsSubPage;

import java.util.List;

public class NotificationTreeSocialGroupsSettingsSubPage extends TreeSettingsSubPage {

    /**
     * Constructor
     *
     * @param mainView
     * @param title    the title to display
     */
    public NotificationTreeSocialGroupsSettingsSubPage(MainView mainView, String title) {
        super(mainView, title);
    }

    @Override
    @NonNull
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.SOCIAL_GROUPS_NOTIFICATION_SETTINGS;
    }

    @Override
    public void initComponents(View pageView) {
        super.initComponents(pageView);

        // Rebuilds the rows when the model reports that the group list has changed.
        this.addModelListener(new OLLModelAdapter() {
            @Override
            public void socialGroupsListChanged() {
                updateSocialGroupsList();
            }
        });

        // Builds the rows once at start, without waiting for a change event.
        this.updateSocialGroupsList();
    }

    /**
     * Updates the social group list on the UI
     */
    private void updateSocialGroupsList() {
        // Posted to the UI thread because it rebuilds views, and the model event may call it from
        // any thread.
        this.controller.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NotificationTreeSocialGroupsSettingsSubPage.this.updateSocialGroupsListRun(NotificationTreeSocialGroupsSettingsSubPage.this.controller.getModel().getUnreadContentCounter().getUserSocialGroupsList());
            }
        });
    }

    private void updateSocialGroupsListRun(List<SocialGroup> classList) {
        // Clears the old rows and separators first so a rebuild does not duplicate them. An empty
        // group list leaves the container empty.
        this.settingsChildrenContainer.removeAllViews();

        for (SocialGroup socialGroup : classList) {
            OnOffOptionView onOffSettingView = NotificationSettingsSubPage.addNotificationSettingView(this.controller, this.settingsChildrenContainer, socialGroup.name);
            // The checked state is set before the listener is attached, so loading the value does
            // not send a request.
            NotificationSettingsSubPage.initSocialGroupSettingView(socialGroup, onOffSettingView);

            onOffSettingView.setOnCheckedChangeListener(NotificationSettingsSubPage.createOnCheckedChangedListener(this.controller, onOffSettingView, socialGroup));
        }
    }

    @Override
    protected boolean isInitiallyGlobalChecked() {
        // The global switch reads the classes feed flag, not a flag named after groups.
        return this.controller.getSettingsManager().isClassesFeedNotifications();
    }

    @Override
    protected void onGlobalChecked(boolean isChecked) {
        this.controller.getSettingsManager().setClassesFeedNotifications(isChecked);
    }

}
