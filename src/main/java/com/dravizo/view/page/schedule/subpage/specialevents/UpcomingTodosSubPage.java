/*
 * Lists the due dates not yet completed and shows the add button, whose action opens the event
 * edit page for a new due date. The base class asks isFiltered for each due date, and this page
 * hides the completed ones, the exact opposite of CompletedTodosSubPage.
 */
package com.dravizo.view.page.schedule.subpage.specialevents;

import android.support.annotation.NonNull;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.schedule.eventinfo.TodoEventInfo;
import com.dravizo.view.MainView;
import com.dravizo.view.page.schedule.subpage.UserEventEditSubPage;

/**
 * The list of the due dates the user has not completed yet, with the add button to create one and
 * the button to see the completed ones.
 */
public class UpcomingTodosSubPage extends TodosAbstractSubPage {

	/**
	 * Constructor
	 */
	public UpcomingTodosSubPage(MainView mainView) {
		super(mainView);
	}

	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.TO_DO_LIST;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.my_due_dates;
	}

	@Override
	protected boolean isRedAddButtonVisible() {
		return true;
	}

	/**
	 * Completed due dates are listed by CompletedTodosSubPage.
	 */
	@Override
	protected boolean isFiltered(TodoEventInfo todo) {
		return todo.isCompleted();
	}

	/**
	 * Opens the creation of a due date (event type 13) starting at the next hour.
	 */
	@Override
	protected void actionAddButton(OLLAUIActionListenerCallback _callback) {
		this.openPage(new UserEventEditSubPage(this.mainView, UserEventEditSubPage.createNextHourStartTimeMillis(), 13, null));
		// The completion is reported as soon as the edit page is opened, not when the new due date
		// is saved.
		_callback.onUIActionCompleted();
	}
}
