/*
 * Shows the settings of one calendar the user holds: its name as the title, a color picker and an
 * unsubscribe button, with the color options and the validate button shown only while the calendar
 * is subscribed. The schedule listeners registered in initComponents call refreshUI whenever this
 * calendar starts or ends a modification, or arrives in a new version. refreshUIRun then either
 * closes the page, shows the wait view, or redraws the controls from the latest calendar object.
 * Validating sends the chosen color to the schedule manager and closes the page.
 */
package com.dravizo.view.page.schedule.subpage.calendars;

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
import com.dravizo.controller.service.schedule.listener.OLLScheduleAdapter;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.view.MainView;
import com.dravizo.view.page.feed.SocialGroupSettingsSubPage;
import com.dravizo.view.uicomponents.radiobuton.ColorSelectionRadioGroup;

public class CalendarSettingsSubPage extends SocialGroupSettingsSubPage {

	/**
	 * Replaced by userCalendarChanged when a newer object with the same id arrives, so later
	 * refreshes read the latest received state.
	 */
	private UserCalendar calendar;

	private View calendarOptionsContainer;
	private ColorSelectionRadioGroup calendarColorSelectionView;


	public CalendarSettingsSubPage(MainView mv, @NonNull UserCalendar calendar, @Nullable Integer groupId) {
		super(mv, groupId);

		this.calendar = calendar;
	}

	@Override
	protected void actionValidateButton(OLLAUIActionListenerCallback uiActionListenerCallback) {
		// A null color means nothing was picked, so no change is sent; the page still closes
		// either way.
		Integer selectedColor = this.calendarColorSelectionView.getSelectedColor();
		if (selectedColor != null) {
			this.controller.getScheduleManager().applyUserCalendarColorChange(this.calendar.id, selectedColor);
		}

		this.closeSubPage();

		uiActionListenerCallback.onUIActionCompleted();
	}

	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.CALENDAR_SETTINGS;
	}

	@Override
	public int getLayoutID() {
		return R.layout.subpage_calendar_settings;
	}

	@Override
	public void initComponents(View rootView) {

		this.calendarOptionsContainer = rootView.findViewById(R.id.subpage_calendar_details_calendar_options_container);

		this.calendarColorSelectionView = (ColorSelectionRadioGroup) rootView.findViewById(R.id.subpage_calendar_details_color_selection_radio);

		rootView.findViewById(R.id.subpage_calendar_details_unsubscribe_button).setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CALENDAR_DETAILS_UNSUBSCRIBE_BUTTON) {

			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback uiActionListenerCallback) {
				// For an unsubscribe the page is not closed here. refreshUIRun closes it through
				// shouldClosePageOnRefreshRun once an updated calendar reports is_subscribed
				// false.
				CalendarSettingsSubPage.this.setWaitViewVisible(true);
				if(UserCalendar.isIntegrationCalendar(CalendarSettingsSubPage.this.calendar.type)){
					//integration calendar: deleted instead of unsubscribed
					CalendarSettingsSubPage.this.controller.getScheduleManager().applyCalendarDelete(CalendarSettingsSubPage.this.calendar.id);
					CalendarSettingsSubPage.this.closeSubPage();
				}else{
					CalendarSettingsSubPage.this.controller.getScheduleManager().applyUserCalendarUnSubscribe(CalendarSettingsSubPage.this.calendar.id);
				}
				uiActionListenerCallback.onUIActionCompleted();
			}
		});


		// Hidden until the first refresh decides visibility from is_subscribed.
		this.setValidateButtonVisible(false);
		this.addScheduleListener(new OLLScheduleAdapter() {
			@Override
			public void calendarModificationOnGoing(int calendarid, boolean is_modifying) {
				// Refreshes at both the start and the end of a modification, so the wait view can
				// appear and the controls can be redrawn afterwards.
				if (calendarid == CalendarSettingsSubPage.this.calendar.id) {
					CalendarSettingsSubPage.this.refreshUI();
				}
			}

			@Override
			public void userCalendarChanged(@NonNull UserCalendar calendar) {
				if (calendar.id == CalendarSettingsSubPage.this.calendar.id) {
					CalendarSettingsSubPage.this.calendar = calendar;
					CalendarSettingsSubPage.this.refreshUI();
				}
			}
		});

		super.initComponents(rootView);
	}

	@Override
	protected void refreshUIRun() {

		// Checked first so that a page for a calendar that is no longer subscribed closes before
		// any view is touched.
		if (this.shouldClosePageOnRefreshRun()) {
			this.closeSubPage();
			return;
		}

		// While a change for this calendar is running, the controls are left as they are behind
		// the wait view. The next calendarModificationOnGoing or userCalendarChanged event for
		// this id triggers another refresh.
		if (this.controller.getScheduleManager().isCalendarModificationOnGoing(this.calendar.id)) {
			this.setWaitViewVisible(true);
			return;
		}

		this.setTitleComponentText(this.calendar.name);

		this.calendarOptionsContainer.setVisibility(this.calendar.is_subscribed ? View.VISIBLE : View.GONE);
		//applies modifications (color change) only if already subscribed
		this.setValidateButtonVisible(this.calendar.is_subscribed);

		// The app branding color for UI controls is passed to parseColor as the default value
		// alongside the calendar's color string.
		this.calendarColorSelectionView.selectColor(AndroidUtils.parseColor(this.calendar.color, AppBranding.getBrandingColorForUIControl(this.controller.getMainActivity())));


		super.refreshUIRun();
	}

	@Override
	protected boolean shouldClosePageOnRefreshRun() {
		// Closing needs both conditions: the calendar must be unsubscribed and the parent's own
		// rule must also ask for closing. A subscribed calendar keeps the page open whatever the
		// parent returns.
		return !this.calendar.is_subscribed && super.shouldClosePageOnRefreshRun();
	}
}
