package com.dravizo.view.page.schedule.subpage.schoolcourse;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.OLLAndroidUtils;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAOnPageChangeListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.tabview.OLLViewPagerWrapper;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.OLLNotificationsManager;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.schedule.eventinfo.SchoolCourseInfo;
import com.dravizo.controller.service.schedule.eventinfo.TodoEventInfo;
import com.dravizo.controller.service.schedule.listener.OLLScheduleAdapter;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.SchoolCourseExamTime;
import com.dravizo.studentlifemobileapi.resource.SchoolCourseMaterial;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.dravizo.utils.Callback;
import com.dravizo.utils.CallbackNN;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.feed.IFeedPage;
import com.dravizo.view.page.schedule.CalendarEventDisplay;
import com.dravizo.view.page.schedule.subpage.schoolcourse.tabs.CoursePageCommonInfo;
import com.dravizo.view.page.schedule.subpage.schoolcourse.tabs.CoursesTab;
import com.dravizo.view.page.schedule.subpage.schoolcourse.tabs.GradesTab;
import com.dravizo.view.page.schedule.subpage.schoolcourse.tabs.SchoolCourseDetailsUI;
import com.dravizo.view.page.schedule.subpage.schoolcourse.tabs.SyllabusTab;
import com.dravizo.view.uidatainfo.UICourseTimeChangesInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * This class represents the SubPage that displays the course detail information.
 *
 * This contains 4 tabs :
 * Tab 1 - Details & Actions
 * 	- This tab contains the course description, professor contact information and course materials.
 * 	- We also have action button here such as add section or add course times.
 * Tab 2 - Syllabus & To-Dos
 * 	- this tab contains the calendar view
 * Tab 3 - My Classes
 * 	- this page contains the list of all the user course times on all calendars
 * 	- on this page, the user can manually edit the course times of the various course times on each calendar
 * Tab 4 - Grades
 *
 *
 */
@SuppressLint("InflateParams")
public class SchoolCourseSubPage extends AbstractSubPage implements IFeedPage {
	
	public static final Integer TAB_ID_DETAILS = Integer.valueOf(0);
	public static final Integer TAB_ID_SYLLABUS= Integer.valueOf(1);
	public static final Integer TAB_ID_COURSES= Integer.valueOf(2);
	private static final Integer TAB_ID_GRADES = Integer.valueOf(3);
	
	// Members associated to the Details tab
	private SchoolCourseDetailsUI mainDetailsUI;
	private SchoolCourseDetailsUI detailsTabUI;
	
	// wait view we display when loading
	private View initialWaitView;
	
	// an object containing the common info for the various viewpager tabs
	final CoursePageCommonInfo coursePageCommonInfo;
	
	private boolean refreshPending = false;
	private boolean refreshingWSExamTimes;
	private boolean refreshingLocalClassTimes = false;
	private boolean refreshingRemoteSectionsTimes = false;
	private boolean refreshingSchoolCourseMaterials = false;
	private boolean refreshingTodos = false;
	private boolean refreshingLocalIntegrationEvents = false;
	private boolean addingCourseTime = false;
	
	private final int initialTabId;
	private String originalSchoolCourseCode;
	private String originalSchoolCourseName;
	private final String originalSchoolCourseDescription;
	
	private final Integer notifiedSocialGroupThreadId;// notified social group thread id
	private final float notifiedPostOffSet;
	private final boolean notifiedContentLikeOnly;// if set, this is a like notification
	
	/* ********************************************************************************************************************************
	 * Tabs Management
	 */
	
	/**
	 * The ViewPager handling all the tabs
	 */
	private OLLViewPagerWrapper viewPager;
	
	// the tabs
	/**
	 * Tab for displaying and editing course syllabus (Todos)
	 */
	private SyllabusTab syllabusTab;
	/**
	 * Tab for displaying and editing course times
	 */
	private CoursesTab coursesTab;
	/**
	 * Tab for displaying course grades
	 */
	private GradesTab gradesTab;

	/**
	 * Subpage constructor with no initial tab id specified, this will display the "My Classes" page
	 * @param mainView a reference to the main view
	 * @param schoolCourseLocalId the local id of the school course to display
	 */
	public SchoolCourseSubPage(MainView mainView, int schoolCourseLocalId) {
		this(mainView, TAB_ID_COURSES, schoolCourseLocalId);
	}
	
	/**
	 * Subpage constructor with a specific initial tab id
	 * @param mainView a reference to the main view
	 * @param initialTabId the tab id to open directly
	 * @param schoolCourseLocalId the local id of the school course to display
	 */
	public SchoolCourseSubPage(MainView mainView, int initialTabId, int schoolCourseLocalId) {
		this(mainView, initialTabId, schoolCourseLocalId, null, null, null);
	}
	
	/**
	 * Subpage constructor with a specific initial tab id and some basic characteristics of the school course
	 * @param mainView a reference to the main view
	 * @param initialTabId the tab id to open directly
	 * @param schoolCourseLocalId the local id of the school course to display
	 * @param courseCode the school course code (e.g. MATH101), can be null
	 * @param courseName the school course name (ex. Intro Calculus), can be null
	 * @param courseDescription the school course description, can be null
	 */
	public SchoolCourseSubPage(MainView mainView, int initialTabId, int schoolCourseLocalId, String courseCode, String courseName, String courseDescription) {
		this(mainView, initialTabId, schoolCourseLocalId, courseCode, courseName, courseDescription, null, false);
	}
	
