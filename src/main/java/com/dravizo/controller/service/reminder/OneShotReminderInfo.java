/*
 * Fixes isRecurring to false and returns the single start time stored at construction. The id,
 * type, texts and initial alert time are passed on to AbstractReminderInfo.
 */
package com.dravizo.controller.service.reminder;

/**
 * A reminder that fires once, at a given time.
 */
public class OneShotReminderInfo extends AbstractReminderInfo {


    /**
     * The time the reminder fires at
     */
    private final long startTimeMillis;


    public OneShotReminderInfo(final int reminderId, final int reminderType, final String title, final String message, final long startTimeMillis, final long initialAlertTimeMillis) {

        super(reminderId, reminderType, title, message, initialAlertTimeMillis);
        this.startTimeMillis = startTimeMillis;
    }


    @Override
    public boolean isRecurring() {
        return false;
    }


    @Override
    public long getStartTimeMillis() {
        return this.startTimeMillis;
    }


    /**
     * A one-shot reminder has no recurring time information
     */
    @Override
    public String getRecurringTimeInfoListString() {
        // RecurringReminderInfo.stringToRecurringTimeInformationQuadrupletList reads this empty
        // string back as an empty list.
        return "";
    }
}
