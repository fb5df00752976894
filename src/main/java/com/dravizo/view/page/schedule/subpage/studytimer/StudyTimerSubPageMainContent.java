/*
 * Drives the timer page: four buttons start, pause, resume and stop studying through the schedule
 * manager, and the status text, remaining time and clock fill are redrawn from the manager's timer
 * info. initComponents shows a wait view and requests the course info. If the info or its course
 * is missing, the page closes; otherwise the course label is set, the UI is drawn and a periodic
 * refresh loop begins. The loop is a handler that holds this object weakly. It redraws on each
 * tick once initDone is set, and reschedules itself until kill sets killed. Each button action
 * calls the manager and then redraws at once, so the buttons change without waiting for a tick.
 */
package com.dravizo.view.page.schedule.subpage.studytimer;

import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.studytimer.StudyClockUI;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.schedule.eventinfo.SchoolCourseInfo;
import com.dravizo.controller.service.studytimer.SchoolCourseTimerInfo;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.uicomponents.timetable.TimetableResources;

class StudyTimerSubPageMainContent {
    
    /**
     * Delay passed to runHandleMessageWithDelay between scheduled redraws.
     */
    private static final long UPDATE_PERIOD = 1000;
    
    private final OLLController controller;
    private final int schoolCourseId;
    private final StudyTimerSubPage parentPage;
    
    /**
     * Set at the end of initComponents; until then the handler skips redraws, because the views
     * may not be looked up yet.
     */
    private boolean initDone = false;
    
    public StudyTimerSubPageMainContent(StudyTimerSubPage parentPage, MainView mainView, int schoolCourseId) {
        this.parentPage = parentPage;
        this.controller = mainView.getController();
        this.schoolCourseId = schoolCourseId;
        
        // Created before any views exist; it only starts ticking from the course info callback.
        this.updateTimerHandler = new PageRefreshHandler(this);
    }
    

    private TextView currentlyStudyingCourseTextView;
    private StudyClockUI studyClockUI;
    private TextView timeTextView;
    private View untilBreakTextView;
    private View beforeBreakEndsView;
    
    private Button startButton;
    private Button pauseButton;
    private Button resumeButton;
    private Button stopButton;

    private final MainActivity.OLLHandler<StudyTimerSubPageMainContent> updateTimerHandler;

    /**
     * Null until the course info callback assigns it; the start action falls back to an empty
     * course code.
     */
    private SchoolCourse schoolCourse;
    
