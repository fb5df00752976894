/*
 * Shows one user event read-only in a sub page. The event is either loaded by its local id or
 * supplied at construction. In id mode, refreshUIImpl chains asynchronous lookups: the event, then
 * its school course (when extra_id is non-zero), then its calendar (when calendar_id is non-zero).
 * The last step fills the fields on the UI thread through refreshUIRun. The callbacks write
 * currentEvent, currentSchoolCourse and currentCalendar, which the edit, delete and reminder
 * handlers then read. A schedule listener re-runs the refresh on any event change, and changing
 * the reminder writes back through the schedule manager.
 */
package com.dravizo.view.page.schedule.subpage;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.OLLNotificationsManager.NotificationsTag;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.schedule.eventinfo.SchoolCourseInfo;
import com.dravizo.controller.service.schedule.listener.OLLScheduleAdapter;
import com.dravizo.controller.service.schedule.timeobjects.RecurringTimeInformationList;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.UserEvent.UserEventType;
import com.dravizo.studentlifemobileapi.resource.subresource.RecurringTimeInformation;
import com.dravizo.utils.Callback;
import com.dravizo.utils.DateFormatUtils;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uicomponents.timetable.TimetableResources;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Sub page to display a user event
 *
 */
public class UserEventDisplaySubPage extends AbstractSubPage {
    
    /**
     * Local id used for the lookup in refreshUIImpl, for the viewed-notification keys and for
     * deletion; fixed for the page's life.
     */
    private final int userEventId;
    /**
     * Only getAnalyticsCurrentContext reads this constructor-time type; titles and permissions in
     * refreshUIRun use the loaded event's own type.
     */
    private final int userEventType;
    
    /**
     * Null until the first refresh sets it, so the edit, delete and reminder handlers must
     * tolerate null before loading finishes.
     */
    @Nullable
    private UserEvent currentEvent;
    /**
     * Stays null when the event has calendar_id 0 or when the page shows a supplied event.
     */
    private @Nullable UserCalendar currentCalendar;
    /**
     * Set from the course lookup keyed by the event's extra_id; refreshUIRun shows its course code
     * in place of the calendar name.
     */
    @Nullable
    private SchoolCourse currentSchoolCourse = null;
    
    /**
     * Built in initComponents; kill and refreshUIRun dereference it, so both rely on
     * initComponents having run.
     */
    private EventFieldsDisplay eventFieldsDisplay;

    
    /**
     * Non-null selects display-only mode: no lookups are made, the calendar and course stay null,
     * and modification is always disabled.
     */
    @Nullable
    private final UserEvent initialDisplayOnlyUserEvent;
    
    /**
     * Id mode: the event is fetched from the schedule manager on every refresh.
     */
    public UserEventDisplaySubPage(@NonNull final MainView _mainView, final int _userEventId, final int _userEventType){
        super(_mainView);
        this.userEventId = _userEventId;
        this.userEventType = _userEventType;
        this.initialDisplayOnlyUserEvent = null;
    }
    
    /**
     * Display-only mode: id and type are copied from the given event, which is shown as is.
     */
    public UserEventDisplaySubPage(final MainView _mainView, @NonNull final UserEvent _userEvent){
        super(_mainView);
        this.userEventId = _userEvent.local_id;
        this.userEventType = _userEvent.type;
        this.initialDisplayOnlyUserEvent = _userEvent;
        
    }

    @Override
    protected void actionEditButton(final OLLAUIActionListenerCallback callback) {
        // The editor opens, and completion is reported, only once an event has been loaded.
        if (this.currentEvent != null){
            this.openPage(new UserEventEditSubPage(this.mainView, this.currentEvent.local_id, this.currentEvent.type));
            callback.onUIActionCompleted();
        }
    }
  
	@Override
    protected int getLayoutID() {
        return R.layout.subpage_user_event_display;
    }

	@Override
	protected int getTitleStringResId() {
		return R.string.loading;
	}
	
	@Override
	protected void getViewedNotification(final List<Tuple2NN<NotificationsTag, Integer>> _notifications) {
	    // The same id is reported under the event, to-do and exam reminder tags, so any reminder
	    // for this event counts as viewed whatever its type.
	    _notifications.add(new Tuple2NN<>(NotificationsTag.APP_REMINDER_EVENT, UserEventDisplaySubPage.this.userEventId));
	    _notifications.add(new Tuple2NN<>(NotificationsTag.APP_REMINDER_TODO, UserEventDisplaySubPage.this.userEventId));
	    _notifications.add(new Tuple2NN<>(NotificationsTag.APP_REMINDER_EXAM, UserEventDisplaySubPage.this.userEventId));
	}
	
