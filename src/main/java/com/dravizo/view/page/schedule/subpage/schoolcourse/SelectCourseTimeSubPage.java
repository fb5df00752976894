package com.dravizo.view.page.schedule.subpage.schoolcourse;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uicomponents.DaysOfWeekSelectionView;
import com.dravizo.view.uidatainfo.UIMapLocationInfo;
import com.dravizo.view.uidatainfo.UISemesterInfo;
import com.dravizo.view.uidatainfo.time.UIDateEndTimeInfo;
import com.dravizo.view.uidatainfo.time.UIDateIntervalInfo;
import com.dravizo.view.uidatainfo.time.UIDateStartTimeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * This sub page is responsible for editing a class time.
 * It provides editing of the days of the week (M,T,W,etc...), the start and end time, and the location 
 *
 */
public abstract class SelectCourseTimeSubPage extends AbstractSubPage {
	
	private final int schoolCourseId;
	@Nullable
	private final Integer calendarId;
	
	private final List<SchoolCourseTime> initialSchoolCourseTimeList;
	
	private DaysOfWeekSelectionView daysOfWeekSelectionView;
	private UIDateStartTimeInfo startTimeInfo;
	private UIDateEndTimeInfo endTimeInfo;
	private UISemesterInfo semesterInfo;
	private UIMapLocationInfo mapLocationInfo;
	
	/**
	 * @param mainView
	 * @param calendar
	 * @param school_course
	 * @param initialSchoolCourseTimeList List containing the original item
	 */
	public SelectCourseTimeSubPage(MainView mainView, @Nullable Integer calendar, int school_course, List<SchoolCourseTime> initialSchoolCourseTimeList) {
		super(mainView);
		this.calendarId = calendar;
		this.schoolCourseId = school_course;
		this.initialSchoolCourseTimeList = initialSchoolCourseTimeList;
	}
	
