/*
 * An abstract Android sub-page that shows campus points of interest on a Google map, with a filter
 * drawer, a search box and a bottom popup for the selected marker. initComponents wires the map
 * wrapper, drawer, popup and search, then calls refreshUI. refreshUI goes to refresh2, which
 * fetches the POI list once and caches it. refreshRun then splits the list into buildings and bus
 * routes, draws markers and polylines, applies the filters and rebuilds the drawer and search
 * results. Three pieces of filter state are shared by the drawer, the search and marker
 * visibility: the campus id, the buildings flag and the set of selected routes. Selected routes
 * are also polled one after another to move their bus markers, with a new round every
 * MAP_REFRESH_INTERVAL.
 */
package com.dravizo.view.page.map;

import android.graphics.Color;
import android.location.Location;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.maps.android.PolyUtil;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.GoogleMapsUtils;
import com.dravizo.androidutils.app.controller.service.analytics.AnalyticsHandler;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OLLCheckBox;
import com.dravizo.androidutils.view.uicomponents.ViewWithFlatScaledBackground;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.androidutils.view.uidatainfo.UIMapInfo;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.controller.service.AnalyticsManager;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.map.LocationFinderResultGetter;
import com.dravizo.controller.service.map.MapsUtils;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.CampusPOI;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.CampusPOISubPOI;
import com.dravizo.studentlifemobileapi.resource.subresource.ICampusPOI;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCampus;
import com.dravizo.utils.Callback;
import com.dravizo.utils.DateFormatUtils;
import com.dravizo.utils.Utils;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppScreen;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uicomponents.AbstractOLLViewHolder;
import com.dravizo.view.uicomponents.timetable.TimetableResources;
import com.dravizo.view.uidatainfo.UITitleSearchInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Subclasses must say whether the side drawer is enabled, and they may override the marker-icon
 * and first-update hooks. The constructor is package-private, so only classes in this package can
 * extend it. A non-null tour id changes the search click action, the info button visibility and
 * the detail page that is opened.
 */
public abstract class AbstractMapSubPage extends AbstractSubPage {

	/**
	 * Delay between two refreshes of the map elements
	 */
	private static final long MAP_REFRESH_INTERVAL = 5000L;

	/**
	 * Used to update the map elements, e.g. for buses
	 */
    private MapElementsUpdateHandler updateHandler;

	/**
	 * We track this so that we can disable them if there are no resources available
	 */
	private View drawerMenuButton;
    private DrawerLayout drawerLayout;
    /**
     * Stays null when isSideDrawerEnabled returns false, and refreshDrawerListAdapter skips all
     * work in that case.
     */
    @Nullable
    private OLLArrayAdapter<SideDrawerListElement> drawerListAdapter;
	private ListView drawerListView;

	/**
	 * Its visibility is the popup's state: showBottomPopupWindowForBuildingRun changes map padding
	 * only when this view switches between INVISIBLE and VISIBLE.
	 */
	private View popupContainerView;
    
    /**
     * Every map operation in this class is queued through postMapOperationUIRunnable on this
     * object, which passes in the GoogleMap instance; kill also tears it down.
     */
    UIMapInfo uiMapInfo;

    private UITitleSearchInfo<ICampusPOI> uiSearchInfo;
    
	/**
	 * A utils used to cache normalized strings of POI names
	 */
	private final Utils.StringCachedNormalizer stringCachedNormalizer = new Utils.StringCachedNormalizer();
	
	/**
	 * These three icons are assigned only in mapReady, so they stay null until the map has been
	 * delivered; bus and stop markers read them when they are created or updated.
	 */
	private BitmapDescriptor busStopBitmapDescriptor;
	private BitmapDescriptor busIddleBitmapDescriptor;
	private BitmapDescriptor busMovingBitmapDescriptor;

    /**
     * A one-shot listener: after its first update it unregisters itself and redraws the search
     * list, whose adapter receives this listener.
     */
    private LocationFinderResultGetter locationListener;

    /**
     * 0 = all campuses
     */
    private int selectedCampusId = 0;

    /**
     * When false, building markers are hidden and buildings are dropped from the search results;
     * the drawer's Buildings row toggles it.
     */
    boolean selectedBuildings = true;
	/**
	 * Starts empty, so no route polylines, stops or buses are shown until the user checks a route.
	 * It also decides which routes performMapLocationUpdate polls.
	 */
	private final Set<Integer> selectedBusRouteIdSet = new TreeSet<Integer>();

	/**
	 * used to know if the initial move should be performed
	 */
	private boolean firstCameraMoveDone = false;
	/**
	 * Makes performOnFirstPOIUpdateAction run once, after the first batch of markers has been
	 * added, even though the markers are rebuilt on every refresh.
	 */
	private boolean firstPOIRequestDone = false;
	
	/**
	 * list of POIs
	 */
	private List<CampusPOI> rawPOIList = null;
	/**
	 * Rebuilt from scratch by refreshRun with both buildings and routes. isBusRouteSelected looks
	 * up routes here, so a route id that is not in this map never counts as selected.
	 */
	private final Map<Integer, CampusPOI> poiIdToPOIMap = new HashMap<Integer, CampusPOI>();
	
	/**
	 * Marker map to CampusPOI
	 */
	private final Map<String, CampusPOI> markerIdToPOIMap = Collections.synchronizedMap(new HashMap<String, CampusPOI>());

	/**
	 * Marker map to CampusPOISubPOI
	 */
	private final Map<String, CampusPOISubPOI> markerIdToSubPOIMap = Collections.synchronizedMap(new HashMap<String, CampusPOISubPOI>());
	
	/**
	 * POI id to its marker
	 */
	final Map<Integer, Marker> poiIdToMarkerMap = Collections.synchronizedMap(new HashMap<Integer, Marker>());
	
	/**
	 * Sub POI id to its marker
	 */
	private final Map<Integer, Marker> subPOIIdToMarkerMap = Collections.synchronizedMap(new HashMap<Integer, Marker>());
	
	/**
	 * Sub POI id to its parent POI
	 */
	private final Map<Integer, CampusPOI> subPOIIdToPOImap = Collections.synchronizedMap(new HashMap<Integer, CampusPOI>());
	
	/**
	 * The polylines for all the POIs
	 */
	private final Map<Integer, Polyline> poiIdToPolylineMap = Collections.synchronizedMap(new HashMap<Integer, Polyline>());
	
	/**
	 * All the polyline segments of each bus route, by route id
	 */
	private final Map<Integer, List<Polyline>> poiIdToPolylinesMap = Collections.synchronizedMap(new HashMap<Integer, List<Polyline>>());
	
	
	/**
	 * Kept so that its info window can be hidden when the selection is cleared.
	 */
	private Marker currentlySelectedMarker = null;
	/**
	 * When a bus stop or bus is selected, this holds its parent route, not a building.
	 */
	@Nullable
	private CampusPOI currentlySelectedCampusPOI = null;
	private CampusPOISubPOI currentlySelectedCampusPOISubPOI = null;

	private TextView popupBuildingNameTextView;
	private TextView popupBuildingAddressTextView;

	private View popupInfoButton;
	private View popupDirectionsButton;

	
	/**
	 * Both flags are read and written only inside the synchronized performMapLocationUpdate
	 * methods. isUdpatingMap is true while a chain of route requests is in progress.
	 */
	private boolean isUdpatingMap = false;
	private boolean otherUpdateQueued = false;

	/**
	 * Null means the page is not in tour mode. It is passed on to CampusPOISubPage and makes the
	 * info button always visible.
	 */
	private final Integer tourId;


	/**
	 * selectedCampusId is set to 0 again here, which means every campus is shown at start.
	 */
	AbstractMapSubPage(MainView _mainView, Integer _tourId) {
		super(_mainView);
		this.tourId = _tourId;
		this.selectedCampusId = 0;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_campus_map;
	}

	@Override
	public AbstractPage.MultiPaneMode getMultiPaneMode() {
		return AbstractPage.MultiPaneMode.ON_SUBPAGE_OPEN;
	}
    
    @Override
	protected int getSoftInputMode() {
		return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
	}
	
	/**
	 * The page always takes the full screen, even when multi-pane mode would otherwise apply.
	 */
	@Override
	public boolean isFullScreenOverridesMultiPane() {
		return true;
	}

	/**
	 * @return if the side drawer with campuses / POI types / buildings / etc. is enabled
	 */
	protected abstract boolean isSideDrawerEnabled();

	/**
	 * uiMapInfo is created in initComponents, so this must not be called before initComponents has
	 * run.
	 */
	@Override
	public void kill() {
		super.kill();
		this.uiMapInfo.kill();
	}
	
	/**
	 * Order matters: the update handler and uiMapInfo are created first, because the drawer
	 * refresh, the search setup and the final refreshUI all use them.
	 */
	@Override
	protected void initComponents(View rootView) {
		this.updateHandler = new MapElementsUpdateHandler(this);

		// mapReady is the only place where the bus icons are built and the map listeners are
		// attached, so marker clicks do nothing before the map is ready.
		this.uiMapInfo = new UIMapInfo(this.controller.getMainActivity(), R.id.subpage_campus_map_fragment) {
			@Override
			protected void mapReady(@NonNull GoogleMap map) {
				AbstractMapSubPage.this.busStopBitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.ic_bus_stop_marker);
				AbstractMapSubPage.this.busIddleBitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.ic_bus_iddle_marker);
				AbstractMapSubPage.this.busMovingBitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.ic_bus_moving_marker);

