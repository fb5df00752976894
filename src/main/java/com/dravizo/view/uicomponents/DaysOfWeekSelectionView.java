/*
 * Shows seven day check boxes in a horizontal row, lets callers preset which days are checked, and
 * reads back the checked days as sorted day codes. Each box maps to a Calendar day constant, which
 * an optional converter turns into the caller's own code both when presetting and when reading, so
 * the converter should be set before either call. Touch input can be switched off so the row only
 * displays a selection. The box fields and array are filled in onFinishInflate, which must have
 * run before any selection method is used.
 */
package com.dravizo.view.uicomponents;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;

import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * View used to select certain days of the week
 * like weekdays, saturdays, sundays
 */
@SuppressLint("InflateParams")
public class DaysOfWeekSelectionView extends LinearLayout {

	/**
	 * Codes last passed to setSelectedDaysCodeList; as a TreeSet it drops duplicates, and it is
	 * only read to decide which boxes to check.
	 */
	private final Set<Integer> selectedDaysCodeList;

	/**
	 * Sunday-to-Saturday order; null until onFinishInflate.
	 */
	private CheckBox[] daysToggleButtons;

	private CheckBox sundayButton;
	private CheckBox mondayButton;
	private CheckBox tuesdayButton;
	private CheckBox wednesdayButton;
	private CheckBox thursdayButton;
	private CheckBox fridayButton;
	private CheckBox saturdayButton;

	/**
	 * Null means Calendar codes are used unchanged.
	 */
	private DayCodeConverter dayCodeConverter;
	/**
	 * Starts true in every constructor; false blocks touches in dispatchTouchEvent.
	 */
	private boolean editable;