    @Override
    protected void initComponents(final View rootView){		

		// The edit button stays hidden until refreshUIRun has loaded the event and decided whether
		// it may be modified.
		this.setEditButtonVisible(false);
		
		// Overrides the reminder hook so that picking a reminder value immediately persists it for
		// the loaded event.
		this.eventFieldsDisplay = new EventFieldsDisplay(this.controller, rootView){
            
            @Override
            protected void reminderSelectedValueChanged() {
                // if we have an event
                if (UserEventDisplaySubPage.this.currentEvent != null){
                    Integer selectedValue = UserEventDisplaySubPage.this.eventFieldsDisplay.reminderInfo.getSelectedValue();
                    // The owner is compared with the current app user; for another user's event
                    // only the reminder is stored, through the reminder-only call.
                    if (UserEventDisplaySubPage.this.currentEvent.user_id
                    	!= UserEventDisplaySubPage.this.controller.getCurrentAppUserId()) {
                    	// event of another user: only the reminder is changed
                    	UserEventDisplaySubPage.this.controller.getScheduleManager().applyUserEventModifyReminder(UserEventDisplaySubPage.this.currentEvent.local_id,reminderInfo.getSelectedValue());
                    }
                    else {
	                    // For the user's own event, every other field is passed back unchanged,
	                    // with only the reminder replaced; start and end are stored in seconds and
	                    // passed in milliseconds, e.g. 1700000000 becomes 1700000000000.
	                    UserEventDisplaySubPage.this.controller.getScheduleManager().applyUserEventModify(
	                        UserEventDisplaySubPage.this.currentEvent.local_id,
	                        UserEventDisplaySubPage.this.currentEvent.title,
	                        UserEventDisplaySubPage.this.currentEvent.description,
	                        UserEventDisplaySubPage.this.currentEvent.is_all_day,
	                        UserEventDisplaySubPage.this.currentEvent.start * 1000L,
	                        UserEventDisplaySubPage.this.currentEvent.end * 1000L,
	                        selectedValue,
	                        UserEventDisplaySubPage.this.currentEvent.recurring_time_info,
	                        UserEventDisplaySubPage.this.currentEvent.location,
	                        UserEventDisplaySubPage.this.currentEvent.latitude,
	                        UserEventDisplaySubPage.this.currentEvent.longitude,
	                        UserEventDisplaySubPage.this.currentEvent.extra_id
	                    );
                    }
                }
            	
            }
        };
        this.eventFieldsDisplay.actionButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.DELETE_USER_EVENT_BUTTON) {
            @Override
            public void onClickImpl(final View v, final OLLAUIActionListenerCallback callback) {
                // Deletion is delegated to the edit page's shared routine with the currently
                // loaded event and calendar, either of which may still be null.
                UserEventEditSubPage.actionDeleteButton(
                    UserEventDisplaySubPage.this.mainView,
                    UserEventDisplaySubPage.this,
                    UserEventDisplaySubPage.this.userEventId,
                    UserEventDisplaySubPage.this.currentEvent,
                    UserEventDisplaySubPage.this.currentCalendar
                );
                callback.onUIActionCompleted();
            }
        });
        
        // sub page needs to refresh ui if a user event changes or is removed
        this.addScheduleListener(new OLLScheduleAdapter(){
            @Override
            public void userEventChanged(final UserEvent _modifiedUserEvent) {
                // The listener is not filtered by id, so any event change re-runs the refresh; in
                // id mode, removal of this event makes the lookup return null, which closes the
                // page.
                UserEventDisplaySubPage.this.refreshUI();
            }

            @Override
            public void userEventRemoved(final int _userEventLocalId) {
                UserEventDisplaySubPage.this.refreshUI();
            }
        });
        
        // First load; afterwards only schedule-listener events trigger refreshes.
        this.refreshUI();
    }
    
    @Override
    public synchronized void kill() {
        super.kill();
        
        // The location view needs its own kill in addition to the base page's teardown.
        if (this.eventFieldsDisplay.locationView != null){
            this.eventFieldsDisplay.locationView.kill();
        }
    }

    @Override
    protected void refreshUIImpl(final Runnable _refreshEndRunnable) {   
        // In display-only mode this seeds currentEvent from the supplied event; in id mode the
        // supplied event is null, so this has no effect.
        if (this.currentEvent == null){
            this.currentEvent = this.initialDisplayOnlyUserEvent;
        }
        
        // callback that will be run to refresh the ui when all data is available
        final Callback<UserCalendar> userCalendarCallback = new Callback<UserCalendar>() {
            @Override
            public void result(@Nullable final UserCalendar _userCalendar) {
                UserEventDisplaySubPage.this.currentCalendar = _userCalendar;
                
                UserEventDisplaySubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The base page's end-of-refresh work runs first, then the fields are
                        // filled from the fields that the callbacks have just written.
                        _refreshEndRunnable.run();
                        
                        UserEventDisplaySubPage.this.refreshUIRun(_userCalendar, UserEventDisplaySubPage.this.currentEvent, UserEventDisplaySubPage.this.currentSchoolCourse);
                    }
                });
            }
        };
        
        // Id mode performs the full chain of lookups; display-only mode skips straight to the
        // final step.
        if (this.initialDisplayOnlyUserEvent == null){
            this.controller.getScheduleManager().getUserEventFromId(this.userEventId, new Callback<UserEvent>() {
                @Override
                public void result(@Nullable final UserEvent _userEvent) {
                    // if event has been deleted
                    if (_userEvent == null){
                        // A null result means the event no longer exists, so the page closes
                        // instead of rendering.
                        UserEventDisplaySubPage.this.closeSubPage();
                    } else {
                        UserEventDisplaySubPage.this.currentEvent = _userEvent;

                        // finally get calendar and call run ui to refresh the
                        // ui
                        final Callback<SchoolCourseInfo> callback = new Callback<SchoolCourseInfo>(){
                            @Override
                            public void result(@Nullable final SchoolCourseInfo _schoolCourseInfo) {
                                // A null course info leaves currentSchoolCourse as it was.
                                if (_schoolCourseInfo != null) {
                                    UserEventDisplaySubPage.this.currentSchoolCourse = _schoolCourseInfo.course;
                                }
                                
                                // Calendar id 0 skips the lookup and finishes with a null
                                // calendar, which hides the calendar row unless a course is set.
                                if (_userEvent.calendar_id == 0) {
                                    userCalendarCallback.result(null);
                                } else {
                                    UserEventDisplaySubPage.this.controller.getScheduleManager().getCalendar(_userEvent.calendar_id, userCalendarCallback);
                                }
                            }
                        };
                        
                        // extra_id 0 skips the course lookup, so the chain continues straight to
                        // the calendar step.
                        if (_userEvent.extra_id == 0){
                            callback.result(null);
                        } else {
                            UserEventDisplaySubPage.this.controller.getScheduleManager().getSchoolCourseInfo(_userEvent.extra_id, callback);
                        }
                    }
                }
            });
        } else {
            // With a supplied event, the chain ends immediately with no calendar, and
            // currentSchoolCourse is still null.
            userCalendarCallback.result(null);
        }
    }
    
    
    /**
     * Refreshes all the ui data
     */
    private void refreshUIRun(
        @Nullable final UserCalendar _linkedUserEventCalendar,
        @Nullable final UserEvent _userEvent,
        @Nullable final SchoolCourse _currentSchoolCourse
    ) {
        // Without an event, the wait view stays visible and the edit button stays hidden.
        if (_userEvent == null){
            return;
        }
        
        final User currentUser = this.controller.getSessionManager().getCurrentUser();
        // Any single condition blocks editing: type codes 3, 15 or 20, display-only mode, an
        // integration calendar, or another user's event. For example, an event with user_id 7
        // viewed by user 9 is read-only; with no session user, the owner check is skipped.
        boolean disableModification = _userEvent.type == 3
                                   || _userEvent.type == 15
                                   || _userEvent.type == 20
                                   || this.initialDisplayOnlyUserEvent != null
                                   || (_linkedUserEventCalendar != null && UserCalendar.isIntegrationCalendar(_linkedUserEventCalendar.type))
                                   || (currentUser != null && _userEvent.user_id != currentUser.id);
        

        //Check if type to-do
        if (UserEventType.isTodo(_userEvent.type)){
        	// To-do is checked first, so a to-do type never reaches the exam title test.
        	this.setTitleComponentText(R.string.due_date_details);
        } else
        //check if type exam	
        	if (_userEvent.type == 12
        	|| _userEvent.type == 36) {
        		this.setTitleComponentText(R.string.test_details);
        	} else {
        		this.setTitleComponentText(R.string.event_details);
        	}
		
		this.eventFieldsDisplay.titleTextView.setText(_userEvent.title);

        // Null when the event has no recurrence entries; this choice selects the time format
        // below.
        final RecurringTimeInformationList recurringTimeInformationList = userEventToRecurringTimeInformationList(_userEvent);
        EventFieldsDisplay.setDeleteButtonTextForUserEvent(this.eventFieldsDisplay.actionButton, _userEvent); 
		
		String timeStr = null;

		
		//Check if type to-do
        if (UserEventType.isTodo(_userEvent.type)){
        	// To-dos show only their due moment, taken from start; end is ignored.
        	timeStr = DateFormatUtils.getDateTimeStringFromTimeEpochMillis(_userEvent.start * 1000L);
        } else{

        
	        if (recurringTimeInformationList == null) {
	    		// All-day events compare the formatted dates rather than the raw timestamps. A
	    		// start and end on the same day give "date all_day"; different days give "start -
	    		// end (all_day)".
	    		if (_userEvent.is_all_day) {
	    			// is all day
	                final String startDate = DateFormatUtils.getMediumDateFormat().format(new Date(_userEvent.start * 1000L));
	                final String endDate = DateFormatUtils.getMediumDateFormat().format(new Date(_userEvent.end * 1000L));
	    			if (Utils.isObjectsEqual(startDate, endDate)) {
	    				timeStr = startDate + " " + this.controller.getMainActivity().getString(R.string.all_day);
	    			} else {
	    				timeStr = startDate + " - " + endDate + " (" + this.controller.getMainActivity().getString(R.string.all_day) + ")";
	    			}
	    		} else {
	    			// A timed single event shows the full date-time at both ends.
	    			timeStr = DateFormatUtils.getDateTimeStringFromTimeEpochMillis(_userEvent.start * 1000L) +
	    	                  " - " +
	    	                  DateFormatUtils.getDateTimeStringFromTimeEpochMillis(_userEvent.end * 1000L);
	    		}
	    	} else {
	            // recurring event
	    		final String timeOfDayStr =
	    		    DateFormatUtils.getDateTimeStringFromTimeEpochMillis(_userEvent.start * 1000L) +
	    		    " - " +
	                DateFormatUtils.getTimeOfDayString(_userEvent.end * 1000L);
	    		
	            final String daysOfWeekStr = TimetableResources.getDaysOfWeekString(this.controller.getMainActivity().getResources(), recurringTimeInformationList.selectedDaysOfWeek);
	    		final String repeatsEveryStr = this.controller.getMainActivity().getText(R.string.repeats_every) + " " +
	                                           daysOfWeekStr + " " +
	                                           this.controller.getMainActivity().getText(R.string.until) + " " +
	    		                               DateFormatUtils.getDateTimeStringFromTimeEpochMillis(_userEvent.end * 1000L);
	    		
	    		timeStr = timeOfDayStr + "\n" + repeatsEveryStr;
	    	}
        }

		this.eventFieldsDisplay.timeTextView.setText(timeStr);
		
		// The location row is hidden only when the text is empty and both coordinates are exactly
		// 0; any one of them present shows it.
		if (Utils.isStringNullOrEmpty(_userEvent.location) && _userEvent.latitude == 0 && _userEvent.longitude == 0) {
		    this.eventFieldsDisplay.locationContainer.setVisibility(View.GONE);
		} else {
		    this.eventFieldsDisplay.locationContainer.setVisibility(View.VISIBLE);
		    this.eventFieldsDisplay.locationView.setSelectedLocation(this.controller, _userEvent.location, _userEvent.latitude, _userEvent.longitude);
		}
		
		// A linked course takes precedence and shows its course code; otherwise the calendar name
		// is shown, except that calendar type 3 gets a fixed label.
		if (_currentSchoolCourse == null){
            if (_linkedUserEventCalendar == null){
                this.eventFieldsDisplay.calendarContainer.setVisibility(View.GONE);
            } else {
                this.eventFieldsDisplay.calendarContainer.setVisibility(View.VISIBLE);
                if (_linkedUserEventCalendar.type == 3){
                    this.eventFieldsDisplay.calendarTextView.setText(this.controller.getMainActivity().getString(R.string.my_due_dates));
                } else {
                    this.eventFieldsDisplay.calendarTextView.setText(_linkedUserEventCalendar.name);
                }
            }
		} else {
		    this.eventFieldsDisplay.calendarContainer.setVisibility(View.VISIBLE);
		    this.eventFieldsDisplay.calendarTextView.setText(_currentSchoolCourse.course_code);
		}
		
		// -1 is passed through unchanged; other values are seconds turned into milliseconds before
		// the picker looks up its index, e.g. 900 becomes 900000.
		final long alertTime = _userEvent.alert_time == -1 ? -1 : _userEvent.alert_time * 1000L;
		this.eventFieldsDisplay.reminderInfo.selectIndexForValue((int) alertTime);
		
		// the instructor is not shown for user events
		this.eventFieldsDisplay.instructorContainer.setVisibility(View.GONE);

        // The description row is hidden for null or empty text, but the text view is still set so
        // that it never shows stale content.
        this.eventFieldsDisplay.descriptionContainer.setVisibility(Utils.isStringNullOrEmpty(_userEvent.description) ? View.GONE : View.VISIBLE);
        this.eventFieldsDisplay.descriptionTextView.setText(_userEvent.description);
		
        // Editing is enabled only after every field is filled, and hiding the wait view marks the
        // refresh as visibly complete.
        this.setEditButtonVisible(!disableModification);
        this.setWaitViewVisible(false);
    }
    
    /**
     * 
     * @param _userEvent
     * @return the Recurring Time Information List, or null if the event does not recur
     */
    private static RecurringTimeInformationList userEventToRecurringTimeInformationList(@Nullable final UserEvent _userEvent) {
        
        if (_userEvent == null){
            return null;
        }
        
        final List<RecurringTimeInformation> listRTInfo = _userEvent.recurring_time_info;

        // An empty list means no recurrence; callers rely on null to choose the single-event time
        // format.
        if (listRTInfo.isEmpty()){
            return null;
        } 
        
        // Each entry's day code is mapped to a Calendar weekday constant and flags one day.
        // Repeated days just set the same flag again, and a code matching no weekday sets nothing.
        boolean monday = false, tuesday = false, wednesday = false, thursday = false, friday = false, saturday = false, sunday = false;
        for (final RecurringTimeInformation rti : listRTInfo) {
            if (UserEvent.getGregorianCodeFromDayCode(rti.recurring_day_of_week) == Calendar.MONDAY) {
                monday = true;
            } else
                if (UserEvent.getGregorianCodeFromDayCode(rti.recurring_day_of_week) == Calendar.TUESDAY) {
                    tuesday = true;
                } else
                    if (UserEvent.getGregorianCodeFromDayCode(rti.recurring_day_of_week) == Calendar.WEDNESDAY) {
                        wednesday = true;
                    } else
                        if (UserEvent.getGregorianCodeFromDayCode(rti.recurring_day_of_week) == Calendar.THURSDAY) {
                            thursday = true;
                        } else
                            if (UserEvent.getGregorianCodeFromDayCode(rti.recurring_day_of_week) == Calendar.FRIDAY) {
                                friday = true;
                            } else
                                if (UserEvent.getGregorianCodeFromDayCode(rti.recurring_day_of_week) == Calendar.SATURDAY) {
                                    saturday = true;
                                } else
                                    if (UserEvent.getGregorianCodeFromDayCode(rti.recurring_day_of_week) == Calendar.SUNDAY) {
                                        sunday = true;
                                    }
        }
        
        // The event's end, converted from seconds to milliseconds, becomes the recurrence end that
        // is paired with the weekday flags.
        return new RecurringTimeInformationList(
            _userEvent.end * 1000L,
            monday,
            tuesday,
            wednesday,
            thursday,
            friday,
            saturday,
            sunday
        );
    }

	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
	    // Uses the constructor-time type, so the context is known before loading. To-do is checked
	    // first, then codes 36 and 12 map to exam details, 15 maps to study session, and anything
	    // else maps to the generic display.
	    if (UserEventType.isTodo(this.userEventType)){
	        return OLLAAppContext.TO_DO_DETAILS;
	    }
	    if (this.userEventType == 36
	     || this.userEventType == 12
	    ) {
	    	return OLLAAppContext.EXAM_DETAILS;
	    }
	    if(this.userEventType == 15){
	    	return OLLAAppContext.STUDY_SESSION;
	    }
		return OLLAAppContext.USER_EVENT_DISPLAY;
	}

}
