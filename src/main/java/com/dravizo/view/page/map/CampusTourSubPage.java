package com.dravizo.view.page.map;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.uidatainfo.UIMapInfo;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.map.MapsUtils;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.CampusPOI;
import com.dravizo.studentlifemobileapi.resource.CampusTour;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.ICampusPOI;
import com.dravizo.utils.Callback;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CampusTourSubPage extends AbstractMapSubPage {
	
	
	
	private final CampusTour initialCampusTour;
	
	/**
	 * @param _campusTour
	 */
	public CampusTourSubPage(MainView _mainView, @NonNull CampusTour _campusTour) {
		// The tour id is handed to the map page at construction, so the tour must be non-null
		// here.
		super(_mainView, _campusTour.id);
		this.initialCampusTour = _campusTour;
	}

	
	/**
	 * draws the building paths to the map
	 * @param _list
	 * @param _callback
	 */
	private void drawBuildingsPathAndReturnCampusPOIs(final List<CampusPOI> _list, final Callback<List<CampusPOI>> _callback) {
		
		//create tuple for each POI, with associated path color
		List<Tuple2NN<LatLng, Integer>> coordList = new ArrayList<>();
		int i = 0;
		for (CampusPOI poi : _list) {
			// Colors are spread by index over the list size, so the same index gives the same
			// color here and on the numbered marker.
			int color = MapsUtils.getColorForBuilding(this.controller.getMainActivity(), i++, _list.size());
			Tuple2NN<LatLng, Integer> tuple = new Tuple2NN<>(new LatLng(poi.latitude, poi.longitude), color);
			coordList.add(tuple);
		}
		
		//request paths for all POIs
		this.controller.getMainActivity().getService().getMapManager().getPolyLinePathForMap(new Callback<List<PolylineOptions>>() {

			@Override
			public void result(@Nullable final List<PolylineOptions> _result) {
				
				// A null or empty path result leaves the map without lines; the POI list is still
				// returned below.
				if ((_result == null) || _result.isEmpty()) {
					return;
				}
				
				// Drawing goes through the map's runnable queue so lines are only added once the
				// map is available.
				CampusTourSubPage.this.uiMapInfo.postMapOperationUIRunnable(new UIMapInfo.MapOperationRunnable() {
					
					@Override
					public void run(@Nullable View _view, @NonNull GoogleMap _googleMap) {
						for (PolylineOptions polyLineOptions : _result) {
							_googleMap.addPolyline(polyLineOptions);
						}
					}
				});
				
			}

		}, coordList);
		
		
		//return the campus POIs without waiting for the paths
		_callback.result(_list);
	}

	
	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.CAMPUS_TOUR_DETAILS;
	}
	
	
	@Override
	protected boolean isSideDrawerEnabled() {
		return false;
	}

	
	@Override
	protected String getTitleString() {
		return this.initialCampusTour.name;
	}
	
	
	@Override
	protected void sortBuildingsList(List<? extends ICampusPOI> _listOfBuildings) {
		Collections.sort(_listOfBuildings, new Comparator<ICampusPOI>() {

			@Override
			public int compare(@Nullable ICampusPOI o1, @Nullable ICampusPOI o2) {
				// Entries without tour data sort after those with it; with both missing, they
				// compare equal.
				if ((o2 == null) || (o2.getTourData() == null)) {
					return ((o1 == null) || (o1.getTourData() == null)) ? 0 : -1;
				}
				
				if ((o1 == null) || (o1.getTourData() == null)) {
					return 1;
				}
				
				//o1.tourRank - o2.tourRank
				return o1.getTourData().rank - o2.getTourData().rank;
			}
		});		
	}
	
	
	@Override
	protected void setMarkerIconForCampusPOI(MarkerOptions _markerOptions, int _index, int _total) {
		// Markers show 1-based numbers, e.g. index 0 of 5 shows 1 in the first building color.
		_markerOptions.icon(BitmapDescriptorFactory.fromBitmap(AndroidUtils.createBitmapCircleWithNumber(this.controller.getMainActivity(), _index + 1, MapsUtils.getColorForBuilding(this.controller.getMainActivity(), _index, _total))));
	}
	

	@Override
	protected void performGetPOIListRequest(@NonNull AppConfiguration _appConfig, Callback<List<CampusPOI>> _callback) {
		
		//for tours we need to get the tour program before to be able to generate the path
		this.controller.getWebserviceAPISubController().getCampusTour(this.initialCampusTour.id, new GetRequestCallBack<CampusTour>() {

			@Override
			protected void requestResult(CampusTour _campusTour) {
				// A missing tour reports null to the caller, which is the error signal for the
				// list request.
				if (_campusTour == null) {
					//error
					_callback.result(null);
					return;
				}
				
				//get the list of buildings
				List<ICampusPOI> list = new ArrayList<>();
				list.addAll(_campusTour.school_locations);

				//set initial map position to get all the buildings in frame
				CampusTourSubPage.this.moveCameraToDisplayAllPOIs(list);
				
				//next request the path among buildings and send the campus POI result to super class
				CampusTourSubPage.this.drawBuildingsPathAndReturnCampusPOIs(_campusTour.school_locations, _callback);
			}
		});
		
	}
	
}
