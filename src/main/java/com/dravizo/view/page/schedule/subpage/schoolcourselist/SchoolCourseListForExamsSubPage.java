/*
 * Lists the user's school courses that have official exam times and lets the user search exam
 * times online. Choosing a course opens SchoolCourseExamTimesSubPage with that course's exam
 * times. Before local filtering continues, getFilteredItemList fetches exam times for every local
 * course id and stores them per course id, together with the set of ids that have exams, which
 * passesFilter reads. Search results go into a separate map, and a click checks the local map
 * first and then the search map. Each time the page is added it may show a popup text taken from
 * OLLController.
 */
package com.dravizo.view.page.schedule.subpage.schoolcourselist;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.schedule.eventinfo.SchoolCourseInfo;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.SchoolCourseExamTime;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.schedule.subpage.listandsearchpage.AbstractListAndSearchSubPage;
import com.dravizo.view.page.schedule.subpage.schoolcourse.SchoolCourseExamTimesSubPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

@SuppressLint("InflateParams")
public class SchoolCourseListForExamsSubPage extends AbstractSchoolCourseListSubPage {

    /**
     * Exam times of the user's own courses, keyed by school_course_id and rebuilt on every local
     * fetch.
     */
    private final Map<Integer, List<SchoolCourseExamTime>> localCourseIdToExamTimeListMap = new HashMap<>();
    /**
     * Ids of local courses that have at least one exam time; passesFilter checks course ids
     * against it.
     */
    private final Set<Integer> courseWithExamIdSet = new TreeSet<>();

    /**
     * Exam times from the latest search, kept apart so a new search does not wipe the local map.
     */
    private final Map<Integer, List<SchoolCourseExamTime>> searchResultCourseIdToExamTimeListMap = new HashMap<>();

    public SchoolCourseListForExamsSubPage(MainView _mainView) {
	super(_mainView);
    }

    @Override
    protected int getTitleStringResId() {
	return R.string.exams;
    }

    @NonNull
    @Override
    public OLLAAppContext getAnalyticsCurrentContext() {
	return OLLAAppContext.EXAM_SEARCH;
    }

    @Override
    protected int getEmptyStateTextViewTextResId() {
	return R.string.school_course_exams_empty_state_text;
    }

    @Override
    protected boolean passesFilter(@NonNull Object item) {
	// Only courses with exam times pass, so local courses without exams are hidden.
	// The local items are the SchoolCourseInfo objects given by getLocalItemList.
	return item instanceof SchoolCourseInfo && ((SchoolCourseInfo) item).course != null //
		&& this.courseWithExamIdSet.contains(((SchoolCourseInfo) item).course.id);
    }

    /**
     * The chain to the parent's filtering is delayed until the web service answers, so the filter
     * and the click maps hold the fetched exam times by then.
     */
    @Override
    protected void getFilteredItemList(List<Object> _rawLocalItemList, Callback<List<Object>> _callback) {
	// We will first fetch all exam times of our local courses
	Set<Integer> courseIdSet = new TreeSet<>();
	// Null entries and entries without a course are skipped; a course id appearing twice is
	// requested only once because of the set.
	for (SchoolCourseInfo sci : (List<SchoolCourseInfo>) (List<?>) _rawLocalItemList) {
	    if (sci != null && sci.course != null) {
		courseIdSet.add(sci.course.id);
	    }
	}
	// fetching exam times
	this.controller.getWebserviceAPISubController().getSchoolCourseExamTimes(courseIdSet, new GetRequestCallBack<ResourcesListResource<SchoolCourseExamTime>>() {
	    @Override
	    protected void requestResult(ResourcesListResource<SchoolCourseExamTime> webServiceResult) {
		// Processing exam times
		setMapWithWSQueryResult(localCourseIdToExamTimeListMap, webServiceResult, courseWithExamIdSet, null);

		// We can now superCall getFilteredItemList
		SchoolCourseListForExamsSubPage.super.getFilteredItemList(_rawLocalItemList, _callback);
	    }
	});
    }

