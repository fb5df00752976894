/*
 * Settings page for campus feed notifications, built on the tree settings base page. Its global
 * switch reads and writes the campus feed flag in SettingsManager. Its child rows, one per post
 * category in the model's school info, are rebuilt on the UI thread each time the model reports
 * that the category list has changed. Each row uses the shared listener from
 * NotificationSettingsSubPage, so toggling it sends a PUT for that category and then sets the row
 * to the server's answer. It reports the same analytics context as the social groups page.
 */
package com.dravizo.view.page.userprofile.settings.notifications;

import android.support.annotation.NonNull;
import android.view.View;

import com.dravizo.androidutils.view.uicomponents.OnOffOptionView;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.SocialPostCategory;
import com.dravizo.view.MainView;
import com.dravizo.view.page.userprofile.settings.TreeSettingsSubPage;

import java.util.List;

public class NotificationTreeCampusFeedSettingsSubPage extends TreeSettingsSubPage {

    /**
     * Constructor
     *
     * @param mainView
     * @param title the title to display
     */
    public NotificationTreeCampusFeedSettingsSubPage(MainView mainView, String title) {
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

        // Rebuilds the rows when the model reports a change to the category list, so the page
        // keeps up with the model.
        this.addModelListener(new OLLModelAdapter() {
            @Override
            public void campusFeedPostCategoriesChanged() {
                updateCampusFeedCategoryList();
            }
        });

        // Builds the rows once at start, without waiting for a change event.
        this.updateCampusFeedCategoryList();
    }

    /**
     * Updates the campus feed category list
     */
    private void updateCampusFeedCategoryList() {
        // Posted to the UI thread because it rebuilds views, and the model event may call it from
        // any thread.
        this.controller.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NotificationTreeCampusFeedSettingsSubPage.this.updateCampusFeedCategoryListRun(NotificationTreeCampusFeedSettingsSubPage.this.controller.getModel().getSchoolInfo().getCampusFeedPostCategories());
            }
        });
    }

    private void updateCampusFeedCategoryListRun(List<SocialPostCategory> campusFeedCategories) {
        // Clears the old rows and separators first so a rebuild does not duplicate them. An empty
        // category list leaves the container empty.
        this.settingsChildrenContainer.removeAllViews();

        for (SocialPostCategory category : campusFeedCategories) {
            OnOffOptionView onOffSettingView = NotificationSettingsSubPage.addNotificationSettingView(this.controller, this.settingsChildrenContainer, category.name);
            // The checked state is set before the listener is attached, so loading the value does
            // not send a request.
            onOffSettingView.setChecked(category.receive_notification);

            onOffSettingView.setOnCheckedChangeListener(NotificationSettingsSubPage.createOnCheckedChangedListener(this.controller, onOffSettingView, category));
        }
    }

    @Override
    protected boolean isInitiallyGlobalChecked() {
        // The global switch starts from the campus feed flag stored in SettingsManager.
        return this.controller.getSettingsManager().isCampusFeedNotifications();
    }

    @Override
    protected void onGlobalChecked(boolean isChecked) {
        this.controller.getSettingsManager().setCampusFeedNotifications(isChecked);
    }

}
