/*
 * Shows one schedule entry so it can be created, edited or viewed, and turns the form into
 * schedule-manager calls that create it, modify it, change only its reminder or delete it.
 * initComponents binds the widgets, sets the default reminder and start/end times, then starts a
 * load chain. The chain fetches the event by id, then its calendar, then an optional school course
 * code and, for calendar events, the stored reminder. Each step hands its result on, and the final
 * fill runs on the UI thread. updateFieldsEditabilityRun then decides which sections are shown and
 * editable. Fields written by this chain and by the picker pages are read by the validate and
 * delete actions when they are clicked.
 */
package com.dravizo.view.page.schedule.subpage;

import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;
import com.dravizo.androidutils.view.listeners.OLLAOnCheckListener;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OnOffOptionView;
import com.dravizo.androidutils.view.uidatainfo.UIMultiIntegerChoiceFromSpinnerInfo;
import com.dravizo.controller.service.OLLNotificationsManager;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.schedule.Day;
import com.dravizo.controller.service.schedule.eventinfo.SchoolCourseInfo;
import com.dravizo.controller.service.schedule.timeobjects.RecurringTimeInformationList;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.subresource.RecurringTimeInformation;
import com.dravizo.utils.Callback;
import com.dravizo.utils.DateFormatUtils;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.schedule.subpage.calendars.SchoolCalendarDetailsSubPage;
import com.dravizo.view.uicomponents.timetable.TimetableResources;
import com.dravizo.view.uidatainfo.UIMapLocationInfo;
import com.dravizo.view.uidatainfo.time.UIDateEndTimeInfo;
import com.dravizo.view.uidatainfo.time.UIDateIntervalInfo;
import com.dravizo.view.uidatainfo.time.UIDateStartTimeInfo;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class UserEventEditSubPage extends AbstractSubPage
{
	/**
	 * Null selects creation mode. When set, the event is loaded by this id unless
	 * originalUserEvent is already known. It also gates the delete button and the
	 * viewed-notification tags.
	 */
	@Nullable private final Integer originalUserEventId;
	/**
	 * Set by the constructor or once loading finishes, and null until then, so an action fired
	 * earlier sees no event.
	 */
	@Nullable private UserEvent originalUserEvent;
	/**
	 * Start instant for a new entry in epoch milliseconds. Null makes initComponents derive the
	 * start from the current hour.
	 */
	private final Long initialIntervalStartMillis;

	/**
	 * {@link UserEvent.UserEventType}
	 */
	private int userEventType;

	//UI
	private EditText titleEditText;
	private TextView descriptionTextView;
	private View descriptionContainer;
	private OLLAOnClickListener descriptionContainerClickListener;

	/**
	 * Kept as a field because it is attached only in updateFieldsEditabilityRun, and only when the
	 * all-day row is visible. Toggling it shows or hides the time buttons of both the start and
	 * end widgets.
	 */
	private OLLAOnCheckListener allDayCheckedChangeListener = null;
	private View allDayContainer;
	private OnOffOptionView allDayOnOffOptionView;

	private UIDateStartTimeInfo startTimeInfo;
	private Button endDateButton;
	private UIDateEndTimeInfo endTimeInfo;

	private TextView recurringTextView;
	/**
	 * Null means the entry does not repeat. It is replaced through
	 * setCurrentRecurringTimeInformationList so the label, the end-date button and the end time
	 * stay in step.
	 */
	private RecurringTimeInformationList recurringTimeInformationList = null;

	private UIMultiIntegerChoiceFromSpinnerInfo reminderInfo;
	private UIMapLocationInfo mapLocationInfo;

	private View endTimeContainer;
	private View mapLocationContainer;
	private View recurringContainer;
	private View reminderContainer;
	private View associatedSchoolCourseContainer;
	private Button associateSchoolCourseButton;
	/**
	 * Selected school course id, 0 for none. It starts from the constructor argument, is
	 * recomputed from the loaded event and is changed by the course picker. It is sent as the
	 * extra id on creation and on most modifications.
	 */
	private Integer forcedExtraId;

	private TextView deleteButton;

	/**
	 * Set by kill. The two-argument fill and the validate action return early once it is true,
	 * because the asynchronous callbacks can arrive after the page is gone.
	 */
	private boolean killed = false;

	private final boolean viewOnlyMode;
	/**
	 * Calendar of the loaded event, fetched in startUpdateUIWithEvent. An integration calendar
	 * makes most fields read-only and sends delete through the unsubscribe prompt.
	 */
	@Nullable private UserCalendar associatedUserCalendar;


	/**
	 * Constructor for editing (edit mode)
	 */
	UserEventEditSubPage(MainView mainView, int _id, int _userEventType)
	{
		// Edit mode gives only the id, so the event is fetched later. No start time or course is
		// preset.
		this(mainView, _id, null, null, _userEventType, null, false);
	}
	/**
	 * Every shown constructor funnels here. A null id or event selects creation, and a null
	 * forcedExtraId becomes 0 so later checks can compare against 0.
	 */
	private UserEventEditSubPage(MainView mainView, @Nullable Integer _id, @Nullable UserEvent _userEvent, Long _initialIntervalStartMillis, int _userEventType, Integer forcedExtraId, boolean viewOnlyMode)
	{
		super(mainView);

		this.originalUserEventId = _id;
		this.originalUserEvent = _userEvent;
		this.initialIntervalStartMillis = _initialIntervalStartMillis;

		this.userEventType = _userEventType;
		this.forcedExtraId = forcedExtraId != null? forcedExtraId : 0;
		this.viewOnlyMode = viewOnlyMode;
	}

	/**
	 * Constructor for creating (creation mode)
	 */
	public UserEventEditSubPage(MainView mainView, Long _initialIntervalStartMillis)
	{
		// Creation with userEventType 0. That type falls into the general branch of
		// updateFieldsEditabilityRun and the ADD_USER_EVENT analytics context.
		this(mainView, null, null, _initialIntervalStartMillis, 0, null, false);
	}

	public UserEventEditSubPage(MainView mainView, Long _initialIntervalStartMillis, int _userEventType, Integer forcedExtraId)
	{
		// Creation with a preset type and an optional preset course id.
		this(mainView, null, null, _initialIntervalStartMillis, _userEventType, forcedExtraId, false);
	}

	/**
	 * Routes a delete request. Nothing happens unless both the id and the event are present and
	 * the event has a nonzero user_id or calendar_id. A user-owned event outside an integration
	 * calendar is deleted after confirmation. Any other case, such as user_id 0 with a
	 * calendar_id, or an integration calendar, leads to the unsubscribe prompt instead.
	 */
	static void actionDeleteButton(@NonNull final MainView mainView, @NonNull final AbstractSubPage parentPage, @Nullable final Integer originalEventId,
	                               @Nullable final UserEvent originalEvent, @Nullable final UserCalendar associatedUserCalendar){
		if(originalEventId != null && originalEvent != null && (originalEvent.user_id != 0 || originalEvent.calendar_id != 0)){
			if(originalEvent.user_id != 0 && (associatedUserCalendar == null || !UserCalendar.isIntegrationCalendar(associatedUserCalendar.type))) {
				actionDeleteEvent(mainView, parentPage, originalEvent);
			}else{
				actionPromptEventCalendarForUnSubscribe(mainView, parentPage, originalEvent);
			}
		}
	}

	private static void actionDeleteEvent(@NonNull final MainView _mainView, @NonNull final AbstractSubPage _parentPage, @Nullable final UserEvent _userEvent){
		if(_userEvent != null){
			Runnable deleteRunnable = new Runnable() {

				@Override
				public void run()
				{
					// Deletes by local_id, then closes the page that opened the dialog.
					_mainView.getController().getScheduleManager().applyUserEventDelete(_userEvent.local_id);
					_parentPage.closeSubPage();
				}

			};

			// A to-do type asks about a due date, types 12 and 36 use the test wording, and every
			// other type uses the event wording.
			int messageResId;
			if(UserEvent.UserEventType.isTodo(_userEvent.type)){
				messageResId = R.string.delete_this_due_date_question;
			}
			else{
				messageResId = _userEvent.type == 12 || _userEvent.type == 36? R.string.delete_this_test_question : R.string.delete_this_event_question;
			}

			// The delete runs only from the yes action; answering no leaves everything as it was.
			AndroidUtils.showOLLDialog(
				new AndroidUtils.OLLDialogParams(_mainView.getController().getMainActivity())
					.setMessage(messageResId)
					.setYesOptionText(R.string.delete)
					.setNoOptionText(R.string.no)
					.setYesActionRunnable(deleteRunnable)
			);
		}
	}
	private static void actionPromptEventCalendarForUnSubscribe(@NonNull final MainView _mainView, @NonNull final AbstractSubPage _parentPage, @Nullable final UserEvent _userEvent){
		if(_userEvent != null){
			Runnable unSubscribeRunnable = new Runnable() {

				@Override
				public void run()
				{
					// Closes this page, then opens, from the same parent, the details page for the
					// event's calendar_id.
					_parentPage.closeSubPage();
					_parentPage.openPage(new SchoolCalendarDetailsSubPage(_mainView, _userEvent.calendar_id));
				}

			};

			int messageResId;
			if(UserEvent.UserEventType.isTodo(_userEvent.type)){
				messageResId = R.string.prompt_due_date_in_calendar_unsubscribe;
			}
			else{
				messageResId = R.string.prompt_event_in_calendar_unsubscribe;
			}

			AndroidUtils.showOLLDialog(
				new AndroidUtils.OLLDialogParams(_mainView.getController().getMainActivity())
					.setMessage(messageResId)
					.setYesOptionText(R.string.yes)
					.setNoOptionText(R.string.no)
					.setYesActionRunnable(unSubscribeRunnable)
			);
		}
	}

	public static long createNextHourStartTimeMillis(){
		return createNextHourStartTimeMillis(null);
	}
	/**
	 * Returns the start of the next hour as epoch millis. With no day it uses the current date and
	 * hour, so 14:37 gives 15:00 today. With a day it uses that date and hour 7, giving 08:00.
	 * Minutes and seconds are zero because the calendar is built from the date alone.
	 */
	public static long createNextHourStartTimeMillis(Day d){
		int year, month, dayOfMonth, hourOfDay;
		if(d == null){
			GregorianCalendar gregorianCalendar = new GregorianCalendar();

			year = gregorianCalendar.get(Calendar.YEAR);
			month = gregorianCalendar.get(Calendar.MONTH);
			dayOfMonth = gregorianCalendar.get(Calendar.DAY_OF_MONTH);

			hourOfDay = gregorianCalendar.get(Calendar.HOUR_OF_DAY);
		}else{
			year = d.year;
			month = d.month;
			dayOfMonth = d.dayOfMonth;

			hourOfDay = 7;
		}


		GregorianCalendar gregorianCalendar = new GregorianCalendar(year, month, dayOfMonth);
		// Because GregorianCalendar is lenient, hour 23 becomes 24 and rolls over to 00:00 of the
		// following day.
		hourOfDay ++;
		gregorianCalendar.set(GregorianCalendar.HOUR_OF_DAY, hourOfDay);

		return gregorianCalendar.getTimeInMillis();
	}

	/**
	 * Last step of the load chain, run on the UI thread. It writes every widget from the event,
	 * adopts the event's type, then recomputes editability and hides the wait view. With a null
	 * event only the course button text changes and the wait view is left as it is.
	 */
	private void fillFieldsWithUserEventInfoRun(UserEvent originalUserEvent, long reminderTimeMillis, String courseCodeText) {
		//set button text
		associateSchoolCourseButton.setText(courseCodeText);


		//fill user event if not null
		if(originalUserEvent != null){

			this.originalUserEvent = originalUserEvent;

			// Replaces the constructor's type, so the editability branches and validation use the
			// stored type of the loaded event.
			this.userEventType = originalUserEvent.type;

			//set initial values
			this.allDayOnOffOptionView.setChecked(originalUserEvent.is_all_day);

			// start and end are epoch seconds and are turned into calendars in the default time
			// zone.
			this.startTimeInfo.setTime(this.timeEpochToGregorianCalendar(originalUserEvent.start));
			this.endTimeInfo.setTime(this.timeEpochToGregorianCalendar(originalUserEvent.end));

			this.titleEditText.setText(originalUserEvent.title);

			if(Utils.isStringNullOrEmpty(originalUserEvent.description)){
				this.descriptionTextView.setText(""); //needed for correct initial editability of description text
			}
			else{
				this.descriptionTextView.setText(originalUserEvent.description);
			}

			// The spinner is matched by a millisecond value narrowed to int. -1 arrives here when
			// no reminder was found.
			this.reminderInfo.selectIndexForValue((int)reminderTimeMillis);

			this.mapLocationInfo.setSelectedLocation(originalUserEvent.location, originalUserEvent.latitude, originalUserEvent.longitude);

			// Rebuilds the repeat state from recurring_time_info. That also updates the label and
			// may rewrite the end time.
			this.setCurrentRecurringTimeInformationList(userEventToRecurringTimeInformationList(originalUserEvent));

			EventFieldsDisplay.setDeleteButtonTextForUserEvent(this.deleteButton, originalUserEvent);

			//update editability
			this.updateFieldsEditabilityRun();

			this.setWaitViewVisible(false);
		}

	}
	/**
	 * Resolves the reminder before filling. An event with user_id 0 comes from a calendar, so its
	 * reminder is fetched from the schedule manager and the fill is posted back to the UI thread.
	 * Other events carry alert_time in seconds: 3600 becomes 3,600,000 ms, which matches the
	 * one-hour default used in initComponents.
	 */
	private void fillFieldsWithUserEventInfoRun(UserEvent _userEvent, String _associateSchoolCourseCodeButtonText) {
		if(killed){ //do not proceed
			return;
		}

		if(_userEvent != null && _userEvent.user_id == 0){ //calendar event: reminder time is read from the schedule manager
			this.controller.getScheduleManager().getUserEventReminderTimeMillis(_userEvent.local_id, _userEvent.type, new Callback<Long>() {

				@Override
				public void result(@Nullable Long _threadNullableResult)
				{
					// A missing stored reminder becomes -1.
					long reminderTimeMillis = _threadNullableResult == null? -1 : _threadNullableResult;
					controller.getMainActivity().runOnUiThread(new Runnable() {

						@Override
						public void run()
						{
							fillFieldsWithUserEventInfoRun(_userEvent, reminderTimeMillis, _associateSchoolCourseCodeButtonText);
						}

					});
				}

			});
		}
		else{//alert_time is in seconds
			long reminderTimeMillis = _userEvent == null? -1 : _userEvent.alert_time * 1000L;
			this.fillFieldsWithUserEventInfoRun(_userEvent, reminderTimeMillis, _associateSchoolCourseCodeButtonText);
		}
	}

	/**
	 * Applies a new repeat state and keeps the related widgets consistent. changed is true only
	 * when switching between repeating and not repeating, and only then is the end time rewritten.
	 * Replacing one repeat list with another leaves the end time as it is.
	 */
	private void setCurrentRecurringTimeInformationList(@Nullable RecurringTimeInformationList recurringTimeInformationList){
		boolean changed = recurringTimeInformationList == null && this.recurringTimeInformationList != null ||
			recurringTimeInformationList != null && this.recurringTimeInformationList == null;

		this.recurringTimeInformationList = recurringTimeInformationList;

		Resources resources = mainView.getController().getMainActivity().getResources();

		if(this.recurringTimeInformationList == null){ //if not recurring
			recurringTextView.setText(resources.getText(R.string.set_recurring));
			endDateButton.setVisibility(View.VISIBLE);

			if(changed){
				// Leaving repeat mode sets the end to the start plus one hour on the start's day.
				// A start of 10:15 gives an end of 11:15, and 23:30 rolls to 00:30 the next day
				// through lenient hour 24.
				int selectedHourOfDay = startTimeInfo.getHourOfDay();
				int selectedMinute = startTimeInfo.getMinute();

				GregorianCalendar endDay = new GregorianCalendar();

				endDay.setTimeInMillis(startTimeInfo.getTimeInMillis());
				endDay.set(Calendar.DAY_OF_MONTH, startTimeInfo.getDayOfMonth());

				endDay.set(Calendar.HOUR_OF_DAY, selectedHourOfDay +1);
				endDay.set(Calendar.MINUTE, selectedMinute);

				this.endTimeInfo.setTime(endDay);
			}
		}
		else{ //if recurring
			// A repeat whose end day is earlier than the start is dropped. The dialog explains
			// this, and the recursive call with null takes the non-repeating branch, where changed
			// is true, so the end time is reset.
			if(startTimeInfo.getTimeInMillis() > this.recurringTimeInformationList.endDayStartTimeMillis){
				AndroidUtils.showOLLDialog(
					new AndroidUtils.OLLDialogParams(controller.getMainActivity()).setMessage(R.string.date_change_removed_repetition)
				);

				this.setCurrentRecurringTimeInformationList(null);
			}
			else{
				// INVISIBLE rather than GONE, so the layout keeps the end-date button's space.
				endDateButton.setVisibility(View.INVISIBLE);

				if(changed && recurringTimeInformationList != null){

					// Entering repeat mode keeps the end's hour and minute but sets its day to the
					// end's day plus one, within the start's month and year. With start and end on
					// the 3rd at 10:00 and 11:00, the end becomes the 4th at 11:00.
					int selectedHourOfDay = endTimeInfo.getHourOfDay();
					int selectedMinute = endTimeInfo.getMinute();

					GregorianCalendar endDay = new GregorianCalendar();

					endDay.setTimeInMillis(startTimeInfo.getTimeInMillis());
					endDay.set(Calendar.DAY_OF_MONTH, endTimeInfo.getDayOfMonth() +1);

					endDay.set(Calendar.HOUR_OF_DAY, selectedHourOfDay);
					endDay.set(Calendar.MINUTE, selectedMinute);

					this.endTimeInfo.setTime(endDay);
				}

				// The first line of the label is the start date and the repeat end date in medium
				// format; the second line lists the repeat days.
				String days = recurringTimeInformationList == null? "" : TimetableResources.getDaysOfWeekString(resources, recurringTimeInformationList.selectedDaysOfWeek);
				String recurringInfo = DateFormatUtils.getMediumDateFormat().format(new Date(startTimeInfo.getTimeInMillis())) + " - " + (this.recurringTimeInformationList == null? "" : DateFormatUtils.getMediumDateFormat().format(new Date(this.recurringTimeInformationList.endDayStartTimeMillis))); 

				String recuringText = recurringInfo + "\n" + resources.getText(R.string.repeats_every) + " "+ days;

				recurringTextView.setText(recuringText);
			}
		}
	}

	/**
	 * Fetches the event's calendar before filling, so associatedUserCalendar is known when
	 * editability is computed. A null event skips the lookup.
	 */
	private void startUpdateUIWithEvent(@Nullable final UserEvent _userEvent){
		if(_userEvent == null){
			startUpdateUIWithEvent2(null);
		}
		else{
			controller.getScheduleManager().getCalendar(_userEvent.calendar_id, new Callback<UserCalendar>() {

				@Override
				public void result(@Nullable UserCalendar _threadNullableResult)
				{
					// Stored before continuing. A null result makes the entry count as not from an
					// integration calendar.
					associatedUserCalendar = _threadNullableResult;
					startUpdateUIWithEvent2(_userEvent);
				}

			});
		}
	}

	/**
	 * The fetch callbacks may run off the UI thread, so the widget work is posted with
	 * runOnUiThread.
	 */
	private void startUpdateUIWithEvent2(@Nullable final UserEvent _userEvent){
		this.controller.getMainActivity().runOnUiThread(new Runnable(){

			@Override
			public void run()
			{
				startUpdateUIWithEventRun(_userEvent);
			}

		});
	}

	/**
	 * Entry point of the load chain, called once from initComponents. Without an id there is
	 * nothing to read, so the wait view is hidden and the given event (null in creation) is used.
	 * With an id, the event is loaded unless one was passed in.
	 */
	private void startUpdateUIWithEventRun(){
		if(this.originalUserEventId == null){
			this.setWaitViewVisible(false); //no data to get from database
			this.startUpdateUIWithEvent(this.originalUserEvent);
		}
		else{
			if(this.originalUserEvent == null){
				controller.getScheduleManager().getUserEventFromId(this.originalUserEventId, new Callback<UserEvent>(){
					@Override
					public void result(@Nullable final UserEvent _threadNullableResult)
					{
						startUpdateUIWithEvent(_threadNullableResult);
					}
				});
			}
			else{
				this.startUpdateUIWithEvent(this.originalUserEvent);
			}
		}
	}

	/**
	 * Runs on the UI thread. It sets the page title and hints from creation or edit mode and the
	 * type: type 12 gets the test strings, to-do types get the due-date strings, and every other
	 * type gets the event strings.
	 */
	private void startUpdateUIWithEventRun(@Nullable final UserEvent _userEvent) {

		if(this.originalUserEventId == null){
			if(this.userEventType == 12){
				this.setTitleComponentText(R.string.new_test);
				this.titleEditText.setHint(R.string.test_title);
				this.startTimeInfo.setHintText(R.string.start_time);
			}
			else if(UserEvent.UserEventType.isTodo(this.userEventType)){
				this.setTitleComponentText(R.string.new_due_date);
				this.titleEditText.setHint(R.string.due_date_title);
				this.startTimeInfo.setHintText(R.string.due_date);
			}
			else{
				this.setTitleComponentText(R.string.new_event);
				this.titleEditText.setHint(R.string.event_title);
				this.startTimeInfo.setHintText(R.string.start_time);
			}
		}
		else{
			if(_userEvent == null){
				this.setTitleComponentText(R.string.event_details);
				this.titleEditText.setHint(R.string.event_title);
				this.startTimeInfo.setHintText(R.string.start_time);
			}
			else{
				if(_userEvent.type == 12){
					this.setTitleComponentText(R.string.edit_test);
					this.titleEditText.setHint(R.string.test_title);
					this.startTimeInfo.setHintText(R.string.start_time);
				}
				else if(UserEvent.UserEventType.isTodo(_userEvent.type)){
					this.setTitleComponentText(R.string.edit_due_date);
					this.titleEditText.setHint(R.string.due_date_title);
					this.startTimeInfo.setHintText(R.string.due_date);
				}
				else{
					this.setTitleComponentText(R.string.edit_event);
					this.titleEditText.setHint(R.string.event_title);
					this.startTimeInfo.setHintText(R.string.start_time);
				}
			}
		}

		// In creation, forcedExtraId is kept only for a to-do or type 12. A loaded event takes
		// extra_id for a to-do or types 12 and 15, takes ref_id for type 36, and otherwise gets 0.
		int initialSchoolCourseId;
		if(_userEvent == null){
			initialSchoolCourseId = (UserEvent.UserEventType.isTodo(this.userEventType) || this.userEventType == 12) && this.forcedExtraId != null && this.forcedExtraId != 0? this.forcedExtraId : 0;
		}else{
			if((UserEvent.UserEventType.isTodo(_userEvent.type) || _userEvent.type == 12 || _userEvent.type == 15) && _userEvent.extra_id != 0){
				initialSchoolCourseId = _userEvent.extra_id;
			}
			else if(_userEvent.type == 36 && _userEvent.ref_id != 0){
				initialSchoolCourseId = _userEvent.ref_id;
			}
			else{
				initialSchoolCourseId = 0;
			}
		}
		// Replaces forcedExtraId, so a preset course for any other type is reset to 0 here.
		this.forcedExtraId = initialSchoolCourseId;

		final String associatedSchoolCourseCodeButtonTextNone = this.controller.getMainActivity().getString(R.string.associate_school_course);

		// With no course the fill continues at once. Otherwise the course code is fetched first
		// and the fill is posted back to the UI thread, using the none text when the info or its
		// course is missing.
		if(initialSchoolCourseId == 0){
			this.fillFieldsWithUserEventInfoRun(_userEvent, associatedSchoolCourseCodeButtonTextNone);
		}
		else{
			controller.getScheduleManager().getSchoolCourseInfo(initialSchoolCourseId, new Callback<SchoolCourseInfo>(){

				@Override
				public void result(@Nullable SchoolCourseInfo _result)
				{
					String courseCodeText = _result == null || _result.course == null? associatedSchoolCourseCodeButtonTextNone : _result.course.course_code;

					controller.getMainActivity().runOnUiThread(new Runnable(){
						@Override
						public void run()
						{
							fillFieldsWithUserEventInfoRun(_userEvent, courseCodeText);
						}
					});
				}

			});
		}
	}

	/**
	 * Converts epoch seconds to a calendar in the default time zone; 1000 becomes 1,000,000 ms.
	 */
	private GregorianCalendar timeEpochToGregorianCalendar(long time)
	{
		GregorianCalendar gregorianCalendar = new GregorianCalendar();
		gregorianCalendar.setTimeInMillis(time * 1000L);
		return gregorianCalendar;
	}

	/**
	 * Works out visibility and editability for every section and applies them. It runs from
	 * initComponents with defaults and again after each fill. Branches are tested in order, so a
	 * calendar event (user_id 0) uses the first branch whatever its type. After that come type 12,
	 * 36, 3, to-do types, 15 and everything else. In the editable branches an integration calendar
	 * turns the fields read-only.
	 */
	private void updateFieldsEditabilityRun(){

		boolean isIntegrationCalendar = associatedUserCalendar != null && UserCalendar.isIntegrationCalendar(associatedUserCalendar.type);


		boolean allDayValueEditable;
		boolean timeEditable;
		boolean titleEditable;
		boolean descriptionContainerIsClickable;
		boolean descriptionVisible;
		boolean allDayVisible2;
		boolean endTimeVisible;
		boolean locationVisible;
		boolean locationEditable;
		boolean recurringVisible;
		boolean reminderEditable;
		boolean validateButtonVisible;

		boolean associatedSchoolCourseContainerVisible;
		boolean associatedSchoolCourseButtonEditable;

		// Visible unless in view-only mode; only the type 15 branch overrides it.
		boolean reminderVisible = !viewOnlyMode;

		reminderEditable = !isIntegrationCalendar;

		// True when the loaded event has a nonzero latitude or longitude or a non-blank location
		// text. The read-only branches show the location row only in that case.
		boolean locationFieldLoadedDontCurrentlyExist = originalUserEvent != null && (originalUserEvent.latitude != 0 || originalUserEvent.longitude != 0 || !Utils.isTrimmedStringNullOrEmpty(originalUserEvent.location));
		// Read from the widget, so it reflects text set by the fill or by the description dialog
		// before this call.
		boolean descriptionEmpty = Utils.isStringNullOrEmpty(this.descriptionTextView.getText().toString());


		if(originalUserEvent != null && originalUserEvent.user_id == 0) { //calendar event
			//all day : visible if all day
			allDayValueEditable = false;

			timeEditable = false;

			titleEditable = false;

			descriptionContainerIsClickable = false;
			descriptionVisible = !descriptionEmpty;

			allDayVisible2 = !UserEvent.UserEventType.isTodo(this.userEventType) && originalUserEvent.is_all_day; //no need to show for due dates at all

			endTimeVisible = !UserEvent.UserEventType.isTodo(this.userEventType); //no need to show for due dates at all

			locationVisible = locationFieldLoadedDontCurrentlyExist; //visible only if the event has a location
			locationEditable = false; //always uneditable for calendar events

			recurringVisible = false; //always invisible for calendar events

			validateButtonVisible = !viewOnlyMode && !isIntegrationCalendar;

			associatedSchoolCourseContainerVisible = false;
			associatedSchoolCourseButtonEditable = false;
		}
		else if(this.userEventType == 12){ //if it is an exam

			allDayValueEditable = !isIntegrationCalendar;

			timeEditable = !isIntegrationCalendar;

			titleEditable = !isIntegrationCalendar;

			descriptionContainerIsClickable = !isIntegrationCalendar;
			descriptionVisible = !descriptionEmpty || !isIntegrationCalendar;

			allDayVisible2 = true;

			endTimeVisible = true;

			locationVisible = true; //always visible
			locationEditable = !isIntegrationCalendar;

			recurringVisible = false;
			validateButtonVisible = !viewOnlyMode && !isIntegrationCalendar;

			associatedSchoolCourseContainerVisible = true;
			associatedSchoolCourseButtonEditable = !isIntegrationCalendar;
		}
		else if(this.userEventType == 36){

			allDayValueEditable = false;

			timeEditable = false;

			titleEditable = false;

			descriptionContainerIsClickable = false;
			descriptionVisible = !descriptionEmpty;

			allDayVisible2 = true;

			endTimeVisible = true;

			locationVisible = locationFieldLoadedDontCurrentlyExist; //visible only if the event has a location
			locationEditable = false; //always uneditable

			recurringVisible = false;
			validateButtonVisible = !viewOnlyMode && !isIntegrationCalendar;

			associatedSchoolCourseContainerVisible = true;
			associatedSchoolCourseButtonEditable = false;
		}
		else if(this.userEventType == 3){

			allDayValueEditable = false;

			timeEditable = false;

			titleEditable = false;

			descriptionContainerIsClickable = false;
			descriptionVisible = !descriptionEmpty;

			allDayVisible2 = true;

			endTimeVisible = true;

			locationVisible = locationFieldLoadedDontCurrentlyExist; //visible only if the event has a location
			locationEditable = false; //always uneditable

			recurringVisible = false;
			validateButtonVisible = !viewOnlyMode && !isIntegrationCalendar;

			associatedSchoolCourseContainerVisible = false;
			associatedSchoolCourseButtonEditable = false;
		}
		else if( UserEvent.UserEventType.isTodo(this.userEventType)){ //if it is a due date

			allDayValueEditable = false;

			timeEditable = !isIntegrationCalendar;

			titleEditable = !isIntegrationCalendar;

			descriptionContainerIsClickable = !isIntegrationCalendar;
			descriptionVisible = !descriptionEmpty || !isIntegrationCalendar; //can show if editable or if not editable but it has text

			allDayVisible2 = false;

			endTimeVisible = false;

			locationVisible = false; //always invisible
			locationEditable = false; //always uneditable

			recurringVisible = false;
			validateButtonVisible = !viewOnlyMode && !isIntegrationCalendar;

			// Shown for a new to-do, or for a loaded one of type 8.
			associatedSchoolCourseContainerVisible = originalUserEvent == null || originalUserEvent.type == 8;
			associatedSchoolCourseButtonEditable = !isIntegrationCalendar;
		}
		else if(this.userEventType == 15){ //read only, no reminder and no validation

			allDayValueEditable = false;

			timeEditable = false;

			titleEditable = false;

			descriptionContainerIsClickable = false;
			descriptionVisible = false;

			allDayVisible2 = false;

			endTimeVisible = true;

			locationVisible = false;
			locationEditable = false;

			recurringVisible = false;
			validateButtonVisible = false;
			reminderVisible = false;

			associatedSchoolCourseContainerVisible = true;
			associatedSchoolCourseButtonEditable = false;
		}
		else{ //for other event types

			allDayValueEditable = !isIntegrationCalendar;
			timeEditable = !isIntegrationCalendar;
			titleEditable = !isIntegrationCalendar;
			descriptionContainerIsClickable = !isIntegrationCalendar;
			descriptionVisible = !descriptionEmpty || !isIntegrationCalendar; //can show if editable or if not editable but it has text
			allDayVisible2 = true;
			endTimeVisible = true;
			locationVisible = true; //always visible
			locationEditable = !isIntegrationCalendar;
			recurringVisible = !isIntegrationCalendar;
			validateButtonVisible = !viewOnlyMode && !isIntegrationCalendar;

			associatedSchoolCourseContainerVisible = false;
			associatedSchoolCourseButtonEditable = false;
		}

		//title edit text


		ViewGroup.LayoutParams params = this.titleEditText.getLayoutParams();

		// An editable title is one line at the fixed button height. A read-only title wraps to as
		// many lines as it needs.
		if(titleEditable){
			this.titleEditText.setEnabled(true);
			this.titleEditText.setSingleLine(true);
			Resources resources = this.controller.getMainActivity().getResources();
			params.height = resources.getDimensionPixelSize(R.dimen.default_square_button_size);
		}else{
			this.titleEditText.setEnabled(false);
			this.titleEditText.setSingleLine(false);
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		this.titleEditText.setLayoutParams(params);


		//reminder
		reminderContainer.setVisibility(reminderVisible? View.VISIBLE : View.GONE);
		reminderInfo.setEnabled(reminderEditable);


		//repeats
		recurringContainer.setVisibility(recurringVisible? View.VISIBLE : View.GONE);

		//associate school course
		associatedSchoolCourseContainer.setVisibility((associatedSchoolCourseContainerVisible && (associatedSchoolCourseButtonEditable || forcedExtraId != 0))? View.VISIBLE : View.GONE);
		// The container was just made visible only when the branch allows it and the course is
		// either editable or already set. A read-only entry without a course therefore hides it.
		this.associateSchoolCourseButton.setEnabled(associatedSchoolCourseButtonEditable);

		//location
		if(locationVisible){
			mapLocationContainer.setVisibility(View.VISIBLE);
			mapLocationInfo.setSelectionButtonEnabled(locationEditable);
		}else{
			mapLocationContainer.setVisibility(View.GONE);
		}


		//all day
		if(allDayVisible2){
			allDayContainer.setVisibility(View.VISIBLE);
			allDayOnOffOptionView.setEnabled(allDayValueEditable);
			// The listener is attached here, so all-day toggles affect the time buttons only after
			// this method has run with the row visible.
			allDayOnOffOptionView.setOnCheckedChangeListener(this.allDayCheckedChangeListener);
		}
		else{
			allDayContainer.setVisibility(View.GONE);
		}

		//time
		this.startTimeInfo.setButtonsEnabled(timeEditable);
		this.endTimeInfo.setButtonsEnabled(timeEditable);
		endTimeContainer.setVisibility(endTimeVisible? View.VISIBLE : View.GONE);

		//description
		descriptionContainer.setVisibility(descriptionVisible? View.VISIBLE : View.GONE);
		// A clickable description gets a light square background and opens the edit dialog. A
		// read-only one gets a transparent background and loses its listener.
		if(descriptionVisible){
			if(descriptionContainerIsClickable){
				OLLRFBGDrawable.createSquareLightBgNoBorder(descriptionContainer);
			}
			else{
				descriptionContainer.setBackgroundResource(R.color.transparent);
			}
			descriptionContainer.setOnClickListener(descriptionContainerIsClickable? this.descriptionContainerClickListener : null);
		}

		//validate button
		this.setValidateButtonVisible(validateButtonVisible);
	}

	/**
	 * May return null
	 * @param _userEvent	the given event to convert
	 * @return is null if event is not recurring otherwise convert to recurring time information list
	 */
	private RecurringTimeInformationList userEventToRecurringTimeInformationList(UserEvent _userEvent)
	{
		// Repeat days become seven flags, each set when any entry maps to that weekday through
		// getGregorianCodeFromDayCode, so duplicate days collapse into one. The repeat end day is
		// the event's end in seconds times 1000.
		RecurringTimeInformationList result;
		if(_userEvent == null){
			result = null;
		}
		else{
			List<RecurringTimeInformation> recurringTimeInformationList = _userEvent.recurring_time_info;

			if(recurringTimeInformationList.isEmpty()){
				result = null;
			}
			else{
				long endDayStartTimeMillis = _userEvent.end * 1000L;

				boolean monday = false;
				boolean tuesday = false;
				boolean wednesday = false;
				boolean thursday = false;
				boolean friday = false;
				boolean saturday = false;
				boolean sunday = false;

				for(RecurringTimeInformation recurringTimeInformation : recurringTimeInformationList){
					if(UserEvent.getGregorianCodeFromDayCode(recurringTimeInformation.recurring_day_of_week) == GregorianCalendar.MONDAY){
						monday = true;
					}
					else if(UserEvent.getGregorianCodeFromDayCode(recurringTimeInformation.recurring_day_of_week) == GregorianCalendar.TUESDAY){
						tuesday = true;
					}
					else if(UserEvent.getGregorianCodeFromDayCode(recurringTimeInformation.recurring_day_of_week) == GregorianCalendar.WEDNESDAY){
						wednesday = true;
					}
					else if(UserEvent.getGregorianCodeFromDayCode(recurringTimeInformation.recurring_day_of_week) == GregorianCalendar.THURSDAY){
						thursday = true;
					}
					else if(UserEvent.getGregorianCodeFromDayCode(recurringTimeInformation.recurring_day_of_week) == GregorianCalendar.FRIDAY){
						friday = true;
					}
					else if(UserEvent.getGregorianCodeFromDayCode(recurringTimeInformation.recurring_day_of_week) == GregorianCalendar.SATURDAY){
						saturday = true;
					}
					else if(UserEvent.getGregorianCodeFromDayCode(recurringTimeInformation.recurring_day_of_week) == GregorianCalendar.SUNDAY){
						sunday = true;
					}
				}

				result = new RecurringTimeInformationList(endDayStartTimeMillis, monday, tuesday, wednesday, thursday, friday, saturday, sunday);
			}
		}

		return result;
	}





	/**
	 * Saves the form. An empty title shows a dialog and saves nothing. Otherwise the end time and
	 * repeat list are computed and one of three paths runs. Calendar events update only their
	 * reminder. Types 36 and 3 can only be modified. Other types are created or modified. Each
	 * path that saves then closes the page and reports completion.
	 */
	@Override
	protected void actionValidateButton(OLLAUIActionListenerCallback callback)
	{
		if(killed){ //do not proceed
			return;
		}

		if(this.titleEditText.getText().length() == 0){
			AndroidUtils.showOLLDialog(
				new AndroidUtils.OLLDialogParams(controller.getMainActivity()).setMessage(R.string.title_cannot_be_empty)
			);
		}
		else{
			long endTimeEdt;
			List<RecurringTimeInformation> recurringTimeInformationList;

			if(this.recurringTimeInformationList == null){
				endTimeEdt = this.endTimeInfo.getTimeInMillis();

				recurringTimeInformationList = null;
			}
			else{
				// For a repeat, the end combines the repeat end day with the end widget's hour and
				// minute. An end day of the 30th with an end time of 11:30 gives the 30th at
				// 11:30.
				GregorianCalendar recurringDateTime = new GregorianCalendar();

				recurringDateTime.setTimeInMillis(this.recurringTimeInformationList.endDayStartTimeMillis);

				recurringDateTime.set(GregorianCalendar.HOUR_OF_DAY, this.endTimeInfo.getHourOfDay());
				recurringDateTime.set(GregorianCalendar.MINUTE, this.endTimeInfo.getMinute());

				endTimeEdt = recurringDateTime.getTimeInMillis();

				// Each repeat entry gets the start and end values produced by
				// Utils.timeMillisToSecondsFromDayStart from the two time widgets.
				recurringTimeInformationList = this.recurringTimeInformationList.toUserEventRecuringTimeInformationList(Utils.timeMillisToSecondsFromDayStart(startTimeInfo.getTimeInMillis()), Utils.timeMillisToSecondsFromDayStart(this.endTimeInfo.getTimeInMillis()));
			}

			if(this.originalUserEvent != null && this.originalUserEvent.user_id == 0){ //if original user event is a calendar event

				if(this.originalUserEventId != null){//check if the original user event has an id

					// Only the reminder is sent on this path; other fields are not passed.
					controller.getScheduleManager().applyUserEventModifyReminder(this.originalUserEventId, this.reminderInfo.getSelectedValue()); //modify reminder time

				}
				closeSubPage();
				callback.onUIActionCompleted();
			}
			else{
				// When no event is loaded, these two types neither save nor close the page.
				if(this.userEventType == 36 || this.userEventType == 3){ //these event types can only be modified, not created

					if(this.originalUserEvent != null){ //modification mode

						// This modify passes null as its last argument, where the other modify
						// passes the course id.
						controller.getScheduleManager().applyUserEventModify(this.originalUserEvent.local_id, this.titleEditText.getText().toString(), this.descriptionTextView.getText().toString(),
							this.allDayOnOffOptionView.isChecked(), this.startTimeInfo.getTimeInMillis(), endTimeEdt,
							this.reminderInfo.getSelectedValue(), recurringTimeInformationList, this.mapLocationInfo.getSelectedLocationDescription(), this.mapLocationInfo.getSelectedLocationLatitude(), this.mapLocationInfo.getSelectedLocationLongitude(), null);

						closeSubPage();
						callback.onUIActionCompleted();
					}

				}
				else{

					if(this.originalUserEvent == null){ //creation mode
						// To-do creation sends only the title, the description, the start widget's
						// time as the due time, the reminder and the course id.
						if(UserEvent.UserEventType.isTodo(this.userEventType)){
							controller.getScheduleManager().applyTodoCreate(this.titleEditText.getText().toString(), this.descriptionTextView.getText().toString(),
								this.startTimeInfo.getTimeInMillis(), this.reminderInfo.getSelectedValue(), this.forcedExtraId == null? 0 : this.forcedExtraId);
						}else{
							controller.getScheduleManager().applyUserEventCreate(this.userEventType, this.titleEditText.getText().toString(), this.descriptionTextView.getText().toString(),
								this.allDayOnOffOptionView.isChecked(), this.startTimeInfo.getTimeInMillis(), endTimeEdt,
								this.reminderInfo.getSelectedValue(), recurringTimeInformationList, this.mapLocationInfo.getSelectedLocationDescription(), this.mapLocationInfo.getSelectedLocationLatitude(), this.mapLocationInfo.getSelectedLocationLongitude(),
								this.forcedExtraId == null? 0 : this.forcedExtraId);
						}

					}
					else{ //modification mode

						controller.getScheduleManager().applyUserEventModify(this.originalUserEvent.local_id, this.titleEditText.getText().toString(), this.descriptionTextView.getText().toString(),
							this.allDayOnOffOptionView.isChecked(), this.startTimeInfo.getTimeInMillis(), endTimeEdt,
							this.reminderInfo.getSelectedValue(), recurringTimeInformationList, this.mapLocationInfo.getSelectedLocationDescription(), this.mapLocationInfo.getSelectedLocationLatitude(), this.mapLocationInfo.getSelectedLocationLongitude(), this.forcedExtraId == null? 0 : this.forcedExtraId);
					}
					closeSubPage();
					callback.onUIActionCompleted();
				}
			}
		}
	}


	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext(){
		// Checked in order: to-do types, then types 12 and 36, then any other nonzero type (always
		// USER_EVENT_EDIT), then type 0 split by creation or edit.
		return UserEvent.UserEventType.isTodo(this.userEventType)? (originalUserEventId == null? OLLAAppContext.ADD_TO_DO : OLLAAppContext.DUE_DATE_EDIT) :
			this.userEventType == 12 ||  this.userEventType == 36? 
				(originalUserEventId == null? OLLAAppContext.NEW_EXAM : OLLAAppContext.EXAM_EDIT) :
			this.userEventType != 0? OLLAAppContext.USER_EVENT_EDIT :
			originalUserEventId == null? OLLAAppContext.ADD_USER_EVENT : OLLAAppContext.USER_EVENT_EDIT;
	}

	@Override
	public int getLayoutID()
	{
		return R.layout.subpage_user_event;
	}

	@Override
	protected int getTitleStringResId()
	{
		return R.string.loading;
	}

	@Override
	protected void getViewedNotification(List<Tuple2NN<OLLNotificationsManager.NotificationsTag, Integer>> ret)
	{
		// Adds the event, to-do and exam reminder tags, all with the same id, whichever kind the
		// entry is.
		if(originalUserEventId != null){
			ret.add(new Tuple2NN<OLLNotificationsManager.NotificationsTag, Integer>(OLLNotificationsManager.NotificationsTag.APP_REMINDER_EVENT, originalUserEventId));
			ret.add(new Tuple2NN<OLLNotificationsManager.NotificationsTag, Integer>(OLLNotificationsManager.NotificationsTag.APP_REMINDER_TODO, originalUserEventId));
			ret.add(new Tuple2NN<OLLNotificationsManager.NotificationsTag, Integer>(OLLNotificationsManager.NotificationsTag.APP_REMINDER_EXAM, originalUserEventId));
		}
	}

	/**
	 * Binds widgets and listeners, sets creation defaults, then starts loading. The time widgets
	 * must exist before the final calls, because both startUpdateUIWithEventRun and
	 * updateFieldsEditabilityRun read them.
	 */
	@Override
	public void initComponents(final View _inflatedView)
	{				
		this.titleEditText = (EditText)_inflatedView.findViewById(R.id.subpage_user_event_title_edittext);
		this.descriptionTextView = (TextView)_inflatedView.findViewById(R.id.subpage_user_event_description_edittext);
		this.descriptionContainer = _inflatedView.findViewById(R.id.subpage_user_event_description_container);
		this.descriptionContainerClickListener = new OLLAOnClickListener(OLLAAppAction.USER_EVENT_DESCRIPTION_CLICK) {

			@Override
			public void onClickImpl(View view, OLLAUIActionListenerCallback callback)
			{
				// View-only mode reports completion without opening the editor.
				if(viewOnlyMode){
					callback.onUIActionCompleted();
				}else {
					AndroidUtils.showOLLDialog(
						new AndroidUtils.OLLDialogParams(controller.getMainActivity()).setYesOptionText(R.string.ok)
							.setNoOptionText(R.string.cancel).setTitle(R.string.edit_description).setTextInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE)
							.setInputTextHint(R.string.add_notes).setInitialInputText(descriptionTextView.getText().toString())
							.setOutputTextCallback(new Callback<String>() {

								@Override
								public void result(final @Nullable String _threadNullableResult) {
									// A null result leaves the description unchanged.
									if (_threadNullableResult != null) {
										descriptionTextView.setText(_threadNullableResult);
									}
								}
							})
					);
					callback.onUIActionCompleted();
				}
			}
		};

		this.allDayContainer = _inflatedView.findViewById(R.id.subpage_user_event_all_day_container);
		this.allDayOnOffOptionView = (OnOffOptionView)_inflatedView.findViewById(R.id.subpage_user_event_all_day_onoffoptionview);
		this.allDayCheckedChangeListener = new OLLAOnCheckListener(OLLAAppAction.USER_EVENT_ALL_DAY_TOGGLE) {

			@Override
			protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, OLLAUIActionListenerCallback callback)
			{
				startTimeInfo.setTimeButtonVisible(!isChecked);
				endTimeInfo.setTimeButtonVisible(!isChecked);
				callback.onUIActionCompleted();
			}
		};

		View setRecurringButtonContainer = _inflatedView.findViewById(R.id.subpage_user_event_set_recuring_button_container);
		this.recurringTextView = (TextView)_inflatedView.findViewById(R.id.subpage_user_event_set_recuring_button);
		this.recurringContainer = _inflatedView.findViewById(R.id.subpage_user_event_recurring_container);
		this.reminderContainer = _inflatedView.findViewById(R.id.subpage_user_event_reminder_container);
		this.associatedSchoolCourseContainer = _inflatedView.findViewById(R.id.subpage_user_event_associated_school_course_container);
		this.associateSchoolCourseButton = (Button)_inflatedView.findViewById(R.id.new_todo_associate_school_course_button);

		this.associateSchoolCourseButton.setText(R.string.associate_school_course);

		this.associateSchoolCourseButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ASSOCIATE_SCHOOL_COURSE_BUTTON) {
			@Override
			public void onClickImpl(View view, OLLAUIActionListenerCallback callback)
			{
				openPage(new SelectClassSubPage(mainView){
					@Override
					protected void schoolCourseSelected(SchoolCourse schoolCourse){
						// A null course clears the link back to 0 and restores the default button
						// text.
						if(schoolCourse == null){
							forcedExtraId = 0;
							associateSchoolCourseButton.setText(R.string.associate_school_course);
						}else{
							forcedExtraId = schoolCourse.local_id;
							associateSchoolCourseButton.setText(schoolCourse.course_code);
						}
					}
				});

				callback.onUIActionCompleted();
			}
		});
		this.reminderInfo = new UIMultiIntegerChoiceFromSpinnerInfo(
			this.controller.getMainActivity(),
			_inflatedView,
			R.id.subpage_user_event_reminder_spinner,
			R.array.eventReminderTimeStrings,
			R.array.eventReminderTimeValues,
			OLLAAppAction.REMINDER_VALUE_SELECTED
		);
		// Reminder defaults apply only in creation mode; in edit mode the fill sets the stored
		// value. Values are in milliseconds: 86,400,000 (one day) for to-do types and type 12, and
		// 3,600,000 (one hour) otherwise.
		if(originalUserEventId == null){
			if(UserEvent.UserEventType.isTodo(this.userEventType)){
				this.reminderInfo.selectIndexForValue(1000 * 60 * 60 *24); //default 1 day before
			}
			else if(this.userEventType == 12){
				this.reminderInfo.selectIndexForValue(1000 * 60 * 60 * 24); //default 1 day before
			}
			else{
				this.reminderInfo.selectIndexForValue(1000 * 60 * 60); //default 1 hour before
			}
		}


		mapLocationContainer = _inflatedView.findViewById(R.id.subpage_user_event_select_location_container);
		this.mapLocationInfo = new UIMapLocationInfo(this.mainView, this, _inflatedView, R.id.subpage_user_event_select_location_view, null, null, null);


		setRecurringButtonContainer.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.RECURRING_OPTIONS_BUTTON) {

			@Override
			public void onClickImpl(View view, OLLAUIActionListenerCallback callback)
			{
				// Hides the keyboard before opening the repeat picker.
				AndroidUtils.hideSoftKeyboard(controller.getMainActivity(), _inflatedView);

				// The picker gets the current start and repeat state, and its choice goes through
				// setCurrentRecurringTimeInformationList.
				openPage(new SelectRecurringTimeSubPage(mainView, startTimeInfo.getTimeInMillis(), recurringTimeInformationList){

					@Override
					protected void recurringTimeInformationListSelected(RecurringTimeInformationList _recurringTimeInformationList)
					{
						setCurrentRecurringTimeInformationList(_recurringTimeInformationList);
					}

				});
				callback.onUIActionCompleted();
			}
		});

		this.deleteButton = (TextView)_inflatedView.findViewById(R.id.subpage_user_event_delete_button);

		// Delete is wired only for an existing entry outside view-only mode. The listener reads
		// originalUserEvent and associatedUserCalendar when clicked, so a click before loading
		// finishes passes a null event and actionDeleteButton does nothing.
		if(this.originalUserEventId != null && !viewOnlyMode){
			this.deleteButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.DELETE_USER_EVENT_BUTTON) {
				@Override
				public void onClickImpl(View view, OLLAUIActionListenerCallback callback)
				{
					actionDeleteButton(mainView, UserEventEditSubPage.this, originalUserEventId, originalUserEvent, associatedUserCalendar);
					callback.onUIActionCompleted();
				}
			});
		}
		else{
			this.deleteButton.setVisibility(View.GONE); //not in edit mode
		}

		GregorianCalendar startDay;
		GregorianCalendar endDay;

		// populate start and end times //to round start time to one hour after (exemple, 5:15 -> 6:00)
		if(initialIntervalStartMillis == null){
			// With no given start, the hours come from the current clock: one and two hours ahead.
			// They are applied through the HOUR field to the schedule manager's today date.
			GregorianCalendar actualTime = new GregorianCalendar();
			int selectedStartHourOfDay = actualTime.get(Calendar.HOUR_OF_DAY) + 1;
			int selectedEndHourOfDay = actualTime.get(Calendar.HOUR_OF_DAY) + 2;

			actualTime = controller.getScheduleManager().getTodaysDay().getGregorianCalendar();

			startDay = new GregorianCalendar(actualTime.get(Calendar.YEAR), actualTime.get(Calendar.MONTH), actualTime.get(Calendar.DATE));
			startDay.set(Calendar.HOUR, selectedStartHourOfDay);

			endDay = new GregorianCalendar(actualTime.get(Calendar.YEAR), actualTime.get(Calendar.MONTH), actualTime.get(Calendar.DATE));
			endDay.set(Calendar.HOUR, selectedEndHourOfDay);
		}
		else{
			// With a given start, the end is on the same date one hour later at the same minute.
			// 09:30 gives 10:30, and 23:30 rolls to 00:30 the next day.
			startDay = new GregorianCalendar();
			startDay.setTimeInMillis(initialIntervalStartMillis);

			endDay = new GregorianCalendar(startDay.get(Calendar.YEAR), startDay.get(Calendar.MONTH), startDay.get(Calendar.DATE));
			endDay.set(Calendar.HOUR_OF_DAY, startDay.get(Calendar.HOUR_OF_DAY) + 1);

			endDay.set(Calendar.MINUTE, startDay.get(Calendar.MINUTE));
		}



		this.startTimeInfo = new UIDateStartTimeInfo(this.controller.getMainActivity(), startDay, _inflatedView);

		//init endDateButton
		this.endDateButton = (Button) _inflatedView.findViewById(R.id.component_date_selector_end_day_button);
		this.endTimeInfo = new UIDateEndTimeInfo(this.controller.getMainActivity(), endDay, _inflatedView);
		// Links the two time widgets. A start change re-applies the current repeat state, so
		// moving the start past the repeat end day drops the repeat. The end time is not reset,
		// because changed stays false.
		new UIDateIntervalInfo(this.startTimeInfo, this.endTimeInfo).setUiDateIntervalInfoListener(new UIDateIntervalInfo.UIDateIntervalInfoListener(){

			@Override
			public void startDateChanged()
			{
				if(recurringTimeInformationList != null){
					setCurrentRecurringTimeInformationList(recurringTimeInformationList);
				}
			}

			@Override
			public void endDateChanged()
			{
				// do nothing
			}

		});

		this.endTimeContainer = _inflatedView.findViewById(R.id.subpage_user_event_end_time_container);

		// Loading starts only once every widget exists. The editability pass that follows uses
		// defaults until the asynchronous fill runs it again.
		this.startUpdateUIWithEventRun();
		this.updateFieldsEditabilityRun();
	}

	@Override
	public void kill()
	{
		// Later callbacks check killed and return early; the map location info is released here.
		this.killed = true;
		if(this.mapLocationInfo != null){
			this.mapLocationInfo.kill();
		}
	}

	@Override
	public void viewAdded()
	{
		super.viewAdded();
		// The keyboard opens on the title only for a fresh entry with neither an id nor an event.
		if(this.originalUserEvent == null && this.originalUserEventId == null){
			AndroidUtils.showSoftKeyboardWithCursorAtTheEnd(this.controller.getMainActivity(), this.titleEditText);
		}
	}



}