    /**
     * Groups exam times by school_course_id. The first time of each course creates its list,
     * records the id and builds one SchoolCourse. Three times for course 7 and one for course 9
     * give {7: three items, 9: one item}, two ids and two courses. A null result leaves the map
     * empty.
     */
    private void setMapWithWSQueryResult(Map<Integer, List<SchoolCourseExamTime>> map, ResourcesListResource<SchoolCourseExamTime> webServiceResult, @Nullable Set<Integer> courseIdSet, @Nullable List<SchoolCourse> schoolCourseResultList) {
	map.clear();

	if (webServiceResult != null) {
	    for (SchoolCourseExamTime sect : webServiceResult.resourcesList) {
		List<SchoolCourseExamTime> courseExamTimeList = map.get(sect.school_course_id);
		if (courseExamTimeList == null) {
		    courseExamTimeList = new ArrayList<>();
		    map.put(sect.school_course_id, courseExamTimeList);

		    if (courseIdSet != null) {
			courseIdSet.add(sect.school_course_id);
		    }

		    // given the sect, can construct a SchoolCourse object
		    if (schoolCourseResultList != null) {
			// The empty description makes setParamsWithSchoolCourse skip the long description for
			// these search rows.
			schoolCourseResultList.add(new SchoolCourse(sect.school_course_id, sect.course_name, sect.course_code, ""));
		    }
		}
		courseExamTimeList.add(sect);
	    }
	}
    }

    @Override
    @Nullable
    protected AbstractListAndSearchSubPage.SearchHandler<SchoolCourse> createSearchHandler() {
	return new AbstractListAndSearchSubPage.SearchHandler<SchoolCourse>() {

	    @Override
	    public void performSearch(String searchString, Callback<List<SchoolCourse>> _callback) {
		// Searches exam times by text rather than by course id, and hands back one SchoolCourse
		// per course found.
		controller.getWebserviceAPISubController().getSchoolCourseExamTimes(searchString, new GetRequestCallBack<ResourcesListResource<SchoolCourseExamTime>>() {
		    @Override
		    protected void requestResult(ResourcesListResource<SchoolCourseExamTime> webServiceResult) {

			// Processing exam times
			List<SchoolCourse> schoolCourseResultList = new ArrayList<>();
			setMapWithWSQueryResult(searchResultCourseIdToExamTimeListMap, webServiceResult, null, schoolCourseResultList);
		
			// We are ready to give the search result!
			_callback.result(schoolCourseResultList);
		    }
		});

	    }

	    @Override
	    public int getNoSearchResultTextResId() {
		return R.string.no_exam_times_found;
	    }

	    @Override
	    @Nullable
	    public Runnable getNoSearchResultClickRunnable() {
		// No action is offered when a search finds nothing.
		return null;
	    }
	};
    }

    @Override
    protected void actionClickSchoolCourse(SchoolCourse course, OLLAUIActionListenerCallback callback) {
	// The local map is checked before the search map, so a course found both ways opens with its
	// local exam times.
	if (course != null) {
	    // The maps are keyed by school_course_id, the course's web service id.
	    List<SchoolCourseExamTime> examLit = this.localCourseIdToExamTimeListMap.get(course.id);

	    // Not local course or free of exam, let's try to get the exam from
	    // our search results
	    if (examLit == null) {
		examLit = this.searchResultCourseIdToExamTimeListMap.get(course.id);
		// Still nothing, time to quit
		if (examLit == null) {
		    // With no exam times in either map, the click does nothing.
		    return;
		}
	    }

	    this.openPage(new SchoolCourseExamTimesSubPage(this.mainView, examLit));
	}
    }

  @Override
  public void viewAdded() {
    super.viewAdded();
    
    // display the special exam popup text, if there is one
    String specialExamPopupText = OLLController.getSpecialExamPopupText(this.controller.getMainActivity());
    if (!Utils.isStringNullOrEmpty(specialExamPopupText)) {
      AndroidUtils.OLLDialogParams dialogParams = new AndroidUtils.OLLDialogParams(this.controller.getMainActivity());
      dialogParams.setMessage(specialExamPopupText);
      AndroidUtils.showOLLDialog(dialogParams);
    }
  }

}