    public void initComponents(View pageView) {
        this.currentlyStudyingCourseTextView = (TextView) pageView.findViewById(R.id.subpage_study_timer_currently_studying_course_textview);
        this.studyClockUI = (StudyClockUI) pageView.findViewById(R.id.subpage_study_timer_study_clock_ui);
        this.timeTextView = (TextView) pageView.findViewById(R.id.subpage_study_timer_time_textview);
        this.untilBreakTextView = pageView.findViewById(R.id.subpage_study_timer_status_before_break_textview);
        this.beforeBreakEndsView = pageView.findViewById(R.id.subpage_study_timer_status_during_break_textview);
        
        this.startButton = (Button) pageView.findViewById(R.id.subpage_study_timer_start_button);
        this.startButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.STUDY_TIMER_START_BUTTON) {
            @Override
            public void onClickImpl(View v, OLLAUIActionListenerCallback ollaUiActionListener) {
                actionStartButton();
                ollaUiActionListener.onUIActionCompleted();
            }
        });
        
        this.pauseButton = (Button) pageView.findViewById(R.id.subpage_study_timer_pause_button);
        this.pauseButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.STUDY_TIMER_PAUSE_BUTTON) {
            @Override
            public void onClickImpl(View v, OLLAUIActionListenerCallback ollaUiActionListener) {
                actionPauseButton();
                ollaUiActionListener.onUIActionCompleted();
            }
        });
        
        this.resumeButton = (Button) pageView.findViewById(R.id.subpage_study_timer_resume_button);
        this.resumeButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.STUDY_TIMER_RESUME_BUTTON) {
            @Override
            public void onClickImpl(View v, OLLAUIActionListenerCallback ollaUiActionListener) {
                actionResumeButton();
                ollaUiActionListener.onUIActionCompleted();
            }
        });
        
        this.stopButton = (Button) pageView.findViewById(R.id.subpage_study_timer_stop_button);
        this.stopButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.STUDY_TIMER_STOP_BUTTON) {
            @Override
            public void onClickImpl(View v, OLLAUIActionListenerCallback ollaUiActionListener) {
                actionStopButton();
                ollaUiActionListener.onUIActionCompleted();
            }
        });
        
        // The wait view stays up until the callback's UI runnable has drawn the page.
        this.parentPage.setWaitViewVisible(true);
        this.controller.getScheduleManager().getSchoolCourseInfo(this.schoolCourseId, new Callback<SchoolCourseInfo>() {
            @Override
            public void result(@Nullable SchoolCourseInfo schoolCourseInfo) {
                // A missing info object or course closes the page, and the refresh loop is never
                // started.
                if (schoolCourseInfo == null) {
                    parentPage.closeSubPage();
                    return;
                }
                if (schoolCourseInfo.course == null) {
                    parentPage.closeSubPage();
                    return;
                }
                // Assigned on the callback's thread before the UI runnable that reads it is
                // posted.
                schoolCourse = schoolCourseInfo.course;

                controller.getMainActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Sets the hint, not the text, to the "studying" string followed by the
                        // course code.
                        currentlyStudyingCourseTextView.setHint(controller.getMainActivity().getResources().getText(R.string.studying) + " " + schoolCourse.course_code);
                        
                        refreshUIRun();
                        
                        parentPage.setWaitViewVisible(false);
                    }
                });
                
                // Starts the loop; each handled message schedules the next one.
                updateTimerHandler.runHandleMessageWithDelay(UPDATE_PERIOD);
            }
        });
        
        this.initDone = true;
    }
    
    /**
     * Checked only when a tick is handled, so one more redraw can happen after kill.
     */
    private boolean killed = false;
    
    void kill() {
        this.killed = true;
    }
    
    /**
     * Safe to call from any thread: the handler and the settings page callback use it, and it
     * posts the real work to the UI thread.
     */
    void refreshUI() {
        this.controller.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshUIRun();
            }
        });
    }
    
    /**
     * Touches views directly, so it must run on the UI thread; it reads a new timer info snapshot
     * each call.
     */
    private void refreshUIRun() {
        SchoolCourseTimerInfo schoolCourseTimerInfo = this.controller.getScheduleManager().getSchoolCourseTimerInfo();

        // Statuses 0 and 1 both show the until-break view; any other status shows the during-break
        // view instead.
        if (schoolCourseTimerInfo.timerStatus == 0) {
            this.untilBreakTextView.setVisibility(View.VISIBLE);
            this.beforeBreakEndsView.setVisibility(View.GONE);
        }
        else if (schoolCourseTimerInfo.timerStatus == 1) {
            this.untilBreakTextView.setVisibility(View.VISIBLE);
            this.beforeBreakEndsView.setVisibility(View.GONE);
        }
        else {
            this.untilBreakTextView.setVisibility(View.GONE);
            this.beforeBreakEndsView.setVisibility(View.VISIBLE);
        }
        
        
        // the close button stays hidden while the study timer is running
        if (schoolCourseTimerInfo.timerRunning) {
            // Settings are hidden too, and pause is the only action button while running.
            this.parentPage.closeButton.setVisibility(View.GONE);
            this.parentPage.setSettingsButtonVisible(false);
            
            this.startButton.setVisibility(View.GONE);
            this.pauseButton.setVisibility(View.VISIBLE);
            this.resumeButton.setVisibility(View.GONE);
            this.stopButton.setVisibility(View.GONE);
        }
        else {
            this.parentPage.closeButton.setVisibility(View.VISIBLE);
            this.parentPage.setSettingsButtonVisible(true);
            
            // When not running, status 0 offers start only; any other status offers resume and
            // stop. Pause is always hidden here.
            if (schoolCourseTimerInfo.timerStatus == 0) {
                this.startButton.setVisibility(View.VISIBLE);
                this.resumeButton.setVisibility(View.GONE);
                this.stopButton.setVisibility(View.GONE);
            } else {
                this.startButton.setVisibility(View.GONE);
                this.resumeButton.setVisibility(View.VISIBLE);
                this.stopButton.setVisibility(View.VISIBLE);
            }
            this.pauseButton.setVisibility(View.GONE);
        }
        
        this.timeTextView.setText(TimetableResources.millisTimeToMinutesTimeString(schoolCourseTimerInfo.currentIterationremainingTimeMillis));
        
        // Share of the current iteration already elapsed, as a percentage. Example: total
        // 1,500,000 and remaining 600,000 gives 900,000 / 1,500,000 × 100 = 60. The float cast
        // prevents integer division.
        float percentage = 100 * (float) (schoolCourseTimerInfo.currentIterationTotalTimeMillis - schoolCourseTimerInfo.currentIterationremainingTimeMillis) / schoolCourseTimerInfo.currentIterationTotalTimeMillis;
        this.studyClockUI.setPercentage(percentage);
        
        // Statuses 0 and 1 fill the clock with the branding color; other statuses use the base
        // control color.
        if (schoolCourseTimerInfo.timerStatus == 0 || schoolCourseTimerInfo.timerStatus == 1) {
            this.studyClockUI.setFillColor(AppBranding.getBrandingColorForUIControl(controller.getMainActivity()));
        }
        else{
            this.studyClockUI.setFillColor(AndroidUtils.getColor(this.controller.getMainActivity(), R.color.ui_control_base_color));
        }
        
        // Forces the clock to redraw with the new percentage and color.
        this.studyClockUI.invalidate();
    }
    
    /**
     * Holds the content through the inherited weak reference, so a pending message does not keep
     * it from being collected.
     */
    private static class PageRefreshHandler extends MainActivity.OLLHandler<StudyTimerSubPageMainContent> {
        public PageRefreshHandler(StudyTimerSubPageMainContent studyTimerSubPageMainContent) {
            super(studyTimerSubPageMainContent);
        }

        @Override
        public void handleMessage(Message msg) {
            // Once the content is collected, no message is rescheduled and the loop ends.
            StudyTimerSubPageMainContent screen = this.weakReference.get();
            if (screen != null) {
                if (screen.initDone) {
                    screen.refreshUI();
                }
                if (!screen.killed) {
                    this.runHandleMessageWithDelay(UPDATE_PERIOD);
                }
            }
        }
    }
    
    private void actionStartButton() {
        // Hidden immediately; the refreshUIRun that follows then sets it to GONE or VISIBLE
        // depending on whether the timer is running.
        this.parentPage.closeButton.setVisibility(View.INVISIBLE);

        this.controller.getScheduleManager().startStudyingSchoolCourse(this.schoolCourseId, this.schoolCourse == null ? "" : this.schoolCourse.course_code);
        this.refreshUIRun();
    }
    
    private void actionPauseButton() {
        this.controller.getScheduleManager().pauseStudyingSchoolCourse();
        this.refreshUIRun();
    }
    
    private void actionResumeButton() {
        this.controller.getScheduleManager().resumeStudyingSchoolCourse();
        this.refreshUIRun();
    }
    
    private void actionStopButton() {
        this.controller.getScheduleManager().stopStudyingSchoolCourse();
        this.refreshUIRun();
        
        // Stopping also reloads the history page through the parent's package-private
        // historyContent.
        this.parentPage.historyContent.refreshUI();
    }
    
}
