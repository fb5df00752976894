package com.dravizo.view.page.schedule.subpage;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

/**
 * Displays a sub page with the new course form
 */
public abstract class NewCourseSubPage extends AbstractSubPage
{
	/**
	 * Will hold the code used in the course
	 */
	private EditText courseCodeTextView;
	
	/**
	 * Will hold the name used in the course
	 */
	private EditText couseNameEditText;
	
	/**
	 * Will hold the program used in the course
	 */
	private EditText programNameEditText;
	
	/**
	 * The school course created
	 */
	private SchoolCourse createdSchoolCourse = null;
	
	/**
	 * Flag indicating if the request to create the course has been sent already
	 */
	private boolean creationRequestSent = false;
	
	/**
	 * The initial course code
	 */
	private final String initialCourseCode;
	
	/**
	 * Constructor
	 */
	public NewCourseSubPage(MainView mainView, String initialCourseCode)
	{
		super(mainView);
		this.initialCourseCode = initialCourseCode;
	}
	
	
	@Override
	protected void actionValidateButton(OLLAUIActionListenerCallback onUIActionCompleteCallback)
	{
		
		// Once a creation request has gone out, further presses do nothing, so one form cannot
		// create the course twice while the server call is pending.
		if (this.creationRequestSent == true)
		{
			return;
		}
		
		boolean wrongData = false;
		// Check if data is well-formed
		String temp = this.courseCodeTextView.getText().toString();
		// A code shorter than 3 characters is rejected before any request, and the same 3 fills
		// the message placeholder so the text matches the rule.
		if (temp.length() < 3)
		{
			dataIsNotValid(R.string.the_course_code_cannot_be_less_than_x_chars, 3);
			wrongData = true;
		}
		
		if (wrongData)
		{
			return;
		}
		
		// The flag is set before the request is sent, so a repeat press arriving during the call
		// is already blocked; it is never cleared, even when creation fails.
		this.creationRequestSent = true;
		this.controller.getScheduleManager().applySchoolCourseCreate(
			temp,
			this.couseNameEditText.getText().toString(),
			this.programNameEditText.getText().toString(),
			new Callback<SchoolCourse>()
			{

				@Override
				public void result(@Nullable final SchoolCourse _schoolCourse)
				{
					// A null result means creation failed; the toast is shown, yet the page still
					// closes below and the subclass gets null.
					if (_schoolCourse == null)
					{
						AndroidUtils.showShortToastMessage(NewCourseSubPage.this.mainView.getController().getMainActivity(), R.string.could_not_create_school_course);
					}
					
					// run the following code on the UI thread
					NewCourseSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable()
					{
						
						@Override
						public void run()
						{
							// The result is stored and the page closed on the UI thread, because
							// the callback may arrive on another thread.
							processSchoolCourseCreatedCallbackRun(_schoolCourse);
							
						}
						
					});
				}
			}
		);
		
		// This completes the UI action right after sending the request, without waiting for the
		// server result.
		onUIActionCompleteCallback.onUIActionCompleted();
	}
	
	/**
	 * Process callback run
	 */
	private void processSchoolCourseCreatedCallbackRun(SchoolCourse _schoolCourse)
	{
		// Stored here and handed to schoolCourseCreated only after the close animation ends, so
		// the subclass acts once the page is gone.
		this.createdSchoolCourse = _schoolCourse;
		closeSubPage();
	}
	
	/**
	 * Called if data entered is not valid
	 */
	private void dataIsNotValid(int messageResId, Object... formatArgs)
	{
		AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(this.controller.getMainActivity())
			.setMessage(
				this.controller.getMainActivity().getString(
					messageResId,
					formatArgs)
			)
		);
	}
	
	
	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext()
	{
		return OLLAAppContext.CLASS_CREATE;
	}
	
	@Override
	public int getLayoutID()
	{
		return R.layout.subpage_new_course;
	}
	
	@Override
	protected int getTitleStringResId()
	{
		return R.string.new_course;
	}
	
	@Override
	public void initComponents(View subpageView)
	{
		
		this.courseCodeTextView = subpageView.findViewById(R.id.subpage_new_course_code_textview);
		AndroidUtils.setEditTextAndPlaceCursorToTheEnd(this.courseCodeTextView, this.initialCourseCode);
		
		this.couseNameEditText = subpageView.findViewById(R.id.subpage_new_course_name_edittext);
		
		this.programNameEditText = subpageView.findViewById(R.id.subpage_new_course_program_name_edittext);
	}
	
	@Override
	public void viewAnimationRemovalOver()
	{
		// Gets null when creation failed or the page closed with no course created.
		schoolCourseCreated(this.createdSchoolCourse);
	}
	
	protected abstract void schoolCourseCreated(SchoolCourse schoolCourse);
}
