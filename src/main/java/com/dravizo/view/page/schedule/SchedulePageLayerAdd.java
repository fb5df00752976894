/*
 * Builds the schedule page's floating action menu and routes back presses to it. The constructor
 * fills the overlay with add options: a class option first, only when custom course times are
 * enabled, then test, due date and event options that each open an event editor. Start times are
 * computed when an option is tapped, from the day the subclass reports as selected, so a later
 * change of day is respected.
 */
package com.dravizo.view.page.schedule;

import com.dravizo.OLLAppBranding;
import com.dravizo.R;
import com.dravizo.androidutils.view.uicomponents.fabmenuoverlay.FABMenuOption;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.schedule.Day;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.schedule.subpage.UserEventEditSubPage;
import com.dravizo.view.page.schedule.subpage.schoolcourselist.SchoolCourseListSubPage;
import com.dravizo.view.uicomponents.OLLFABMenuOverlay;

import java.util.ArrayList;
import java.util.List;

abstract class SchedulePageLayerAdd {

	/**
	 * Looked up from the page's layout; the constructor and the back and open checks all act on
	 * this one overlay.
	 */
	private final OLLFABMenuOverlay fabMenuOverlay;


	public SchedulePageLayerAdd(final OLLController controller, final MainView _mainView, AbstractPage page) {
		this.fabMenuOverlay = (OLLFABMenuOverlay) page.findViewById(R.id.page_schedule_fab_menu_overlay);

		List<FABMenuOption> options = new ArrayList<>();

		if (controller.getScheduleManager().isCustomCourseTimesEnabled()) {
			// Category colour indexes 3, 0, 1 and 2 give each option its own colour.
			options.add(new FABMenuOption(R.drawable.ic_class, OLLAppBranding.getCategoryColorForIndex(controller.getMainActivity(), 3), R.string.new_class, new Runnable() {
				@Override
				public void run() {
					_mainView.openPage(new SchoolCourseListSubPage(_mainView));
				}
			}, OLLAAppAction.NEW_EXAM_TIME_BUTTON));
		}

		options.add(new FABMenuOption(R.drawable.flat_icon_calendar_test, OLLAppBranding.getCategoryColorForIndex(controller.getMainActivity(), 0), R.string.new_test, new Runnable() {
			@Override
			public void run() {
				// The start time is read at tap time, not when the menu is built.
				_mainView.openPage(new UserEventEditSubPage(_mainView, SchedulePageLayerAdd.this.getNewEventTimeStartTimeMillis(), 12, null));
			}
		}, OLLAAppAction.NEW_EXAM_TIME_BUTTON));

		options.add(new FABMenuOption(R.drawable.ic_check, OLLAppBranding.getCategoryColorForIndex(controller.getMainActivity(), 1), R.string.new_due_date, new Runnable() {
			@Override
			public void run() {
				_mainView.openPage(new UserEventEditSubPage(_mainView, SchedulePageLayerAdd.this.getNewEventTimeStartTimeMillis(), 13, null));
			}
		}, OLLAAppAction.NEW_TODO_BUTTON));

		options.add(new FABMenuOption(R.drawable.ic_dates, OLLAppBranding.getCategoryColorForIndex(controller.getMainActivity(), 2), R.string.new_event, new Runnable() {
			@Override
			public void run() {
				_mainView.openPage(new UserEventEditSubPage(_mainView, SchedulePageLayerAdd.this.getNewEventTimeStartTimeMillis()));
			}
		}, OLLAAppAction.NEW_EVENT));


		this.fabMenuOverlay.setFABMenuOptionList(controller.getMainActivity(), options);
	}


	private long getNewEventTimeStartTimeMillis() {
		// The start time comes from the next hour on the currently selected day.
		return UserEventEditSubPage.createNextHourStartTimeMillis(this.getCurrentlySelectedDay());
	}


	protected abstract Day getCurrentlySelectedDay();


	/**
	 * Returns true when the back press was consumed by closing an open menu, so the caller should
	 * not handle it further.
	 */
	public boolean interceptBackButtonAction() {
		if (this.fabMenuOverlay.isMenuOpen()) {
			this.fabMenuOverlay.closeMenu();
			return true;
		}
		return false;
	}


	public boolean isOpen() {
		return this.fabMenuOverlay.isMenuOpen();
	}


}
