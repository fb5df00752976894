/*
 * Binds the course details tab: code, title, description, and buttons for course materials, exams,
 * the study timer and adding class times. The constructor wires every listener once. The update
 * methods copy new data into this object's own lists and show or hide the matching buttons.
 * Because the listeners read those lists when tapped, each button opens its subpage with the data
 * from the latest update.
 */
package com.dravizo.view.page.schedule.subpage.schoolcourse.tabs;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SchoolCourseExamTime;
import com.dravizo.studentlifemobileapi.resource.SchoolCourseMaterial;
import com.dravizo.view.MainView;
import com.dravizo.view.page.schedule.subpage.schoolcourse.SchoolCourseExamTimesSubPage;
import com.dravizo.view.page.schedule.subpage.schoolcourse.SchoolCourseMaterialListSubPage;
import com.dravizo.view.page.schedule.subpage.studytimer.StudyTimerSubPage;

import java.util.ArrayList;
import java.util.List;

public class SchoolCourseDetailsUI {
	@NonNull
	public final View rootView;
	
	/**
	 * Course Details Tab UI component
	 */
	@NonNull
	private final TextView codeTextView;
	@NonNull
	private final TextView titleTextView;
	@NonNull
	private final TextView descriptionTextView;
	
	@NonNull
	private final View courseMaterialsButton;
	@NonNull
	private final View examsButton;
	@NonNull
	private final View studyTimerButton;
	
	/**
	 * Course Details Tab data
	 */
	@NonNull
	private final List<SchoolCourseMaterial> courseMaterialList = new ArrayList<SchoolCourseMaterial>();
	/**
	 * Both lists are owned here and refilled in place, never replaced, so the click listeners
	 * built in the constructor always read the current contents.
	 */
	@NonNull
	private final List<SchoolCourseExamTime> examTimesList = new ArrayList<SchoolCourseExamTime>();
	
	
	

	/**
	 * @param schoolId the school ID of the school course being displayed, needed for the study timer
	 */
	public SchoolCourseDetailsUI(final int schoolId, @NonNull final MainView mainView, @NonNull View rootView) {
		// Passing no listener means the add or edit class times button is always hidden.
		this(schoolId, mainView, rootView, null);
	}
	
	
	
	/**
	 * @param schoolId the school ID of the school course being displayed, needed for the study timer
	 * @param addCourseTimesOnClickListener if null the add or edit class times button will not be displayed
	 */
	public SchoolCourseDetailsUI(final int schoolId, @NonNull final MainView mainView, @NonNull View rootView, @Nullable View.OnClickListener addCourseTimesOnClickListener) {
		AndroidUtils.createDummyInterceptingClickListener(rootView);// no click goes through
		
		this.rootView = rootView;
		this.codeTextView = (TextView) rootView.findViewById(R.id.subpage_school_course_details_content_code_textview);
		this.titleTextView = (TextView) rootView.findViewById(R.id.subpage_school_course_details_content_title_textview);
		this.descriptionTextView = (TextView) rootView.findViewById(R.id.subpage_school_course_details_content_description_textview);
		
		// Kept local because only its listener or visibility is set, here and nowhere else.
		View addCourseTimesButton = rootView.findViewById(R.id.subpage_school_course_details_content_add_classes_button);

		
		this.courseMaterialsButton = rootView.findViewById(R.id.subpage_school_course_details_content_course_material_button);
		this.examsButton = rootView.findViewById(R.id.subpage_school_course_details_content_exams_button);
		
		/*
		 * Setup add / edit course times button
		 */
		if(addCourseTimesOnClickListener != null && mainView.getController().getScheduleManager().isCustomCourseTimesEnabled()) {
			// The button needs both a listener and custom course times enabled in the schedule
			// manager; otherwise it is removed from the layout.
			addCourseTimesButton.setOnClickListener(addCourseTimesOnClickListener);
		}else {
			addCourseTimesButton.setVisibility(View.GONE);
		}
		
		/*
		 * Setup course materials, exams and study timer button listener
		 */
		this.courseMaterialsButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.COURSE_DETAILS_MATERIALS_BUTTON) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				// An empty list makes the tap do nothing, and the callback is not completed.
				if(!courseMaterialList.isEmpty()) {
					mainView.openPage(new SchoolCourseMaterialListSubPage(mainView, courseMaterialList));
					callback.onUIActionCompleted();
				}
			}
		});
		
		this.examsButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.COURSE_DETAILS_EXAMS_BUTTON) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				if(!examTimesList.isEmpty()) {
					// The exam subpage receives this object's own list.
					mainView.openPage(new SchoolCourseExamTimesSubPage(mainView, examTimesList));
					callback.onUIActionCompleted();
				}
			}
		});
		
		this.studyTimerButton = rootView.findViewById(R.id.subpage_school_course_details_content_study_button);
		// The study timer opens for the school ID given to the constructor and needs no loaded
		// data.
		this.studyTimerButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.STUDY_HEADER_BUTTON) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				mainView.openPage(new StudyTimerSubPage(mainView, schoolId));
				callback.onUIActionCompleted();
			}
		});
	}
	
	
	
	/**
	 * A null list clears the materials and hides the button, the same as an empty one.
	 */
	public void updateCourseMaterials(@Nullable List<SchoolCourseMaterial> newCourseMaterialsList) {
		this.courseMaterialList.clear();
		if(newCourseMaterialsList != null) {
			this.courseMaterialList.addAll(newCourseMaterialsList);
		}
		this.courseMaterialsButton.setVisibility(this.courseMaterialList.isEmpty() ? View.GONE : View.VISIBLE);
	}
	
	
	/**
	 * Copies only the resource's resourcesList; null hides the exams button.
	 */
	public void updateExamTimesList(@Nullable ResourcesListResource<SchoolCourseExamTime> newExamTimesListResourcesList) {
		this.examTimesList.clear();
		if(newExamTimesListResourcesList != null) {
			this.examTimesList.addAll(newExamTimesListResourcesList.resourcesList);
		}
		this.examsButton.setVisibility(this.examTimesList.isEmpty() ? View.GONE : View.VISIBLE);
	}

	
	
	/**
	 * The study timer button stays as laid out until this is first called.
	 */
	public void updateHasCourseTimesStatus(boolean hasCourseTimes) {
		this.studyTimerButton.setVisibility(hasCourseTimes ? View.VISIBLE : View.GONE);
	}
	
	public void updateWithSchoolCourseData(@NonNull String courseCode, @NonNull String courseTitle, @Nullable String courseDescription) {
		this.codeTextView.setText(courseCode);
		this.titleTextView.setText(courseTitle);
		// A null description leaves whatever text the view already had.
		if(courseDescription != null) {
			this.descriptionTextView.setText(courseDescription);
		}
	}

}
