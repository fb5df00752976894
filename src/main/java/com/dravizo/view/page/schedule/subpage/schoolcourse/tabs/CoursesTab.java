/*
 * Builds and refreshes the class-times list of a school course page: semester title rows, each
 * followed by one card per group of course times, then a footer and a floating add button.
 * refreshListAdapterCoursesRun reads the shared CoursePageCommonInfo and groups its times by
 * calendar through UICourseTimeChangesInfo. It fills the adapter, then writes back into that same
 * object the set of shown time IDs and two derived flags. The adapter draws each card through
 * updateCourseTimeView, which reads hasIntegrationSemesterCourseTimes, so the refresh sets that
 * flag before calling notifyDataSetChanged. Clicking a card hands its calendar and times to the
 * parent page for editing.
 */
package com.dravizo.view.page.schedule.subpage.schoolcourse.tabs;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dravizo.R;
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.schedule.CalendarEventDisplay;
import com.dravizo.view.page.schedule.subpage.schoolcourse.SchoolCourseSubPage;
import com.dravizo.view.page.schedule.subpage.schoolcourse.SchoolCourseSubPageFooter;
import com.dravizo.view.uicomponents.OLLFABMenuOverlay;
import com.dravizo.view.uicomponents.OLLListElementDisplay;
import com.dravizo.view.uidatainfo.UICourseTimeChangesInfo;

import java.util.ArrayList;
import java.util.List;

public class CoursesTab {
	private final OLLController controller;
	
	/**
	 * Shared with the parent page; this class reads course and semester data from it and also
	 * writes currentSchoolCourseTimeIdSet and the two course-time flags.
	 */
	private final CoursePageCommonInfo coursePageCommonInfo;
	
	/*
	 * Parent page
	 */
	private final SchoolCourseSubPage parentPage;
	
	/*
	 * Page content
	 */
	
	private final OLLArrayAdapter<Object> coursesListAdapter;
	
	/**
	 * Public so the parent page can reach it; it is attached as the list's footer view.
	 */
	public final SchoolCourseSubPageFooter pageCoursesFooter;
	
	
	private final OLLFABMenuOverlay fabOverlay;

	
	
	public CoursesTab(@NonNull MainView mainView, View rootView, CoursePageCommonInfo coursePageCommonInfo, SchoolCourseSubPage parentPage, @NonNull OLLAOnClickListener onClickListener) {
		this.controller = mainView.getController();
		this.coursePageCommonInfo = coursePageCommonInfo;
		this.parentPage = parentPage;
		this.pageCoursesFooter = new SchoolCourseSubPageFooter(controller, parentPage);
		// The footer is built first because the constructor attaches it to the list before the
		// adapter.
		this.coursesListAdapter = this.createCoursesListAdapter();
		
		ListView coursesListView = (ListView) rootView.findViewById(R.id.subpage_school_course_courses_listview);
		this.fabOverlay = (OLLFABMenuOverlay) rootView.findViewById(R.id.subpage_school_course_courses_fab_overlay);
		// The add button always gets the caller's listener here, but refreshListAdapterCoursesRun
		// decides whether the overlay is visible.
		this.fabOverlay.setOnAddButtonClickListener(this.controller.getMainActivity(), onClickListener);
		
		// addFooterView comes before setAdapter because older Android ListView versions throw if a
		// footer is added after the adapter is set.
		coursesListView.addFooterView(this.pageCoursesFooter.getView());
		coursesListView.setAdapter(this.coursesListAdapter);
	}
	