				map.getUiSettings().setMapToolbarEnabled(false);

				// Returning true consumes the click, so the library's default behaviour is
				// skipped. onMarkerClickAction shows the info window and moves the camera itself.
				map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
					@Override
					public boolean onMarkerClick(Marker _marker) {
						AbstractMapSubPage.this.onMarkerClickAction(_marker);
						
						return true;
					}
				});

				// A tap on empty map clears the selection: passing three nulls takes the hide
				// branch of the popup code.
				map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
					@Override
					public void onMapClick(LatLng _point) {
						AbstractMapSubPage.this.showBottomPopupWindowForBuilding(null, null, null);
					}
				});
				
				
				// Tapping the info window acts like the popup's info button, but records the
				// analytics event directly with the selected POI id, since no click-listener
				// callback is available here.
				map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
					@Override
					public void onInfoWindowClick(Marker _marker) {
						if(AbstractMapSubPage.this.currentlySelectedCampusPOI != null) {
							IAnalyticsAppScreen appScreen = AbstractMapSubPage.this.controller.getCurrentAnalyticsContext();
                        	AbstractMapSubPage.this.performInfoButtonAction();                        	
                            AnalyticsHandler.recordNewAppEvent(AbstractMapSubPage.this.controller.getMainActivity(), appScreen, OLLAAppAction.CAMPUS_MAP_BUILDING_INFO_BUTTON, null, AbstractMapSubPage.this.currentlySelectedCampusPOI.id);
						}
					}
				});
			}
		};




		// The drawer and its list are looked up before the menu button listener can run, because
		// that listener opens the drawer on drawerListView.
		this.drawerLayout = (DrawerLayout) rootView.findViewById(R.id.subpage_campus_map_drawer_layout);
		this.drawerListView = (ListView) rootView.findViewById(R.id.subpage_campus_map_drawer_layout_listview);

		this.drawerMenuButton = rootView.findViewById(R.id.subpage_campus_map_menu_button);
		this.drawerMenuButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CAMPUS_MAP_MENU_BUTTON) {
			@Override
			public void onClickImpl(View _v, OLLAUIActionListenerCallback _actionListener) {
				AbstractMapSubPage.this.drawerLayout.openDrawer(AbstractMapSubPage.this.drawerListView);
				_actionListener.onUIActionCompleted();
			}
		});
		
		// The drawer can still be locked again later: refreshRun hides it when the school has no
		// campuses and no bus routes.
		if(this.isSideDrawerEnabled()) {
			// Enable it
	        this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			this.drawerMenuButton.setVisibility(View.VISIBLE);

			this.drawerListAdapter = this.createSideDrawerListAdapter();
	        this.drawerListView.setAdapter(this.drawerListAdapter);
	        // Each row carries its own Runnable, built in getDrawerListElements. Header rows have
	        // none, so clicks on them do nothing.
	        this.drawerListView.setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.DRAWER_LIST_ELEMENT_CLICK) {
				@Override
				protected void onItemClickImpl(AdapterView<?> parent, View view, int position,
						long id, OLLAUIActionListenerCallback callback) {
					Object object = AbstractMapSubPage.this.drawerListView.getItemAtPosition(position);
					if(object instanceof SideDrawerListElement) {
						Runnable actionRunnable = ((SideDrawerListElement) object).actionRunnable;
						if (actionRunnable != null) {
							actionRunnable.run();
						}
					}
				}
			});
	        // The first build passes null lists, so only the campus rows can appear until
	        // refreshRun supplies the buildings and routes.
	        this.refreshDrawerListAdapter(null, null);
		} else {
			// Disable it
			this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			this.drawerMenuButton.setVisibility(View.GONE);
		}


		
		// The popup starts INVISIBLE. The visibility checks in showBottomPopupWindowForBuildingRun
		// rely on this starting state to set and reset the map's bottom padding.
		this.popupContainerView = rootView.findViewById(R.id.page_map_popup_container);
		AndroidUtils.createDummyInterceptingClickListener(this.popupContainerView);
		this.popupContainerView.setVisibility(View.INVISIBLE);
		
		
		this.popupInfoButton = rootView.findViewById(R.id.page_map_popup_open_details_button);
		// Does nothing unless a POI is selected. For a selected bus stop or bus, this holds the
		// parent route, so the bus schedule page opens.
		this.popupInfoButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CAMPUS_MAP_BUILDING_INFO_BUTTON) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback actionListener) {
				if(AbstractMapSubPage.this.currentlySelectedCampusPOI != null) {
					AbstractMapSubPage.this.performInfoButtonAction();
					actionListener.onUIActionCompleted(AbstractMapSubPage.this.currentlySelectedCampusPOI.id);
				}
			}
			
		});
		this.popupDirectionsButton = rootView.findViewById(R.id.page_map_popup_get_directions_button);
		// Uses the selected POI's coordinates. The button is hidden whenever a sub-POI is
		// selected, so this only runs for a building.
		this.popupDirectionsButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CAMPUS_MAP_DIRECTIONS_BUTTON) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback actionListener) {
				if(AbstractMapSubPage.this.currentlySelectedCampusPOI != null) {
					AbstractMapSubPage.this.controller.startDirectionsIntent(AbstractMapSubPage.this.currentlySelectedCampusPOI.getLatitude(), AbstractMapSubPage.this.currentlySelectedCampusPOI.getLongitude());
					actionListener.onUIActionCompleted();
				}
			}
		});

		this.popupBuildingNameTextView = (TextView) rootView.findViewById(R.id.page_map_popup_building_name_textview);
		this.popupBuildingAddressTextView = (TextView) rootView.findViewById(R.id.page_map_popup_building_address_textview);
		
		// Search runs against the markers currently on the map, not against the raw POI list.
		// Results depend on the same filter state that drives marker visibility.
		this.uiSearchInfo = new UITitleSearchInfo<ICampusPOI>(this.controller.getMainActivity(), this, rootView) {

			@Override
			protected void openSearch() {
				super.openSearch();
				AbstractMapSubPage.this.drawerLayout.closeDrawer(AbstractMapSubPage.this.drawerListView);
			}
			
			
			@Override
			protected void performSearch(String _searchQuery, final Callback<List<ICampusPOI>> _callback) {
				Collection<ICampusPOI> resultsList;
				synchronized (AbstractMapSubPage.this.markerIdToPOIMap) {
					resultsList = new ArrayList<ICampusPOI>();
					resultsList.addAll(AbstractMapSubPage.this.markerIdToPOIMap.values());
					resultsList.addAll(AbstractMapSubPage.this.markerIdToSubPOIMap.values());
				}
				Iterator<ICampusPOI> it = resultsList.iterator();

				String normalizedSearchQuery = Utils.normalizeString(_searchQuery);
				while (it.hasNext()) {
					ICampusPOI objectToSearch = it.next();

					boolean removeThisSearchResult;
					if(objectToSearch instanceof CampusPOI) {
						// Example: with selectedBuildings true and selectedCampusId 4, a building
						// whose school_campus_id is 7 is dropped, while one with 4 is kept. With
						// selectedCampusId 0, no building is dropped by campus.
						removeThisSearchResult = !AbstractMapSubPage.this.selectedBuildings || (AbstractMapSubPage.this.selectedCampusId != 0 && AbstractMapSubPage.this.selectedCampusId != ((CampusPOI) objectToSearch).school_campus_id);
					} else {
						// A sub-POI is dropped only when its parent route is known and not
						// selected. A sub-POI with no recorded parent is filtered by name alone.
						CampusPOI _parentPOI = AbstractMapSubPage.this.subPOIIdToPOImap.get(objectToSearch.getId());
						removeThisSearchResult = _parentPOI != null && !AbstractMapSubPage.this.isBusRouteSelected( _parentPOI.id );
					}
					
					// The name test runs last, so a result is kept only if it passes both the
					// filter test and the name test.
					removeThisSearchResult = removeThisSearchResult || AbstractMapSubPage.this.poiNameDoesntMatch(normalizedSearchQuery, objectToSearch);
					if ( removeThisSearchResult ) {
						it.remove();
					}
				}
				_callback.result(new ArrayList<ICampusPOI>(resultsList));
			}

			// The results list is sorted in place before the adapter and the click listener are
			// built. Both then use the same order, so the position in the click listener matches
			// the row shown.
			@Override
			protected void searchResultListChanged(List<ICampusPOI> searchResults) {
				if(searchResults == null) {
					searchResults = new ArrayList<ICampusPOI>();
				}
				final List<ICampusPOI> _campusPOIList = searchResults;

				AbstractMapSubPage.this.sortBuildingsList(searchResults);

				Callback<ICampusPOI> searchElementClickedPostAction = null;
				// Only in tour mode does a click on a row's element close the keyboard and open
				// the POI detail page. The cast to CampusPOI assumes the clicked element is a
				// building.
				if(AbstractMapSubPage.this.tourId != null) {
					searchElementClickedPostAction = new Callback<ICampusPOI>() {
						@Override
						public void result(@Nullable ICampusPOI _campusPOI) {
							AndroidUtils.hideSoftKeyboard(AbstractMapSubPage.this.controller.getMainActivity(), searchEditText);
							AbstractMapSubPage.this.parent.openPage(new CampusPOISubPage(AbstractMapSubPage.this.mainView, (CampusPOI) _campusPOI, AbstractMapSubPage.this.tourId));
						}
					};
				}
				
				// The adapter also receives every loaded marker POI, sorted by name, next to the
				// filtered results.
				ArrayList<ICampusPOI> allLoadedPOIslist = new ArrayList<ICampusPOI>();
				allLoadedPOIslist.addAll(AbstractMapSubPage.this.markerIdToPOIMap.values());
				allLoadedPOIslist.addAll(AbstractMapSubPage.this.markerIdToSubPOIMap.values());
				AbstractMapSubPage.this.sortBuildingsList(allLoadedPOIslist);
				
				OLLArrayAdapter<ICampusPOI> searchListAdapter = MapsUtils.createCampusPOIArrayAdapter(AbstractMapSubPage.this.controller, AbstractMapSubPage.this.locationListener, searchResults, allLoadedPOIslist, AbstractMapSubPage.this.tourId != null, searchElementClickedPostAction);
				this.getSearchResultListView().setAdapter(searchListAdapter);
		        this.getSearchResultListView().setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
		        	@Override
					protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, OLLAUIActionListenerCallback callback) {
						// Reads from the captured sorted list, not from the adapter, so the two
						// must stay in the same order.
						ICampusPOI _campusPOISelected = _campusPOIList.get(position);
						if(_campusPOISelected != null) {
		        			AbstractMapSubPage.this.searchListElementClicked(_campusPOISelected, callback);
						}
					}
		        });
			}
		};
		// Makes the result list visible even before any search has run.
		this.uiSearchInfo.getSearchResultListView().setVisibility(View.VISIBLE);
    	this.uiSearchInfo.getSearchEditText().setHint(this.controller.getMainActivity().getString(R.string.search_in_x, this.getTitleString()));

        // After the first fix it unregisters itself, so the search list redraws only once. The
        // redraw runs on the UI thread because the adapter is a view component.
        this.locationListener = new LocationFinderResultGetter() {
        	@Override
        	public void locationUpdated(Location _location) {
        		super.locationUpdated(_location);
        		AbstractMapSubPage.this.controller.getMainActivity().getService().getMapManager().removeUpdates(AbstractMapSubPage.this.locationListener);


				AbstractMapSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						OLLArrayAdapter<ICampusPOI> searchListAdapter = (OLLArrayAdapter<ICampusPOI>) AbstractMapSubPage.this.uiSearchInfo.getSearchResultListView().getAdapter();
						if(searchListAdapter != null) {
							searchListAdapter.notifyDataSetChanged();
						}
					}
				});
        	}
        };
        // Registering needs the GoogleMap, so it is queued until uiMapInfo can supply the map.
        this.uiMapInfo.postMapOperationUIRunnable(new UIMapInfo.MapOperationRunnable() {
			@Override
			public void run(@Nullable View _mapRootView, @NonNull GoogleMap googleMap) {
				AbstractMapSubPage.this.addLocationListener(AbstractMapSubPage.this.locationListener, googleMap);
			}
		});
        
        this.refreshUI();
	}
	
	
	/**
	 * Nothing happens until both the school and the app configuration are loaded, apart from the
	 * wait view being shown; the wait view is hidden at the end of refreshRun.
	 */
	@Override
	public void refreshUI() {
		this.setWaitViewVisible(true);

		School school = AbstractMapSubPage.this.controller.getModel().getSchoolInfo().getSchool();
		if(school != null) {
			AppConfiguration appConfiguration = AbstractMapSubPage.this.controller.getModel().getSchoolInfo().getAppConfiguration();
			if(appConfiguration != null) {
				

				// The flag makes the camera jump to the school only on the first refresh, so later
				// refreshes keep the user's view.
				if(!this.firstCameraMoveDone) {
					this.performInitialCameraMove(school);
					this.firstCameraMoveDone = true;
				}
				

				AbstractMapSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AbstractMapSubPage.this.refresh2(appConfiguration);
					}
				});
			}
		}
	}

	private void performInitialCameraMove(final School _currentSchool) {
		this.uiMapInfo.postMapOperationUIRunnable(new UIMapInfo.MapOperationRunnable() {
			@Override
			public void run(@Nullable View _mapRootView, @NonNull GoogleMap _googleMap) {
				AbstractMapSubPage.this.performInitialCameraMoveRun(_googleMap, _currentSchool);
			}
		});
	}

	/**
	 * The killed check matters because the operation is queued and may run after the page has been
	 * torn down.
	 */
	private void performInitialCameraMoveRun(@NonNull GoogleMap _googleMap, School _school) {
		if(this.killed) {
			return;
		}

		_googleMap.moveCamera(GoogleMapsUtils.createCameraPosition(_school.latitude, _school.longitude));
	}
	
	/**
	 * The first successful fetch is cached in rawPOIList, so later refreshes redraw without a
	 * network call. A null result stays null, so the next refresh requests the list again.
	 */
	private void refresh2(@NonNull AppConfiguration _appConfiguration) {
		if(this.killed) {
			return;
		}
		
		if(this.rawPOIList == null) {
			this.performGetPOIListRequest(_appConfiguration, new Callback<List<CampusPOI>>() {
				@Override
				public void result(@Nullable List<CampusPOI> _listResult) {
					AbstractMapSubPage.this.rawPOIList = _listResult;
					AbstractMapSubPage.this.refreshRun(_listResult);
				}
			});
		} else {
			this.refreshRun(this.rawPOIList);
		}
	}
	
	/**
	 * Requests page 1 with up to num_campus_pois entries. Inside the result callback, each route
	 * entry (location_type 3) is fetched in detail one at a time, with a blocking wait, and its
	 * sub_pois are appended. If any detail request fails, the whole result becomes null.
	 */
	void performGetPOIListRequest(@NonNull AppConfiguration _appConfiguration, final Callback<List<CampusPOI>> _callback) {
		this.controller.getWebserviceAPISubController().getCampusPOIs(1, _appConfiguration.service_status.num_campus_pois, "0,3", new GetRequestCallBack<ResourcesListResource<CampusPOI>>() {
			@Override
			protected void requestResult(ResourcesListResource<CampusPOI> _resultPOIResource) {
				if(_resultPOIResource == null) {
					_callback.result(null);
				} else {
					// we request the sub POI for bus routes
					final boolean[] _requestSucceeded = new boolean[] { true };
					for(final CampusPOI campusPOI : _resultPOIResource.resourcesList) {
						if(campusPOI.location_type == 3) {
							GetRequestCallBack<CampusPOI> subPOIsCallBack = new GetRequestCallBack<CampusPOI>() {
								@Override
								protected void requestResult(CampusPOI _resultCampusPOI) {
									if(_resultCampusPOI == null) {
										_requestSucceeded[0] = false;
									} else {
										campusPOI.sub_pois.addAll(_resultCampusPOI.sub_pois);
									}
								}
							};
							
							AbstractMapSubPage.this.controller.getWebserviceAPISubController().getCampusPOI(campusPOI.id, null, subPOIsCallBack);
							subPOIsCallBack.waitForRequestCompletion();
						}
					}
					
					if(_requestSucceeded[0]) {
						_callback.result(_resultPOIResource.resourcesList);
					} else {
						_callback.result(null);
					}
				}
			}
		});
	}

	/**
	 * Entries with location_type 0 or 2 go to the building list and type 3 goes to the route list;
	 * other types are dropped. Only the building list is sorted by name.
	 */
	private void refreshRun(List<CampusPOI> _result) {
		final List<CampusPOI> campusBuildingList = new ArrayList<CampusPOI>();
		final List<CampusPOI> campusBusRouteList = new ArrayList<CampusPOI>();
		
		if(_result != null) {
			for(CampusPOI campusPOI : _result) {
				if(campusPOI.location_type == 0 || campusPOI.location_type == 2) {
					campusBuildingList.add(campusPOI);
				} else if(campusPOI.location_type == 3) {
					campusBusRouteList.add(campusPOI);
				}
			}
			this.sortBuildingsList(campusBuildingList);
		}

		
        // Map work is queued with captured lists. If the page was killed meanwhile, the wait view
        // is still hidden before returning.
        this.uiMapInfo.postMapOperationUIRunnable(new UIMapInfo.MapOperationRunnable() {
			@Override
			public void run(@Nullable View _mapRootView, @NonNull GoogleMap _googleMap) {
				if(AbstractMapSubPage.this.killed) {
					AbstractMapSubPage.this.setWaitViewVisible(false);
					return;
				}
				
				// A failed fetch closes the sub-page, but the steps below still run with the empty
				// lists.
				if(_result == null) {
		    		AbstractMapSubPage.this.closeSubPage();
				}
					
				// and add the markers on the map
				
				AbstractMapSubPage.this.poiIdToPOIMap.clear();
				// Buildings and routes share one id map, so isBusRouteSelected can find a route's
				// campus by its id.
				for(CampusPOI item : campusBuildingList) {
					poiIdToPOIMap.put(item.id, item);
				}
				for(CampusPOI item : campusBusRouteList) {
					poiIdToPOIMap.put(item.id, item);
				}
				
				AbstractMapSubPage.this.addBuildingMarkersOnMapRun(_googleMap, campusBuildingList, campusBusRouteList);
				
				AbstractMapSubPage.this.refreshMapElements();
				AbstractMapSubPage.this.refreshDrawerListAdapter(campusBuildingList, campusBusRouteList);
				
				// start search so search results list are updated
				AbstractMapSubPage.this.uiSearchInfo.startSearch();
				// After startSearch has rerun the search on the new markers, the wait view is
				// hidden.
				AbstractMapSubPage.this.setWaitViewVisible(false);
	        }
		});
        
		
		// For example, a school with no campuses and a POI list without routes locks the drawer
		// closed and hides the menu button. One route or one campus is enough to keep it
		// available.
		if(this.isSideDrawerEnabled()) {
			// no campuses and no bus routes => nothing to show in the drawer so disable it
	        School school = AbstractMapSubPage.this.controller.getModel().getSchoolInfo().getSchool();
	        final boolean hideDrawer = school == null || (campusBusRouteList.isEmpty() && school.campuses.isEmpty()); 
	        this.controller.getMainActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
			        AbstractMapSubPage.this.drawerLayout.setDrawerLockMode(hideDrawer ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
			        AbstractMapSubPage.this.drawerMenuButton.setVisibility(hideDrawer ?  View.GONE : View.VISIBLE);
				}
	        });
		}
	}

	/**
	 * Compares the names after normalizing them through the cached normalizer, so repeated sorts
	 * don't normalize the same names again. The sort changes the list in place.
	 */
	void sortBuildingsList(List<? extends ICampusPOI> _listToSort) {
		Collections.sort(_listToSort, new Comparator<ICampusPOI>() {
			@Override
			public int compare(ICampusPOI _lhs, ICampusPOI _rhs) {
				return AbstractMapSubPage.this.stringCachedNormalizer.normalizeString(_lhs.getName()).compareTo(AbstractMapSubPage.this.stringCachedNormalizer.normalizeString(_rhs.getName()));
			}
		});
	}
	
	/**
	 * Nothing is cleared or drawn when the building list is null or empty. Otherwise every marker
	 * on the map is removed and the building markers, route polylines and stop and bus markers are
	 * redrawn. Each is recorded in the lookup maps used for clicks, search and visibility.
	 */
	private void addBuildingMarkersOnMapRun(@NonNull GoogleMap _googleMap, List<CampusPOI> _campusBuildingsList, List<CampusPOI> _campusBusRoutesList) {
		if(_campusBuildingsList == null || _campusBuildingsList.isEmpty()) {
			return;
		}

		this.markerIdToPOIMap.clear();
		this.markerIdToSubPOIMap.clear();
		this.poiIdToMarkerMap.clear();
		
		// clears existing marker
		_googleMap.clear();
		// The building's position in the sorted list and the list size go to
		// setMarkerIconForCampusPOI, so a subclass can choose icons by order.
		int index = 0;
		for(CampusPOI campusPOI : _campusBuildingsList) {
			MarkerOptions markerOptions = new MarkerOptions();
			markerOptions.position(new LatLng(campusPOI.getLatitude(), campusPOI.getLongitude()));
			markerOptions.title(campusPOI.getName());
			this.setMarkerIconForCampusPOI(markerOptions, index, _campusBuildingsList.size());
			

			Marker marker = _googleMap.addMarker(markerOptions);
			this.markerIdToPOIMap.put(marker.getId(), campusPOI);
			this.poiIdToMarkerMap.put(campusPOI.id, marker);
			
			++index;
		}
		
		// compute the polylines and the busses
		for(CampusPOI campusPOI : _campusBusRoutesList) {
			List<Polyline> routePolylines = new ArrayList<Polyline>();
			// The list is put into the map before it is filled, so every segment added below is
			// found under the route id.
			this.poiIdToPolylinesMap.put(campusPOI.id, routePolylines);
			for(String encodedPolyline : campusPOI.extra_info.polyline_segs) {
				// Each segment is a Google encoded polyline string, decoded into points with the
				// maps utility library.
				List<LatLng> decodedPolyLine = PolyUtil.decode(encodedPolyline);
				PolylineOptions polylineOptions = new PolylineOptions();
				for(LatLng point : decodedPolyLine) {
					polylineOptions.add(point);
				}
				Polyline polyLine = _googleMap.addPolyline(polylineOptions);
				// A route can have several polyline segments; all of them are kept under the
				// route id, so the route toggles hide or show every segment.
				this.poiIdToPolylineMap.put(campusPOI.id, polyLine);
				routePolylines.add(polyLine);
			}

			for(CampusPOISubPOI campusSubPOI : campusPOI.sub_pois) {
				BitmapDescriptor icon;
				// Sub-POIs other than stops and buses get no marker, so neither clicks nor search
				// can reach them.
				if(campusSubPOI.poi_type == 2) { // Bus stop
					icon = this.busStopBitmapDescriptor;
				} else if(campusSubPOI.poi_type == 3) { // Bus
					// A speed below 10 selects the idle icon and anything else the moving icon;
					// performMapLocationUpdate applies the same rule when it moves buses.
					icon = (campusSubPOI.extra_info.speed < 10) ? this.busIddleBitmapDescriptor : this.busMovingBitmapDescriptor;
				} else {
					continue;
				}

				MarkerOptions markerOptions = new MarkerOptions();
				markerOptions.position(new LatLng(campusSubPOI.latitude, campusSubPOI.longitude));
				markerOptions.title(campusSubPOI.name);
				markerOptions.icon(icon);

				Marker marker = _googleMap.addMarker(markerOptions);
				this.markerIdToSubPOIMap.put(marker.getId(), campusSubPOI);
				this.subPOIIdToMarkerMap.put(campusSubPOI.id, marker);
				this.subPOIIdToPOImap.put(campusSubPOI.id, campusPOI);
			}
		}
		
		// Runs after all markers exist, so the hook can look up markers for the first POI lists.
		if(!this.firstPOIRequestDone) {
			this.firstPOIRequestDone = true;
			this.performOnFirstPOIUpdateAction(_campusBuildingsList, _campusBusRoutesList);
		}
	}
	
	/**
	 * An empty hook: markers keep the map's default icon unless a subclass sets one.
	 */
	@SuppressWarnings("static-method")
	void setMarkerIconForCampusPOI(MarkerOptions _markerOptions, int _indexInPOIList, int _totalPOIListSize) {
		// set regular markers
	}

	/**
	 * Called when the first POI updated are added on the map
	 * overriden by sub classes
	 * 
	 * Called from the UI Thread
	 */
	void performOnFirstPOIUpdateAction(@Nullable List<CampusPOI> _campusBuildingList, @Nullable List<CampusPOI> _campusBusRouteList) {
		
	}
	

	/**
	 * Rows whose check state is NONE are section headers; ollIsEnabled returns false for them, so
	 * they can't be selected.
	 */
	@NonNull
	private OLLArrayAdapter<SideDrawerListElement> createSideDrawerListAdapter() {
		return new OLLArrayAdapter<SideDrawerListElement>(AbstractMapSubPage.this.controller.getMainActivity(), android.R.layout.simple_list_item_1) {
			
			@Override
			@NonNull
			public View ollGetView(int position, View convertView, ViewGroup parent) {
				return SideDrawerListElementViewHolder.getViewHolderRootView(AbstractMapSubPage.this.mainView, parent, convertView, this.getItem(position));
			}
			
			@Override
			public boolean ollIsEnabled(int position) {
				SideDrawerListElement element = this.getItem(position);
				assert element != null;
				return element.checkState != SideDrawerListElement.CheckState.NONE;
			}
		};
	}


	/**
	 * Builds the rows in a fixed order. First a Campuses header, an All campuses radio and one
	 * radio for each campus. Then a Categories header, a Buildings checkbox, and a checkbox for
	 * each route on the selected campus. Example: campus 2 selected, with one building on campus 2
	 * and routes on campuses 2 and 5, gives Categories, Buildings and only the campus-2 route.
	 * Without a school, the list is empty.
	 */
	private List<SideDrawerListElement> getDrawerListElements(@Nullable School _appCurrentSchool, @Nullable List<CampusPOI> _campusBuildingList, @Nullable List<CampusPOI> _campusBusRouteList) {
		List<SideDrawerListElement> listElementsList = new ArrayList<SideDrawerListElement>();

		if(_appCurrentSchool != null) {
			// CAMPUSES
			if(!_appCurrentSchool.campuses.isEmpty()) {
	    		listElementsList.add(new SideDrawerListElement(this.controller.getMainActivity().getString(R.string.campuses)));
	    		// Each action sets the filter, reruns search, updates visibility, rebuilds the
	    		// drawer with the same lists, fits the camera and closes the drawer.
	    		listElementsList.add(new SideDrawerListElement(null, this.controller.getMainActivity().getString(R.string.all_campuses), selectedCampusId == 0 ? SideDrawerListElement.CheckState.RADIO_ON : SideDrawerListElement.CheckState.RADIO_OFF, new Runnable() {
					@Override
					public void run() {
						AbstractMapSubPage.this.selectedCampusId = 0;
	    	    		AbstractMapSubPage.this.uiSearchInfo.startSearch();
						AbstractMapSubPage.this.refreshMapElements();
						AbstractMapSubPage.this.refreshDrawerListAdapter(_campusBuildingList, _campusBusRouteList);
						
	    	    		AbstractMapSubPage.this.moveCameraToDisplayAllPOIsInCurrentCampus();
	    	    		
	    	    		AbstractMapSubPage.this.drawerLayout.closeDrawer(AbstractMapSubPage.this.drawerListView);
					}
				}));
	    		for(final SchoolCampus campus : _appCurrentSchool.campuses) {
	        		listElementsList.add(new SideDrawerListElement(null, campus.name, selectedCampusId == campus.id ? SideDrawerListElement.CheckState.RADIO_ON : SideDrawerListElement.CheckState.RADIO_OFF, new Runnable() {
						@Override
						public void run() {
	    	        		AbstractMapSubPage.this.selectedCampusId = campus.id;
	    	        		AbstractMapSubPage.this.uiSearchInfo.startSearch();
	    					AbstractMapSubPage.this.refreshMapElements();
	    					AbstractMapSubPage.this.refreshDrawerListAdapter(_campusBuildingList, _campusBusRouteList);
	    					
	    	        		AbstractMapSubPage.this.moveCameraToDisplayAllPOIsInCurrentCampus();

	    					AbstractMapSubPage.this.drawerLayout.closeDrawer(AbstractMapSubPage.this.drawerListView);
						}
					}));
	        	}
			}
	        
	        
	        // CATEGORIES
	        boolean _buildingsExists = false;
	        // Stops at the first building on the selected campus; a single match is enough to show
	        // the Buildings row.
	        if(_campusBuildingList != null) {
				for(ICampusPOI campusPOI : _campusBuildingList) {
					if(!(campusPOI instanceof CampusPOI)) {
						continue;
					}
					
					if(AbstractMapSubPage.this.selectedCampusId == 0 || AbstractMapSubPage.this.selectedCampusId == ((CampusPOI) campusPOI).school_campus_id) {
						_buildingsExists = true;
						break;
					}
				}
	        }
			boolean _busRouteExists = false;
	        if(_campusBusRouteList != null) {
				for(CampusPOI campusPOI : _campusBusRouteList) {
					if(AbstractMapSubPage.this.selectedCampusId == 0 || AbstractMapSubPage.this.selectedCampusId == campusPOI.school_campus_id) {
						_busRouteExists = true;
						break;
					}
				}
	        }
			if(_buildingsExists || _busRouteExists) {
	    		listElementsList.add(new SideDrawerListElement(this.controller.getMainActivity().getString(R.string.categories)));
	    	
	    		if(_buildingsExists) {
		    		// The action flips the flag and rebuilds the drawer, so the checkbox reflects
		    		// the new state.
		    		listElementsList.add(new SideDrawerListElement(R.drawable.ic_building, this.controller.getMainActivity().getString(R.string.buildings), selectedBuildings ? SideDrawerListElement.CheckState.CHECK_ON : SideDrawerListElement.CheckState.CHECK_OFF, new Runnable() {
						@Override
						public void run() {
							AbstractMapSubPage.this.selectedBuildings = !AbstractMapSubPage.this.selectedBuildings;
	    	        		AbstractMapSubPage.this.uiSearchInfo.startSearch();
							AbstractMapSubPage.this.refreshMapElements();
							AbstractMapSubPage.this.refreshDrawerListAdapter(_campusBuildingList, _campusBusRouteList);
						}
					}));
	    		}
	    		

	    		if(_busRouteExists) {
	        		for(final CampusPOI busRoute : _campusBusRouteList) {
	        			if(AbstractMapSubPage.this.selectedCampusId == 0 || AbstractMapSubPage.this.selectedCampusId == busRoute.school_campus_id) {
		        			// The captured checked value is the state when the row was built. This
		        			// works because each click rebuilds the drawer with new rows.
		        			final boolean checked = this.isBusRouteSelected(busRoute.id);
		    	    		listElementsList.add(new SideDrawerListElement(R.drawable.ic_bus, busRoute.name, checked ? SideDrawerListElement.CheckState.CHECK_ON : SideDrawerListElement.CheckState.CHECK_OFF, new Runnable() {
								@Override
								public void run() {
									AbstractMapSubPage.this.setBusRouteSelected(_campusBuildingList, _campusBusRouteList, busRoute.id, !checked);
								}
							}));
	        			}
	        		}
	    		}
			}
		}
		
		return listElementsList;
	}

	
	/**
	 * Rebuilds every row from current state. Action runnables capture the lists passed here, so
	 * later clicks reuse them.
	 */
	private void refreshDrawerListAdapter(@Nullable List<CampusPOI> _campusBuildingList, @Nullable List<CampusPOI> _campusBusRouteList) {
		if(this.drawerListAdapter != null) {
			this.drawerListAdapter.clear();
	    	for(SideDrawerListElement drawerListElement : this.getDrawerListElements(this.controller.getModel().getSchoolInfo().getSchool(), _campusBuildingList, _campusBusRouteList)) {
		        this.drawerListAdapter.add(drawerListElement);
	    	}
	        this.drawerListAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Applies the filter state to every marker and polyline, hides the popup if its selection was
	 * filtered out, then starts a bus-position poll. Building markers need buildings enabled and a
	 * matching campus.
	 */
	private void refreshMapElements() {
		for(final CampusPOI poi : this.markerIdToPOIMap.values()) {
			if(poi != null) {
				Marker marker = this.poiIdToMarkerMap.get(poi.id);
				if(marker != null) {
					// POI
					marker.setVisible(AbstractMapSubPage.this.selectedBuildings && (AbstractMapSubPage.this.selectedCampusId == 0 || AbstractMapSubPage.this.selectedCampusId == poi.school_campus_id));
				}
			}
		}
		

		for(final CampusPOISubPOI subPOI : this.markerIdToSubPOIMap.values()) {
			if(subPOI != null) {
				int subPOIId = subPOI.id;
				
				Marker marker = this.subPOIIdToMarkerMap.get(subPOIId);
				// SubPOI for bus routes
				CampusPOI parentPOI =  this.subPOIIdToPOImap.get(subPOIId);
				marker.setVisible(parentPOI != null &&  this.isBusRouteSelected(parentPOI.id));
			}
		}
		
		// Polylines
		for(Integer poiId : this.poiIdToPolylinesMap.keySet()) {
			// A route's polylines show exactly when isBusRouteSelected is true, which includes the
			// campus match.
			List<Polyline> polylines = this.poiIdToPolylinesMap.get(poiId);
			if(polylines != null) {
				for(Polyline polyline : polylines) {
					polyline.setVisible(this.isBusRouteSelected(poiId));
				}
			}
		}
		
		// SubPOI for bus routes
		for(Integer subPOIId : this.subPOIIdToMarkerMap.keySet()) {
			// Covers every stop and bus marker by id, so the visibility rule for sub-POIs is
			// applied again here.
			CampusPOI parentPOI =  this.subPOIIdToPOImap.get(subPOIId);
			if(parentPOI != null) {
				Marker marker = this.subPOIIdToMarkerMap.get(subPOIId);
				if(marker != null) {
					marker.setVisible(this.isBusRouteSelected(parentPOI.id));
				}
			}
		}
		
		
		// A selected stop or bus closes the popup when its route is no longer selected. A selected
		// building closes it only when it lies on another campus; turning buildings off does not
		// close it.
		if(this.currentlySelectedCampusPOISubPOI != null) {
			CampusPOI parentPOI = this.subPOIIdToPOImap.get(this.currentlySelectedCampusPOISubPOI.id);
			if(parentPOI == null || !this.isBusRouteSelected(parentPOI.id)) {
				this.showBottomPopupWindowForBuilding(null, null, null);
			}
		} else if(this.currentlySelectedCampusPOI != null) {
			if(AbstractMapSubPage.this.selectedCampusId != 0 && AbstractMapSubPage.this.selectedCampusId != this.currentlySelectedCampusPOI.school_campus_id) {
				this.showBottomPopupWindowForBuilding(null, null, null);
			}
		}
		
		
		// Filters can change the set of selected routes, so polling starts or continues from here.
		this.performMapLocationUpdate();
	}

	
	/**
	 * Keeps only a weak reference to the page and does nothing once the page is killed or gone, so
	 * a delayed message can't revive a dead page.
	 */
	private static class MapElementsUpdateHandler extends MainActivity.OLLHandler<AbstractMapSubPage> {
		public MapElementsUpdateHandler(AbstractMapSubPage _subPage) {
			super(_subPage);
		}

		@Override
		public void handleMessage(Message _msg) {
			AbstractMapSubPage subPage = this.weakReference.get();
			if(subPage != null && !subPage.killed) {
				subPage.performMapLocationUpdate();
			}
		}
	}
	

	
	/**
	 * Moves the camera so that all campus POIs in the current campus are visible 
	 */
	void moveCameraToDisplayAllPOIsInCurrentCampus() {
		// The copy is made while the lock is held, and the campus filter then works on that copy.
		List<CampusPOI> poisList;
		synchronized (this.markerIdToPOIMap) {
			poisList = new ArrayList<CampusPOI>(this.markerIdToPOIMap.values());
		}
		
		// Walks backwards so removing an entry doesn't shift the indexes still to be checked.
		if(this.selectedCampusId != 0) {
			for(int i=poisList.size()-1; i>=0; --i) {
				CampusPOI poi = poisList.get(i);
				if(poi.school_campus_id != this.selectedCampusId) {
					poisList.remove(i);
				}
			}
		}
		

		// With no building to fit, the camera pans to the selected campus's coordinates, or to the
		// school's when all campuses are selected. An unknown campus id leaves the camera still.
		if(poisList.isEmpty()) {
			School school = this.controller.getModel().getSchoolInfo().getSchool();
			if(school != null) {
				LatLng mapCenterLatLng = null;
				if(this.selectedCampusId != 0) {
					for(SchoolCampus campus : school.campuses) {
						if(campus.id == this.selectedCampusId) {
							mapCenterLatLng = new LatLng(campus.latitude, campus.longitude);
							break;
						}
					}
				} else {
					mapCenterLatLng = new LatLng(school.latitude, school.longitude);
				}
				
				
				if(mapCenterLatLng != null) {
					final LatLng _mapCenterLatLng = mapCenterLatLng;
			        this.uiMapInfo.postMapOperationUIRunnable(new UIMapInfo.MapOperationRunnable() {
						@Override
						public void run(@Nullable View _mapRootView, @NonNull GoogleMap _googleMap) {
							_googleMap.animateCamera(CameraUpdateFactory.newLatLng(_mapCenterLatLng));
			            }
					});
				}
			}
		} else {
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			for (CampusPOI campusPOI : poisList) {
			    builder.include(new LatLng(campusPOI.getLatitude(), campusPOI.getLongitude()));
			}
			
			
			final LatLngBounds bounds = builder.build();
			this.uiMapInfo.postMapOperationUIRunnable(new UIMapInfo.MapOperationRunnable() {
				@Override
				public void run(@Nullable View _mapRootView, @NonNull GoogleMap _googleMap) {
					// The padding is one fifth of the page's shorter side. For example, a 1080 by
					// 1920 view gives a margin of 216.
					_googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, Math.min(AbstractMapSubPage.this.view.getWidth(), AbstractMapSubPage.this.view.getHeight())/5));
	            }
			});
		}
	}
	
	/**
	 * Does nothing for a null or empty list. Otherwise the camera jumps, without animation, to fit
	 * every point with the same one-fifth padding.
	 */
	void moveCameraToDisplayAllPOIs(@Nullable List<ICampusPOI> _POIList) {
		if(_POIList == null || _POIList.isEmpty()) {
			return;
		}
		
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (ICampusPOI campusPOI : _POIList) {
		    builder.include(new LatLng(campusPOI.getLatitude(), campusPOI.getLongitude()));
		}
		
		final LatLngBounds bounds = builder.build();
        this.uiMapInfo.postMapOperationUIRunnable(new UIMapInfo.MapOperationRunnable() {
			@Override
			public void run(@Nullable View _mapRootView, @NonNull GoogleMap _googleMap) {
				_googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, Math.min(AbstractMapSubPage.this.view.getWidth(), AbstractMapSubPage.this.view.getHeight())/5));
            }
		});
	}
	
	/**
	 * Final, so subclasses can't change marker handling. The work is queued until the map is
	 * available.
	 */
	final void onMarkerClickAction(@NonNull final Marker _marker) {
        this.uiMapInfo.postMapOperationUIRunnable(new UIMapInfo.MapOperationRunnable() {
			@Override
			public void run(@Nullable View _mapRootView, @NonNull GoogleMap _googleMap) {
				AbstractMapSubPage.this.onMarkerClickAction(_googleMap, _marker);
            }
		});
	}
	
	
	private void onMarkerClickAction(@NonNull GoogleMap _googleMap, @NonNull Marker _marker) {
		
		// Display info window
		_marker.showInfoWindow();
		
		// The marker id is looked up first among building markers and then among sub-POI markers.
		// A marker in neither map only shows its info window.
		ICampusPOI campusPOIorSubPOI = this.markerIdToPOIMap.get(_marker.getId());
		if(campusPOIorSubPOI == null) {
			campusPOIorSubPOI = this.markerIdToSubPOIMap.get(_marker.getId());
			if(campusPOIorSubPOI == null) {
				return;
			}
		}
		

		// Both branches open the popup and animate to the marker while keeping the current zoom,
		// tilt and bearing. A sub-POI without a known parent route gets neither.
		if(campusPOIorSubPOI instanceof CampusPOI) {
        	this.showBottomPopupWindowForBuilding(_marker, campusPOIorSubPOI);
        	CameraPosition cameraPosition = _googleMap.getCameraPosition();
            _googleMap.animateCamera(GoogleMapsUtils.createCameraPosition(_marker.getPosition().latitude, _marker.getPosition().longitude, cameraPosition.zoom, cameraPosition.tilt, cameraPosition.bearing));
		} else {
			CampusPOISubPOI campusSubPOI = (CampusPOISubPOI) campusPOIorSubPOI;
			CampusPOI campusPOI = this.subPOIIdToPOImap.get(campusSubPOI.id);
			if(campusPOI != null) {
	        	this.showBottomPopupWindowForBuilding(_marker, campusPOI, campusSubPOI);
	        	CameraPosition cameraPosition = _googleMap.getCameraPosition();
	            _googleMap.animateCamera(GoogleMapsUtils.createCameraPosition(_marker.getPosition().latitude, _marker.getPosition().longitude, cameraPosition.zoom, cameraPosition.tilt, cameraPosition.bearing));
			}
		}
	}

	/**
	 * A selected sub-POI opens the route's bus schedule, and a stop id is passed only when the
	 * sub-POI is a stop. A selected building opens its detail page, but only once the school is
	 * loaded.
	 */
	private void performInfoButtonAction() {
		if(this.currentlySelectedCampusPOISubPOI != null && this.currentlySelectedCampusPOI != null) {
			// a bus stop opens the schedule at that stop
			Integer busStopId = this.currentlySelectedCampusPOISubPOI.poi_type == 2 ? Integer.valueOf(this.currentlySelectedCampusPOISubPOI.id) : null;
			this.openPage(new CampusPOIBusScheduleSubPage(this.mainView, this.currentlySelectedCampusPOI, busStopId));
		} else {
			School school = this.controller.getModel().getSchoolInfo().getSchool();
			CampusPOI campusPOI = this.currentlySelectedCampusPOI;
			if(campusPOI != null && school != null) {
				this.openPage(new CampusPOISubPage(this.mainView, campusPOI, this.tourId));
			}
		}
	}

	/**
	 * An empty query never excludes anything. Otherwise the POI is excluded when neither its name
	 * nor its short name contains the query. For example, the query "lib" keeps a POI whose short
	 * name normalizes to "library".
	 */
	private boolean poiNameDoesntMatch(String _normalizedSearchQuery, ICampusPOI _poi) {
		return !Utils.isStringNullOrEmpty(_normalizedSearchQuery)
				&& !this.stringCachedNormalizer.normalizeString(_poi.getName()).contains(_normalizedSearchQuery)
				&& !this.stringCachedNormalizer.normalizeString(_poi.getShortName()).contains(_normalizedSearchQuery);
	}
	

	private void searchListElementClicked(final ICampusPOI _campusPOI, final OLLAUIActionListenerCallback _callback) {
        this.uiMapInfo.postMapOperationUIRunnable(new UIMapInfo.MapOperationRunnable() {
			@Override
			public void run(@Nullable View _mapRootView, @NonNull GoogleMap _googleMap) {
				AbstractMapSubPage.this.searchListElementClickedRun(_googleMap, _campusPOI, _callback);
            }
		});
	}
	/**
	 * Only elements that have a marker on the map react. Then search closes, the camera pans to
	 * the marker, the popup opens, and the action completes with the POI's name as an event
	 * property.
	 */
	private void searchListElementClickedRun(@NonNull GoogleMap _googleMap, ICampusPOI _campusPOI, OLLAUIActionListenerCallback _callback) {
		Marker marker = null;
		if(_campusPOI instanceof CampusPOI) {
			CampusPOI campusPOI = (CampusPOI) _campusPOI;
			marker = this.poiIdToMarkerMap.get(campusPOI.id);
		} else if(_campusPOI instanceof CampusPOISubPOI) {
			CampusPOISubPOI subPOI = (CampusPOISubPOI) _campusPOI;
			marker = this.subPOIIdToMarkerMap.get(subPOI.id);
		}
		

		if(marker != null) {
			this.uiSearchInfo.closeSearch();
			
			marker.showInfoWindow();
	        _googleMap.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
			
	        this.showBottomPopupWindowForBuilding(marker, _campusPOI);
            
	        AnalyticsManager.EventPropertiesBuilder eventPropertiesBuilder = new AnalyticsManager.EventPropertiesBuilder();
            eventPropertiesBuilder.set(AnalyticsManager.EventProperties.OBJECT_NAME.friendlyName, _campusPOI.getName());
            _callback.onUIActionCompleted(_campusPOI.getId(), eventPropertiesBuilder.build());
		}
	}


	/**
	 * Routes a search or marker selection to the three-argument form. A sub-POI without a recorded
	 * parent route is ignored.
	 */
	private void showBottomPopupWindowForBuilding(final Marker _marker, ICampusPOI _poi) {
		if(_poi instanceof CampusPOI) {
			this.showBottomPopupWindowForBuilding(_marker, (CampusPOI) _poi, null);
		} else if(_poi instanceof CampusPOISubPOI) {
			CampusPOISubPOI campusSubPOI = (CampusPOISubPOI) _poi;
			CampusPOI campusPOI = this.subPOIIdToPOImap.get(campusSubPOI.id);
			if(campusPOI != null) {
				this.showBottomPopupWindowForBuilding(_marker, campusPOI, campusSubPOI);
			}
		}
	}
	
	
    /**
     * Queued so the popup and map padding change only once the map is available. Three nulls hide
     * the popup.
     */
    private void showBottomPopupWindowForBuilding(final Marker _marker, final CampusPOI _campusPOI, CampusPOISubPOI _subPOI) {
        this.uiMapInfo.postMapOperationUIRunnable(new UIMapInfo.MapOperationRunnable() {
			@Override
			public void run(@Nullable View _mapRootView, @NonNull GoogleMap _googleMap) {
				AbstractMapSubPage.this.showBottomPopupWindowForBuildingRun(_googleMap, _marker, _campusPOI, _subPOI);
            }
		});
    }
	
	/**
	 * Keeps the popup's visibility, the map's bottom padding and the three selection fields in
	 * step. Nulls for both POI arguments mean hide.
	 */
	private void showBottomPopupWindowForBuildingRun(GoogleMap _googleMap, Marker _marker, @Nullable CampusPOI _campusPOI, @Nullable CampusPOISubPOI _campusPOISubPOI) {

		if(_marker != null) {
			this.currentlySelectedMarker  = _marker;
		}
		
		// The padding is reset only when the popup was actually visible, so repeated hide calls
		// leave the map alone.
		if(_campusPOI == null && _campusPOISubPOI == null) {
	    	// no location hide popup
	        if(this.popupContainerView.getVisibility() != View.INVISIBLE) {
	        	_googleMap.setPadding(0,0,0,0); // down padding
	        	this.popupContainerView.setVisibility(View.INVISIBLE);
	        }
			
	        if(this.currentlySelectedMarker != null) {
				this.currentlySelectedMarker.hideInfoWindow();
				this.currentlySelectedMarker = null;
			}
	        this.currentlySelectedMarker = null;
	        this.currentlySelectedCampusPOI = null;
	        this.currentlySelectedCampusPOISubPOI = null;
		} else {
			if(this.popupContainerView.getVisibility() != View.VISIBLE) {
		    	// The bottom padding equals the popup's height, so the map's own controls and
		    	// camera moves stay clear of the popup.
		    	_googleMap.setPadding(0,0,0,this.popupContainerView.getHeight()); // down padding
		        this.popupContainerView.setVisibility(View.VISIBLE);
			}
			
			// For a building, the second line shows the description if present, else the address.
			// It is hidden when the address is empty, even if a description exists. For a sub-POI,
			// it shows the next departures.
			if(_campusPOISubPOI == null) {
				this.popupBuildingNameTextView.setText(_campusPOI.getName());
				if(Utils.isStringNullOrEmpty(_campusPOI.address)) {
					this.popupBuildingAddressTextView.setVisibility(View.GONE);
					this.popupBuildingAddressTextView.setText("");
				} else {
					this.popupBuildingAddressTextView.setVisibility(View.VISIBLE);
					if(Utils.isStringNullOrEmpty(_campusPOI.description)) {
						this.popupBuildingAddressTextView.setText(_campusPOI.address);
					} else {
						this.popupBuildingAddressTextView.setText(_campusPOI.description);
					}
				}
			} else {
				this.popupBuildingNameTextView.setText(_campusPOISubPOI.name);
				String nextDepartures = this.getNextDepartureTimesString(_campusPOISubPOI);
				if(Utils.isStringNullOrEmpty(nextDepartures)) {
					this.popupBuildingAddressTextView.setVisibility(View.GONE);
					this.popupBuildingAddressTextView.setText("");
				} else {
					this.popupBuildingAddressTextView.setVisibility(View.VISIBLE);
					this.popupBuildingAddressTextView.setText(nextDepartures);
				}
			}

			this.currentlySelectedMarker = _marker;
        	this.currentlySelectedCampusPOI = _campusPOI;
        	this.currentlySelectedCampusPOISubPOI = _campusPOISubPOI;
        	
        	// We simply want to hide the info button if the tour ID is null and there's no more info
        	if(this.tourId != null || (this.currentlySelectedCampusPOI != null && this.currentlySelectedCampusPOI.num_sub_pois != 0) || this.currentlySelectedCampusPOISubPOI != null) {
        		this.popupInfoButton.setVisibility(View.VISIBLE);
        	} else {
        		this.popupInfoButton.setVisibility(View.GONE);
        	}
        	// Directions are offered only for buildings.
        	this.popupDirectionsButton.setVisibility(this.currentlySelectedCampusPOISubPOI != null ? View.GONE : View.VISIBLE);
		}
	}
	
	/**
	 * Returns null when there is no schedule. Each schedule entry is a row of seconds of the day.
	 * Example: at 14:30:00 the current time is 52200. Entries 50000, 53000, 54000, 60000 keep the
	 * last three, which are formatted and joined with commas, in schedule order.
	 */
	private String getNextDepartureTimesString(CampusPOISubPOI _subPOI) {
		if(_subPOI == null || _subPOI.extra_info.schedule == null) {
			return null;
		}

		GregorianCalendar gregorianCalendar = new GregorianCalendar();
		gregorianCalendar.setTimeInMillis(System.currentTimeMillis());
		long currentSecondsOfDay = gregorianCalendar.get(Calendar.HOUR_OF_DAY) * 3600 + gregorianCalendar.get(Calendar.MINUTE) * 60 + gregorianCalendar.get(Calendar.SECOND);
		int currentDayNumber = gregorianCalendar.get(Calendar.DAY_OF_WEEK); // starts at 1 : sunday
		
		// Java's DAY_OF_WEEK is converted to the app's day code, and the minus one turns that code
		// into a zero-based index.
		long[][] depatureTimes = _subPOI.extra_info.schedule[UserEvent.getDayCodeFromGregorianCode(currentDayNumber)-1];
		
		if(depatureTimes.length == 0) {
			// no buses today
			return this.controller.getMainActivity().getString(R.string.no_buses_today);
		}
		
		List<Long> nextDepartures = new ArrayList<Long>();
		for(long[] busDepartures : depatureTimes) {
			// Only the first time of each row is compared, and empty rows are skipped.
			if(busDepartures.length > 0 && busDepartures[0] > currentSecondsOfDay) {
				nextDepartures.add(busDepartures[0]);
			}
		}
		if(nextDepartures.isEmpty()) {
			return this.controller.getMainActivity().getString(R.string.no_more_buses_today);
		}
		
		// return up to the 3 next departures
		StringBuilder sb = new StringBuilder();
		sb.append(TimetableResources.getHourOfDayToString(nextDepartures.get(0)));
		// The loop stops at index 2, so at most three times are shown.
		for(int i=1; i<nextDepartures.size() && i<3; ++i) {
			sb.append(",");
			sb.append(TimetableResources.getHourOfDayToString(nextDepartures.get(i)));
		}
		return this.controller.getMainActivity().getString(R.string.next_departures_today, sb.toString());
	}
	
	
	/**
	 * Adds or removes the route, then reruns search, updates visibility (which starts a poll) and
	 * rebuilds the drawer with the lists given.
	 */
	void setBusRouteSelected(@Nullable List<CampusPOI> _campusBuildingList, @Nullable List<CampusPOI> _campusBusRouteList, int _busRouteId, boolean _selected) {
		if(_selected) {
			this.selectedBusRouteIdSet.add(_busRouteId);
		} else {
			this.selectedBusRouteIdSet.remove(_busRouteId);
		}
		
		
		this.uiSearchInfo.startSearch();
		this.refreshMapElements();
		this.refreshDrawerListAdapter(_campusBuildingList, _campusBusRouteList);
	}
	
	/**
	 * A route counts as selected only if it is known, checked in the drawer and on the current
	 * campus. Checked routes on other campuses stay in the set but count as unselected.
	 */
	private boolean isBusRouteSelected(int _campusPOIId) {
		CampusPOI poi = this.poiIdToPOIMap.get(_campusPOIId);
		return poi != null && this.selectedBusRouteIdSet.contains(_campusPOIId) && (this.selectedCampusId == 0 || this.selectedCampusId == poi.school_campus_id);
	}
	
	/**
	 * Works on a copy of the selected routes, so drawer changes don't alter a chain in progress.
	 * If a chain is already running, it only marks another update as queued.
	 */
	private synchronized void performMapLocationUpdate() {
		if(this.killed) {
			return;
		}
		
		Set<Integer> remainingPOIIdSet = new TreeSet<Integer>();
		remainingPOIIdSet.addAll(this.selectedBusRouteIdSet);
		
		if(!remainingPOIIdSet.isEmpty()) {
			if(this.isUdpatingMap) {
				if(!this.otherUpdateQueued) {
					this.otherUpdateQueued= true;
				}
			} else {
				this.isUdpatingMap = true;
				this.performMapLocationUpdate(remainingPOIIdSet);
			}
		}
	}
	
	/**
	 * Each call takes one route id, removes it, requests that route and calls itself again from
	 * the callback. Requests therefore run one after another. When the set is empty, the flag is
	 * cleared and the handler is scheduled to start a new round after MAP_REFRESH_INTERVAL.
	 */
	private synchronized void performMapLocationUpdate(@NonNull final Set<Integer> _remainingPOIIdSet) {
		if(this.killed) {
			return;
		}
		
		if(_remainingPOIIdSet.isEmpty()) {
			// updated all POIs
			this.isUdpatingMap = false;
			if(this.otherUpdateQueued) {
				this.otherUpdateQueued = false;
			}
			
			this.updateHandler.runHandleMessageWithDelay(MAP_REFRESH_INTERVAL);
		} else {
			Iterator<Integer> iterator = _remainingPOIIdSet.iterator();
			Integer _poiId = iterator.next();
			iterator.remove();
			
			GetRequestCallBack<CampusPOI> updateCallback = new GetRequestCallBack<CampusPOI>() {
				@Override
				protected void requestResult(CampusPOI _resultCampusPOI) {
					if(AbstractMapSubPage.this.killed) {
						return;
					}
					
					if(_resultCampusPOI != null) {
						// we want the CampusPOIs that are buses
						for(final CampusPOISubPOI subPOI : _resultCampusPOI.sub_pois) {
							if(subPOI.poi_type == 3) {
								// only update the buses that belong to a bus route
								CampusPOI _parentPOI = AbstractMapSubPage.this.subPOIIdToPOImap.get(subPOI.id);
								// Only buses already drawn under a route are moved. New buses
								// returned by the server get no marker until the next full
								// refresh.
								if(_parentPOI != null && _parentPOI.location_type == 3) {
									// get that marker
									final Marker marker = AbstractMapSubPage.this.subPOIIdToMarkerMap.get(subPOI.id);
									if(marker != null) {
								        AbstractMapSubPage.this.uiMapInfo.postMapOperationUIRunnable(new UIMapInfo.MapOperationRunnable() {
											@Override
											public void run(@Nullable View _mapRootView, @NonNull GoogleMap _googleMap) {
												if(AbstractMapSubPage.this.killed) {
													return;
												}
												
												marker.setPosition(new LatLng(subPOI.latitude, subPOI.longitude));
												// The icon is chosen on each update, so a bus whose
												// speed rises to 10 or more switches to the moving
												// icon.
												marker.setIcon(subPOI.extra_info.speed < 10 ? AbstractMapSubPage.this.busIddleBitmapDescriptor : AbstractMapSubPage.this.busMovingBitmapDescriptor);
												
												// last_updated_time is multiplied by 1000 to get
												// milliseconds, since the formatter takes epoch
												// milliseconds.
												String lastUpdateTime = DateFormatUtils.getDateTimeStringFromTimeEpochMillis(subPOI.last_updated_time * 1000L);
												marker.setTitle(subPOI.getName());
												marker.setSnippet(AbstractMapSubPage.this.controller.getMainActivity().getString(R.string.last_updated_x, lastUpdateTime));
												
												// If this bus is the one selected, its info window
												// is reopened and the camera follows it to its new
												// position.
												if(AbstractMapSubPage.this.currentlySelectedCampusPOISubPOI != null && AbstractMapSubPage.this.currentlySelectedCampusPOISubPOI.id == subPOI.id) {
													marker.showInfoWindow();
											        _googleMap.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
												}
											}
								        });
									}
								}
							}
						}
					}
		            
		            
		            // The next route is requested after this response has been handled, even when
		            // it was null, so one failing route does not stop the chain.
		            AbstractMapSubPage.this.performMapLocationUpdate(_remainingPOIIdSet);
				}
			};
			this.controller.getWebserviceAPISubController().getCampusPOI(_poiId, null, updateCallback);
		}
	}


	/**
	 * One row of the drawer. Its check state decides both how the row is drawn and whether the row
	 * can be clicked.
	 */
	private static final class SideDrawerListElement {
    	public SideDrawerListElement(@Nullable Integer _iconResourceId, String _name, @NonNull CheckState _checkState, @Nullable Runnable _actionRunnable) {
			super();
			this.iconResId = _iconResourceId;
			this.name = _name;
			this.checkState = _checkState;
			this.actionRunnable = _actionRunnable;
		}
    	/**
    	 * A header row: no icon, no action and state NONE, so the adapter reports it as disabled.
    	 */
    	public SideDrawerListElement(String _name) {
    		this(null, _name, CheckState.NONE, null);
    	}
    	
    	private enum CheckState {
    		NONE, CHECK_OFF, CHECK_ON, RADIO_OFF, RADIO_ON
    	}

		@Nullable
		public final Integer iconResId;
		public final String name;
		@NonNull
		public final CheckState checkState;
		@Nullable
		public final Runnable actionRunnable;
	}
    public static final class SideDrawerListElementViewHolder extends AbstractOLLViewHolder<SideDrawerListElement> {
    	private final ViewWithFlatScaledBackground iconView;
    	private final View checkboxContainer;
    	private final OLLCheckBox checkbox;
    	private final View radioContainer;
    	private final RadioButton radioButton;
    	private final TextView textview;
		public SideDrawerListElementViewHolder(@NonNull MainView _mainView, ViewGroup _parent) {
			super(_mainView, _parent);
			this.iconView = (ViewWithFlatScaledBackground) this.rootView.findViewById(R.id.component_map_drawer_list_element_icon);
			this.checkboxContainer = this.rootView.findViewById(R.id.component_map_drawer_list_element_checkbox_container);
			this.checkbox = (OLLCheckBox) this.rootView.findViewById(R.id.component_map_drawer_list_element_checkbox);
			this.radioContainer = this.rootView.findViewById(R.id.component_map_drawer_list_element_radio_container);
			this.radioButton = (RadioButton) this.rootView.findViewById(R.id.component_map_drawer_list_element_radio);
			this.textview = (TextView) this.rootView.findViewById(R.id.component_map_drawer_list_element_textview);
		}
		
		@Override
		protected int getLayoutResId() {
			return R.layout.component_map_drawer_list_element;
		}
		
		@Override
		public void setViewHolderContent(SideDrawerListElement _element) {
			// Exactly one of the checkbox or the radio is shown for a selectable row, and neither
			// for a header.
			if(_element.checkState == SideDrawerListElement.CheckState.CHECK_OFF) {
				this.checkboxContainer.setVisibility(View.VISIBLE);
				this.checkbox.setChecked(false);
				this.radioContainer.setVisibility(View.GONE);
			} else if(_element.checkState == SideDrawerListElement.CheckState.CHECK_ON) {
				this.checkboxContainer.setVisibility(View.VISIBLE);
				this.checkbox.setChecked(true);
				this.radioContainer.setVisibility(View.GONE);
			} else if(_element.checkState == SideDrawerListElement.CheckState.RADIO_OFF) {
				this.checkboxContainer.setVisibility(View.GONE);
				this.radioContainer.setVisibility(View.VISIBLE);
				this.radioButton.setChecked(false);
			} else if(_element.checkState == SideDrawerListElement.CheckState.RADIO_ON) {
				this.checkboxContainer.setVisibility(View.GONE);
				this.radioContainer.setVisibility(View.VISIBLE);
				this.radioButton.setChecked(true);
			} else {
				this.checkboxContainer.setVisibility(View.GONE);
				this.radioContainer.setVisibility(View.GONE);
			}
			if(_element.iconResId == null) {
				this.iconView.setVisibility(View.GONE);
				this.iconView.setImageBitmap(null);
			} else {
				this.iconView.setVisibility(View.VISIBLE);
				AndroidImageLoaderUtils.loadImageIntoImageView(this.controller.getMainActivity(), this.iconView, _element.iconResId);
			}

			// Header rows get the separator colour and centred text, while option rows are
			// transparent and left-aligned.
			if(_element.checkState == SideDrawerListElement.CheckState.NONE) {
				this.rootView.setBackgroundColor(AndroidUtils.getColor(this.controller.getMainActivity(), R.color.separator_color));
				this.textview.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
			} else {
				this.rootView.setBackgroundColor(Color.TRANSPARENT);
				this.textview.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			}
			this.textview.setText(_element.name);
		}
    	
    	/**
    	 * Delegates to the generic helper with this holder class, which presumably reuses the
    	 * given row view.
    	 */
    	public static View getViewHolderRootView(MainView _mainView, ViewGroup _parent, View _rootView, SideDrawerListElement _element) {
    		return getViewHolderRootView(SideDrawerListElementViewHolder.class, _mainView, _parent, _rootView, _element);
    	}
    }
}
