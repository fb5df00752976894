/*
 * Shows the user's own courses, keeping only those for which the web service returns course
 * materials, and opens the material list of a picked course. Before each filtering pass,
 * getFilteredItemList gathers the distinct course codes of the local courses and asks the web
 * service for their materials. It stores them, grouped by code, in courseCodeToMaterialListMap.
 * Only then does the superclass filtering run, which calls passesFilter against that map. The same
 * map later supplies the list handed to SchoolCourseMaterialListSubPage when a course is clicked,
 * so a click reflects the last completed fetch.
 */
package com.dravizo.view.page.schedule.subpage.schoolcourselist;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.schedule.eventinfo.SchoolCourseInfo;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.SchoolCourseMaterial;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.schedule.subpage.listandsearchpage.AbstractListAndSearchSubPage;
import com.dravizo.view.page.schedule.subpage.schoolcourse.SchoolCourseMaterialListSubPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * List of the user's courses that have course materials; picking a course opens its materials.
 */
public class SchoolCourseListForMaterialSubPage extends AbstractSchoolCourseListSubPage {

	/**
	 * Materials of the user's courses, keyed by course code.
	 */
	private final Map<String, List<SchoolCourseMaterial>> courseCodeToMaterialListMap = new HashMap<>();

	public SchoolCourseListForMaterialSubPage(MainView _mainView) {
		super(_mainView);
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.course_materials;
	}

	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.COURSE_MATERIAL_LIST;
	}

	@Override
	protected int getEmptyStateTextViewTextResId() {
		return R.string.school_course_materials_empty_state_text;
	}

	@Override
	protected boolean passesFilter(@NonNull Object item) {
		// Only courses with materials pass, so local courses without materials are hidden.
		return item instanceof SchoolCourseInfo && ((SchoolCourseInfo) item).course != null
				&& this.courseCodeToMaterialListMap.containsKey(((SchoolCourseInfo) item).course.course_code);
	}

	/**
	 * The materials are fetched before the superclass filter runs, since passesFilter depends on
	 * courseCodeToMaterialListMap being filled.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void getFilteredItemList(final List<Object> _rawLocalItemList, final Callback<List<Object>> _callback) {
		// A TreeSet drops duplicate codes, so two local entries for the same course ask for its
		// materials once, and it keeps the codes sorted.
		Set<String> courseCodeSet = new TreeSet<>();
		if (_rawLocalItemList != null) {
			// Null entries, entries without a course and courses without a code are skipped, so
			// they are neither sent in the request nor able to pass the filter later.
			for (SchoolCourseInfo sci : (List<SchoolCourseInfo>) (List<?>) _rawLocalItemList) {
				if (sci != null && sci.course != null && sci.course.course_code != null) {
					courseCodeSet.add(sci.course.course_code);
				}
			}
		}

		// Without any course there is no material to fetch.
		if (courseCodeSet.isEmpty()) {
			// Cleared so that materials from an earlier pass cannot let courses through the filter
			// this time.
			this.courseCodeToMaterialListMap.clear();
			SchoolCourseListForMaterialSubPage.super.getFilteredItemList(_rawLocalItemList, _callback);
			return;
		}

		// The superclass filter, and with it the caller's callback, runs only inside this request
		// callback, after the map has been refilled, so filtering never sees a half-built map.
		this.controller.getWebserviceAPISubController().getCourseMaterialList(courseCodeSet, new GetRequestCallBack<ResourcesListResource<SchoolCourseMaterial>>() {
			@Override
			protected void requestResult(@Nullable ResourcesListResource<SchoolCourseMaterial> webServiceResult) {
				SchoolCourseListForMaterialSubPage.this.setMapWithWSQueryResult(webServiceResult);

				SchoolCourseListForMaterialSubPage.super.getFilteredItemList(_rawLocalItemList, _callback);
			}
		});
	}

	/**
	 * Clears and refills the map with the fetched materials grouped by course code; a failed
	 * request (null) leaves it empty.
	 */
	private void setMapWithWSQueryResult(@Nullable ResourcesListResource<SchoolCourseMaterial> webServiceResult) {
		this.courseCodeToMaterialListMap.clear();
		if (webServiceResult != null) {
			for (SchoolCourseMaterial material : webServiceResult.resourcesList) {
				// Example: materials with codes A, A and B give a map of A to a two-item list and
				// B to a one-item list, each list in the order the service returned them.
				List<SchoolCourseMaterial> materialList = this.courseCodeToMaterialListMap.get(material.school_course_code);
				if (materialList == null) {
					materialList = new ArrayList<>();
					this.courseCodeToMaterialListMap.put(material.school_course_code, materialList);
				}
				materialList.add(material);
			}
		}
	}

	@Override
	@Nullable
	protected AbstractListAndSearchSubPage.SearchHandler<SchoolCourse> createSearchHandler() {
		// only the user's own courses are listed
		return null;
	}

	@Override
	protected void actionClickSchoolCourse(SchoolCourse course, OLLAUIActionListenerCallback callback) {
		if (course != null) {
			List<SchoolCourseMaterial> materialList = this.courseCodeToMaterialListMap.get(course.course_code);
			// A course whose materials are not known opens nothing.
			if (materialList != null) {
				this.openPage(new SchoolCourseMaterialListSubPage(this.mainView, materialList));
				callback.onUIActionCompleted(course.id);
			}
		}
	}

}
