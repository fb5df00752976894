/*
 * Builds a settings page of on/off switches that chooses which calendars are copied to the
 * device's system calendar. refreshUIImpl reads all calendars from the local database, then
 * rebuilds the switch list from scratch on the UI thread. The list has three fixed entries for the
 * user's events, due dates and exams, then one switch per calendar of an accepted type, keyed by
 * its local id. Each toggle adds or removes that key in the settings manager's destination set and
 * restarts schedule sync, while turning the global switch off clears the whole set. The page asks
 * for a permission when shown and closes if it is refused.
 */
package com.dravizo.view.page.schedule.subpage.calendars;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CompoundButton;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnCheckListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OnOffOptionView;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.utils.CallbackNN;
import com.dravizo.view.MainView;
import com.dravizo.view.page.userprofile.settings.TreeSettingsSubPage;
import com.dravizo.view.page.userprofile.settings.notifications.NotificationSettingsSubPage;

import java.util.List;
import java.util.Set;

public class SelectCalendarsToSyncWithSystemSubPage extends TreeSettingsSubPage {

	public SelectCalendarsToSyncWithSystemSubPage(MainView mainView) {
		super(mainView, mainView.getController().getMainActivity().getString(R.string.link_app_calendars_to_system));
	}

	private void addCalendarOnOffView(@NonNull Set<String> destinationSystemCalendarIds, String systemCalendarId, String calendarName) {
		// The switch starts checked when its key is already in the destination set read at refresh
		// time.
		OnOffOptionView onOffOptionView = NotificationSettingsSubPage.addNotificationSettingView(this.controller, this.settingsChildrenContainer, calendarName);
		onOffOptionView.setChecked(destinationSystemCalendarIds.contains(systemCalendarId));
		onOffOptionView.setOnCheckedChangeListener(new OLLAOnCheckListener(OLLAAppAction.CALENDAR_SYSTEM_LINK_TOGGLE) {

			@Override
			protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, OLLAUIActionListenerCallback uiActionListenerCallback) {

				if (isChecked) {
					SelectCalendarsToSyncWithSystemSubPage.this.controller.getSettingsManager().addDestinationSystemCalendarId(systemCalendarId);
				}
				else {
					SelectCalendarsToSyncWithSystemSubPage.this.controller.getSettingsManager().removeDestinationSystemCalendarId(systemCalendarId);
				}
				// Cache invalidation and sync follow every toggle, so the system calendar follows
				// the new selection.
				SelectCalendarsToSyncWithSystemSubPage.this.controller.getScheduleManager().invalidateCacheAndStartSync();
			}
		});
	}

	private void refreshUIRun(@NonNull Set<String> destinationSystemCalendarIds, @Nullable List<UserCalendar> calendars) {
		// Removing all views first keeps repeated refreshes from stacking duplicate switches.
		this.settingsChildrenContainer.removeAllViews();
		// With a null list nothing is added, not even the three fixed entries.
		if (calendars != null) {

			// These string keys share the destination set with the numeric local ids added below;
			// a calendar with local id 42 is stored as "42".
			this.addCalendarOnOffView(destinationSystemCalendarIds, "MY_EVENTS", this.controller.getMainActivity().getString(R.string.my_events));
			this.addCalendarOnOffView(destinationSystemCalendarIds, "MY_TODOS", this.controller.getMainActivity().getString(R.string.my_due_dates));
			this.addCalendarOnOffView(destinationSystemCalendarIds, "MY_EXAMS", this.controller.getMainActivity().getString(R.string.my_exams));

			for (UserCalendar c : calendars) {
				// Only types 1, 10, 5 and 6 and integration calendars get a switch; every other
				// type is left out of the list.
				if (c.type == 1 || c.type == 10 || c.type == 5 || c.type == 6 || UserCalendar.isIntegrationCalendar(c.type)) {
					this.addCalendarOnOffView(destinationSystemCalendarIds, Integer.toString(c.local_id), c.name);
				}
			}
		}

	}

	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.SELECT_CALENDARS_TO_SYNC_WITH_SYSTEM;
	}

	@Override
	protected void initComponents(View rootView) {
		super.initComponents(rootView);
		this.refreshUI();
	}

	@Override
	protected boolean isInitiallyGlobalChecked() {
		// The global switch starts on when at least one destination id is saved.
		return !this.controller.getSettingsManager().getDestinationSystemCalendarIds().isEmpty();
	}

	@Override
	protected void onGlobalChecked(boolean isChecked) {
		// Turning the global switch on changes nothing here. Only turning it off clears every
		// destination id, restarts sync and redraws the list.
		if (!isChecked) {
			this.controller.getSettingsManager().clearDestinationSystemCalendarId();
			this.controller.getScheduleManager().invalidateCacheAndStartSync();
			this.refreshUI();
		}
	}

	@Override
	protected void refreshUIImpl(Runnable refreshEndRunnable) {
		this.controller.getScheduleManager().getAllCalendarsListFromLocalDB(new CallbackNN<List<UserCalendar>>() {

			@Override
			public void result(@NonNull final List<UserCalendar> calendars) {
				SelectCalendarsToSyncWithSystemSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The destination set is read inside the UI-thread runnable, after the
						// database read, so the switches match the settings at redraw time.
						// refreshEndRunnable runs only after the views are rebuilt.
						SelectCalendarsToSyncWithSystemSubPage.this.refreshUIRun(SelectCalendarsToSyncWithSystemSubPage.this.controller.getSettingsManager().getDestinationSystemCalendarIds(), calendars);
						refreshEndRunnable.run();
					}
				});
			}
		});
	}

	@Override
	public void viewAdded() {
		super.viewAdded();

		// the page is closed when the permission is refused
		this.controller.getMainActivity().getPermissionsManager().runActionWithPermission(4, true, new Runnable() {

			// Nothing more is needed once access is granted, so this runnable is empty.
			@Override
			public void run() {
			}
		}, new Runnable() {

			@Override
			public void run() {
				SelectCalendarsToSyncWithSystemSubPage.this.closeSubPage();
			}
		});
	}
}
