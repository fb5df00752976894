/*
 * Lists campus challenges using the shared challenges base page. It supplies only the analytics
 * context, the title and page type 0.
 */
package com.dravizo.view.page.challenges;

import android.support.annotation.NonNull;

import com.dravizo.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.view.MainView;

public class CampusGamesSubPage extends AbstractChallengesSubPage {

    public CampusGamesSubPage(MainView mainView) {
        super(mainView);
    }

    @Override
    @NonNull
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.CAMPUS_CHALLENGES;
    }

    @Override
    protected int getChallengePageType() {
        return 0;
    }

    @Override
    protected int getTitleStringResId() {
        return R.string.challenges;
    }
}
