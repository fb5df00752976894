/*
 * Builds a white bottom bar with a hint line above a horizontally scrolling row of class chips and
 * a trailing "new class" chip, and turns an upward drag on a chip into a time slot that the editor
 * subclass manages through the abstract callbacks. Each chip has its own touch listener that
 * tracks one gesture. The listener starts a drag once the move passes the touch slop, forwards
 * every move, and on release asks the editor to create or destroy the slot depending on whether
 * the finger ended above the picker. The editor sets the hint and background through
 * setCurrentState. The class lists are replaced through setAvailableCoursesList or extended
 * through addAvailableSchoolCourse, and each of these rebuilds every chip.
 */
package com.dravizo.view.uicomponents.timetable;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravizo.OLLAppBranding;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.controller.service.schedule.eventinfo.SchoolCourseInfo;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;

import java.util.ArrayList;
import java.util.List;

/**
 * Class picker shown at the bottom of the timetable while it is edited: the user drags a class up
 * from the picker onto the timetable to add a time slot to it, and drops a time slot back on the
 * picker to remove it.
 */
@SuppressLint("ClickableViewAccessibility")
abstract class TimeTableEditorClassPicker extends FrameLayout {

	/** The picker shows the classes */
	private static final int STATE_NORMAL = 0;
	/** A time slot is being edited: dropping it on the picker removes it */
	private static final int STATE_EDITING_TIME_SLOT = 1;
	/** The time slot being edited is over the picker: releasing it removes it */
	private static final int STATE_TIME_SLOT_OVER_PICKER = 2;

	private final LinearLayout classesContainer;
	private final TextView hintTextView;

	/** The classes that can be dragged, in the order shown */
	private final List<SchoolCourse> availableSchoolCourses = new ArrayList<SchoolCourse>();
	/** The classes added while the timetable was edited */
	private final List<SchoolCourse> addedSchoolCourses = new ArrayList<SchoolCourse>();

	/**
	 * Changed only through setCurrentState; updateUI treats any value other than 1 or 2 like the
	 * normal state.
	 */
	private int currentState = STATE_NORMAL;

