package com.dravizo.view.page.students;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.OLLNotificationsManager;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.PageFactory;
import com.dravizo.view.page.AbstractRootPage;
import com.dravizo.view.page.userprofile.settings.EditProfileSubPage;

import java.util.List;

import org.json.JSONObject;

public final class ProfilePage extends AbstractRootPage {
    
    private ProfilePageDisplay profilePageDisplay;
    
    public ProfilePage(MainView mainView) {
        this(mainView, new PageParams());
    }
    
    public ProfilePage(MainView mainView, PageParams params) {
        super(mainView, params);
    }
    
    @Override
    @NonNull
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.PROFILE;
    }

    @Override
    public int getLayoutID() {
        return R.layout.page_profile;
    }

    @Override
    protected int getSoftInputMode() {
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
    }

    @Override
    protected int getTitleStringResId() {
        return R.string.profile;
    }

    @Override
    protected void actionEditButton(OLLAUIActionListenerCallback actionListenerCallback) {
        if(this.controller.getModel().getSchoolInfo().getSchool() != null) {
            this.parent.openPage(new EditProfileSubPage(this.mainView));
        }
        actionListenerCallback.onUIActionCompleted();
    }

    @Override
    protected void getViewedNotification(List<Tuple2NN<OLLNotificationsManager.NotificationsTag, Integer>> result) {
        result.add(new Tuple2NN<OLLNotificationsManager.NotificationsTag, Integer>(OLLNotificationsManager.NotificationsTag.USER_FRIEND_REQUEST_ACCEPTED, Integer.valueOf(-2)));
    }

    @Override
    public void initComponents(View rootView) {
        this.profilePageDisplay = new ProfilePageDisplay(this.mainView, this);
        this.profilePageDisplay.initComponents(rootView);
        
        this.addSessionManagerListener(new OLLSessionManagerAdapter() {
            @Override
            public void currentUserChanged() {
                ProfilePage.this.profilePageDisplay.refreshUI();
            }
        });
        this.addModelListener(new OLLModelAdapter() {
            @Override
            public void socialGroupsListChanged() {
                ProfilePage.this.profilePageDisplay.refreshUI();
            }
        });
    }

    private static class PageParams extends PageFactory.AbstractPageParams<ProfilePage> {
        //No parameters
        public PageParams() {
            super();
        }
        public PageParams(JSONObject originalJSONObject) {
            super(originalJSONObject);
        }
    }

    /**
     * The PageBuilder for this page
     */
    public static final PageFactory.AbstractPageBuilder<ProfilePage> BUILDER = new PageFactory.AbstractPageBuilder<ProfilePage>() {
        @Override
        public ProfilePage buildPage(MainView mainView, PageFactory.AbstractPageParams<ProfilePage> abstractPageParams) {
            return new ProfilePage(mainView, (ProfilePage.PageParams)abstractPageParams);
        }
        @Override
        public PageFactory.AbstractPageParams<ProfilePage> buildPageParams(JSONObject originalJSONObject) {
            return new ProfilePage.PageParams(originalJSONObject);
        }
    };
}