	/**
	 * Subpage constructor with a specific initial tab id and some other parameters
	 * @param mainView a reference to the main view
	 * @param initialTabId the tab id to open directly
	 * @param schoolCourseLocalId the local id of the school course to display
	 * @param courseCode the school course code (e.g. MATH101), can be null
	 * @param courseName the school course name (ex. Intro Calculus), can be null
	 * @param courseDescription the school course description, can be null
	 * @param _notifiedSocialGroupThreadId the notified social group thread id, can be null
	 * @param notifiedContentLikeOnly whether the notification is a like notification
	 */
	private SchoolCourseSubPage(MainView mainView, int initialTabId, int schoolCourseLocalId, String courseCode, String courseName, String courseDescription, Integer _notifiedSocialGroupThreadId, boolean notifiedContentLikeOnly) {
		super(mainView);
		
		this.initialTabId = initialTabId;
		
		this.coursePageCommonInfo = new CoursePageCommonInfo();
		this.coursePageCommonInfo.schoolCourseLocalId = schoolCourseLocalId;
		// Until the first refresh resolves the course, the local id is also used as the remote id.
		this.coursePageCommonInfo.schoolCourseId = schoolCourseLocalId;
		
		this.originalSchoolCourseCode = courseCode == null ? "" : courseCode;
		this.originalSchoolCourseName = courseName == null ? "" : courseName;
		this.originalSchoolCourseDescription = courseDescription == null ? "" : courseDescription;
		
		// post specific feature
		this.notifiedSocialGroupThreadId = _notifiedSocialGroupThreadId;
		// The offset is 184 dp turned into pixels for the main activity's display density.
		this.notifiedPostOffSet = AndroidUtils.dipToPixels(this.controller.getMainActivity(), 184.0F);
		this.notifiedContentLikeOnly = notifiedContentLikeOnly;
	}
	
	public SchoolCourseSubPage(MainView mainView, int schoolCourseLocalId, Integer _notifiedSocialGroupThreadId, boolean notifiedContentLikeOnly) {
		this(mainView, TAB_ID_DETAILS, schoolCourseLocalId, null, null, null, _notifiedSocialGroupThreadId, notifiedContentLikeOnly);
	}
	
	
	/* ********************************************************************************************************************************
	 * Implementing methods from IFeedPage
	 */
	
	@Override
	public Integer getNotifiedPostId() {
		return this.notifiedSocialGroupThreadId;
	}
	
	@Override
	public float getNotifiedPostOffSet() {
		return this.notifiedPostOffSet;
	}
	
