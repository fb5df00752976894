/*
 * Adds a grades tab to the course page's view pager and fills it with one row per semester that
 * has grade info. refreshListAdapterGradesRun reads the course's extra info and the semesters list
 * from the shared CoursePageCommonInfo. The tab, list and adapter are created only on the first
 * run that finds data, then reused and refilled on later runs. GradeViewHolder draws each row's
 * semester name, grading mode and final grade.
 */
package com.dravizo.view.page.schedule.subpage.schoolcourse.tabs;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.drawables.RoundedRectDrawable;
import com.dravizo.androidutils.view.uicomponents.listview.OLLAListView;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.tabview.OLLViewPagerWrapper;
import com.dravizo.controller.OLLController;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseExtraInfo;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.uicomponents.AbstractOLLViewHolder;

import java.util.HashMap;
import java.util.Map;

public class GradesTab {
	private final OLLController controller;
	private final OLLViewPagerWrapper viewPager;
	private final CoursePageCommonInfo coursePageCommonInfo;

	/**
	 * Stays null until the first refresh that finds grade data; a non-null value means the tab has
	 * already been added to the pager.
	 */
	private OLLArrayAdapter<Tuple2NN<String, SchoolCourseExtraInfo>> gradesListAdapter;
	
	
	public GradesTab(@NonNull final MainView mainView, OLLViewPagerWrapper viewPager, CoursePageCommonInfo coursePageCommonInfo) {
		this.gradesListAdapter = null;
		this.controller = mainView.getController();
		this.viewPager = viewPager;
		this.coursePageCommonInfo = coursePageCommonInfo;
	}

	public void refreshListAdapterGradesRun() {
		// Returns before any tab is created when there is no course, no extra info or no
		// semesters.
		if(this.coursePageCommonInfo.schoolCourseInfo == null || this.coursePageCommonInfo.schoolCourseInfo.course == null || this.coursePageCommonInfo.schoolCourseInfo.course.extra_info.isEmpty() || this.coursePageCommonInfo.semestersList.isEmpty()) {
			return;
		}
		// Keyed by the calendar's id, which is matched against each grade entry's calendar_id.
		Map<Integer, UserCalendar> semestersMap = new HashMap<Integer, UserCalendar>();
		for(UserCalendar calendar : this.coursePageCommonInfo.semestersList) {
			semestersMap.put(calendar.id, calendar);
		}
		// Runs once, so repeated refreshes never add a second grades tab.
		if(this.gradesListAdapter == null) {
			OLLAListView listView = new OLLAListView(this.controller.getMainActivity());
			
			this.viewPager.addTabView(listView, this.controller.getMainActivity().getString(R.string.grades));
			// Tab colours are reset because a new tab was just added to the pager.
			this.viewPager.setTabsColors(AppBranding.getBrandingColorForUIControl(controller.getMainActivity()), Color.GRAY);
			
			this.gradesListAdapter = new OLLArrayAdapter<Tuple2NN<String, SchoolCourseExtraInfo>>(this.controller.getMainActivity(), android.R.layout.simple_list_item_1) {
				@Override
				@NonNull
				public View ollGetView(int position, View convertView, ViewGroup parent) {
					Tuple2NN<String, SchoolCourseExtraInfo> data = this.getItem(position);
					return GradeViewHolder.getViewHolderRootView(controller.getMainView(), parent, convertView, data);
				}
				
				@Override
				protected boolean ollIsEnabled(int position) {
					// Grade rows are display only and cannot be selected.
					return false;
				}
			};
			listView.setAdapter(this.gradesListAdapter);
		}
		
		// Rows follow the order of extra_info, not the order of semestersList.
		this.gradesListAdapter.clear();
		for(SchoolCourseExtraInfo gradeData : this.coursePageCommonInfo.schoolCourseInfo.course.extra_info) {
			// Removing the calendar means each semester yields at most one row. For example,
			// entries for calendars 5, 5 and 7 with only semester 5 known give a single row, and
			// entries with unknown calendars are skipped.
			UserCalendar calendar = semestersMap.remove(gradeData.calendar_id);
			if(calendar != null) {
				this.gradesListAdapter.add(new Tuple2NN<String, SchoolCourseExtraInfo>(calendar.name, gradeData));
			}
		}
	}
	
	
	public static final class GradeViewHolder extends AbstractOLLViewHolder<Tuple2NN<String, SchoolCourseExtraInfo>> {
		private final TextView semesterNameTextView;
		private final TextView gradingModeTextView;
		private final TextView gradeTextView;
		
		
		public GradeViewHolder(@NonNull MainView mainView, ViewGroup parent) {
			super(mainView, parent);

			this.semesterNameTextView = (TextView) this.rootView.findViewById(R.id.component_school_course_grade_semester_name_textview);
			this.gradingModeTextView = (TextView) this.rootView.findViewById(R.id.component_school_course_grade_grading_mode_textview);
			this.gradeTextView = (TextView) this.rootView.findViewById(R.id.component_school_course_grade_grade_textview);
			
			// The grade text sits on a rounded badge in the app's branding colour, set once per
			// holder.
			Drawable bgDrawable = new RoundedRectDrawable(this.controller.getMainActivity(), AppBranding.getBrandingColorForUIControl(this.controller.getMainActivity()));
			AndroidUtils.setBackgroundDrawable(this.gradeTextView, bgDrawable);
		}
		
		@NonNull
		public static View getViewHolderRootView(MainView mainView, ViewGroup parent, View convertView, Tuple2NN<String, SchoolCourseExtraInfo> data) {
			return AbstractOLLViewHolder.getViewHolderRootView(GradeViewHolder.class, mainView, parent, convertView, data);
		}
		
		@Override
		protected int getLayoutResId() {
			return R.layout.component_school_course_grade;
		}
		
		@Override
		protected void setViewHolderContent(Tuple2NN<String, SchoolCourseExtraInfo> gradeData) {
			
			this.semesterNameTextView.setText(gradeData.get1());
			
			SchoolCourseExtraInfo gradeInfo = gradeData.get2();
			// An empty or null final grade is shown as the localized "n/a" text.
			String finalGrade = Utils.isStringNullOrEmpty(gradeInfo.final_grade) ? this.controller.getMainActivity().getString(R.string.n_a) : gradeInfo.final_grade;
			// The grading mode string is inserted into a localized template.
			this.gradingModeTextView.setText(this.mainView.getController().getMainActivity().getString(R.string.grading_mode_x,gradeInfo.grading_mode_str));
			this.gradeTextView.setText(finalGrade);
		}
	}

}
