/*
 * Keeps an alternating study/break timer for one school course at a time, with a single wake-up
 * alarm set for the end of the current phase. The shared state is the wall-clock start time, the
 * pause moment and the total pause time. getSchoolCourseTimerInfo derives the phase from that
 * state, and the start, pause, resume, stop and alarm paths use its result to cancel or re-arm the
 * alarm. onCreate must run before any scheduling, because it fetches the AlarmManager and
 * registers the receiver that turns each alarm into a notification and arms the next one. Stopping
 * hands the start and stop times to scheduleManager as a study session.
 */
package com.dravizo.controller.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.dravizo.OLLAppConstants;
import com.dravizo.R;
import com.dravizo.controller.service.studytimer.SchoolCourseTimerInfo;

/**
 * Manages the study timer of a school course and schedules the study/break notifications.
 */
public class StudyTimerManager {

    /**
     * Action used both for the receiver's filter and for every alarm intent, so the alarms reach
     * only br.
     */
    private static final String INTENT_NAME_FILTER = "com.dravizo.studytimer";
    private static final String INTENT_EXTRA_IS_BREAK = "isBreak";

    private final OLLService service;
    
    /**
     * Null until onCreate; every add or cancel of the alarm dereferences it.
     */
    private AlarmManager am;
    
    //course that is being timed
    private int currentSchoolCourseId = -1;
    private String currentSchoolCourseCode = null;
    
    //time the timer was started
    private long currentStartedTimeMillis = -1;
    
    //time the timer was paused, -1 if currently not paused
    private long currentPauseTimeMillis = -1;
    
    /**
     * Sum of all finished pauses since the timer was started; reset to 0 on each start.
     */
    private long totalPauseTimeMillis = 0;
    

    public StudyTimerManager(OLLService service) {
        this.service = service;
    }
    
    /**
     * Timer type 0 gives 25-minute study phases and any other type gives 45 minutes; the setting
     * is read on each call, so a change applies to the next computation.
     */
    private long getStudyIterationTimeMillis() {
        if (this.service.settingsManager.getStudyTimerType() == 0) {
            return 1500000l; //25 mins
        }
        else {
            return 2700000l;//45 mins
        }
    }
    
    private long getBreakIterationTimeMillis() {
        if (this.service.settingsManager.getStudyTimerType() == 0) {
            return 300000l; //5 mins
        }
        else {
            return 900000l;//15 mins
        }
    }
    
    public SchoolCourseTimerInfo getSchoolCourseTimerInfo() {

        // With no course being timed, reports status 0, not running, a full study phase left and
        // no study time.
        if (this.currentSchoolCourseId == -1) {
            return new SchoolCourseTimerInfo(
                0, false, 
                    this.getStudyIterationTimeMillis(), this.getStudyIterationTimeMillis(), 0l);
        }
        
        boolean isRunning = this.currentPauseTimeMillis == -1;
        
        // Active time runs up to now while running, or stops at the pause moment while paused,
        // minus earlier pauses.
        long timeElapsedNotCountingPauseTimeMillis = 0;
        if (isRunning) {
            timeElapsedNotCountingPauseTimeMillis = System.currentTimeMillis() - this.currentStartedTimeMillis - this.totalPauseTimeMillis;
        }
        else {
            timeElapsedNotCountingPauseTimeMillis = this.currentPauseTimeMillis - this.currentStartedTimeMillis - this.totalPauseTimeMillis;
        }

        
        // One iteration is a study phase followed by a break. Example for type 0 (cycle 1,800,000
        // ms): 2,000,000 ms active gives 1 complete iteration and a remainder of 200,000, which is
        // below 1,500,000, so it is a study phase with 1,300,000 ms left.
        int currentCompleteIterations = (int) (timeElapsedNotCountingPauseTimeMillis / (this.getStudyIterationTimeMillis() + this.getBreakIterationTimeMillis()));
        
        long remainder = timeElapsedNotCountingPauseTimeMillis % (this.getStudyIterationTimeMillis() + this.getBreakIterationTimeMillis());
        
        boolean isBreak = remainder >= this.getStudyIterationTimeMillis();
        

        // Removes the breaks of completed iterations; during a break, the part of the current
        // break already spent is removed too. Example: 1,600,000 ms active gives a remainder of
        // 1,600,000, which is a break, so study time is 1,600,000 - 100,000 = 1,500,000 ms with
        // 200,000 ms of break left.
        long elapsedCumulativeTimeMillis = timeElapsedNotCountingPauseTimeMillis - currentCompleteIterations * this.getBreakIterationTimeMillis();
        long elapsedCumulativeStudyTimeMillis = elapsedCumulativeTimeMillis;
        if (isBreak) {
            elapsedCumulativeStudyTimeMillis -= (remainder - this.getStudyIterationTimeMillis());
        }
        
        int timerStatus = isBreak ? 2 : 1;
        long currentIterationremainingTimeMillis = isBreak ? (this.getStudyIterationTimeMillis() + this.getBreakIterationTimeMillis()) - remainder : this.getStudyIterationTimeMillis() - remainder;
        long currentIterationTimeMillis = isBreak ? this.getBreakIterationTimeMillis() : this.getStudyIterationTimeMillis();
        
        
        return new SchoolCourseTimerInfo(
                timerStatus, 
                isRunning, 
                currentIterationremainingTimeMillis, 
                currentIterationTimeMillis, 
                elapsedCumulativeStudyTimeMillis
                );         
    }
    
