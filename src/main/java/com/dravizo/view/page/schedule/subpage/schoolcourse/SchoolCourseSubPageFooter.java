/*
 * Builds the footer shown under a school course subpage, with a reminder spinner and a
 * delete-course button. Choosing a reminder value calls back into the parent page's
 * actionSetReminder. A delete asks the user to confirm, then closes the page and deletes the
 * course through the schedule manager. updateCourseInfo reads the parent's shared
 * CoursePageCommonInfo and must be called again whenever that info changes, to refresh visibility
 * and the selected reminder.
 */
package com.dravizo.view.page.schedule.subpage.schoolcourse;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uidatainfo.UIMultiIntegerChoiceFromSpinnerInfo;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.schedule.eventinfo.SchoolCourseInfo;
import com.dravizo.view.page.schedule.subpage.schoolcourse.tabs.CoursePageCommonInfo;

/**
 * The footer layout is inflated with a null root, which this annotation lets pass the lint check.
 */
@SuppressLint("InflateParams")
public class SchoolCourseSubPageFooter {
	
	/***********************************************
	 * footer reminder
	 ***********************************************/
	private final UIMultiIntegerChoiceFromSpinnerInfo reminderInfo;

	private final View rootView;
	
	/**
	 * The reminder container
	 */
	private final View reminderContainer;
	
	/**
	 *  delete course button
	 */
	private final Button deleteCourseButton;
	
	@NonNull
	private final CoursePageCommonInfo coursePageCommonInfo;
	
	public SchoolCourseSubPageFooter (final OLLController controller, final SchoolCourseSubPage parentPage) {
		// This holds the parent's object itself, so updateCourseInfo always reads the parent's
		// current values.
		this.coursePageCommonInfo = parentPage.coursePageCommonInfo;
		
		LayoutInflater layoutInflater = AndroidUtils.getLayoutInflaterFromContext(controller.getMainActivity());
		// With no parent, layout params are not applied here; the caller attaches the view it gets
		// from getView.
		this.rootView = layoutInflater.inflate(R.layout.subpage_school_course_main_list_courses_footer, null, false);
				
		this.reminderContainer = this.rootView.findViewById(R.id.subpage_school_course_reminder_container);
		this.reminderInfo = new UIMultiIntegerChoiceFromSpinnerInfo(this.rootView.getContext(),
				this.rootView,
				R.id.subpage_school_course_reminder_spinner,
				R.array.courseReminderTimeStrings,
				R.array.courseReminderTimeValues,
				OLLAAppAction.REMINDER_VALUE_SELECTED) {
			@Override
			protected void selectedValueChanged () {
				// Each change to the spinner's selection is forwarded to the parent page to apply
				// the reminder.
				parentPage.actionSetReminder();
			}
		};
		
		this.deleteCourseButton = (Button) this.rootView.findViewById(R.id.subpage_school_course_delete_button);
		this.deleteCourseButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CLASS_DELETE_BUTTON) {

			@Override
			public void onClickImpl (View v, OLLAUIActionListenerCallback analyticsCallback) {
				
				// This runs only on the dialog's yes option; the page is closed before the course
				// is deleted by its local id.
				Runnable deleteAction = new Runnable() {
					@Override
					public void run () {
						parentPage.closeSubPage();
						controller.getScheduleManager().applySchoolCourseDelete(parentPage.coursePageCommonInfo.schoolCourseLocalId);
					}
				};
				
				AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(
						controller.getMainActivity())
						.setMessage(R.string.remove_all_class_times_question)
						.setYesOptionText(R.string.yes)
						.setNoOptionText(R.string.no)
						.setYesActionRunnable(deleteAction));
				
				
				// Analytics completion is reported once the dialog is shown, before and regardless
				// of the user's answer.
				analyticsCallback.onUIActionCompleted();
			}
		});
		
	}
	
	public UIMultiIntegerChoiceFromSpinnerInfo getReminderInfo () {
		return this.reminderInfo;
	}
	
	public View getView () {
		return this.rootView;
	}
	
	public void updateCourseInfo () {
		SchoolCourseInfo schoolCourseInfo = this.coursePageCommonInfo.schoolCourseInfo;
		
		// The reminder controls are hidden when the course has only ongoing times.
		this.reminderContainer.setVisibility(this.coursePageCommonInfo.hasOnlyOnGoingCourseTimes ? View.GONE : View.VISIBLE);
		
		if (schoolCourseInfo == null) {
			// no school course info => unknown course
			this.reminderInfo.selectIndex(6);
			this.deleteCourseButton.setVisibility(View.GONE);
		}
		else {
			// The reminder time in milliseconds is cast to int and matched against the values
			// array to select the spinner entry.
			this.reminderInfo.selectIndexForValue((int)schoolCourseInfo.preReminderTimeMillis);
			this.deleteCourseButton.setVisibility(View.VISIBLE);
		}
	}
}
