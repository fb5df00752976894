/*
 * Abstract subpage that edits an event's weekly repetition; subclasses receive the result in
 * recurringTimeInformationListSelected. initComponents seeds the day selector and the until date
 * from the current repetition, or from the event start when there is none. The validate action
 * reads the selected Calendar day codes and the until day. It checks that at least one day is
 * picked and that the until day is not before the start. It then builds a
 * RecurringTimeInformationList with one flag per weekday, reports it, closes the page and
 * completes the action.
 */
package com.dravizo.view.page.schedule.subpage;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.schedule.timeobjects.RecurringTimeInformationList;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uicomponents.DaysOfWeekSelectionView;
import com.dravizo.view.uidatainfo.time.AbstractUIDateTimeInfo;
import com.dravizo.view.uidatainfo.time.UIDateEndTimeInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Set;

/**
 * Lets the user pick how an event repeats: the days of the week it repeats on and the last day it
 * repeats. The "Don't repeat" button removes the repetition.
 */
public abstract class SelectRecurringTimeSubPage extends AbstractSubPage {

	/**
	 * Without a repetition yet, the last day proposed is this many months after the start.
	 */
	private static final int DEFAULT_REPETITION_MONTHS = 3;

	/** Start of the event, the repetition cannot end before it */
	private final long startTimeMillis;
	/**
	 * Null means the event does not repeat yet: the defaults come from startTimeMillis and the
	 * remove button is hidden.
	 */
	@Nullable
	private final RecurringTimeInformationList initialRecurringTimeInformationList;

	private DaysOfWeekSelectionView daysOfWeekSelectionView;
	/**
	 * Holds the until day the user picks; only its year, month and day are read back at
	 * validation.
	 */
	private UIDateEndTimeInfo untilDayInfo;

	/**
	 * @param mainView
	 * @param startTimeMillis the start of the event
	 * @param initialRecurringTimeInformationList the current repetition, null if the event does not repeat
	 */
	public SelectRecurringTimeSubPage(MainView mainView, long startTimeMillis, @Nullable RecurringTimeInformationList initialRecurringTimeInformationList) {
		super(mainView);
		this.startTimeMillis = startTimeMillis;
		this.initialRecurringTimeInformationList = initialRecurringTimeInformationList;
	}

	/**
	 * Called on the UI thread with the repetition picked by the user, or null when the event no
	 * longer repeats; the page closes itself.
	 */
	protected abstract void recurringTimeInformationListSelected(@Nullable RecurringTimeInformationList _recurringTimeInformationList);

	@Override
	public int getLayoutID() {
		return R.layout.subpage_select_recurring_time;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.set_recurring;
	}

	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.USER_EVENT_DETAILS_RECURRING_TIMES;
	}

	@Override
	public void initComponents(View pageView) {
		// Calendar day codes are used as they are (no converter)
		this.daysOfWeekSelectionView = (DaysOfWeekSelectionView) pageView.findViewById(R.id.subpage_select_recurring_time_days_selection_view);

		// Both branches overwrite its time, so the current time it starts with is never used.
		GregorianCalendar untilDay = new GregorianCalendar();
		if (this.initialRecurringTimeInformationList == null) {
			// The day of the start is proposed as the repetition day
			GregorianCalendar startDay = new GregorianCalendar();
			startDay.setTimeInMillis(this.startTimeMillis);
			List<Integer> startDayOfWeek = new ArrayList<Integer>();
			// Calendar.DAY_OF_WEEK gives codes from SUNDAY as 1 to SATURDAY as 7, the same codes
			// actionValidateButton tests with contains.
			startDayOfWeek.add(startDay.get(Calendar.DAY_OF_WEEK));
			this.daysOfWeekSelectionView.setSelectedDaysCodeList(startDayOfWeek);

			untilDay.setTimeInMillis(this.startTimeMillis);
			// Calendar.add clamps the day of month, so a start on the 31st can propose the 30th or
			// an earlier day of the target month.
			untilDay.add(Calendar.MONTH, DEFAULT_REPETITION_MONTHS);
		}
		else {
			this.daysOfWeekSelectionView.setSelectedDaysCodeList(this.initialRecurringTimeInformationList.selectedDaysOfWeek);
			untilDay.setTimeInMillis(this.initialRecurringTimeInformationList.endDayStartTimeMillis);
		}

		// Day-only mode: the time of untilDay is not shown, and only its date is read back.
		this.untilDayInfo = new UIDateEndTimeInfo(this.controller.getMainActivity(), untilDay, pageView, AbstractUIDateTimeInfo.MODE_DISPLAY_DAY_ONLY) {
			@Override
			protected int getTextViewTextResId() {
				return R.string.repeat_until;
			}
		};

		View removeButton = pageView.findViewById(R.id.subpage_select_recurring_time_remove_button);
		if (this.initialRecurringTimeInformationList == null) {
			// Nothing to remove when the event does not repeat yet.
			removeButton.setVisibility(View.GONE);
		}
		else {
			removeButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.REMOVE_BUTTON) {
				@Override
				public void onClickImpl(View view, OLLAUIActionListenerCallback callback) {
					// Null tells the subclass the repetition is removed; the page then closes as
					// it does after a validation.
					SelectRecurringTimeSubPage.this.recurringTimeInformationListSelected(null);
					SelectRecurringTimeSubPage.this.closeSubPage();
					callback.onUIActionCompleted();
				}
			});
		}
	}

	@Override
	protected void actionValidateButton(OLLAUIActionListenerCallback callback) {
		// A Set, so each day code counts once.
		Set<Integer> selectedDays = this.daysOfWeekSelectionView.getSelectedDaysCodeList();

		// The last day is taken at 00:00, as RecurringTimeInformationList expects
		long endDayStartTimeMillis = new GregorianCalendar(this.untilDayInfo.getYear(), this.untilDayInfo.getMonth(), this.untilDayInfo.getDayOfMonth()).getTimeInMillis();

		// On either error a dialog is shown and the page stays open for the user to correct the
		// choice.
		if (selectedDays.isEmpty()) {
			AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(this.controller.getMainActivity()).setMessage(R.string.you_must_select_at_least_one_day));
		}
		else if (endDayStartTimeMillis < this.startTimeMillis) {
			// the last day must come after the start of the event
			AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(this.controller.getMainActivity()).setMessage(R.string.repeat_until_must_be_after_start));
		}
		else {
			// Flags go Monday through Sunday; e.g. codes {2, 4} (MONDAY, WEDNESDAY) give true,
			// false, true, false, false, false, false. A start at 09:00 with the until day set to
			// that same day is rejected above, since that day's midnight comes before 09:00.
			this.recurringTimeInformationListSelected(new RecurringTimeInformationList(endDayStartTimeMillis,
					selectedDays.contains(Calendar.MONDAY),
					selectedDays.contains(Calendar.TUESDAY),
					selectedDays.contains(Calendar.WEDNESDAY),
					selectedDays.contains(Calendar.THURSDAY),
					selectedDays.contains(Calendar.FRIDAY),
					selectedDays.contains(Calendar.SATURDAY),
					selectedDays.contains(Calendar.SUNDAY)));
			this.closeSubPage();
			callback.onUIActionCompleted();
		}
	}
}