	@Override
	protected void getViewedNotification(List<Tuple2NN<OLLNotificationsManager.NotificationsTag, Integer>> out_dataToMarkAsViewed) {
		out_dataToMarkAsViewed.add(new Tuple2NN<>(OLLNotificationsManager.NotificationsTag.APP_REMINDER_COURSE, this.coursePageCommonInfo.schoolCourseLocalId));
	}
	
	
	/* ********************************************************************************************************************************
	 * Basic Subpage implementation
	 */
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_school_course;
	}
	
	@Override
	public void viewAdded() {
		super.viewAdded();
		
		// Course details specific popup
		String specialCourseDetailsPopupText = OLLController.getSpecialCourseDetailsPopupText(this.controller.getMainActivity());
		if (specialCourseDetailsPopupText != null){
			// The extra popup is shown every time the page is added, whenever the controller
			// returns text for it.
			AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(this.controller.getMainActivity())
					.setMessage(specialCourseDetailsPopupText)
			);
		} 
	}
	
	/* ********************************************************************************************************************************
	 * Initializing Components
	 */
	
	@Override
	public void initComponents(final View inflatedView) {
		this.initialWaitView = inflatedView.findViewById(R.id.subpage_school_course_initial_wait_view);
		
		OLLAOnClickListener addClassTimeButtonListener = new OLLAOnClickListener(OLLAAppAction.ADD_CLASS_TIME_BUTTON) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback _callback) {
				actionAddClassTimesButton(_callback);
			}
		};
		
		// * Details SubTab initialization
		this.mainDetailsUI = new SchoolCourseDetailsUI(this.coursePageCommonInfo.schoolCourseLocalId, this.mainView, inflatedView.findViewById(R.id.subpage_school_course_initial_details_container), addClassTimeButtonListener);
		// The standalone details view is built with false here and the details tab with true
		// below, so the two differ in how they treat course times.
		this.mainDetailsUI.updateHasCourseTimesStatus(false);
		
		// * ViewPager initialization
		this.viewPager = (OLLViewPagerWrapper) inflatedView.findViewById(R.id.subpage_school_course_view_pager);
		this.viewPager.setTabsColors(AppBranding.getBrandingColorForUIControl(this.controller.getMainActivity()), Color.GRAY);
		this.viewPager.setCurrentPageByIndex(Integer.valueOf(this.initialTabId));
		// The listener is given the initial tab so that analytics start from the tab opened first.
		this.viewPager.setOnPageChangeListener(new OLLAOnPageChangeListener(this.viewPager, Integer.valueOf(this.initialTabId)) {
			@Override
			protected OLLAAppAction getActionForPageSelect(Integer _tabId) {
				return SchoolCourseSubPage.getActionForTabSelect(_tabId);
			}
			@Override
			protected OLLAAppContext getContextFromPageIndex(Integer _tabId) {
				return SchoolCourseSubPage.getContextFromTabId(_tabId);
			}
			
			@Override
			protected void onPageChangedImpl(int position) {
				super.onPageChangedImpl(position);
				
				// let the syllabus tab intercept the back action when the page changes
				if (syllabusTab != null){
					syllabusTab.interceptBackButtonAction();
				}
			}
		});
		
		// * Details tab initialization
		this.detailsTabUI = new SchoolCourseDetailsUI(this.coursePageCommonInfo.schoolCourseLocalId, this.mainView, this.viewPager.getInflatedPageView(TAB_ID_DETAILS));
		this.detailsTabUI.updateHasCourseTimesStatus(true);
		
		// * Syllabus & To-Dos tab initialization
		this.syllabusTab = new SyllabusTab(this.mainView, this.viewPager.getInflatedPageView(TAB_ID_SYLLABUS), this.coursePageCommonInfo);
		
		// * Courses tab initialization
		this.coursesTab = new CoursesTab(this.mainView, this.viewPager.getInflatedPageView(TAB_ID_COURSES), this.coursePageCommonInfo, this, addClassTimeButtonListener);
		
		// * Grades tab initialization
		this.gradesTab = new GradesTab(this.mainView, this.viewPager, this.coursePageCommonInfo);
		
		// * Register Schedule Listener
		this.addScheduleListener(new OLLScheduleAdapter() {
			
			@Override
			public void schoolCoursesChanged() {
				refreshUI();
			}
			
			@Override
			public void userCalendarRemoved(int userCalendarLocalId) {
				refreshUI();
			}
			
			@Override
			public void userCalendarChanged(@NonNull UserCalendar customCalendar) {
				refreshUI();
			}
			
			@Override
			public void userCalendarAdded(UserCalendar customCalendar) {
				refreshUI();
			}
			
			@Override
			public void userEventRemoved(int userEventLocalId) {
				refreshUI();
			}
			
			@Override
			public void userEventChanged(UserEvent userEvent) {
				// Other user event changes are ignored. Only to-dos and the two event types
				// checked here trigger a refresh.
				if (UserEvent.UserEventType.isTodo(userEvent.type) || userEvent.type == 12 
						|| userEvent.type == 36) {
					refreshUI();
				}
			}
		});
		
		this.refreshUI();
	}
	
	/* ********************************************************************************************************************************
	 * Intercept Back button action
	 */
	
	@Override
	public boolean interceptBackButtonAction() {
		if (this.viewPager != null) {
			// The syllabus tab gets the first chance to consume Back, but only while it is the
			// visible tab.
			if (this.viewPager.getCurrentPageByIndex() == TAB_ID_SYLLABUS) {
				// if syllabus calendar is expended and back intercepted
				if (this.syllabusTab.interceptBackButtonAction()) {
					return true;
				}
			}
		}
		return super.interceptBackButtonAction();
	}
	
	/* ********************************************************************************************************************************
	 * Refreshing
	 */
	
	@Override
	protected void refreshUIRun() {
		super.refreshUIRun();
		// Only one refresh runs at a time: while any part of the previous refresh or a section add
		// is still in flight, the request is only recorded in refreshPending and replayed by
		// requestEndedRun once every flag has cleared.
		if (this.refreshingWSExamTimes || this.refreshingLocalClassTimes || this.refreshingRemoteSectionsTimes || this.refreshingSchoolCourseMaterials
				|| this.refreshingTodos || this.refreshingLocalIntegrationEvents || this.addingCourseTime) {
			this.refreshPending = true;
			return;
		}
		// All six flags are set together before any request starts, so the wait view stays up
		// until the last of the parallel requests has answered, whatever order they come back in.
		this.refreshingWSExamTimes = true;
		this.refreshingLocalClassTimes = true;
		this.refreshingRemoteSectionsTimes = true;
		this.refreshingSchoolCourseMaterials = true;
		this.refreshingTodos = true;
		this.refreshingLocalIntegrationEvents = true;
		this.refreshPending = false;
		
		this.setWaitViewVisible(true);
		
		// The course info is read first so that the remote id can replace the local id in
		// schoolCourseId before refreshUIRun2 uses it for the web service calls. If the info or
		// its course is missing, both ids keep their constructor values.
		this.controller.getScheduleManager().getSchoolCourseInfo(this.coursePageCommonInfo.schoolCourseLocalId, new Callback<SchoolCourseInfo>() {
			@Override
			public void result(@Nullable SchoolCourseInfo _schoolCourseInfo) {
				
				// update the school course ids from the result
				if (_schoolCourseInfo != null && _schoolCourseInfo.course != null) {
					coursePageCommonInfo.schoolCourseId = _schoolCourseInfo.course.id;
					coursePageCommonInfo.schoolCourseLocalId = _schoolCourseInfo.course.local_id;
				}
				
				// refresh UI
				refreshUIRun2();
			}
		});
	}
	
	/**
	 * (Page Refresh)
	 * Refresh the UI
	 */
	private void refreshUIRun2() {
		
		// * Get the Exam times from WS
		this.controller.getWebserviceAPISubController().getSchoolCourseExamTimes(this.coursePageCommonInfo.schoolCourseId, new GetRequestCallBack<ResourcesListResource<SchoolCourseExamTime>>() {
			@Override
			protected void requestResult(final ResourcesListResource<SchoolCourseExamTime> _resource) {
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshingWSExamTimes = false;
						updateExamTimesListRun(_resource);
						requestEndedRun();
					}
				});
			}
		});
		
		// * Get the local course times from Local DB
		// We need to get the user calendars
		this.controller.getScheduleManager().getSemestersList(new CallbackNN<List<UserCalendar>>() {
			@Override
			public void result(@NonNull final List<UserCalendar> _semestersList) {
				// We need the course associated to the id
				// To get the course times associated to each
				controller.getScheduleManager().getSchoolCourseInfo(coursePageCommonInfo.schoolCourseLocalId, new Callback<SchoolCourseInfo>() {
					@Override
					public void result(@Nullable final SchoolCourseInfo _schoolCourseInfo) {
						controller.getMainActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								updateLocalCourseTimesRun(_semestersList, _schoolCourseInfo);
								refreshingLocalClassTimes = false;
								requestEndedRun();
							}
						});
					}
				});
			}
		});
		
		// * Get the course and section course times from WS
		GetRequestCallBack<SchoolCourse> getSchoolCourseCallback = new GetRequestCallBack<SchoolCourse>() {
			@Override
			public void requestResult(@Nullable final SchoolCourse _resource) {
				// Entries with a non-zero added_user_id are personal times. They are removed here,
				// before the hand-off to the UI thread, and the list is walked backwards so that
				// each removal leaves the indices still to be visited unchanged.
				if (_resource != null) {
					// in case we have personal times
					// we take them out of the server retrieved list of time
					// personal times won't be managed through this page and should not appear
					for (int i = _resource.time_info.size() - 1; i >= 0; i--) {
						if (_resource.time_info.get(i).added_user_id != 0) {
							_resource.time_info.remove(i);
						}
					}
				}
				
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String newSchoolCourseCode;
						String newSchoolCourseName;
						String newSchoolCourseDescription;
						// A missing course keeps the code and name from the constructor, or the
						// ones later read from the local course info.
						if (_resource == null) {
							newSchoolCourseCode = originalSchoolCourseCode;
							newSchoolCourseName = originalSchoolCourseName;
							newSchoolCourseDescription = originalSchoolCourseDescription;
						} else {
							newSchoolCourseCode = _resource.course_code;
							newSchoolCourseName = _resource.course_name;
							newSchoolCourseDescription = _resource.course_description;
						}
						setTitleComponentText(newSchoolCourseCode);
						// An empty or null description is shown as the "no description" string in
						// both detail views.
						if (Utils.isStringNullOrEmpty(newSchoolCourseDescription)) {
							newSchoolCourseDescription = controller.getMainActivity().getString(R.string.no_description);
						}
						
						mainDetailsUI.updateWithSchoolCourseData(newSchoolCourseCode, newSchoolCourseName, newSchoolCourseDescription);
						detailsTabUI.updateWithSchoolCourseData(newSchoolCourseCode, newSchoolCourseName, newSchoolCourseDescription);
						
						updateRemoteSectionCourseTimesRun(_resource);
						refreshingRemoteSectionsTimes = false;
						requestEndedRun();
					}
				});
			}
		};
		
		// A course that has no positive remote id is treated like a 404 answer. The same callback
		// then runs with a null course, so the remote sections flag is cleared all the same.
		if (this.coursePageCommonInfo.schoolCourseId > 0) {
			this.controller.getWebserviceAPISubController().getSchoolCourseById(this.coursePageCommonInfo.schoolCourseId, getSchoolCourseCallback);
		} else {
			getSchoolCourseCallback.requestCompleted(null, 404, "");
		}
		
		// * Get the course materials from WS
		this.controller.getWebserviceAPISubController().getCourseMaterialList(this.coursePageCommonInfo.schoolCourseId, new GetRequestCallBack<ResourcesListResource<SchoolCourseMaterial>>() {
			@Override
			protected void requestResult(final ResourcesListResource<SchoolCourseMaterial> _resource) {
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A null answer leaves the materials already shown in place, but the flag
						// is still cleared so that the wait view can close.
						if (_resource != null) {
							updateSchoolCourseMaterialsRun(_resource.resourcesList);
						}
						refreshingSchoolCourseMaterials = false;
						requestEndedRun();
					}
				});
			}
		});
		
		// * Get the todos from local DB
		this.controller.getScheduleManager().getTodosListBySchoolCourseId(this.coursePageCommonInfo.schoolCourseId, new Callback<List<TodoEventInfo>>() {
			@Override
			public void result(@Nullable final List<TodoEventInfo> _result) {
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						syllabusTab.updateTodos(_result);
						refreshingTodos = false;
						refreshListAdapterRun();
						requestEndedRun();
					}
				});
			}
		});
		// * Get events integrated with the course from local DB
		this.controller.getScheduleManager().getEventsListBySchoolCourseId(this.coursePageCommonInfo.schoolCourseId, new CallbackNN<List<UserEvent>>() {
			@Override
			public void result(@NonNull final List<UserEvent> _result) {
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						syllabusTab.updateCourseAssociatedEvents(_result);
						refreshingLocalIntegrationEvents = false;
						refreshListAdapterRun();
						requestEndedRun();
					}
				});
			}
		});
	}
	
	/**
	 * Code to be called when refresh is complete, this is used to close the wait view
	 */
	private void requestEndedRun() {
		// refreshingWSExamTimes is not part of this check, so the wait view can close, or a
		// pending refresh can start, before the exam times have answered. refreshUIRun still tests
		// it, so a refresh requested in that window is only deferred.
		if (this.refreshingLocalClassTimes || this.refreshingRemoteSectionsTimes || this.refreshingSchoolCourseMaterials
				|| this.refreshingTodos || this.refreshingLocalIntegrationEvents || this.addingCourseTime) {
			return;
		}
		
		// A refresh asked for while this one was running is started now, and the wait view is left
		// visible for it.
		if (this.refreshPending) {
			this.refreshUIRun();
			return;
		}
		this.setWaitViewVisible(false);
	}
	
	@Override
	public void setWaitViewVisible(final boolean _visible) {
		super.setWaitViewVisible(_visible);
		// The initial wait view is hidden once and stays gone after the first load.
		if (!_visible && this.initialWaitView.getVisibility() == View.VISIBLE) {
			this.initialWaitView.setVisibility(View.GONE);
		}
	}
	
	
	/* ********************************************************************************************************************************
	 * refresh Sub components
	 */
	/**
	 * (Components Refresh)
	 * Update the exam times list in the syllabus and details views
	 * also calls refreshList
	 * @param _resource exam times
	 */
	private void updateExamTimesListRun(ResourcesListResource<SchoolCourseExamTime> _resource) {
		this.syllabusTab.updateExamTimesListRun(_resource);
		this.mainDetailsUI.updateExamTimesList(_resource);
		this.detailsTabUI.updateExamTimesList(_resource);
		this.refreshListAdapterRun();
	}
	
	/**
	 * (Components Refresh)
	 * Update the local course times
	 * also calls refreshList
	 * @param _semestersList the list of semesters
	 * @param _schoolCourseInfo the current course information
	 */
	private void updateLocalCourseTimesRun(List<UserCalendar> _semestersList, SchoolCourseInfo _schoolCourseInfo) {
		this.coursePageCommonInfo.semestersList.clear();
		this.coursePageCommonInfo.semestersList.addAll(_semestersList);
		// Semesters are sorted by name, with null entries first. The name set below is built from
		// the unsorted input, which gives the same names.
		Collections.sort(this.coursePageCommonInfo.semestersList, new Comparator<UserCalendar>() {
			@Override
			public int compare(UserCalendar _o1, UserCalendar _o2) {
				if (_o1 == _o2) return 0;
				if (_o1 == null) return -1;
				if (_o2 == null) return 1;
				return _o1.name.compareTo(_o2.name);
			}
		});
		
		//  set Semesters Data Set
		this.coursePageCommonInfo.semestersNameSet.clear();
		for (UserCalendar c : _semestersList) {
			this.coursePageCommonInfo.semestersNameSet.add(c.name);
		}
		
		this.coursePageCommonInfo.schoolCourseInfo = _schoolCourseInfo;
		
		// school course info may not be always available (if the cache has been deleted...)
		// using lazy course information retrieval from the page arguments if it is... for syllabus tab
		if (_schoolCourseInfo != null && _schoolCourseInfo.course != null) {
			String localCourseCode = _schoolCourseInfo.course.course_code;
			String localCourseName = _schoolCourseInfo.course.course_name;
			// The local code and name replace the constructor values, so they become the fallback
			// if the web service later returns no course.
			this.originalSchoolCourseCode = localCourseCode;
			this.originalSchoolCourseName = localCourseName;
			this.setTitleComponentText(localCourseCode);
			this.mainDetailsUI.updateWithSchoolCourseData(localCourseCode, localCourseName, null);
			this.detailsTabUI.updateWithSchoolCourseData(localCourseCode, localCourseName, null);
		}
		this.refreshListAdapterRun();
		
		// update the footer with the refreshed course info
		this.coursesTab.pageCoursesFooter.updateCourseInfo();
	}
	
	/**
	 * (Components Refresh)
	 * Updates the course times sections view 
	 */
	private void updateRemoteSectionCourseTimesRun(SchoolCourse _schoolCourse) {
		this.coursePageCommonInfo.sectionsList.clear();
		this.coursePageCommonInfo.courseTimeCodeSet.clear();
		Map<UICourseTimeChangesInfo.SchoolCourseTimeGroup, List<SchoolCourseTime>> groupToTimeMap = new HashMap<UICourseTimeChangesInfo.SchoolCourseTimeGroup, List<SchoolCourseTime>>();
		
		// Times are grouped by SchoolCourseTimeGroup equality. Each group becomes one entry of
		// sectionsList, in the groups' natural sort order, and its courseTimeCode goes into
		// courseTimeCodeSet. For example, three times forming two groups give two lists in
		// sectionsList.
		if (_schoolCourse != null && !_schoolCourse.time_info.isEmpty()) {
			for (SchoolCourseTime sct : _schoolCourse.time_info) {
				// Personal times are already removed in the web service callback. This check
				// covers any other caller.
				if (sct.added_user_id != 0) {//personal times should not be managed here
					continue;
				}
				
				// create the group object
				UICourseTimeChangesInfo.SchoolCourseTimeGroup newGroup = new UICourseTimeChangesInfo.SchoolCourseTimeGroup(sct);
				
				// if this is the first time we see this group, we add it to the list and initialize the map
				List<SchoolCourseTime> list = groupToTimeMap.get(newGroup);
				if (list == null) {
					list = new ArrayList<SchoolCourseTime>();
					groupToTimeMap.put(newGroup, list);
				}
				
				list.add(sct);
			}
			List<UICourseTimeChangesInfo.SchoolCourseTimeGroup> groupList = new ArrayList<UICourseTimeChangesInfo.SchoolCourseTimeGroup>(groupToTimeMap.keySet());
			Collections.sort(groupList);
			
			for (UICourseTimeChangesInfo.SchoolCourseTimeGroup group : groupList) {
				List<SchoolCourseTime> list = groupToTimeMap.get(group);
				this.coursePageCommonInfo.sectionsList.add(list);
				this.coursePageCommonInfo.courseTimeCodeSet.add(group.courseTimeCode);
			}
		}
		this.refreshListAdapterRun();
	}
	
	
	
	/**
	 * (Components Refresh)
	 * Updates the course materials views
	 */
	private void updateSchoolCourseMaterialsRun(List<SchoolCourseMaterial> _schoolCourseMaterialsList) {
		this.mainDetailsUI.updateCourseMaterials(_schoolCourseMaterialsList);
		this.detailsTabUI.updateCourseMaterials(_schoolCourseMaterialsList);
		this.refreshListAdapterRun();
	}
	
	
	/**
	 * (Components Refresh)
	 * Refreshes the lists of the courses, syllabus and grades tabs and shows the main details view when no course time is added
	 */
	private void refreshListAdapterRun() {
		// refreshes list from the coursePageCommonInfo
		this.coursesTab.refreshListAdapterCoursesRun();
		this.syllabusTab.refreshListAdapterSyllabusRun();
		this.gradesTab.refreshListAdapterGradesRun();
		
		// The standalone details view is shown only while the user has no course times on this
		// course.
		boolean newVisibility = this.coursePageCommonInfo.currentSchoolCourseTimeIdSet.isEmpty();
		this.mainDetailsUI.rootView.setVisibility((newVisibility) ? View.VISIBLE : View.GONE);
	}
	
	
	/* ********************************************************************************************************************************
	 * To Do Management
	 */
	
	void updateCourseTimeView(CalendarEventDisplay.CalendarEventViewHolder _holder, String _timeString, String _timeTooltipString, List<SchoolCourseTime> _schoolCourseTimeList, OLLAOnClickListener _sctListener) {
		this.coursesTab.updateCourseTimeView(_holder, _timeString, _timeTooltipString, _schoolCourseTimeList, _sctListener);
	}
	
	
	
	
	
	/* ********************************************************************************************************************************
	 * User Actions
	 */
	private void actionAddClassTimesButton(OLLAUIActionListenerCallback _callback) {
		// With no semesters and no sections there is nothing to choose from, so the custom time
		// editor opens at once with a new term.
		if (this.coursePageCommonInfo.semestersList.isEmpty() && this.coursePageCommonInfo.courseTimeCodeSet.isEmpty()) {
			this.actionEditClassTimeButtonCustom(null, new ArrayList<SchoolCourseTime>());
			
		} else {
			AndroidUtils.OLLMultiChoiceDialogParams multiChoiceDialogParams = new AndroidUtils.OLLMultiChoiceDialogParams(this.controller.getMainActivity(), 2);
			multiChoiceDialogParams.setTitle(R.string.add_class_time);
			
			// Sections from the web service are listed first. Semesters whose name matches a
			// section code are skipped below, so each name appears once.
			for (String courseTimeCode : this.coursePageCommonInfo.courseTimeCodeSet) {
				multiChoiceDialogParams.addChoice(OLLAAppAction.DIALOG_OPTION_ADD_CLASS_TO_EXISTING_SEMESTER).setName(courseTimeCode).setRunnable(new Runnable() {
					@Override
					public void run() {
						actionEditClassTimeButton(null, courseTimeCode, new ArrayList<SchoolCourseTime>());
					}
				});
			}
			for (final UserCalendar sem : this.coursePageCommonInfo.semestersList) {
				if (this.coursePageCommonInfo.courseTimeCodeSet.contains(sem.name)) {
					continue;// skip the as it was already added separately as section
				}
				multiChoiceDialogParams.addChoice(OLLAAppAction.DIALOG_OPTION_ADD_CLASS_TO_EXISTING_SEMESTER).setName(sem.name).setRunnable(new Runnable() {
					@Override
					public void run() {
						actionEditClassTimeButtonCustom(sem.local_id, new ArrayList<SchoolCourseTime>());
					}
				});
			}
			multiChoiceDialogParams.addChoice(OLLAAppAction.DIALOG_OPTION_ADD_CLASS_TO_NEW_SEMESTER).setName(R.string.new_term).setRunnable(new Runnable() {
				@Override
				public void run() {
					actionEditClassTimeButtonCustom(null, new ArrayList<SchoolCourseTime>());
				}
			});
			
			AndroidUtils.showMultiChoiceDialog(multiChoiceDialogParams);
		}
		
		// The UI action is reported as done as soon as the dialog or page is shown, not when the
		// user finishes.
		_callback.onUIActionCompleted();
	}
	
	
	public void actionEditClassTimeButton(@Nullable Integer _calendarId, String _calendarName, List<SchoolCourseTime> _sctList) {
		
		// The section picker opens only when adding a new time to a calendar named like a server
		// section. Editing existing times always goes to the custom editor.
		boolean isSectionOnly = _calendarName != null && this.coursePageCommonInfo.courseTimeCodeSet.contains(_calendarName);
		boolean isNewClassTime = _sctList.isEmpty();
		
		if (isSectionOnly && isNewClassTime) {
			this.actionEditClassTimeButtonSections(_calendarName);
		} else {
			this.actionEditClassTimeButtonCustom(_calendarId, _sctList);
		}
	}
	
	/**
	 * Action for "Add Section"
	 * @param _calendarName
	 * @param _sectionName
	 */
	void actionAddSection(String _calendarName, String _sectionName) {
		
		// A null or empty calendar or section name does nothing.
		if (_calendarName == null || "".equals(_calendarName) || _sectionName == null || "".equals(_sectionName)) {
			return;
		}
		
		//Get the list of course times (School course times, not user event times) that represent the section.
		final List<SchoolCourseTime> schoolCourseTimeList = new ArrayList<SchoolCourseTime>();
		// A group is matched on its first time only. This relies on every time in a group sharing
		// course_time_code and section_name.
		for (List<SchoolCourseTime> localSctList : this.coursePageCommonInfo.sectionsList) {
			if (localSctList.isEmpty()) {
				continue;
			}
			SchoolCourseTime sct = localSctList.get(0);
			if (_calendarName.equals(sct.course_time_code) && _sectionName.equals(sct.section_name)) {
				schoolCourseTimeList.addAll(localSctList);
			}
		}
		
		//Check if we have an error : cannot find the section.
		if (schoolCourseTimeList.isEmpty()) {
			return;
		}
		
		//Check the error if the user has already added the section.
		Activity currentActivity = this.controller.getMainActivity();
		boolean hasCurrentSectionTimes = false;
		for (SchoolCourseTime sct : schoolCourseTimeList) {
			// If even one time of the section is already on the user's courses, the whole add is
			// refused.
			if (this.coursePageCommonInfo.currentSchoolCourseTimeIdSet.contains(sct.local_id)) {
				hasCurrentSectionTimes = true;
				break;
			}
		}
		if (hasCurrentSectionTimes) {
			AndroidUtils.OLLDialogParams params = new AndroidUtils.OLLDialogParams(currentActivity).setMessage(R.string.section_already_added);
			AndroidUtils.showOLLDialog(params);
			return;
		}
		
		//Ask the user to confirm adding the section. Add the section to the courses and sync the calendar.
		final Runnable addSectionRunnable = new Runnable() {
			@Override
			public void run() {
				AbstractPage topSubPage = mainView.getPagesContainer().getTopPage();
				// After the user confirms, the section picker is closed only when it is still the
				// top page.
				if (topSubPage instanceof SelectCourseSectionTimeSubPage) {
					topSubPage.closeSubPage();
				}

				actionAddSectionRun(_calendarName, schoolCourseTimeList);
			}
		};

		String courseAndSectionText = this.controller.getMainActivity().getString(R.string.section) + " " + _sectionName;

		AndroidUtils.OLLDialogParams params = new AndroidUtils.OLLDialogParams(currentActivity).setMessage(currentActivity.getString(R.string.add_section_to_classes_question, courseAndSectionText)).setYesOptionText(currentActivity.getString(R.string.yes)).setNoOptionText(currentActivity.getString(R.string.no)).setYesActionRunnable(addSectionRunnable);
		
		AndroidUtils.showOLLDialog(params);
	}
	/**
	 * Add the section to the Calendar, Manage the asynchronous tasks
	 * @param _calendarName the calendar we wish to add the section too.
	 * @param _schoolCourseTimeList list of school course times that concern the section
	 */
	private void actionAddSectionRun(final String _calendarName, final List<SchoolCourseTime> _schoolCourseTimeList) {
		
		// Get and/or create the calendar for the calendarName
		this.setWaitViewVisible(true);
		// addingCourseTime keeps refreshes deferred while the calendar is looked up or created. It
		// is cleared in actionAddSectionRun on the UI thread.
		this.addingCourseTime = true;
		this.controller.getScheduleManager().getAllCalendarsListFromLocalDB(new CallbackNN<List<UserCalendar>>() {
			@Override
			public void result(@NonNull List<UserCalendar> _calendarList) {
				UserCalendar userCalendar = getMatchingSectionCalendarFromList(_calendarName, _calendarList);
				if (userCalendar == null) {
					// if we have no matching calendar, we create it
					controller.getScheduleManager().applySemesterCalendarCreate(null, _calendarName, null, null, 2, new Callback<UserCalendar>() {
						@Override
						public void result(@Nullable UserCalendar _userCalendar) {
							actionAddSection(_userCalendar, _schoolCourseTimeList);
						}
					});
				} else {
					actionAddSection(userCalendar, _schoolCourseTimeList);
				}
			}
		});
	}
	
	/**
	 * Sets the calendar on the given list of SchoolCourseTime
	 * Then trigger the call to add the SchoolCourse to the calendar
	 * @param _userCalendar the calendar we wish to add the section too.
	 * @param _schoolCourseTimeList list of school course times that concern the section
	 */
	private void actionAddSection(final UserCalendar _userCalendar, final List<SchoolCourseTime> _schoolCourseTimeList) {
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				actionAddSectionRun(_userCalendar, _schoolCourseTimeList);
			}
		});
	}
	
	/**
	 * Add the course times for this section to the calendar
	 * @param _userCalendar the calendar we wish to add the section too.
	 * @param _schoolCourseTimeList list of school course times that concern the section
	 */
	private void actionAddSectionRun(UserCalendar _userCalendar, List<SchoolCourseTime> _schoolCourseTimeList) {
		this.addingCourseTime = false;
		
		// A failed calendar creation still ends the pending request so the wait view can close,
		// and a retry message is shown.
		if (_userCalendar == null) {
			this.requestEndedRun();
			AndroidUtils.showShortToastMessage(this.controller.getMainActivity(), R.string.sync_problem_please_retry);
			return;
		}
		
		for (SchoolCourseTime sct : _schoolCourseTimeList) {
			// The chosen calendar's local id is written onto the shared SchoolCourseTime objects
			// taken from sectionsList.
			sct.calendar_id = _userCalendar.local_id;
		}
		
		// call the calendar to add the given SchoolCourseTime List
		// there are no specific event to delete info.
		
		int currentReminderInfo = this.coursesTab.pageCoursesFooter.getReminderInfo().getSelectedValue().intValue();
		this.controller.getScheduleManager().applySchoolCourseModify(this.coursePageCommonInfo.schoolCourseLocalId, _schoolCourseTimeList, new TreeSet<Integer>()/* no events to delete */, currentReminderInfo);
	}
	
	
	
	
	/**
	 * UserAction
	 * "Set Reminder" Button
	 */
	void actionSetReminder() {
		// an empty list is sent as only the reminder info is updated
		int currentReminderInfo = this.coursesTab.pageCoursesFooter.getReminderInfo().getSelectedValue().intValue();
		this.controller.getScheduleManager().applySchoolCourseModify(this.coursePageCommonInfo.schoolCourseLocalId, new ArrayList<SchoolCourseTime>(), new TreeSet<Integer>()/* no events to delete */, currentReminderInfo);
	}
	
	
	
	
	
	/* ********************************************************************************************************************************
	 * Others
	 */
	
	private static OLLAAppAction getActionForTabSelect(Integer _tabId){
		// Any id that is not a known tab, null included, maps to the details action.
		// getContextFromTabId below does the same for the context.
		if (TAB_ID_COURSES.equals(_tabId)) {
			return OLLAAppAction.MY_CLASSES_SUB_TAB;
		} else if (TAB_ID_SYLLABUS.equals(_tabId)) {
			return OLLAAppAction.DUE_DATES_SUB_TAB;
		} else if (TAB_ID_GRADES.equals(_tabId)) {
			return OLLAAppAction.GRADES_SUB_TAB;
		} else {
			return OLLAAppAction.CLASS_DETAILS_SUB_TAB;
		}
	}
	
	private static OLLAAppContext getContextFromTabId(Integer _tabId) {
		if (TAB_ID_COURSES.equals(_tabId)) {
			return OLLAAppContext.CLASS_MY_CLASSES;
		} else if (TAB_ID_SYLLABUS.equals(_tabId)) {
			return OLLAAppContext.CLASS_DUE_DATES;
		} else if (TAB_ID_GRADES.equals(_tabId)) {
			return OLLAAppContext.CLASS_GRADES;
		} else {
			return OLLAAppContext.CLASS_DETAILS;
		}
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		// Before the view pager exists, the context falls back to the details tab.
		return getContextFromTabId(this.viewPager == null ? null : this.viewPager.getCurrentPageByIndex());
	}
	
	
	/**
	 * Opens the subpage for selecting custom course times
	 */
	private void actionEditClassTimeButtonCustom(@Nullable final Integer _calendarId, List<SchoolCourseTime> _sctList) {
		SelectCourseTimeSubPage newPage = new SelectCourseTimeSubPage(this.mainView, _calendarId, this.coursePageCommonInfo.schoolCourseLocalId, _sctList) {
			@Override
			protected void schoolCourseTimeChangeListChanged(
					final UserCalendar _calendar,
					final List<SchoolCourseTime> _schoolCourseTimesToAdd,
					final List<SchoolCourseTime> _schoolCourseTimesToRemove) {
				
				if (_schoolCourseTimesToAdd.isEmpty() && _schoolCourseTimesToRemove.isEmpty()) {
					return;
				}
				
				final Runnable taskRunnable = new Runnable() {
					@Override
					public void run() {
						//apply the changes
						List<SchoolCourseTime> listToSave = new ArrayList<SchoolCourseTime>();
						listToSave.addAll(_schoolCourseTimesToAdd);
						
						TreeSet<Integer> schoolCourseTimeIdsToDelete = new TreeSet<Integer>();
						for (SchoolCourseTime sct : _schoolCourseTimesToRemove) {
							schoolCourseTimeIdsToDelete.add((sct.local_id));
						}
						
						int currentReminderInfo = coursesTab.pageCoursesFooter.getReminderInfo().getSelectedValue().intValue();
						controller.getScheduleManager().applySchoolCourseModify(coursePageCommonInfo.schoolCourseLocalId, listToSave, schoolCourseTimeIdsToDelete, currentReminderInfo);
						refreshUI();
					}
				};
				
				// With a known calendar the changes are saved right away. Otherwise the editor's
				// calendar is created first, and nothing happens if the editor returned none.
				if (_calendarId != null) {//Case 1 Class time added to existing calendar
					SchoolCourseSubPage.this.setWaitViewVisible(true);
					taskRunnable.run();
					
				} else {// create a new calendar before saving to it
					if (_calendar != null) {
						SchoolCourseSubPage.this.setWaitViewVisible(true);
						// active_from and active_until are multiplied by 1000, as seconds to
						// milliseconds, before the calendar is created. For example, 1000 becomes
						// 1000000.
						controller.getScheduleManager().applySemesterCalendarCreate(Integer.valueOf(OLLAndroidUtils.getUserCalendarColor(controller.getMainActivity(), _calendar)), _calendar.name, Long.valueOf(_calendar.active_from * 1000l), Long.valueOf(_calendar.active_until * 1000l), 1, new Callback<UserCalendar>() {
							@Override
							public void result(@Nullable UserCalendar _calendar) {
								// If creation fails, nothing is saved, and the refresh only brings
								// the page back in line with the stored state.
								if (_calendar == null) {
									refreshUI();
								} else {
									// New times must point at the new calendar's local id before
									// they are saved.
									for (SchoolCourseTime sct : _schoolCourseTimesToAdd) {
										sct.calendar_id = _calendar.local_id;
									}
									taskRunnable.run();
								}
							}
						});
					}
				}
			}
		};
		this.openPage(newPage);
	}
	
	private void actionEditClassTimeButtonSections(String _selectedCourseTimesCode) {
		SelectCourseSectionTimeSubPage newPage = new SelectCourseSectionTimeSubPage(this.mainView, this, _selectedCourseTimesCode, this.coursePageCommonInfo.currentSchoolCourseTimeIdSet, this.coursePageCommonInfo.sectionsList);
		// The section picker opens on the parent container. The custom editor opens through this
		// page.
		this.parent.openPage(newPage);
	}
	
	
	
	private UserCalendar getMatchingSectionCalendarFromList(String _calendarName, List<UserCalendar> _calendarList) {
		UserCalendar toReturn = null;
		
		if (_calendarList != null) {
			
			for (UserCalendar userCalendar : _calendarList) {
				
				// Only type 1 calendars with the exact name qualify. An ongoing one wins right
				// away. Otherwise the last match in the list is returned, or null if none matches.
				if (_calendarName.equals(userCalendar.name) && userCalendar.type == 1) {
					
					if (userCalendar.isOnGoing()) {
						toReturn = userCalendar;
						break;
						
					} else {
						
						toReturn = userCalendar;
					}
				}
			}
		}
		
		return toReturn;
	}
	
}
