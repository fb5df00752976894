/*
 * Builds the semester edit form inside an existing layout and reads the entered values back
 * through getters. With no calendar, or an ongoing one, the dates run from today (from the
 * schedule manager) to the same day one year later; otherwise they come from the calendar's stored
 * millisecond bounds. The start and end date views are linked by a one-year interval, and the name
 * field is prefilled when a calendar is given. Ongoing calendars and calendars of type 10 get a
 * read-only name and date buttons, and type 10 also hides the color picker.
 */
package com.dravizo.view.uidatainfo;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.controller.OLLController;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.view.uicomponents.radiobuton.ColorSelectionRadioGroup;
import com.dravizo.view.uidatainfo.time.UIDateEndTimeInfo;
import com.dravizo.view.uidatainfo.time.UIDateIntervalInfo;
import com.dravizo.view.uidatainfo.time.UIDateStartTimeInfo;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class UISemesterInfo {

    //View related
    public final EditText semesterNameEditText;
    
    //UI Date Views
    private final UIDateStartTimeInfo startDateInfo;
    private final UIDateEndTimeInfo endDateInfo;
    
    //ColorSelectionPicker
    private final ColorSelectionRadioGroup colorSelectionRadio;
    
    /**
     * The calendar is null when creating; every view must already exist under rootView, since each
     * lookup is cast and used without a null check.
     */
    public UISemesterInfo(OLLController controller, @Nullable UserCalendar c, View rootView) {
        semesterNameEditText = (EditText)rootView.findViewById(R.id.component_semester_info_edition_name_edittext);

        GregorianCalendar gc_activeFrom;
        GregorianCalendar gc_activeUntil;

        if ((c == null) || c.isOnGoing()) {

            //creation or on-going semester: from today, for one year
            gc_activeFrom = controller.getScheduleManager().getTodaysDay().getGregorianCalendar();
            // Keeps month and day and adds one to the year, so a start in month M of year Y ends
            // in month M of year Y+1; GregorianCalendar is lenient by default, so a 29 February
            // start rolls over to 1 March.
            gc_activeUntil = new GregorianCalendar(gc_activeFrom.get(Calendar.YEAR) + 1, gc_activeFrom.get(Calendar.MONTH), gc_activeFrom.get(Calendar.DATE));

        }
        else {
            //edition
            gc_activeFrom = new GregorianCalendar();
            // Millisecond values are read in the device's default time zone, since new
            // GregorianCalendar() uses it.
            gc_activeFrom.setTimeInMillis(c.getActiveFromValueMillis());

            gc_activeUntil = new GregorianCalendar();
            gc_activeUntil.setTimeInMillis(c.getActiveUntilValueMillis());
        }

        // The mode is passed unchanged to both date views: 1 by default, 3 for an ongoing
        // calendar.
        int dateInfoType = 1;

        if (c != null) {
            AndroidUtils.setEditTextAndPlaceCursorToTheEnd(this.semesterNameEditText, c.name);
        }
        
        if ((c != null) && c.isOnGoing()) {
            dateInfoType = 3;
        }

        this.startDateInfo = new UIDateStartTimeInfo(controller.getMainActivity(), gc_activeFrom, rootView, dateInfoType) {
            @Override
            protected int getTextViewTextResId() {
                return R.string.start_date;
            }
        };

        // After this view is built it is linked to the start view by a 365-day interval; that
        // constant is computed in longs because 365·24·60·60·1000 = 31,536,000,000 exceeds the int
        // range.
        this.endDateInfo = new UIDateEndTimeInfo(controller.getMainActivity(), gc_activeUntil, rootView, dateInfoType) {
            @Override
            protected int getTextViewTextResId() {
                return R.string.end_date;
            }           
        };
        
        //links start and end dates, with a one year interval
        new UIDateIntervalInfo(startDateInfo, endDateInfo, 365L * 24L * 60L * 60L * 1000L);

        //if on-going or other event
        boolean setUIComponentsNotEditable = (c != null) && (c.isOnGoing() || (c.type == 10));
        // Only the name and the date buttons are locked; the color picker stays usable for ongoing
        // calendars.
        if (setUIComponentsNotEditable) {
            semesterNameEditText.setEnabled(false);
            this.startDateInfo.setButtonsEnabled(false);
            this.endDateInfo.setButtonsEnabled(false);
        }   

        //color selection
        View colorContainer = rootView.findViewById(R.id.subpage_edit_semester_semester_color_selection_container);
        this.colorSelectionRadio = (ColorSelectionRadioGroup) rootView.findViewById(R.id.subpage_edit_semester_semester_color_selection_radio);
        
        //create
        if (c == null) {
            colorContainer.setVisibility(View.VISIBLE);
            // A new semester starts with the first color preselected.
            this.colorSelectionRadio.selectIndex(0);
        }
        else {
            //edit other event
            if (c.type == 10) {
                colorContainer.setVisibility(View.GONE);
            }
            //edit other semester
            else {
                colorContainer.setVisibility(View.VISIBLE);
                // The stored color string is parsed, and the branding color for UI controls is
                // given to parseColor as its second argument.
                this.colorSelectionRadio.selectColor(AndroidUtils.parseColor(c.color, AppBranding.getBrandingColorForUIControl(controller.getMainActivity())));
            }
        }

    }

    /**
     * Nullable as annotated; for type 10 calendars this constructor selects no color.
     */
    @Nullable
    public Integer getColor() {
        return this.colorSelectionRadio.getSelectedColor();
    }
    
    public long getEndDateMillis() {
        return this.endDateInfo.getTimeInMillis();
    }
    
    public String getName() {
        return this.semesterNameEditText.getText().toString();
    }
    
    public long getStartDateMillis() {
        return this.startDateInfo.getTimeInMillis();
    }

}
