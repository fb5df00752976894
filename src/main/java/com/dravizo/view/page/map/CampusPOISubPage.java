/*
 * Shows the details of one campus point of interest and, for locations that have sub-POIs, a list
 * of their floors from top to bottom. `initComponents` finds the list view, adds a header built
 * from the POI passed in, and then calls `updateUI`. `updateUI` asks the web service for the full
 * POI record by id and tour id, closes the page if nothing comes back, and otherwise fills the
 * header and the floor list on the UI thread. Tapping a floor row opens a `FloorPlanSubPage` for
 * that floor number and its display name.
 */
package com.dravizo.view.page.map;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.CampusPOI;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.CampusPOISubPOI;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CampusPOISubPage extends AbstractSubPage {

	
	/**
	 * May be a partial record: only its id is used for the request, and it is handed to the header
	 * before the full data arrives.
	 */
	private final CampusPOI campusPOI;
	/**
	 * Sent along with the POI id in the `getCampusPOI` request.
	 */
	private final Integer tourId;
	
	
	//ui
	FrameLayout mainContainer;
	ListView poiListView;
	CampusPOIHeader tourHeader;
	
	
	public CampusPOISubPage(MainView _mainView, CampusPOI _campusPOI, Integer _tourId) {
		super(_mainView);
		this.campusPOI = _campusPOI;
		this.tourId = _tourId;
	}
	
	
	/**
	 * update the UI
	 */
	private void updateUI() {

		//we still have to get a whole building object
		this.getFullCampusPOIObject(new Callback<CampusPOI>() {
			
			@Override
			public void result(@Nullable final CampusPOI _result) {
				// A null result is treated as a failed request, so the page closes instead of
				// building a list.
				if (_result == null) {
					
					//close
					CampusPOISubPage.this.closeSubPage();
					
					return;
				}				
				
				// Views are touched only inside this runnable, which runs on the main activity's
				// UI thread.
				CampusPOISubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						CampusPOISubPage.this.updateUIRun(_result);
						CampusPOISubPage.this.setWaitViewVisible(false);
					}

				});
			}
		});
		
	}
	
	
	/**
	 * update the UI wit the given campusPOI
	 * @param _campusPOI
	 */
	private void updateUIRun(final CampusPOI _campusPOI) {
		// The page may have been killed while the request was pending, and its views must not be
		// updated then.
		if (this.killed) {
			return;
		}
		
		//update the header
		this.tourHeader.updateContentWithBuilding(_campusPOI);
		
		//setup the listview
		if ((_campusPOI.location_type == 0) || (_campusPOI.location_type == 2)) {

			
			// This branch is reached only for location types 0 and 2; for any other type the list
			// view keeps no adapter and shows only the header.
			if (_campusPOI.num_sub_pois == 0) {
				this.tourHeader.getFloorsListTitleTextView().setVisibility(View.GONE);
				
				//no floor -> set empty adapter
				this.poiListView.setAdapter(new OLLArrayAdapter<>(this.controller.getMainActivity(), android.R.layout.simple_list_item_1));
				
			} else {

				
				// `floors` keeps each floor number once, in first-seen order. `floorsMap` holds
				// the name of the first container sub-POI seen on each floor.
				final List<Integer> floors = new ArrayList<>();
				final Map<Integer, String> floorsMap = new HashMap<>();
				//define the list of floors
				for (CampusPOISubPOI poi : _campusPOI.sub_pois) {
					
					int floorNumber = poi.floor_num;
					if (floors.contains(floorNumber) == false) {
						floors.add(floorNumber);
					}
					
					//use the container name as the floor name, if any
					if (floorsMap.get(floorNumber) == null) {
						String floorName = null;
						// Only container sub-POIs supply a floor name; floors without one are
						// later shown by their number.
						if (poi.isJustContainer()) {
							floorName = poi.name;
						}
						
						if (floorName != null) {
							floorsMap.put(floorNumber, floorName);
						}
					}
				}
				
				//sort the floors in the most natural top -> bottom
				Collections.sort(floors, new Comparator<Integer>() {
					@Override
					public int compare(Integer o1, Integer o2) {
						// The reversed comparison sorts in descending order, so sub-POIs on floors
						// 1, 0, 2, 1 give the rows 2, 1, 0.
						return o2.compareTo(o1);
					}
				});				
				
				
				
				this.poiListView.setAdapter(new OLLArrayAdapter<Integer>(this.controller.getMainActivity(), android.R.layout.simple_list_item_1, floors) {
					
					@NonNull
					@Override
					public View ollGetView(int position, View convertView, ViewGroup parent) {
						
						final FloorViewHolder floorViewHolder;
						View view = convertView;
						
						// A recycled row already carries its holder in its tag, so only newly
						// inflated rows need `findViewById`.
						if (view == null) {
							view = CampusPOISubPage.this.controller.getMainActivity().getLayoutInflater().inflate(R.layout.component_floor_list_element_display, parent, false);
							floorViewHolder = new FloorViewHolder(view);
							view.setTag(floorViewHolder);
						} else {
							floorViewHolder = (FloorViewHolder) view.getTag();
						}
						
						Integer floorNumber = this.getItem(position);
						assert floorNumber != null;
						
						
						// Falls back to the plain number, so floor 3 with no container name shows
						// as "3".
						String floorString = floorsMap.get(floorNumber);
						if (floorString == null) {
							floorString = floorNumber.toString();
						}
						
						floorViewHolder.numberTextView.setText(floorString);
						
						return view;
					}
				});
				
				
				this.tourHeader.getFloorsListTitleTextView().setText(R.string.floor_data);
			
				//set on click listener
				this.poiListView.setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {

					@Override
					protected void onItemClickImpl(AdapterView<?> _parent, View _view, int _position, long _id, OLLAUIActionListenerCallback _callback) {
						
						// Positions here count the header view added in `initComponents`, so the
						// item is read through the list view's own adapter and not the floor list.
						// A null item opens nothing.
						Integer floorNumber = (Integer) CampusPOISubPage.this.poiListView.getAdapter().getItem(_position);
						
						if (floorNumber != null) {
							
							//get floor name
							String floorName = floorsMap.get(floorNumber);
							if (floorName == null) {
								floorName = floorNumber.toString();
							}
							
							//open floor plan subpage
							CampusPOISubPage.this.openPage(new FloorPlanSubPage(CampusPOISubPage.this.mainView, _campusPOI, floorNumber, floorName));
							// Reports the chosen floor number as the result of the row selection
							// action.
							_callback.onUIActionCompleted(floorNumber);
						}
						
					}
				});
			}

		}
	}
	
	
	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.CAMPUS_POI_DETAILS;
	}
	
	
	/**
	 * Returns a complete campus POI object
	 * @param _callback
	 */
	void getFullCampusPOIObject(Callback<CampusPOI> _callback) {
		//need to make request to get full data for this POI
		this.controller.getWebserviceAPISubController().getCampusPOI(this.campusPOI.id, this.tourId, new GetRequestCallBack<CampusPOI>() {

			@Override
			public void requestResult(CampusPOI _campusPOI) {
				_callback.result(_campusPOI);
			}
		});
		
	}
	
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_campus_poi;
	}

	
	@Override
	protected int getTitleStringResId() {
		return R.string.building_details;
	}
	
	
	@Override
	protected void initComponents(View _inflatedView) {

		//get components
		this.mainContainer = (FrameLayout) _inflatedView.findViewById(R.id.subpage_campus_poi_main_container);
		this.poiListView = (ListView) _inflatedView.findViewById(R.id.subpage_campus_poi_floors_listview);
		
		
		// Built from the initial POI; `updateUIRun` later refreshes it with the full record.
		this.tourHeader = new CampusPOIHeader(this.mainView, this.poiListView, this.campusPOI);
		this.poiListView.addHeaderView(this.tourHeader.getTourHeaderView());
		
		

        // Must come after the list view and header exist, because `updateUIRun` writes to both.
        this.updateUI();
	}
	

	//view holder
	private static final class FloorViewHolder {
		
		/**
		 * Shows the floor name, or the floor number when no name is known.
		 */
		public final TextView numberTextView;
		
		public FloorViewHolder(View _inflatedView) {
			this.numberTextView = (TextView) _inflatedView.findViewById(R.id.component_floor_list_element_number_textview);
		}
	}
	
}