    /**
     * Starting always resets the clock and the pause total, even if the same or another course was
     * being timed.
     */
    public void startStudyingSchoolCourse(int schoolCourseId, String schoolCourseCode) {

        currentSchoolCourseId = schoolCourseId;
        currentSchoolCourseCode = schoolCourseCode;
        
        this.currentStartedTimeMillis = System.currentTimeMillis();
        this.currentPauseTimeMillis = -1;
        this.totalPauseTimeMillis = 0;
        this.addOrUpdateScheduledNotification();
    }
    
    /**
     * The alarm is cancelled while paused and re-armed on resume with the remaining time
     * recomputed.
     */
    public void pauseStudyingSchoolCourse() {
        this.removeScheduledNotification();
        this.currentPauseTimeMillis = System.currentTimeMillis();
    }
    
    public void resumeStudyingSchoolCourse() {
        // Relies on currentPauseTimeMillis holding the moment set by pauseStudyingSchoolCourse.
        this.totalPauseTimeMillis += System.currentTimeMillis() - this.currentPauseTimeMillis;
        this.currentPauseTimeMillis = -1;
        this.addOrUpdateScheduledNotification();
    }
    
    public void stopStudyingSchoolCourse() {
        if (currentSchoolCourseId == -1) {
            return;
        }
        
        // Cancel before clearing the id, because the cancel rebuilds the PendingIntent from
        // currentSchoolCourseId and does nothing when it is -1.
        this.removeScheduledNotification();
        
        int courseId = this.currentSchoolCourseId;
        String courseCode = this.currentSchoolCourseCode;
        this.currentSchoolCourseId = -1;
        this.currentSchoolCourseCode = null;
        
        long startTimeMillis = this.currentStartedTimeMillis;
        long stopTimeMillis = System.currentTimeMillis();
        

        // The session is recorded from the raw start and stop wall-clock times.
        this.service.scheduleManager.applyStudySessionCreate(courseId, courseCode, startTimeMillis, stopTimeMillis);
    }

    public void manageUserLogout() {
        this.removeScheduledNotification();
    }
    
    private void addOrUpdateScheduledNotification() {
        SchoolCourseTimerInfo info = this.getSchoolCourseTimerInfo();
        
        if (currentSchoolCourseId != -1) {
            Intent intent = new Intent(INTENT_NAME_FILTER);
            // The flag tells the receiver which phase is ending, so it can pick the message.
            intent.putExtra(INTENT_EXTRA_IS_BREAK, info.timerStatus == 2);
            
            long whenMillis = System.currentTimeMillis() + info.currentIterationremainingTimeMillis;
            // Using the course id as request code together with FLAG_UPDATE_CURRENT makes
            // re-arming replace the existing alarm instead of adding another.
            PendingIntent pi = PendingIntent.getBroadcast(this.service,
                    this.currentSchoolCourseId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            this.am.set(AlarmManager.RTC_WAKEUP, whenMillis, pi);
        }
    }
    
    private void removeScheduledNotification() {
        if (currentSchoolCourseId != -1) {
            Intent intent = new Intent(INTENT_NAME_FILTER);
            // PendingIntent matching ignores extras, so this intent without the break flag still
            // matches the one armed with it under the same request code.
            PendingIntent pi = PendingIntent.getBroadcast(service,
                    currentSchoolCourseId, intent, PendingIntent.FLAG_CANCEL_CURRENT);

            am.cancel(pi);
        }
    }
    
    private void alarmEventReceived(Intent intent) {
        // Alarms arriving after stop are ignored, because stopping clears the course code.
        if (currentSchoolCourseCode != null) {
            boolean isBreak = intent.getExtras().getBoolean(INTENT_EXTRA_IS_BREAK);
            
            String text;
            if(isBreak) {
                text = this.service.getResources().getText(R.string.break_is_over).toString();
            } else {
                text = this.service.getResources().getText(R.string.take_a_break).toString();                
            }

            if (service.getSessionManager().getUserId() != 0) {
                //show the notification only if the user is logged in!!!
                OLLNotificationsManager.showNotification(this.service, OLLNotificationsManager.NotificationsTag.STUDY_TIMER.name(), 0, OLLAppConstants.getAppName(service), text, null);
            }  
            // Re-arms for the end of the phase that has just begun, which keeps the study/break
            // chain going even when no notification was shown.
            this.addOrUpdateScheduledNotification();
        }
    }
    
    void onCreate() {
        
        this.am = (AlarmManager) ((AlarmManager) service.getSystemService(Context.ALARM_SERVICE));
        // API 33 and above requires an explicit exported flag. The receiver only handles this
        // app's own study timer broadcasts.
        if (Build.VERSION.SDK_INT >= 33) {
            service.registerReceiver(br, new IntentFilter(INTENT_NAME_FILTER), Context.RECEIVER_NOT_EXPORTED);
        }
        else {
            service.registerReceiver(br, new IntentFilter(INTENT_NAME_FILTER));
        }
        
    }
    
    void onDestroy() {
        service.unregisterReceiver(br);
    }
    
    private final BroadcastReceiver br = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            alarmEventReceived(intent);
            
        }
    };
    
}
