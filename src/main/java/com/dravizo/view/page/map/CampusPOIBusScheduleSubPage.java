/*
 * Shows one bus route's stops and, for a chosen stop, its weekly timetable. Stops are the route's
 * sub-POIs of type 2. They fill the stop list on this page and also a separate category selection
 * page. Picking a stop in either calls executeSelectBusStopAction, which stores the id, retitles
 * the page and rebuilds the timetable. The timetable is a second list laid over the main container
 * and is shown only when the selected stop has a schedule. It lists day titles, each followed by
 * departure times or a no-buses row.
 */
package com.dravizo.view.page.map;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLAListView;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.androidutils.view.uicomponents.slidingtitlelistview.SlidingTitleListViewAdapter;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.CampusPOI;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.subresource.CampusPOISubPOI;
import com.dravizo.utils.Callback;
import com.dravizo.utils.DateFormatUtils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.categories.CategorySelectionSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;
import com.dravizo.view.uicomponents.timetable.TimetableResources;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class CampusPOIBusScheduleSubPage extends CampusPOISubPage {
	
	@NonNull
	private final CampusPOI busRoute;
	/**
	 * Id of the chosen stop. Null means none is chosen, so the title shows the route name and the
	 * timetable is hidden.
	 */
	@Nullable
	private Integer selectedBusStopId;
	
	//UI
	private OLLAListView busRouteListView;
	/**
	 * Holds mixed items: a String day title, a Long time, or null for a day without buses.
	 */
	private OLLArrayAdapter<Object> busRouteListViewAdapter;

	
	CampusPOIBusScheduleSubPage(MainView mainView, @NonNull CampusPOI busRoute, @Nullable Integer selectedBusStopId) {
		super(mainView, busRoute, null);
		this.busRoute = busRoute;
		this.selectedBusStopId = selectedBusStopId;
	}
	
	/**
	 * Single entry point for both stop pickers. The refresh must come after the id change so the
	 * timetable reads the new stop.
	 */
	private void executeSelectBusStopAction(Integer busStopId) {
		this.selectedBusStopId = busStopId;
		this.updateTitleWithSelectedBusStop();
		this.refreshUI();
	}
	
	@Nullable
	private CampusPOISubPOI getSelectedBusStop() {
		if (this.selectedBusStopId != null) {
			for (CampusPOISubPOI subPoi : this.busRoute.sub_pois) {
				if ((subPoi.poi_type == 2) &&
						(this.selectedBusStopId == subPoi.id)) {
					return subPoi;
				}
			}
		}
		return null;
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.BUS_SCHEDULE;
	}
	
	@Override
	protected void getFullCampusPOIObject(Callback<CampusPOI> callback) {
		// The route given to the constructor is answered at once, so the callback runs before this
		// method returns, with no fetch.
		callback.result(this.busRoute);
	}
	
	private void initBaseStopsListView() {
		// This work touches views, so it is posted to the UI thread.
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CampusPOIBusScheduleSubPage.this.initBaseStopsListViewRun();
			}
		});
	}
	
	private void initBaseStopsListViewRun() {
		this.tourHeader.getFloorsListTitleTextView().setText(R.string.bus_stops);
		OLLArrayAdapter<CategorySelectionSubPage.SelectableCategory> baseStopsArrayAdapter = CategorySelectionSubPage.createCategoriesArrayAdapter(this.controller.getMainActivity());
		
		//iterate base stops (poi type 2)
		for (CampusPOISubPOI subPoi : this.busRoute.sub_pois) {
			if (subPoi.poi_type == 2) {
				// Rows keep the route's order. Each row carries the stop id as its category id,
				// which the click handler reads back.
				baseStopsArrayAdapter.add(new CategorySelectionSubPage.SelectableCategory(subPoi.id, subPoi.name));
			}
		}
		
		this.poiListView.setAdapter(baseStopsArrayAdapter);
		this.poiListView.setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, OLLAUIActionListenerCallback callback) {
				Object selectedRow = CampusPOIBusScheduleSubPage.this.poiListView.getItemAtPosition(position);
				// Rows that are not a SelectableCategory are ignored.
				if (selectedRow instanceof CategorySelectionSubPage.SelectableCategory) {
					CampusPOIBusScheduleSubPage.this.executeSelectBusStopAction(((CategorySelectionSubPage.SelectableCategory) selectedRow).categoryId);
				}
			}
		});
	}
	
	private void initCategoriesFetcher() {
		// Feeds the category selection page with the route's stops, under the bus icon and the
		// route name.
		CategorySelectionSubPage.SelectableCategoriesFetcher baseStopsFetcher = new CategorySelectionSubPage.SelectableCategoriesFetcher(this.mainView, this, R.drawable.ic_bus,
				this.busRoute.name) {
			
			@Override
			protected void startFetchingCategoriesRun() {
				// Builds the same type-2 stop list as the in-page list, synchronously, and hands
				// it back through categoriesFetchResult.
				ArrayList<CategorySelectionSubPage.SelectableCategory> selectableCategories = new ArrayList<>();
				for (CampusPOISubPOI subPoi : CampusPOIBusScheduleSubPage.this.busRoute.sub_pois) {
					if (subPoi.poi_type == 2) {
						selectableCategories.add(new CategorySelectionSubPage.SelectableCategory(subPoi.id, subPoi.name));
					}
				}
				this.categoriesFetchResult(selectableCategories);
			}
			
			@Override
			protected CategorySelectionSubPage createCategorySelectionSubPage() {
				return new CategorySelectionSubPage(CampusPOIBusScheduleSubPage.this.mainView, this) {
					
					@Override
					protected void categorySelected(Integer categoryId) {
						CampusPOIBusScheduleSubPage.this.executeSelectBusStopAction(categoryId);
					}
					
					@Override
					protected int getTitleStringResId() {
						return R.string.bus_information;
					}
				};
			}
		};
		baseStopsFetcher.startFetchingCategories();
		// Sets the title now so that a stop id passed to the constructor shows at once.
		this.updateTitleWithSelectedBusStop();
	}
	
	private void updateTitleWithSelectedBusStop() {
		CampusPOISubPOI selectedBusStop = this.getSelectedBusStop();
		// Falls back to the route name when no valid stop is selected.
		this.setTitleComponentText(selectedBusStop == null ? this.busRoute.name : selectedBusStop.name);
	}
	
	// ------------------------------------------
	// ---------- Page lifecycle methods --------
	// ------------------------------------------
	
	@Override
	public void initComponents(View rootView) {
		super.initComponents(rootView);
		

		this.initBaseStopsListView();
		this.initCategoriesFetcher();
		
		this.busRouteListView = new OLLAListView(this.controller.getMainActivity());
		// The timetable fills the container with a white background, and the transparent selector
		// means rows show no press highlight.
		this.busRouteListView.setBackgroundColor(0xFFFFFFFF);
		this.busRouteListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		this.mainContainer.addView(this.busRouteListView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		this.busRouteListViewAdapter = new OLLArrayAdapter<Object>(this.controller.getMainActivity(), android.R.layout.simple_list_item_1) {
			
			@Override
			public boolean ollIsEnabled(int position) {
				// Every timetable row is disabled, so rows are for display only.
				return false;
			}
			
			@Override
			@NonNull
			public View ollGetView(int position, View convertView, ViewGroup parent) {
				Object item = this.getItem(position);
				View listViewFullRowItem;
				// Null rows and Long rows share the small-row layout. Null shows the no-buses
				// text, and a Long is formatted as an hour of day.
				if ((item == null) || (item instanceof Long)) {
					//bus time
					String mainText = item == null ?
							CampusPOIBusScheduleSubPage.this.controller.getMainActivity().getString(R.string.no_buses_that_day) :
							TimetableResources.getHourOfDayToString((Long) item);
							
					SimpleListElementDisplay.SLEDParams.Builder lineParams = new SimpleListElementDisplay.SLEDParams.Builder()
							.setTitle(mainText)
							.setLayout(SimpleListElementDisplay.RowLayout.SMALL_ROW);
					
					listViewFullRowItem = OLLListElementDisplay.getViewForListAdapter(CampusPOIBusScheduleSubPage.this.controller, convertView, parent, lineParams);
				}
				else {
					//day
					listViewFullRowItem = SlidingTitleListViewAdapter.getDefaultTitleView(CampusPOIBusScheduleSubPage.this.controller.getMainActivity(), convertView, parent, item.toString());
				}
				return listViewFullRowItem;
			}
			
			@Override
			public int getViewTypeCount() {
				// Two view types ensure a recycled row is only reused for a row of the same kind.
				// This count must match the numbers returned by getItemViewType.
				return 2;
			}
			
			@Override
			public int getItemViewType(int position) {
				Object item = this.getItem(position);
				// Type 0 is for time rows and no-bus rows, type 1 for day titles.
				return ((item == null) || (item instanceof Long)) ? 0 : 1;

			}
		};
		this.busRouteListView.setAdapter(this.busRouteListViewAdapter);
		
		// First fill of the timetable, which needs the adapter created just above.
		this.refreshUI();
	}
	
	@Override
	protected void refreshUIRun() {
		super.refreshUIRun();
		// The list is rebuilt from scratch on every refresh.
		this.busRouteListViewAdapter.clear();
		CampusPOISubPOI selectedBusStop = this.getSelectedBusStop();
		if ((selectedBusStop == null) || (selectedBusStop.extra_info.schedule == null)) {
			this.busRouteListView.setVisibility(View.GONE);
		}
		else {
			this.busRouteListView.setVisibility(View.VISIBLE);
			
			// Indexed by day, then by event, and only event[0] of each event is shown. Example:
			// [[[480],[540]],[]] gives the items first day title, 480, 540, second day title,
			// null.
			long[][][] schedule = selectedBusStop.extra_info.schedule;
			for (int i = 0; i < schedule.length; i++) {
				GregorianCalendar calendar = new GregorianCalendar();
				// Day index i becomes day code i+1, which is converted to a Calendar day of week
				// so the title shows that weekday's full name.
				calendar.set(Calendar.DAY_OF_WEEK, UserEvent.getGregorianCodeFromDayCode(i + 1));
				this.busRouteListViewAdapter.add(DateFormatUtils.getDayFullNameTimeFormat().format(calendar.getTime()));
				long[][] events = schedule[i];
			
				if (events.length == 0) {
					//null will be same as no buses
					this.busRouteListViewAdapter.add(null);
				}
				else {
					for (long[] event : events) {
						this.busRouteListViewAdapter.add(Long.valueOf(event[0]));
					}
				}
			}
		}
		// One notification after all adds, covering both the hidden and the filled case.
		this.busRouteListViewAdapter.notifyDataSetChanged();
	}
	
}