	TimeTableEditorClassPicker(Context context) {
		super(context);

		this.setBackgroundColor(Color.WHITE);

		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		this.addView(content, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		this.hintTextView = new TextView(context);
		this.hintTextView.setGravity(Gravity.CENTER);
		int padding = (int) AndroidUtils.dipToPixels(context, 4);
		this.hintTextView.setPadding(padding, padding, padding, padding);
		content.addView(this.hintTextView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		HorizontalScrollView scrollView = new HorizontalScrollView(context);
		scrollView.setHorizontalScrollBarEnabled(false);
		// A height of 0 with a weight of 1 lets the scroll view take all the height left under the
		// hint.
		content.addView(scrollView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

		this.classesContainer = new LinearLayout(context);
		this.classesContainer.setOrientation(LinearLayout.HORIZONTAL);
		this.classesContainer.setGravity(Gravity.CENTER_VERTICAL);
		// The row wraps its content width, so with many classes it grows wider than the picker and
		// the scroll view scrolls it.
		scrollView.addView(this.classesContainer, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

		// Applies the normal-state texts and colors; without this the hint would stay empty until
		// the first state change.
		this.updateUI();
	}

	/* Callbacks to the editor */

	/**
	 * The user asked to create a new class.
	 */
	protected abstract void actionNewClass();

	/**
	 * A drag started on the picker: any scrolling started by the timetable must stop.
	 */
	protected abstract void interruptPotentialScrollingMotion();

	/**
	 * A class is dragged out of the picker: the editor creates the time slot that follows the finger.
	 *
	 * @param screenX x of the finger, in the coordinates of the picker (and of the timetable)
	 * @param screenYError y of the finger relative to the top of the picker, negative above it
	 */
	protected abstract void createMobileNewTimeSlotUI(int schoolCourseId, int colorIndex, String className, TimeTableEditorClassPicker classPicker, int screenX, int screenYError);

	/**
	 * The dragged time slot moved; same coordinates as createMobileNewTimeSlotUI.
	 */
	protected abstract void moveMobileNewTimeSlotUI(TimeTableEditorClassPicker classPicker, int screenX, int screenYError);

	/**
	 * The dragged time slot was dropped back on the picker: it is not created.
	 */
	protected abstract void destroyMobileNewTimeSlotUI();

	/**
	 * The dragged time slot was dropped on the timetable: it is created for this class.
	 */
	protected abstract void applyMobileNewTimeSlotUICreation(int schoolCourseId);

	/* State */

	/**
	 * @param state 0 when no time slot is edited, 1 while one is edited, 2 while it is held over the picker
	 */
	void setCurrentState(int state) {
		// Does nothing when the state is unchanged, so repeated calls during a drag do not reset
		// the views.
		if (this.currentState != state) {
			this.currentState = state;
			this.updateUI();
		}
	}

	private void updateUI() {
		if (this.currentState == STATE_TIME_SLOT_OVER_PICKER) {
			this.setBackgroundColor(AndroidUtils.getColor(this.getContext(), R.color.red));
			this.hintTextView.setTextColor(Color.WHITE);
			this.hintTextView.setText(R.string.timetable_class_picker_release_to_remove);
			// INVISIBLE rather than GONE keeps the row's space, so the picker keeps its height
			// while the red removal hint is shown.
			this.classesContainer.setVisibility(View.INVISIBLE);
		}
		else {
			this.setBackgroundColor(Color.WHITE);
			this.hintTextView.setTextColor(AndroidUtils.getColor(this.getContext(), R.color.default_text_color));
			// Every state other than 2 ends up here; only state 1 shows the drop-to-remove hint,
			// so 0 and any unknown value show the normal hint.
			this.hintTextView.setText(this.currentState == STATE_EDITING_TIME_SLOT ? R.string.timetable_class_picker_drop_to_remove : R.string.timetable_class_picker_hint);
			this.classesContainer.setVisibility(View.VISIBLE);
		}
	}

	/* Classes */

	/**
	 * Replaces the classes shown by the picker; the classes added so far are forgotten.
	 */
	void setAvailableCoursesList(List<SchoolCourseInfo> schoolCourseInfoList) {
		this.availableSchoolCourses.clear();
		// The added list is cleared too, so getAddedSchoolCourses reports only classes added after
		// this call.
		this.addedSchoolCourses.clear();
		// Entries that are null or have no course are skipped; the list argument itself must not
		// be null, or the loop throws.
		for (SchoolCourseInfo schoolCourseInfo : schoolCourseInfoList) {
			if (schoolCourseInfo != null && schoolCourseInfo.course != null) {
				this.availableSchoolCourses.add(schoolCourseInfo.course);
			}
		}
		this.updateClassesViews();
	}

	/**
	 * Adds a class to the picker, e.g. one just created by the user.
	 */
	void addAvailableSchoolCourse(SchoolCourse schoolCourse) {
		// There is no duplicate check: adding the same course twice shows two chips and reports it
		// twice. The new chip goes last, so it takes the next category color.
		this.availableSchoolCourses.add(schoolCourse);
		this.addedSchoolCourses.add(schoolCourse);
		this.updateClassesViews();
	}

	/**
	 * @return the classes added with addAvailableSchoolCourse since the list was last set
	 */
	List<SchoolCourse> getAddedSchoolCourses() {
		// Returns a copy, so callers can keep or change it without touching the picker's own list.
		return new ArrayList<SchoolCourse>(this.addedSchoolCourses);
	}

	private void updateClassesViews() {
		// All chips are rebuilt from scratch on every change, so each chip's listener always
		// matches the course at its current position.
		this.classesContainer.removeAllViews();

		int margin = (int) AndroidUtils.dipToPixels(this.getContext(), 4);
		int padding = (int) AndroidUtils.dipToPixels(this.getContext(), 8);

		for (int i = 0; i < this.availableSchoolCourses.size(); i++) {
			SchoolCourse schoolCourse = this.availableSchoolCourses.get(i);
			// The color comes from the chip's position, not from the course. With courses A, B, C,
			// course A gets color 0 and B gets color 1; replacing the list with B, C gives B color
			// 0. The same color is passed on to the dragged time slot.
			int color = OLLAppBranding.getCategoryColorForIndex(this.getContext(), i);

			TextView classView = new TextView(this.getContext());
			classView.setText(schoolCourse.course_code);
			classView.setTextColor(Color.WHITE);
			classView.setBackgroundColor(color);
			classView.setGravity(Gravity.CENTER);
			classView.setPadding(padding, padding, padding, padding);
			classView.setOnTouchListener(new ClassDragTouchListener(schoolCourse, color));

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(margin, margin, margin, margin);
			this.classesContainer.addView(classView, layoutParams);
		}

		// The new-class chip is always added last, even when no course is available, so a class
		// can be created from an empty picker.
		TextView newClassView = new TextView(this.getContext());
		newClassView.setText(R.string.new_class);
		newClassView.setTextColor(AndroidUtils.getColor(this.getContext(), R.color.default_text_color));
		newClassView.setBackgroundColor(AndroidUtils.getColor(this.getContext(), R.color.light_gray2));
		newClassView.setGravity(Gravity.CENTER);
		newClassView.setPadding(padding, padding, padding, padding);
		newClassView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TimeTableEditorClassPicker.this.actionNewClass();
			}
		});
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(margin, margin, margin, margin);
		this.classesContainer.addView(newClassView, layoutParams);
	}

	/**
	 * Turns an upward drag of a class into a new time slot following the finger. A horizontal move
	 * is left to the scroll view of the classes.
	 */
	private final class ClassDragTouchListener implements OnTouchListener {

		private final SchoolCourse schoolCourse;
		private final int color;

		/**
		 * Screen position of the finger at ACTION_DOWN, used to measure the total move before a
		 * drag starts.
		 */
		private float downRawX;
		private float downRawY;
		/**
		 * True from the moment the upward drag starts until release or cancel; while it is false,
		 * moves only test the start threshold.
		 */
		private boolean dragging = false;

		ClassDragTouchListener(SchoolCourse schoolCourse, int color) {
			this.schoolCourse = schoolCourse;
			this.color = color;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			TimeTableEditorClassPicker picker = TimeTableEditorClassPicker.this;
			int[] pickerLocation = new int[2];
			// The picker's screen position is read on every event, so the coordinates sent to the
			// editor stay relative to the picker's current top-left corner.
			picker.getLocationOnScreen(pickerLocation);
			int screenX = (int) event.getRawX() - pickerLocation[0];
			// Negative while the finger is above the picker's top edge: with the picker at screen
			// y 1500 and the finger at 1420, this is -80.
			int screenYError = (int) event.getRawY() - pickerLocation[1];

			// getAction() is not masked, so secondary-pointer events carry pointer index bits and
			// fall to the default branch.
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					this.downRawX = event.getRawX();
					this.downRawY = event.getRawY();
					this.dragging = false;
					// Returning true claims the gesture, so this chip keeps receiving the moves
					// and the release.
					return true;

				case MotionEvent.ACTION_MOVE:
					if (this.dragging) {
						picker.moveMobileNewTimeSlotUI(picker, screenX, screenYError);
					}
					else {
						float dx = event.getRawX() - this.downRawX;
						float dy = event.getRawY() - this.downRawY;
						// only an upward move, more vertical than horizontal, starts a drag
						if (-dy > ViewConfiguration.get(picker.getContext()).getScaledTouchSlop() && Math.abs(dy) > Math.abs(dx)) {
							this.dragging = true;
							// From here on the parents, including the horizontal scroll view, may
							// not intercept this gesture, so it cannot turn into a horizontal
							// scroll.
							v.getParent().requestDisallowInterceptTouchEvent(true);
							// Any scrolling the timetable started is stopped before the new slot
							// exists; every later move then goes to moveMobileNewTimeSlotUI.
							picker.interruptPotentialScrollingMotion();
							picker.createMobileNewTimeSlotUI(this.schoolCourse.id, this.color, this.schoolCourse.course_code, picker, screenX, screenYError);
						}
					}
					return true;

				case MotionEvent.ACTION_UP:
					if (this.dragging) {
						// Reset before the callbacks run, so the listener is ready for the next
						// gesture whatever they do.
						this.dragging = false;
						// dropped above the picker: on the timetable
						if (screenYError < 0) {
							picker.applyMobileNewTimeSlotUICreation(this.schoolCourse.id);
						}
						else {
							// Released on or below the picker's top edge, that is with a
							// screenYError of 0 or more, so the slot is discarded.
							picker.destroyMobileNewTimeSlotUI();
						}
					}
					// A release without a started drag, such as a tap, does nothing.
					return true;

				case MotionEvent.ACTION_CANCEL:
					if (this.dragging) {
						this.dragging = false;
						// When the gesture is cancelled during a drag, the slot is always
						// discarded and never created.
						picker.destroyMobileNewTimeSlotUI();
					}
					return true;

				default:
					return false;
			}
		}
	}
}