	private static final DaysOfWeekSelectionView.DayCodeConverter DAY_CODE_CONVERTER = new DaysOfWeekSelectionView.DayCodeConverter() {
		@Override
		public int gregorianToCustomDayCode(int gregorianDayCode) {
			return UserEvent.getDayCodeFromGregorianCode(gregorianDayCode);
		}
	};
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_select_class_time;
	}
	
	@Override
	public void initComponents(View subpage_view) {
		if (this.calendarId == null) {
			this.semesterInfo = new UISemesterInfo(this.controller, null, subpage_view.findViewById(R.id.component_semester_info_edition_container));
		}
		else {
			// We are editing a class time for a given calendar, don't show semester info selection
			subpage_view.findViewById(R.id.subpage_select_class_time_selection_ui_semester_view).setVisibility(View.GONE);
		}
		
		View rootContainer = subpage_view.findViewById(R.id.subpage_select_class_time_root_container);
		
		View date_time_container = subpage_view.findViewById(R.id.subpage_select_class_time_date_time_container);
		
		String sectionName = this.getSectionName();
		if (sectionName != null) {
			this.setTitleComponentText(sectionName);
		}
		
		
		// Get the days selection radio buttons View
		this.daysOfWeekSelectionView = (DaysOfWeekSelectionView) date_time_container.findViewById(R.id.subpage_select_class_time_delete_class_time_days_selection_view);
		this.daysOfWeekSelectionView.setDayCodeConverter(DAY_CODE_CONVERTER);
		
		// Only the first course time supplies the start, end and location; the list is expected to
		// hold one entry per selected day with otherwise matching values.
		SchoolCourseTime initialSCT = this.initialSchoolCourseTimeList.isEmpty() ? null : this.initialSchoolCourseTimeList.get(0);
		boolean allDay = false;
		// Get relevant data
		final int start_hour, start_minute, end_hour, end_minute;
		if (initialSCT == null) {
			// With no initial course time the page defaults to 9:00 to 10:00 and no days selected.
			start_hour = 9;
			start_minute = 0;
			end_hour = start_hour + 1;
			end_minute = 0;
		}
		else {
			// set the days of week selection into the day of week selection view
			List<Integer> dayCodeList = new ArrayList<Integer>();
			for (SchoolCourseTime sct : this.initialSchoolCourseTimeList) {
				dayCodeList.add(sct.day_of_week);
			}
			this.daysOfWeekSelectionView.setSelectedDaysCodeList(dayCodeList);
			
			// start_time and end_time are seconds since midnight: 34200 gives hour 34200 / 3600 =
			// 9 and minute (34200 / 60) % 60 = 30.
			start_hour = (int) (initialSCT.start_time / 3600);
			start_minute = (int) ((initialSCT.start_time / 60) % 60);
			end_hour = (int) (initialSCT.end_time / 3600);
			end_minute = (int) ((initialSCT.end_time / 60) % 60);
			// A day code of -1 among the initial times marks an all-day class time, which hides
			// the start/end time selection.
			allDay = dayCodeList.contains(-1);
		}
		
		// Set start and end date time info views (they manage time selection and display)
		this.startTimeInfo = new UIDateStartTimeInfo(this.controller.getMainActivity(), start_hour, start_minute, date_time_container);
		this.endTimeInfo = new UIDateEndTimeInfo(this.controller.getMainActivity(), end_hour, end_minute, date_time_container);
		// The interval object ties the start and end time views together; it is kept only through
		// the references it makes between them.
		new UIDateIntervalInfo(this.startTimeInfo, this.endTimeInfo);
		
		// All day case, hide the start/end time set view
		if (allDay) {
			date_time_container.setVisibility(View.GONE);
		}
		else {
			date_time_container.setVisibility(View.VISIBLE);
		}
		
		
		
		// Map Location View, only built while the page is still alive
		if (!this.killed) {
			final String location;
			final Double latitude, longitude;
			if (initialSCT == null) {
				location = null;
				latitude = null;
				longitude = null;
			}
			else {
				location = initialSCT.location;
				latitude = initialSCT.latitude;
				longitude = initialSCT.longitude;
			}
			this.mapLocationInfo = new UIMapLocationInfo(this.mainView, this, rootContainer, R.id.subpage_select_class_time_select_location_view, location, latitude, longitude);
		}
		
		
		// Button View Container
		if (this.initialSchoolCourseTimeList.isEmpty()) {
			rootContainer.findViewById(R.id.subpage_select_class_time_delete_class_time_button_container).setVisibility(View.GONE);
		}
		else {
			rootContainer.findViewById(R.id.subpage_select_class_time_delete_class_time_button).setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CLASS_TIME_DETAILS_DELETE) {
				@Override
				public void onClickImpl(View view, OLLAUIActionListenerCallback callback) {
					actionButtonDeleteClassTime();
					callback.onUIActionCompleted();
				}
			});
		}

		
		// Times not added by a user are read-only: validation, day selection, time buttons and
		// location selection are all turned off.
		if (!this.isAllowModifications()) {
			this.setValidateButtonVisible(false);
			this.daysOfWeekSelectionView.setEditable(false);
			
			date_time_container.findViewById(R.id.component_date_selector_start_time_button).setEnabled(false);
			date_time_container.findViewById(R.id.component_date_selector_end_time_button).setEnabled(false);
			
			rootContainer.findViewById(R.id.component_selected_map_location_select_button).setVisibility(View.GONE);
			View select_button2 = rootContainer.findViewById(R.id.component_selected_map_location_select_button2);
			((ViewGroup)select_button2.getParent()).removeView(select_button2);
			rootContainer.findViewById(R.id.component_selected_map_location_unselect_button).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Method called when class times are removed, added or modified. 
	 * @param calendar_info_to_create			the calendar to be created, or null if none
	 * @param create_present_objects			list containing the new/updated SchoolCourseTime objects 
	 * @param delete_present_objects			list containing the SchoolCourseTime objects to delete (the original objects, not copies)
	 */
	protected abstract void schoolCourseTimeChangeListChanged(
			UserCalendar calendar_info_to_create,
			List<SchoolCourseTime> create_present_objects,
			List<SchoolCourseTime> delete_present_objects);
	
	/**
	 * Action when clicking the "Delete class time" button.
	 */
	private void actionButtonDeleteClassTime() {
		// pass the list of class time to be deleted so that the parent page can modify/delete the event list accordingly
		this.schoolCourseTimeChangeListChanged(null, new ArrayList<SchoolCourseTime>(), this.initialSchoolCourseTimeList);
		this.closeSubPage();
	}
	
	/**
	 * @return the section name to be displayed in the title
	 */
	private String getSectionName() {
		String title = null;
		if (this.initialSchoolCourseTimeList != null && !this.initialSchoolCourseTimeList.isEmpty()) {
			String sectionName = this.initialSchoolCourseTimeList.get(0).section_name;
			if (sectionName != null && !"".equals(sectionName)) {
				title = this.controller.getMainActivity().getString(R.string.section) + " " + sectionName;
			}
		}
		return title;
	}
	
	/**
	 * @return whether modifications of the class time are allowed, based on whether it was added by a user
	 */
	private boolean isAllowModifications() {
		if (this.initialSchoolCourseTimeList == null || this.initialSchoolCourseTimeList.isEmpty()) {
			return true;
		}
		
		SchoolCourseTime sct = this.initialSchoolCourseTimeList.get(0);
		// An added_user_id of 0 marks a course time not added by a user, which may not be
		// modified; an empty or null list means a new class time and is always editable.
		return sct.added_user_id != 0;
	}
	
	@Override
	protected void actionValidateButton(OLLAUIActionListenerCallback callback) {
		if (this.isAllowModifications()) {
			
			// Calendar
			final UserCalendar calendarToCreate;
			// semesterInfo is only built when no calendarId was given, so a new calendar is
			// created only in that case; an empty term name stops validation with a dialog.
			if (this.semesterInfo == null) {
				calendarToCreate = null;
			}
			else {
				String name = this.semesterInfo.getName();
				if (Utils.isStringNullOrEmpty(name)) {
					AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(controller.getMainActivity()).setMessage(R.string.term_name_cannot_be_empty));
					return;
				}
				
				Integer color = this.semesterInfo.getColor();
				if (color == null) {
					// Without a chosen colour the app branding colour for UI controls is used.
					color = AppBranding.getBrandingColorForUIControl(this.controller.getMainActivity());
				}
				
				// Semester dates are converted from milliseconds to seconds, e.g. 1000000 ms
				// becomes 1000 s.
				calendarToCreate = new UserCalendar(0, 0, 1, this.semesterInfo.getStartDateMillis() / 1000, this.semesterInfo.getEndDateMillis() / 1000, this.semesterInfo.getName(), "", AndroidUtils.intColorToHexString(color));
			}
			
			
			// create the list of new/updated list
			ArrayList<SchoolCourseTime> createList = new ArrayList<SchoolCourseTime>();
			
			// Times go back to seconds since midnight: 9:30 gives 9 * 3600 + 30 * 60 = 34200, the
			// inverse of the split done in initComponents.
			int startTime = this.startTimeInfo.getHourOfDay() * 3600 + this.startTimeInfo.getMinute() * 60;
			int endTime = this.endTimeInfo.getHourOfDay() * 3600 + this.endTimeInfo.getMinute() * 60;
			
			String location = this.mapLocationInfo.getSelectedLocationDescription();
			Double latitude = this.mapLocationInfo.getSelectedLocationLatitude();
			Double longitude = this.mapLocationInfo.getSelectedLocationLongitude();
			
			// each selected day correspond to 1 new course time for the given day
			for (int day_code : this.daysOfWeekSelectionView.getSelectedDaysCodeList()) {
				createList.add(
						new SchoolCourseTime(
								0, 
								this.calendarId == null ? Integer.valueOf(0) : this.calendarId, 
								this.schoolCourseId,
								1, 
								-1, 
								-1, 
								startTime, 
								endTime, 
								day_code,
								location,
								latitude == null ? 0 : latitude,
								longitude == null ? 0 : longitude
								)
						);
			}
			
			// With no day selected nothing is sent and the page stays open; otherwise the new list
			// replaces all the initial times, which are passed as the ones to delete.
			if (createList.isEmpty()) {
				AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(controller.getMainActivity()).setMessage(R.string.you_must_select_at_least_one_day));
			}
			else {
				this.schoolCourseTimeChangeListChanged(calendarToCreate, createList, this.initialSchoolCourseTimeList);
				this.closeSubPage();
				callback.onUIActionCompleted();
			}
		}
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.class_time;
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.ADD_CLASS_TIME;
	}
	
	@Override
	public synchronized void kill() {
		super.kill();
		// mapLocationInfo is null when the page was killed before initComponents built it.
		if(this.mapLocationInfo != null) {
			this.mapLocationInfo.kill();
		}
	}
	
}