	@TargetApi(21)
	public DaysOfWeekSelectionView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);

		this.selectedDaysCodeList = new TreeSet<>();
		this.dayCodeConverter = null;
		this.editable = true;
	}

	@TargetApi(11)
	public DaysOfWeekSelectionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.selectedDaysCodeList = new TreeSet<>();
		this.dayCodeConverter = null;
		this.editable = true;
	}

	public DaysOfWeekSelectionView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.selectedDaysCodeList = new TreeSet<>();
		this.dayCodeConverter = null;
		this.editable = true;
	}

	public DaysOfWeekSelectionView(Context context) {
		super(context);

		this.selectedDaysCodeList = new TreeSet<>();
		this.dayCodeConverter = null;
		this.editable = true;
	}

	/**
	 * Only ever checks a box and never unchecks it, so callers reset all boxes first, as
	 * setSelectedDaysCodeList does.
	 */
	private void checkToggleButtonIfMatchingDayCode(CheckBox dayToggleButton) {

		int dayCheckCodeToLookFor = this.getToggleButtonDayCode(dayToggleButton);

		for (int dayCode : this.selectedDaysCodeList) {

			if (dayCode == dayCheckCodeToLookFor) {
				dayToggleButton.setChecked(true);
				break;
			}
		}
	}

	private int getToggleButtonDayCode(CheckBox dayToggleButton) {

		int gregorianDayCode = this.getToggleButtonGregorianDayCode(dayToggleButton);

		return this.gregorianToCustomDayCode(gregorianDayCode);
	}

	/**
	 * Matches by reference against the seven fields; a box that is none of them falls back to
	 * Calendar.SUNDAY.
	 */
	private int getToggleButtonGregorianDayCode(CheckBox dayToggleButton) {

		if (dayToggleButton == this.sundayButton) {
			return Calendar.SUNDAY;
		}

		if (dayToggleButton == this.mondayButton) {
			return Calendar.MONDAY;
		}

		if (dayToggleButton == this.tuesdayButton) {
			return Calendar.TUESDAY;
		}

		if (dayToggleButton == this.wednesdayButton) {
			return Calendar.WEDNESDAY;
		}

		if (dayToggleButton == this.thursdayButton) {
			return Calendar.THURSDAY;
		}

		if (dayToggleButton == this.fridayButton) {
			return Calendar.FRIDAY;
		}

		if (dayToggleButton == this.saturdayButton) {
			return Calendar.SATURDAY;
		}

		return Calendar.SUNDAY;
	}

	/**
	 * Example with no converter: Calendar.TUESDAY (3) is returned as 3; with a converter, its
	 * result is used as-is.
	 */
	private int gregorianToCustomDayCode(int gregorianDayCode) {

		if (this.dayCodeConverter != null) {
			return this.dayCodeConverter.gregorianToCustomDayCode(gregorianDayCode);
		}

		return gregorianDayCode;
	}

	private void updateToggleButtonsState() {
		for (CheckBox dayToggleButton : this.daysToggleButtons) {
			this.checkToggleButtonIfMatchingDayCode(dayToggleButton);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// If in non-editable mode, don't dispatch any touch events
		if (!this.editable) {
			// Returning false keeps the check boxes from ever receiving the touch, so the user
			// cannot change their state.
			return false;
		}

		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Builds a fresh sorted set on each call from the boxes' current checked state rather than
	 * from selectedDaysCodeList, so it reflects user taps; e.g. Monday and Friday checked with no
	 * converter gives {2, 6}.
	 */
	public Set<Integer> getSelectedDaysCodeList() {

		Set<Integer> selectedDays = new TreeSet<>();

		for (CheckBox dayToggleButton : this.daysToggleButtons) {

			if (dayToggleButton.isChecked()) {
				int dayCode = this.getToggleButtonGregorianDayCode(dayToggleButton);
				dayCode = this.gregorianToCustomDayCode(dayCode);
				selectedDays.add(dayCode);
			}
		}

		return selectedDays;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		this.setOrientation(LinearLayout.HORIZONTAL);

		// Inflate view
		LayoutInflater li = AndroidUtils.getLayoutInflaterFromContext(this.getContext());
		// Attaches the inflated children to this view, so findViewById below can find the boxes.
		li.inflate(R.layout.component_days_of_week_selector_view, this, true);

		// Get toggle buttons
		this.sundayButton = (CheckBox) this.findViewById(R.id.subpage_select_class_time_sunday_button);
		this.mondayButton = (CheckBox) this.findViewById(R.id.subpage_select_class_time_monday_button);
		this.tuesdayButton = (CheckBox) this.findViewById(R.id.subpage_select_class_time_tuesday_button);
		this.wednesdayButton = (CheckBox) this.findViewById(R.id.subpage_select_class_time_wednesday_button);
		this.thursdayButton = (CheckBox) this.findViewById(R.id.subpage_select_class_time_thursday_button);
		this.fridayButton = (CheckBox) this.findViewById(R.id.subpage_select_class_time_friday_button);
		this.saturdayButton = (CheckBox) this.findViewById(R.id.subpage_select_class_time_saturday_button);

		this.daysToggleButtons = new CheckBox[] { this.sundayButton, this.mondayButton, this.tuesdayButton, this.wednesdayButton, this.thursdayButton, this.fridayButton, this.saturdayButton };
	}

	public void setDayCodeConverter(DayCodeConverter dayCodeConverter) {
		this.dayCodeConverter = dayCodeConverter;
	}

	/**
	 * Set editable state of the view
	 */
	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	/**
	 * Set the selected days
	 *
	 * @param selectedDays day codes (Calendar.SUNDAY = 1, Calendar.MONDAY = 2, etc., or the converter's custom codes);
	 *            a list containing -1 hides the view
	 */
	public void setSelectedDaysCodeList(List<Integer> selectedDays) {

		// Everything is reset first so an earlier selection never lingers, whichever branch
		// follows.
		this.selectedDaysCodeList.clear();

		for (CheckBox dayToggleButton : this.daysToggleButtons) {
			dayToggleButton.setChecked(false);
		}

		if (selectedDays != null) {
			if (selectedDays.contains(-1) == true) {
				this.setVisibility(View.GONE);
			} else {
				// Example with no converter: [3, 5, 5] stores {3, 5} and checks Tuesday and
				// Thursday.
				this.selectedDaysCodeList.addAll(selectedDays);
				this.updateToggleButtonsState();
				this.setVisibility(View.VISIBLE);
			}
		} else {
			// A null list leaves all boxes unchecked but still shows the view.
			this.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Interface used to convert from a gregorian day code to the desired day code
	 */
	public interface DayCodeConverter {
		/**
		 * Receives a Calendar day constant (1 for Sunday to 7 for Saturday) and returns the code
		 * callers use in its place.
		 */
		int gregorianToCustomDayCode(int gregorianDayCode);
	}
}
