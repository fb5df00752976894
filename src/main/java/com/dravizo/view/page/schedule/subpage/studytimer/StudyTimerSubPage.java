/*
 * Full-screen sub-page that hosts a two-page pager for one course id, with the timer controls at
 * index 1 and the study history list at index 0. The constructor builds both content objects.
 * initComponents binds each one to its inflated pager page, shows the timer page first and loads
 * the history. The close button reference is shared with the main content, which changes its
 * visibility, and both close and back-button handling only proceed while it is VISIBLE. Killing
 * the page ends the main content's refresh loop and tells the schedule manager to stop studying.
 */
package com.dravizo.view.page.schedule.subpage.studytimer;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.tabview.OLLViewPagerWrapper;
import com.dravizo.controller.service.OLLNotificationsManager;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.schedule.subpage.StudyTimerSettingsSubpage;

import java.util.List;

public class StudyTimerSubPage extends AbstractSubPage {
    
    private final StudyTimerSubPageMainContent mainContent;
    /**
     * Package-private so the main content can reload the history after the stop button.
     */
    final StudyTimerSubPageHistoryContent historyContent;
    
    public StudyTimerSubPage(MainView mainView, int schoolCourseId) {
        super(mainView);
        // Receives this page so it can reach closeButton, the wait view and the settings button.
        this.mainContent = new StudyTimerSubPageMainContent(this, mainView, schoolCourseId);
        this.historyContent = new StudyTimerSubPageHistoryContent(this.mainView, schoolCourseId);
    }
    
    @Override
    protected boolean isFullScreenOverridesMultiPane() {
        return true;
    }
    
    @Override
    public int getInAnimation() {
        return 2;
    }
    
    @Override
    public int getOutAnimation() {
        return 3;
    }
    
    @Override
    public boolean isFullScreen() {
        return true;
    }
    
    @Override
    protected int getSoftInputMode() {
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
    }
    
    @Override
    protected int getTitleStringResId() {
        return R.string.study;
    }
    
    @Override
    public void kill() {
        // Sets the main content's killed flag, so its refresh handler stops rescheduling on its
        // next tick.
        this.mainContent.kill();
        this.controller.getScheduleManager().stopStudyingSchoolCourse();
    }
    

    /**
     * Set in initComponents and toggled by the main content; close and back handling read it, so
     * initComponents must run before them.
     */
    View closeButton;
    
    @Override
    public void initComponents(View pageView) {
        this.closeButton = pageView.findViewById(R.id.header_close_button);
        
        final OLLViewPagerWrapper viewPagerWrapper = (OLLViewPagerWrapper) pageView.findViewById(R.id.subpage_study_timer_pager);
        
        this.mainContent.initComponents(viewPagerWrapper.getInflatedPageView(1));
        this.historyContent.initComponents(viewPagerWrapper.getInflatedPageView(0));
        
        // Opens on the timer page, with the history reachable at index 0.
        viewPagerWrapper.setCurrentPageByIndex(1);
        
        this.historyContent.refreshUI();
    }
    
    @Override
    protected void actionSettingsButton(OLLAUIActionListenerCallback ollaUiActionListener) {
        // When the settings page's removal animation ends, the timer display is redrawn so changed
        // settings show without waiting for the next tick.
        this.openPage(new StudyTimerSettingsSubpage(this.mainView) {
            @Override
            public void viewAnimationRemovalOver() {
                mainContent.refreshUI();
            }
        });
        ollaUiActionListener.onUIActionCompleted();
    }
    
    @Override
    protected void actionCloseButton(OLLAUIActionListenerCallback ollaUiActionListener) {
        // While the close button is GONE or INVISIBLE, the close action is not passed to the
        // parent.
        if (this.closeButton.getVisibility() == View.VISIBLE) {
            super.actionCloseButton(ollaUiActionListener);
        }
    }
    
    @Override
    public boolean canBeClosedWithBackButton() {
        return this.closeButton.getVisibility() == View.VISIBLE;
    }
    
    @Override
    @NonNull
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.STUDY_TIMER;
    }
    
    @Override
    public int getLayoutID() {
        return R.layout.subpage_study_timer;
    }
    
    @Override
    protected void getViewedNotification(List<Tuple2NN<OLLNotificationsManager.NotificationsTag, Integer>> viewedNotification) {
        super.getViewedNotification(viewedNotification);
        // Adds the STUDY_TIMER tag, paired with 0, to whatever entries the parent reports.
        viewedNotification.add(new Tuple2NN<>(OLLNotificationsManager.NotificationsTag.STUDY_TIMER, 0));
    }
    

}
