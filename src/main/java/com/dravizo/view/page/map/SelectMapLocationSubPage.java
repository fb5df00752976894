/*
 * Lets the user pick a spot on campus by centering the map on the current school and loading
 * campus points of interest into a local list. As the user types in the name field, that list is
 * filtered and the matches are shown sorted; tapping a match moves the camera to it. The validate
 * button takes the camera's centre plus the typed name and room and hands them to
 * positionSelected. The killed flag, set in kill, is checked by the asynchronous callbacks started
 * in refreshUI so that late results do not touch views. initComponents must run before refreshUI,
 * which uses the views it creates.
 */
package com.dravizo.view.page.map;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.GoogleMapsUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.androidutils.view.uidatainfo.UIMapInfo;
import com.dravizo.androidutils.view.uidatainfo.UISearchInfo;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.map.LocationFinderResultGetter;
import com.dravizo.controller.service.map.MapsUtils;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.CampusPOI;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.ICampusPOI;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * SelectMapLocationSubPage
 *
 * This page shows a map that let the user select his location on campus.
 */
public abstract class SelectMapLocationSubPage extends AbstractSubPage {

	
	// The map info
	private UIMapInfo uiMapInfo;
	/**
	 * Serves two roles: it is the search input (the search info below is bound to the same view
	 * id), and it is the base of the name passed to positionSelected.
	 */
	private EditText nameTextView;
	/**
	 * Optional room text, appended in parentheses to the name on validation.
	 */
	private TextView roomTextView;
	
	/**
	 * Filters campusPOIsList against the name field; its results decide whether resultsListView is
	 * shown.
	 */
	private UISearchInfo<ICampusPOI> searchInfo;
	private ListView resultsListView;
	
	// The listener used to handle map location services
	private LocationFinderResultGetter locationListener;
	
	// List to keep track of all the campus poi (that was download in the background)
	// It is used for filtering when the user types a search query
	private final List<CampusPOI> campusPOIsList = new ArrayList<>();
	
	
	/**
	 * Set once by kill; every asynchronous path in refreshUI checks it before touching the UI.
	 */
	private boolean killed = false;
	
	
	
