/*
 * Lists campus tours using the shared challenges base page. It supplies only the analytics
 * context, the title and page type 1.
 */
package com.dravizo.view.page.challenges;

import android.support.annotation.NonNull;

import com.dravizo.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.view.MainView;

public class CampusToursSubPage extends AbstractChallengesSubPage {

    public CampusToursSubPage(MainView mainView) {
        super(mainView);
    }

    @Override
    @NonNull
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.CAMPUS_TOURS_LIST;
    }

    @Override
    protected int getChallengePageType() {
        return 1;
    }

    @Override
    protected int getTitleStringResId() {
        return R.string.tours;
    }
}
