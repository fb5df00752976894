/*
 * Shows a searchable list of school courses in which a click opens the course page on its courses
 * tab and reports the course code to analytics. Search text goes to a web-service lookup by name,
 * and the result reaches the list through the given callback. When the schedule manager reports
 * custom course times as enabled, an empty search offers a "new class" action instead of the plain
 * no-results text. That action closes the search, opens a creation page seeded with the typed
 * text, and then opens the created course as if it had been clicked.
 */
package com.dravizo.view.page.schedule.subpage.schoolcourselist;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.AnalyticsManager;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.schedule.subpage.NewCourseSubPage;
import com.dravizo.view.page.schedule.subpage.listandsearchpage.AbstractListAndSearchSubPage;
import com.dravizo.view.page.schedule.subpage.schoolcourse.SchoolCourseSubPage;

import java.util.List;

public class SchoolCourseListSubPage extends AbstractSchoolCourseListSubPage {

	
	public SchoolCourseListSubPage(MainView mainView) {
		super(mainView);
	}

	@Override
	protected void actionClickSchoolCourse(SchoolCourse course, @Nullable OLLAUIActionListenerCallback ollUIActionListenerCallback) {
		// A null course does nothing: no page is opened and no analytics event is sent.
		if (course != null) {
			//display the course subpage
			this.openPage(new SchoolCourseSubPage(this.mainView, SchoolCourseSubPage.TAB_ID_COURSES,
					course.local_id, course.course_code, course.course_name, course.course_description));
			
			// The callback is null when this is reached from the course-creation path below, so
			// newly created courses open without reporting a UI action.
			if (ollUIActionListenerCallback != null) {
				AnalyticsManager.EventPropertiesBuilder builder = new AnalyticsManager.EventPropertiesBuilder();
				builder.set(AnalyticsManager.EventProperties.OBJECT_NAME.friendlyName, course.course_code);
				// Analytics gets the course's server id, while the page above is opened with its
				// local_id.
				ollUIActionListenerCallback.onUIActionCompleted(course.id, builder.build());
			}
		}
	}
	
	@Override
	@Nullable
	protected AbstractListAndSearchSubPage.SearchHandler<SchoolCourse> createSearchHandler() {
		return new AbstractListAndSearchSubPage.SearchHandler<SchoolCourse>() {
			
			

			@Override
			public Runnable getNoSearchResultClickRunnable() {
				// Special integration with Custom Course Enabled Controls
				// If Custom Course is enabled,
				// -> if no results, show a button to add the course 
				if (!SchoolCourseListSubPage.this.controller.getScheduleManager().isCustomCourseTimesEnabled()) {
					// Returning null means an empty result has no click action, and the no-results
					// text below checks the same flag, so the label and the action always agree.
					return null;
				}
				return new Runnable() {
					@Override
					public void run() {
						String searchText = SchoolCourseListSubPage.this.uiSearchInfo.getSearchEditText().getText().toString();
						// If the typed text is shorter than the minimum search length, the click
						// does nothing and the search stays open.
						if (searchText.length() >= AbstractListAndSearchSubPage.getMinimumSearchCharNumber()) {
							//close the search 
							AndroidUtils.hideSoftKeyboard(SchoolCourseListSubPage.this.mainView.getController().getMainActivity(), SchoolCourseListSubPage.this.uiSearchInfo.getSearchEditText());
							// The keyboard is hidden through the search field first, and then the
							// search is closed before the creation page opens.
							SchoolCourseListSubPage.this.uiSearchInfo.closeSearch();
							
							//if the option is enabled, we open the new course page with the search parameters
							SchoolCourseListSubPage.this.openPage(new NewCourseSubPage(SchoolCourseListSubPage.this.mainView, searchText) {
								@Override
								protected void schoolCourseCreated(SchoolCourse schoolCourse) {
									// A null result opens nothing; otherwise the new course is
									// shown exactly like a clicked row, but with no analytics
									// callback.
									if (schoolCourse != null) {
										SchoolCourseListSubPage.this.actionClickSchoolCourse(schoolCourse, null);
									}
								}
							});
						}
					}
				};
			}
			
			@Override
			public int getNoSearchResultTextResId() {
				// Special integration with Custom Course Enabled Controls
				if (!SchoolCourseListSubPage.this.controller.getScheduleManager().isCustomCourseTimesEnabled()) {
					return R.string.no_search_results;
				}
				
				// This label goes with the creation runnable above, so it is only shown when that
				// action exists.
				return R.string.new_class;
			}
			
			@Override
			public void performSearch(String searchText, final Callback<List<SchoolCourse>> callback) {
				// The lookup runs asynchronously, and the list is filled only when requestResult
				// passes the answer to the callback.
				SchoolCourseListSubPage.this.controller.getWebserviceAPISubController().getSchoolCourseByName(searchText, new GetRequestCallBack<ResourcesListResource<SchoolCourse>>() {

					@Override
					protected void requestResult(ResourcesListResource<SchoolCourse> webServiceResponse) {
						// A null response passes null rather than an empty list, so the receiving
						// code must handle both.
						if (webServiceResponse == null) {
							callback.result(null);
						}
						else {
							callback.result(webServiceResponse.resourcesList);
						}
					}
				});
			}
		};
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.courses;
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.CLASS_SEARCH;
	}
	
	@Override
	protected int getEmptyStateTextViewTextResId() {
		return R.string.school_course_empty_state_text;
	}
	
}
