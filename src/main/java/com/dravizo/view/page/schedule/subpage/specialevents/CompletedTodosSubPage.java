/*
 * Lists only the completed due dates: isFiltered hides every due date not yet completed, and the
 * add button is hidden on this page.
 */
package com.dravizo.view.page.schedule.subpage.specialevents;

import android.support.annotation.NonNull;

import com.dravizo.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.schedule.eventinfo.TodoEventInfo;
import com.dravizo.view.MainView;

/**
 * The list of the due dates the user has completed.
 */
public class CompletedTodosSubPage extends TodosAbstractSubPage {

	/**
	 * Constructor
	 */
	public CompletedTodosSubPage(MainView mainView) {
		super(mainView);
	}

	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.COMPLETED_TODOS;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.completed_due_dates;
	}

	@Override
	protected boolean isRedAddButtonVisible() {
		return false;
	}

	/**
	 * Due dates not completed yet are listed by UpcomingTodosSubPage.
	 */
	@Override
	protected boolean isFiltered(TodoEventInfo todo) {
		// The exact negation of the test in UpcomingTodosSubPage, so every due date is listed on
		// exactly one of the two pages.
		return !todo.isCompleted();
	}
}