	/**
	 * Constructor
	 * @param view the main application view that handles this page
	 */
	public SelectMapLocationSubPage(MainView view) {
		super(view);
	}

	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.SELECT_LOCATION;
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_select_map_location;
	}
	
	@Override
	protected int getTitleStringResId(){
		return R.string.select_location;
	}

	@Override
	public void initComponents(View pageView) {
		
		// Created before the map because mapReady registers this same instance, and kill later
		// removes it from the map manager.
		this.locationListener = new LocationFinderResultGetter();


		this.nameTextView = (EditText) pageView.findViewById(R.id.subpage_select_map_location_building_name_textview);
		this.roomTextView = (TextView) pageView.findViewById(R.id.subpage_select_map_location_building_room_textview);
		// mapReady attaches the location listener once the GoogleMap instance exists.
		this.uiMapInfo = new UIMapInfo(this.controller.getMainActivity(), R.id.subpage_select_map_location_map_fragment){
			@Override
			protected void mapReady(@NonNull GoogleMap pgoogleMap) {
				SelectMapLocationSubPage.this.addLocationListener(SelectMapLocationSubPage.this.locationListener, pgoogleMap);
			}
		};
		this.resultsListView = (ListView) pageView.findViewById(R.id.subpage_select_map_location_results_list);

		
		// Binding the search to the name EditText id means every edit of that field runs
		// performSearch.
		this.searchInfo = new UISearchInfo<ICampusPOI>(this.controller.getMainActivity(), pageView, 1, R.id.subpage_select_map_location_building_name_textview, -1, -1) {

			
			@Override
			protected void performSearch(String query, Callback<List<ICampusPOI>> finishCallback) {
				// Does a case-insensitive substring match over the downloaded POIs: query "LIB"
				// matches "Main Library". An empty query matches every POI, since contains("") is
				// true. The callback is called synchronously.
				List<ICampusPOI> searchResults = new ArrayList<>();
				for(CampusPOI poi : SelectMapLocationSubPage.this.campusPOIsList){
					if(Utils.toLowerCase(poi.name).contains(Utils.toLowerCase(query))){
						searchResults.add(poi);
					}
				}
				finishCallback.result(searchResults);
			}

			@Override
			protected void searchResultListChanged(List<ICampusPOI> results) {
				// A null or empty result hides the list with INVISIBLE, which keeps its layout
				// space, rather than showing an empty list.
				if(results != null && !results.isEmpty()){
					SelectMapLocationSubPage.this.resultsListView.setVisibility(View.VISIBLE);
					SelectMapLocationSubPage.this.setSearchResultRun(results);
				}else{
					SelectMapLocationSubPage.this.resultsListView.setVisibility(View.INVISIBLE);
				}
			}
		};
		
		
		
		
		// If there is no user, school or app configuration, this closes the page instead of
		// loading anything.
		this.refreshUI(); // Refresh the UI once now before the async downloads
	}

	@Override
	public void kill() {
		// Setting the flag first makes callbacks still pending after this point return early.
		this.killed = true;
		this.controller.getMainActivity().getService().getMapManager().removeUpdates(this.locationListener);
		this.uiMapInfo.kill();
	}
	
	
	
	private void setSearchResultRun(final List<ICampusPOI> results){
	
		// Sorts the results list in place, so the adapter's rows and results.get(position) in the
		// click handler use the same order. String compareTo is case-sensitive, so "apple" sorts
		// after "Zoo".
		Collections.sort(results, new Comparator<ICampusPOI>() {
			@Override
			public int compare(ICampusPOI o1, ICampusPOI o2) {
				return o1.getName().compareTo(o2.getName());
			}
		});
		
		OLLArrayAdapter<ICampusPOI> adapter = MapsUtils.createCampusPOIArrayAdapter(this.controller, this.locationListener, results, results, false, null);
		this.resultsListView.setAdapter(adapter);
		
		this.resultsListView.setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View view, final int position, long id, final OLLAUIActionListenerCallback callback) {
				// The selection work is queued through the map so it runs only once a GoogleMap is
				// available to move the camera.
				SelectMapLocationSubPage.this.uiMapInfo.postMapOperationUIRunnable(new UIMapInfo.MapOperationRunnable() {
					@Override
					public void run(@Nullable View mapView, @NonNull GoogleMap googleMap) {
						SelectMapLocationSubPage.this.resultsListView.setVisibility(View.INVISIBLE); // Hide the results list
						AndroidUtils.hideSoftKeyboard(SelectMapLocationSubPage.this.controller.getMainActivity(), SelectMapLocationSubPage.this.view);
						
						// position indexes the same sorted list that was given to the adapter.
						ICampusPOI selectedResource = results.get(position);
						// Fills the field without re-running the search, so the list hidden just
						// above stays hidden.
						SelectMapLocationSubPage.this.searchInfo.setSearchTextWithoutTriggeringSearch(selectedResource.getName());
						googleMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(selectedResource.getLatitude(), selectedResource.getLongitude())));

						// Completes the row-selection action with the chosen POI's id.
						callback.onUIActionCompleted(selectedResource.getId());
					}
				});
			}
		});
	}

	@Override
	protected void actionValidateButton(final OLLAUIActionListenerCallback _callback) {
		// The chosen position is the map camera's target, the centre of the visible map, not the
		// device location.
		this.uiMapInfo.postMapOperationUIRunnable(new UIMapInfo.MapOperationRunnable() {
			
			@Override
			public void run(@Nullable View mapView, @NonNull GoogleMap googleMap) {
				String name = SelectMapLocationSubPage.this.nameTextView.getText().toString();
				String room = SelectMapLocationSubPage.this.roomTextView.getText().toString();
				double pointerLatitude = googleMap.getCameraPosition().target.latitude;
				double pointerLongitude = googleMap.getCameraPosition().target.longitude;
				
				// The page closes before positionSelected runs, so the subclass receives the
				// result after this page is gone.
				SelectMapLocationSubPage.this.closeSubPage();
				// Example: name "Hall" with room "12" becomes "Hall (12)"; an empty room leaves
				// the name unchanged.
				name += "".equals(room) ? "" : " (" + room + ")";
				SelectMapLocationSubPage.this.positionSelected(name, pointerLatitude, pointerLongitude);
				_callback.onUIActionCompleted();
			}
		});
		
	}
	
	@Override
	public void refreshUI() {
		// Each missing prerequisite closes the page and returns before the map is centered or POIs
		// are requested.
		if(this.controller.getSessionManager().getCurrentUser() == null){
			this.closeSubPage();
			return;
		}
		
		final School currentSchool = this.controller.getModel().getSchoolInfo().getSchool();
		if(currentSchool == null){
			this.closeSubPage();
			return;
		}
		
		AppConfiguration appConfig = this.controller.getModel().getSchoolInfo().getAppConfiguration();
		if(appConfig == null){
			this.closeSubPage();
			return;
		}
		
		// Moves to the UI thread and checks killed again, because the page may have been killed
		// before this runs.
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(SelectMapLocationSubPage.this.killed)
					return;
				
				SelectMapLocationSubPage.this.uiMapInfo.postMapOperationUIRunnable(new UIMapInfo.MapOperationRunnable() {
					@Override
					public void run(@Nullable View mapView, @NonNull GoogleMap googleMap) {
						// Center the map on the school
						googleMap.moveCamera(GoogleMapsUtils.createCameraPosition(currentSchool.latitude, currentSchool.longitude));
					}
				});
			}
		});
		
		
		// Get the list of possible locations
		this.controller.getWebserviceAPISubController().getCampusPOIs(1, appConfig.service_status.num_campus_pois, "0", new GetRequestCallBack<ResourcesListResource<CampusPOI>>() {
			@Override
			protected void requestResult(final ResourcesListResource<CampusPOI> data) {
				// killed is checked here and again on the UI thread, since kill can happen between
				// the two.
				if(SelectMapLocationSubPage.this.killed)
					return;

				SelectMapLocationSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if(SelectMapLocationSubPage.this.killed)
							return;

						
						// The list is replaced as a whole; null data leaves it empty, so later
						// searches find nothing.
						SelectMapLocationSubPage.this.campusPOIsList.clear();
						if(data != null){
							SelectMapLocationSubPage.this.campusPOIsList.addAll(data.resourcesList);
							
						}
						
						CharSequence currentText = SelectMapLocationSubPage.this.nameTextView.getText();
						// Rewriting the field with its own text triggers the search listener, so
						// any query already typed is re-run against the newly loaded POIs.
						AndroidUtils.setEditTextAndPlaceCursorToTheEnd(SelectMapLocationSubPage.this.nameTextView, currentText.toString()); // Will trigger the search view listener
					}
				});
			}
		});
	}

	/**
	 * Callback when the user has selected a position. The implementation should hide this page and do something with the position
	 * WARNING!!! this method runs on the UI thread
	 * @param name the name selected by the user
	 * @param latitude the selected latitude
	 * @param longitude the selected longitude
	 */
	protected abstract void positionSelected(String name, double latitude, double longitude);
}
