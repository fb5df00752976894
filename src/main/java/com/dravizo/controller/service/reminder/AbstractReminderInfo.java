/*
 * Holds the fixed data of a scheduled reminder: id, reminder type, title, message and first alert
 * time. Subclasses supply start time and recurrence details through the abstract methods. The
 * static helpers turn a user event's type into one of the reminder type constants. Its constructor
 * is package-private, so only classes in this package can subclass it.
 */
package com.dravizo.controller.service.reminder;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.UserEvent;

public abstract class AbstractReminderInfo {


    public static final int REMINDER_TYPE_SCHOOL_COURSE_TIME = -1;


    public static final int REMINDER_TYPE_USER_EVENT = 1;
    public static final int REMINDER_TYPE_USER_TODO = 2;
    public static final int REMINDER_TYPE_EXAM = 3;




    public final int reminderId;
    public final int reminderType;

    public final String title;
    public final String message;


    /**
     * Private with a read-only getter, so subclasses cannot change the first alert time after
     * construction.
     */
    private final long initialAlertTimeMillis;



    AbstractReminderInfo(final int reminderId, final int reminderType, final String title, final String message, final long initialAlertTimeMillis) {

        this.reminderId = reminderId;
        this.reminderType = reminderType;
        this.title = title;
        this.message = message;
        this.initialAlertTimeMillis = initialAlertTimeMillis;
    }

    public static int getReminderTypeFromUserEvent(@NonNull UserEvent userEvent) {
        return getReminderTypeFromUserEventType(userEvent.type);
    }

    public static int getReminderTypeFromUserEventType(int userEventType) {
        // User event types 12 and 36 get exam reminders
        return UserEvent.UserEventType.isTodo(userEventType) ? REMINDER_TYPE_USER_TODO :
                (userEventType == 12 || userEventType == 36) ? REMINDER_TYPE_EXAM :
                        REMINDER_TYPE_USER_EVENT;
    }





    public long getInitialAlertTimeMillis() {
        return this.initialAlertTimeMillis;
    }







    /**
     * Subclasses decide whether the reminder repeats; getRecurringTimeInfoListString describes the
     * repeat times.
     */
    public abstract boolean isRecurring();


    public abstract long getStartTimeMillis();



    public abstract String getRecurringTimeInfoListString();
}
