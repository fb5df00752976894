/*
 * Root page of the schedule, built either directly or through BUILDER from a JSON page description
 * that carries no parameters. The real work is done by a SchedulePageContent created in
 * initComponents. The analytics context, the viewAdded notice and back button handling are all
 * forwarded to it. Until initComponents runs the content is null, so the analytics context falls
 * back to the list view and back handling goes straight to the superclass.
 */
package com.dravizo.view.page.schedule;

import android.support.annotation.NonNull;
import android.view.View;

import com.dravizo.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.view.MainView;
import com.dravizo.view.PageFactory;
import com.dravizo.view.page.AbstractRootPage;

import org.json.JSONObject;

/**
 * Main schedule page: the days list or the week view of the schedule (SchedulePageContent), its
 * drawer of calendars (SchedulePageDrawer) and its add menu (SchedulePageLayerAdd).
 */
public final class SchedulePage extends AbstractRootPage {

	/**
	 * Created in initComponents.
	 */
	private SchedulePageContent schedulePageContent;

	public static final PageFactory.AbstractPageBuilder<SchedulePage> BUILDER = new PageFactory.AbstractPageBuilder<SchedulePage>() {
		@Override
		public SchedulePage buildPage(MainView mainView, PageFactory.AbstractPageParams<SchedulePage> params) {
			// The cast holds because buildPageParams always produces a PageParams for this
			// builder.
			return new SchedulePage(mainView, (PageParams) params);
		}
		@Override
		public PageFactory.AbstractPageParams<SchedulePage> buildPageParams(JSONObject json) {
			return new PageParams(json);
		}
	};


	private static class PageParams extends PageFactory.AbstractPageParams<SchedulePage> {
		//No parameters
		public PageParams() {
			super();
		}
		public PageParams(JSONObject json) {
			super(json);
		}
	}


	/**
	 * Constructor
	 */
	public SchedulePage(MainView _mainView) {
		// Direct construction supplies empty params, since the page takes none.
		super(_mainView, new PageParams());
	}
	public SchedulePage(MainView _mainView, PageParams params) {
		super(_mainView, params);
	}


	/**
	 * The context follows what the content shows: the add menu, the week view or the days list.
	 */
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		if (this.schedulePageContent == null) {
			return OLLAAppContext.TIMETABLE_LIST_VIEW;
		}
		return this.schedulePageContent.getAnalyticsCurrentContext();
	}

	@Override
	public int getLayoutID() {
		return R.layout.page_schedule;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.timetable;
	}


	@Override
	public void initComponents(View rootView) {
		//create and init the content, which creates the drawer and the add menu
		this.schedulePageContent = new SchedulePageContent(this.controller, this.mainView, this);
		this.schedulePageContent.initComponents();
	}


	/**
	 * Once the page is shown, the content may open the school account onboarding.
	 */
	@Override
	public void viewAdded() {
		super.viewAdded();
		// Unlike the other forwarders this has no null check, so viewAdded must come after
		// initComponents.
		this.schedulePageContent.viewAdded();
	}


	/**
	 * The back button first closes the drawer or the add menu when one is open.
	 */
	@Override
	public boolean interceptBackButtonAction() {
		// Short-circuit: the superclass sees the back press only when the content did not consume
		// it.
		return (this.schedulePageContent != null && this.schedulePageContent.interceptBackButtonAction()) || super.interceptBackButtonAction();
	}

}