	/**
	 * Items are either calendar names (String) shown as titles, or CourseListElement objects.
	 */
	private OLLArrayAdapter<Object> createCoursesListAdapter() {
		return new OLLArrayAdapter<Object>(this.controller.getMainActivity(), android.R.layout.simple_list_item_1) {

			@Override
			protected boolean ollIsEnabled(int position) {
				// Rows are never enabled as adapter items, so taps reach only the listeners that
				// updateCourseTimeView sets on each card.
				return false;
			}
			
			@Override
			public int getViewTypeCount() {
				// One view type is used for course cards and another for semester title strings,
				// so a recycled title view is never offered to a card row.
				return 2;
			}
			@Override
			public int getItemViewType(int position) {
				return (this.getItem(position) instanceof CourseListElement) ? 0 : 1;
			}
			
			@Override
			@SuppressWarnings("unchecked")
			@NonNull
			public View ollGetView(int position, View convertView, ViewGroup parent) {
				Object item = this.getItem(position);
				assert item != null;
				if(item instanceof CourseListElement) {
					final CourseListElement cle = (CourseListElement) item;
					// Course cards always build a fresh view holder and do not reuse convertView.
					CalendarEventDisplay.CalendarEventViewHolder holder = new CalendarEventDisplay.CalendarEventViewHolder(controller.getMainView(), parent);
					// A non-empty section name becomes the localized "section" word plus the name,
					// for example "A" gives "<section> A". A null or empty name yields null, which
					// makes updateCourseTimeView show the default class title.
					String sectionTitle = cle.sectionName != null && !"".equals(cle.sectionName) ? controller.getMainActivity().getString(R.string.section) + " " + cle.sectionName : null;
					// The card's click sends its calendar ID, calendar name and times to the
					// parent page's edit action, then completes the callback with the course ID.
					updateCourseTimeView(holder, sectionTitle, cle.sectionType, cle.times, new OLLAOnClickListener(OLLAAppAction.ROW_SELECTION) {
						@Override
						public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
							parentPage.actionEditClassTimeButton(cle.calendarId, cle.calendarName, cle.times);
							callback.onUIActionCompleted(coursePageCommonInfo.schoolCourseId);
						}
					});
					return holder.rootView;
				}else {
					// Title rows pass convertView to the helper, so title views may be recycled.
					SimpleListElementDisplay.SimpleListTitleViewHolder titleViewHolder = OLLListElementDisplay.getTitleViewHolderForListAdapter(controller, convertView, parent);
					titleViewHolder.titleTextView.setText(item.toString());
					return titleViewHolder.rootView;
				}
			}
			
			@Override
			protected boolean ollHasCustomClickListeners(int position) {
				return true;
			}
		};
	}
	
	
	/**
	 * Rebuilds the whole list on each call and recomputes every derived value, so it can be called
	 * again after the shared course data changes.
	 */
	public void refreshListAdapterCoursesRun() {
		this.coursesListAdapter.clear();
		// Cleared so that, after the run, the set holds only the IDs of times actually listed.
		this.coursePageCommonInfo.currentSchoolCourseTimeIdSet.clear();
		
		
		UICourseTimeChangesInfo allCoursesTimesInfo = new UICourseTimeChangesInfo();
		// Without a course, no times are added, every calendar yields no groups, and the list ends
		// empty apart from the footer.
		if(this.coursePageCommonInfo.schoolCourseInfo != null && this.coursePageCommonInfo.schoolCourseInfo.course != null) {
			allCoursesTimesInfo.addSchoolCourseTimeList(this.coursePageCommonInfo.schoolCourseInfo.course.time_info);
		}
		
		List<UserCalendar> integrationSemesters = new ArrayList<UserCalendar>();
		List<UserCalendar> semesters = new ArrayList<UserCalendar>();
		
		for(UserCalendar calendar : this.coursePageCommonInfo.semestersList) {
			// Calendars of type 10 are set apart as integration calendars so they can be listed
			// first.
			if(calendar.type == 10) {// integration calendar
				integrationSemesters.add(calendar);
			}else {
				semesters.add(calendar);
			}
		}
		
		// Computing if the course has course times for an integration semester
		this.coursePageCommonInfo.hasIntegrationSemesterCourseTimes = false;
		
		// computing if the course has only ongoing course times
		this.coursePageCommonInfo.hasOnlyOnGoingCourseTimes = true;
		
		List<UserCalendar> calendarList = new ArrayList<UserCalendar>();
		// Within each group, calendars keep their order from semestersList.
		calendarList.addAll(integrationSemesters);// add integration calendars first
		calendarList.addAll(semesters);// add rest of semesters afterwards
		
		for(UserCalendar calendarInfo : calendarList) {
			// Each inner list is one group of times for this calendar and becomes one card.
			List<List<SchoolCourseTime>> schoolCourseTimeLists = allCoursesTimesInfo.getListOfList(calendarInfo.local_id);
			
			boolean calendarInfoIsIntegrationSemester = calendarInfo.type == 10;
			if(calendarInfoIsIntegrationSemester && !schoolCourseTimeLists.isEmpty()) {
				this.coursePageCommonInfo.hasIntegrationSemesterCourseTimes = true;
			}
			
			// Reset per calendar, so each calendar gets its title row once, just before its first
			// card; calendars with no groups get no title.
			String lastSemesterTitleShown = null;
			for(List<SchoolCourseTime> list : schoolCourseTimeLists) {
				if(!Utils.isObjectsEqual(lastSemesterTitleShown, calendarInfo.name)) {// first element in list
					lastSemesterTitleShown = calendarInfo.name;
					this.coursesListAdapter.add(calendarInfo.name);
				}
				
				// A null or empty group gives a card with no section name and no section type.
				SchoolCourseTime firstSchoolCourseTimeInList = ((list == null || list.isEmpty()) ? null : list.get(0));
				String sectionName = (firstSchoolCourseTimeInList == null ? null : firstSchoolCourseTimeInList.section_name);
				String sectionTypeString = (firstSchoolCourseTimeInList == null ? null : SchoolCourseTime.getSectionTypeString(firstSchoolCourseTimeInList.section_type));
				
				this.coursesListAdapter.add(new CourseListElement(calendarInfo.local_id, calendarInfo.name, sectionName, sectionTypeString, list));
				
				
				// Only non-null groups add IDs to the shared set and affect the ongoing flag.
				if(list != null) {
					
					for(SchoolCourseTime schoolCourseTime : list) {
						this.coursePageCommonInfo.currentSchoolCourseTimeIdSet.add(schoolCourseTime.local_id);
						
						// A day_of_week of -1 marks an ongoing time. For example, days -1 and -1
						// leave the flag true, while -1 and 2 make it false.
						if(schoolCourseTime.day_of_week != -1) {
							
							// at least one course time is not ongoing
							this.coursePageCommonInfo.hasOnlyOnGoingCourseTimes = false;
						}
										
					}
				}
			}
		}
		this.coursesListAdapter.notifyDataSetChanged();
		
		// The add button shows only when custom course times are enabled and no integration
		// calendar contributed times.
		boolean shouldShowFab = this.controller.getScheduleManager().isCustomCourseTimesEnabled() && !this.coursePageCommonInfo.hasIntegrationSemesterCourseTimes;
		this.fabOverlay.setVisibility(shouldShowFab ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Only used to store data in adapter.  
	 */
	private static final class CourseListElement {
		/**
		 * Holds the calendar's local_id, the same key used to group the times.
		 */
		public final Integer calendarId;
		public final String calendarName;
		public final String sectionName;
		/**
		 * If null should not be displayed.
		 */
		public final String sectionType;
		public final List<SchoolCourseTime> times;
		
		@SuppressWarnings("hiding")
		public CourseListElement(Integer calendarId, String calendarName, String sectionName, String sectionType, List<SchoolCourseTime> times) {
			super();
			this.calendarId = calendarId;
			this.calendarName = calendarName;
			this.sectionName = sectionName;
			this.sectionType = sectionType;
			this.times = times;
		}
	}
	
	
	/**
	 * @param classTitle if null a default class title will be displayed
	 * @param onClickListener if null no onClickListener will be set
	 */
	public void updateCourseTimeView(CalendarEventDisplay.CalendarEventViewHolder calendarEventViewHolder, String classTitle, String sectionTypeString, @NonNull List<SchoolCourseTime> times, OLLAOnClickListener onClickListener) {
		// The checkbox area of the shared calendar event layout is hidden here.
		calendarEventViewHolder.checkboxContainer.setVisibility(View.GONE);
		
		// The section type is used only with a class title. For example, type "Lab" and title
		// "Section A" give "Lab - Section A", while a null title shows the default title and drops
		// the type.
		if(classTitle == null) {
			calendarEventViewHolder.titleTextView.setText(R.string.class_title);
		}else {
			if(Utils.isStringNullOrEmpty(sectionTypeString)) {
				calendarEventViewHolder.titleTextView.setText(classTitle);
			}else {
				calendarEventViewHolder.titleTextView.setText(sectionTypeString + " - " + classTitle);
			}
		}
		
		calendarEventViewHolder.rootView.setVisibility(View.VISIBLE);
		
		boolean courseIsOngoing = false;
		// Filled in step with times, one converted day code per time, and passed with them to the
		// short time text builder.
		List<Integer> gregorianDayCodeList = new ArrayList<Integer>();
		
		for(SchoolCourseTime schoolCourseTime : times) {
			gregorianDayCodeList.add(UserEvent.getGregorianCodeFromDayCode(schoolCourseTime.day_of_week));
			
			// A single ongoing time is enough to show the whole card as ongoing.
			if(schoolCourseTime.day_of_week == -1) {
				courseIsOngoing = true;
			}
		}
		
		String timePeriodString = UICourseTimeChangesInfo.schoolCourseTimeListToTimePeriodString(times);
		// An empty period string hides the info row and also clears its text so a reused holder
		// shows nothing stale.
		if(Utils.isStringNullOrEmpty(timePeriodString)) {
			calendarEventViewHolder.infoTextContainer.setVisibility(View.GONE);
			calendarEventViewHolder.infoTextTextView.setText("");
		}else {
			calendarEventViewHolder.infoTextContainer.setVisibility(View.VISIBLE);
			calendarEventViewHolder.infoTextTextView.setText(timePeriodString);
		}
		
		CharSequence timeText = UICourseTimeChangesInfo.schoolCourseTimeListToShortString(this.controller.getMainActivity().getResources(), times, gregorianDayCodeList);
		calendarEventViewHolder.timeTextView.setText(timeText);
		
		// With no times, the location, directions and instructor rows are hidden, and the card
		// shows only its title and time text.
		if(times.isEmpty()) {
			calendarEventViewHolder.directionsButton.setVisibility(View.GONE);
			calendarEventViewHolder.locationContainer.setVisibility(View.GONE);
			calendarEventViewHolder.instructorContainer.setVisibility(View.GONE);
			
		}else {
			// Only the first time in the group supplies location, coordinates and instructor for
			// the whole card.
			SchoolCourseTime info = times.get(0);
			
			if(courseIsOngoing) {
				// This replaces the time text set just above.
				calendarEventViewHolder.timeTextView.setText(R.string.ongoing);
				
				
				calendarEventViewHolder.locationContainer.setVisibility(View.GONE);
				calendarEventViewHolder.directionsButton.setVisibility(View.GONE);
				
			}else {
				
				// Copied into final locals so the directions listener can capture them.
				final double latitude = info.latitude;
				final double longitude = info.longitude;
				
				// Only an exactly empty location hides the location row.
				if("".equals(info.location)) {
					calendarEventViewHolder.locationContainer.setVisibility(View.GONE);
				}else {
					calendarEventViewHolder.locationContainer.setVisibility(View.VISIBLE);
					calendarEventViewHolder.locationTextView.setText(info.location);
				}
				
				// Coordinates of exactly (0, 0) are taken as "no position", which hides the
				// directions button.
				if(latitude == 0 && longitude == 0) {
					calendarEventViewHolder.directionsButton.setVisibility(View.GONE);
				}else {
					calendarEventViewHolder.directionsButton.setVisibility(View.VISIBLE);
					calendarEventViewHolder.directionsButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CLASS_TIMES_CLASSTIME_DIRECTIONS) {
						@Override
						public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
							controller.startDirectionsIntent(latitude, longitude);
							callback.onUIActionCompleted();
						}
					});
				}
			}
			
			// The instructor row is decided independently of the ongoing case, so ongoing cards
			// can still show an instructor.
			if(Utils.isStringNullOrEmpty(info.instructor_name)) {
				calendarEventViewHolder.instructorContainer.setVisibility(View.GONE);
			}else {
				calendarEventViewHolder.instructorContainer.setVisibility(View.VISIBLE);
				
				calendarEventViewHolder.instructorTextView.setText(this.controller.getMainActivity().getString(R.string.instructor_x, info.instructor_name));
			}
		}
		
		
		/*
		 * Showing on click listener if we are not displaying integration calendar event time
		 */
		if(this.coursePageCommonInfo.hasIntegrationSemesterCourseTimes) {
			// Cards get no background and no click listener from this method while the course has
			// integration-calendar times.
			calendarEventViewHolder.rootView.setBackgroundDrawable(null);
			
		}else {//no integration calendar
			// Gives the card its light touch background and attaches the listener; a null listener
			// leaves the card without one.
			OLLRFBGDrawable.createSquareLightBgNoBorder(calendarEventViewHolder.rootView);
			calendarEventViewHolder.rootView.setOnClickListener(onClickListener);
		}
	}

}
