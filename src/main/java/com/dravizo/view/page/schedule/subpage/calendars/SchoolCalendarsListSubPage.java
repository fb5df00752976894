/*
 * Lists calendars of one type in a pull-to-refresh list and opens a detail page for the tapped
 * row. The list adapter fetches pages on demand from the web service. In user-calendar mode it
 * asks for the user's calendars of that type and keeps them only for the page starting at 1.
 * Otherwise it asks for school calendars, with a flag telling whether all public calendars are
 * wanted. A school change, or any user calendar change in user-calendar mode, reloads the most
 * recent data through refreshUI.
 */
package com.dravizo.view.page.schedule.subpage.calendars;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.controller.service.AnalyticsManager;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.schedule.listener.OLLScheduleAdapter;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

import java.util.ArrayList;

public class SchoolCalendarsListSubPage extends AbstractSubPage {


	/**
	 * Browse modes passed to the constructor. Any value other than MODE_BROWSE_ALL_USER_CALENDARS
	 * goes through the paginated school-calendar request, and only
	 * MODE_BROWSE_ALL_PUBLIC_CALENDARS sets its all-public flag to true.
	 */
	public static final int MODE_BROWSE_ALL_PUBLIC_CALENDARS = 0;
	public static final int MODE_BROWSE_PUBLIC_CALENDARS = 1;
	public static final int MODE_BROWSE_ALL_USER_CALENDARS = 2;

	private PullToRefreshListViewContainer calendarsListView;

	private AbstractFeedArrayAdapter<UserCalendar> calendarsListAdapter;

	private final int browseMode;
	/**
	 * Calendar type code sent with every request and also used to pick the title.
	 */
	private final int calendarType;


	public SchoolCalendarsListSubPage(MainView mainView, int calendar_type, int browseMode) {
		super(mainView);

		this.calendarType = calendar_type;
		this.browseMode = browseMode;
	}

	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.SCHOOL_CALENDARS_LIST;
	}

	@Override
	public int getLayoutID() {
		return R.layout.subpage_school_calendars;
	}

	@Override
	protected int getTitleStringResId() {
		// Only types 6 and 5 have a title string; any other type returns -1.
		if(this.calendarType == 6){
			return R.string.orientation;
		}else if(this.calendarType == 5){
			return R.string.academic_calendars;
		}
		return -1;
	}

	@Override
	public void initComponents(View rootView) {
		this.calendarsListView = (PullToRefreshListViewContainer) rootView.findViewById(R.id.page_school_calendars_pulllistview);

		this.calendarsListAdapter = new AbstractFeedArrayAdapter<UserCalendar>(this.mainView.getController().getMainActivity(), this.calendarsListView) {
			@Override
			protected View createView(int position, UserCalendar item2, ViewGroup parent, View convertView) {
				// The row is read back from the adapter by position; the item2 argument is not
				// used here.
				UserCalendar calendar = this.getItem(position);
				assert calendar != null;

				// An empty description is turned into null, so the row is built with no long
				// description.
				String description_to_use = Utils.isStringNullOrEmpty(calendar.description) ? null : calendar.description;

				return OLLListElementDisplay.getViewForListAdapter(SchoolCalendarsListSubPage.this.controller, convertView, parent,
						new SimpleListElementDisplay.SLEDParams.Builder().setTitle(calendar.name).setLongDescription(description_to_use));
			}

			@Override
			protected int getObjectId(UserCalendar object) {
				// Rows are identified by local_id, while the click handler reports the server id
				// for analytics.
				return object.local_id;
			}

			@Override
			protected void refreshQuery(int start, int end, Runnable preRunnable, Runnable postRunnable) {

				if (SchoolCalendarsListSubPage.this.browseMode == MODE_BROWSE_ALL_USER_CALENDARS) {
					// user calendars are not paginated: everything comes with the first page
					SchoolCalendarsListSubPage.this.controller.getWebserviceAPISubController().getUserCalendarsByType(SchoolCalendarsListSubPage.this.calendarType, new GetRequestCallBack<ResourcesListResource<UserCalendar>>() {
						@Override
						protected void requestResult(ResourcesListResource<UserCalendar> result) {
							// The whole list arrives with every call, so only the request for the
							// first page (start 1) delivers it. A later page, such as one starting
							// at 21, gets an empty list so the same calendars are not appended
							// again.
							if (start == 1) {
								queryResult(start, end, preRunnable, postRunnable, result);
							}
							else {
								queryResult(start, end, preRunnable, postRunnable, new ArrayList<UserCalendar>());
							}
						}
					});
				}
				else {
					// The flag is true only in MODE_BROWSE_ALL_PUBLIC_CALENDARS. start and end are
					// passed through so the request covers just that page.
					SchoolCalendarsListSubPage.this.controller.getWebserviceAPISubController().getSchoolCalendars(SchoolCalendarsListSubPage.this.calendarType, SchoolCalendarsListSubPage.this.browseMode == MODE_BROWSE_ALL_PUBLIC_CALENDARS, start, end, new GetRequestCallBack<ResourcesListResource<UserCalendar>>() {
						@Override
						protected void requestResult(ResourcesListResource<UserCalendar> result) {
							queryResult(start, end, preRunnable, postRunnable, result);
						}
					});
				}
			}
		};

		this.calendarsListView.setAdapter(this.calendarsListAdapter);

		this.calendarsListView.getListView().setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {

			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, OLLAUIActionListenerCallback uiActionListenerCallback) {
				UserCalendar item = (UserCalendar) SchoolCalendarsListSubPage.this.calendarsListView.getListView().getAdapter().getItem(position);

				// A null item opens nothing and reports no completion for the action.
				if (item != null) {
					SchoolCalendarsListSubPage.this.openPage(new SchoolCalendarDetailsSubPage(SchoolCalendarsListSubPage.this.mainView, item));

					AnalyticsManager.EventPropertiesBuilder eventProperitesBuilder = new AnalyticsManager.EventPropertiesBuilder();
					eventProperitesBuilder.set(AnalyticsManager.EventProperties.OBJECT_NAME.friendlyName, item.name);

					// The calendar's server id and its name go with the completed action as
					// analytics data.
					uiActionListenerCallback.onUIActionCompleted(Integer.valueOf(item.id), eventProperitesBuilder.build());
				}
			}
		});


		this.addModelListener(new OLLModelAdapter() {

			@Override
			public void schoolChanged() {
				SchoolCalendarsListSubPage.this.refreshUI();
			}
		});


		this.addScheduleListener(new OLLScheduleAdapter() {
			@Override
			public void userCalendarChanged(@NonNull UserCalendar calendar) {
				// In the public browse modes a user calendar change does not touch this list, so
				// it is ignored.
				if (SchoolCalendarsListSubPage.this.browseMode == MODE_BROWSE_ALL_USER_CALENDARS) {
					SchoolCalendarsListSubPage.this.refreshUI();
				}
			}
		});

		// Loads the first data once the adapter and the listeners exist.
		this.refreshUI();
	}

	@Override
	public void refreshUI() {
		// All listeners above end up in this single reload of the adapter's most recent data.
		this.calendarsListAdapter.refreshMostRecent();
	}

}
