package com.dravizo.view.page.schedule.subpage;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uidatainfo.UISemesterInfo;

/**
 * Subpage that displays the "New Term" view allowing the user to enter the new term name, start and end date.
 */
public class NewOrEditSemesterSubPage extends AbstractSubPage {
    /**
     * the calendar to edit if we are editing it, or null if we are creating
     * a new calendar
     */
    @Nullable
    private final UserCalendar calendarToEdit;


    //elements in the UI
    private UISemesterInfo semesterInfo;


    /**
     * Constructor for editing or creating a new calendar
     *
     * @param mainView
     *            the main view
     * @param calendarToEdit
     *            the calendar to edit, or null if we are creating a new calendar
     */
    public NewOrEditSemesterSubPage(MainView mainView, @Nullable UserCalendar calendarToEdit) {
        super(mainView);
        this.calendarToEdit = calendarToEdit;
    }


    /**
     * Action to take when the delete button is pressed
     */
    private void deleteButtonAction() {
        if (this.calendarToEdit != null) {
            Runnable deleteRunnable = new Runnable() {
                @Override
                public void run() {
                    // calendarToEdit was checked non-null before this runnable was built and the
                    // field is final, so the dereference cannot fail.
                    NewOrEditSemesterSubPage.this.controller.getScheduleManager().applyCalendarDelete(NewOrEditSemesterSubPage.this.calendarToEdit.local_id);
                    NewOrEditSemesterSubPage.this.closeSubPage();
                }
            };

            // The delete runs only when the user picks yes; picking no leaves the calendar and the
            // page as they were.
            AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(this.controller.getMainActivity())
                    .setMessage(R.string.remove_term_question)
                    .setYesOptionText(R.string.yes)
                    .setNoOptionText(R.string.no)
                    .setYesActionRunnable(deleteRunnable)
            );
        }
    }


    @Override
    protected void actionValidateButton(OLLAUIActionListenerCallback onUIActionCompleteCallback) {
        //Check if the form is valid.
        if (Utils.isStringNullOrEmpty(this.semesterInfo.getName())) {
            AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(this.controller.getMainActivity())
                    .setMessage(R.string.term_name_cannot_be_empty)
            );
        }
        else {
            // The color may be null; creation passes it on as is, while modify needs an int.
            Integer color = this.semesterInfo.getColor();


            // A null calendarToEdit means create mode; otherwise the existing calendar is updated
            // by its local_id.
            if (this.calendarToEdit == null) {
                //add new semester

                this.controller.getScheduleManager().applySemesterCalendarCreate(
                    color,
                    this.semesterInfo.getName(),
                    this.semesterInfo.getStartDateMillis(),
                    this.semesterInfo.getEndDateMillis()
                );
            }
            else {
                //edit old semester

                int newColor = color == null ? AppBranding.getBrandingColorForUIControl(this.controller.getMainActivity()) : color.intValue();

                // A null color here is replaced by the app branding color, because
                // applyCalendarModify takes a plain int.
                this.controller.getScheduleManager().applyCalendarModify(
                    this.calendarToEdit.local_id,
                    newColor,
                    this.semesterInfo.getName(),
                    this.semesterInfo.getStartDateMillis(),
                    this.semesterInfo.getEndDateMillis()
                );
            }

            // The page closes right after the call, without waiting for a result from the schedule
            // manager.
            closeSubPage();
            onUIActionCompleteCallback.onUIActionCompleted();
        }
    }


    @NonNull
    @Override
    public OLLAAppContext getAnalyticsCurrentContext() {
        return this.calendarToEdit == null ? OLLAAppContext.ADD_SEMESTER : OLLAAppContext.SEMESTER_DETAILS;
    }

    @Override
    public int getLayoutID() {
        return R.layout.subpage_new_or_edit_semester;
    }

    @Override
    protected String getTitleString() {
        // In edit mode the title shows the calendar's own name instead of the generic new-term
        // string.
        return this.calendarToEdit == null ? this.controller.getMainActivity().getString(R.string.new_term) : this.calendarToEdit.name;
    }

    @Override
    public void initComponents(View subpageView) {
        this.semesterInfo = new UISemesterInfo(this.controller, this.calendarToEdit, subpageView);

        View deleteButtonLayout = subpageView.findViewById(R.id.subpage_edit_semester_semester_delete_button);

        if (this.calendarToEdit == null) {
            // There is nothing to delete in create mode, so the button is hidden instead of given
            // a listener.
            deleteButtonLayout.setVisibility(View.GONE);
        }
        else {
        	//hide the validate button for calendars of type 10
        	if(this.calendarToEdit.type == 10){
        		// For type 10 only the validate button is hidden; the delete button still gets its
        		// listener below.
        		this.setValidateButtonVisible(false);
        	} 
            deleteButtonLayout.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.SEMESTER_DELETE_BUTTON) {
                @Override
                public void onClickImpl(View view, OLLAUIActionListenerCallback onUIActionCompleteCallback) {
                    deleteButtonAction();
                    onUIActionCompleteCallback.onUIActionCompleted();
                }
            });
        }
    }

    @Override
    public void viewAdded() {
        super.viewAdded();

        //when we show the sub page, display the software keyboard for the term name field

        //only do this if the field is enabled
        if (this.semesterInfo.semesterNameEditText.isEnabled()) {
            // The keyboard opens only when the name field is enabled, so a read-only name does not
            // pull up the keyboard.
            AndroidUtils.showSoftKeyboard(this.controller.getMainActivity(), this.semesterInfo.semesterNameEditText);
        }
    }

}
