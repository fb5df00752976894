/*
 * Shows the plan image of one floor and draws a marker view over it for each non-container sub-POI
 * on that floor. The constructor picks the sub-POIs that match the floor number and takes the
 * image URL from the first of them. It then drops containers from the list. Each time the image
 * matrix changes, the marker container is filled on the first call, and every marker is moved to
 * its POI's relative offset within the displayed image. Tapping on a marker shows the POI's name.
 * The search bar filters POIs by text, and choosing a result hides every marker except that POI's.
 */
package com.dravizo.view.page.map;

import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLAListView;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebPhotoView;
import com.dravizo.androidutils.view.uidatainfo.UISearchInfo;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.map.MapsUtils;
import com.dravizo.studentlifemobileapi.resource.CampusPOI;
import com.dravizo.studentlifemobileapi.resource.subresource.CampusPOISubPOI;
import com.dravizo.studentlifemobileapi.resource.subresource.ICampusPOI;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class FloorPlanSubPage extends AbstractSubPage {

	
	/**
	 * Null when no sub-POI is on this floor.
	 */
	private final String floorPlanImageUrl;// needs to be set at creation
	private final String floorName;// needs to be set at creation
	/**
	 * Only non-container sub-POIs of this floor. Searching and marker creation both read this
	 * list.
	 */
	final List<CampusPOISubPOI> poisList;// needs to be set at creation
	/**
	 * Filled only by `addMarkers`, one entry per POI, and kept in step with `markerToPoiMap`.
	 */
	private final Map<CampusPOISubPOI, FloorPOIMarker> poiToMarkersMap;
	private final Map<FloorPOIMarker, CampusPOISubPOI> markerToPoiMap;//reverse lookup of the map above

	
	//ui
	OLLAListView searchResultsListView;
	private FrameLayout markersContainer;
	private WebPhotoView planImage;
	
	/**
	 * Markers are created lazily on the first matrix change, so before that both maps are empty.
	 */
	private boolean markersAdded = false;
	/**
	 * Null means every marker is shown.
	 */
	private CampusPOISubPOI currentSelectedPOI;
	
	//current image display info
	private float x;
	/**
	 * The last display values from the matrix listener. `x` and `y` are the display rectangle's
	 * left and top divided by zoom; the widths are in screen pixels. They are kept so that a
	 * selection change can reposition markers without a new matrix event.
	 */
	private float y;
	private float zoom;
	private float imageScaledWidth;
	private float imageScaledHeight;
	
	
	public FloorPlanSubPage(MainView _mainView, CampusPOI _campusPOI, int _floorNumber, String _floorName) {
		super(_mainView);
		this.floorName = _floorName;
		
		//extract all POI with this floor
		this.poisList = new ArrayList<>();
		for (CampusPOISubPOI poi : _campusPOI.sub_pois) {
			if (poi.floor_num == _floorNumber) {
				this.poisList.add(poi);					
			}
		}
		// Read before containers are removed, so a container's `plan_img_url` can be the one used.
		this.floorPlanImageUrl = this.poisList.isEmpty() ? null : this.poisList.get(0).plan_img_url;
		
		//remove containers from sub POIs list
		for (int i = this.poisList.size() - 1; i >= 0; --i) {
			if (this.poisList.get(i).isJustContainer()) {
				this.poisList.remove(i);
			}
		}
		
		this.poiToMarkersMap = new HashMap<>();
		this.markerToPoiMap = new HashMap<>();
	}

	
	private void addMarkers() {
		
		for (CampusPOISubPOI poi : this.poisList) {
			
			int suggestedDimension = this.controller.getMainActivity().getResources().getDimensionPixelSize(R.dimen.floor_marker_size);
			
			//add floor marker
			FrameLayout.LayoutParams markerLayoutParams = new FrameLayout.LayoutParams(suggestedDimension, suggestedDimension);
			// Top-left gravity makes the left and top margins act as absolute pixel positions
			// inside the container.
			markerLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
			FloorPOIMarker floorMarker = new FloorPOIMarker(this.controller.getMainActivity());
			this.markersContainer.addView(floorMarker, markerLayoutParams);
			this.poiToMarkersMap.put(poi, floorMarker);
			this.markerToPoiMap.put(floorMarker, poi);

		}
		
		
	}
	
	
	/**
	 * Repositions markers from the stored display values; used when only the selection changes.
	 */
	private void adjustMarkersLocation() {
		this.controller.getMainActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				FloorPlanSubPage.this.adjustMarkersLocationRun();
			}

		});
	}
	
	
	/**
	 * Stores new display values and repositions markers on the UI thread.
	 */
	private void adjustMarkersLocation(final float _x, final float _y, final float _zoom, final float _imageScaledWidth, final float _imageScaledHeight) {
		this.controller.getMainActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				FloorPlanSubPage.this.adjustMarkersLocationRun(_x, _y, _zoom, _imageScaledWidth, _imageScaledHeight);
			}

		});
	}
	
	
	private void adjustMarkersLocationRun() {
		for (Map.Entry<CampusPOISubPOI, FloorPOIMarker> entry : this.poiToMarkersMap.entrySet()) {
			CampusPOISubPOI poi = entry.getKey();
			FloorPOIMarker marker = entry.getValue();

			
			// While a POI is selected, every other marker is hidden and left where it was.
			if ((this.currentSelectedPOI != null) && (this.currentSelectedPOI != poi)) {
				marker.setVisibility(View.INVISIBLE);
				continue;
			}
			marker.setVisibility(View.VISIBLE);
			
			FrameLayout.LayoutParams markerLayoutParams = (android.widget.FrameLayout.LayoutParams)marker.getLayoutParams();
			
			// `this.x * this.zoom` gives back the display rectangle's left edge. For example,
			// offset 0.25, width 800 and left -100 give 200 - 100 = 100.
			float sourcePixelX = (float)(poi.plan_x_offset * this.imageScaledWidth) + (this.x * this.zoom);
			float sourcePixelY = (float)(poi.plan_y_offset * this.imageScaledHeight) + (this.y * this.zoom);
			
			// Centres the marker horizontally and puts its bottom edge on the point, so a 40-pixel
			// marker at 100 gets a left margin of 80.
			int newLeft = (int) sourcePixelX - (markerLayoutParams.width / 2);
			int newTop =  (int) sourcePixelY - markerLayoutParams.height;
			markerLayoutParams.leftMargin = newLeft;
			markerLayoutParams.topMargin = newTop;
			marker.setLayoutParams(markerLayoutParams);
		}
	}
	
	
	private void adjustMarkersLocationRun(float x, float y, float _zoom, float _imageScaledWidth, float _imageScaledHeight) {
		
		// Creating markers here, not in `initComponents`, means `markersContainer` has been
		// assigned by then.
		if (this.markersAdded == false) {
			this.addMarkers();
			this.markersAdded = true;
		}
		

		this.x = x;
		this.y = y;
		this.zoom = _zoom;
		this.imageScaledWidth = _imageScaledWidth;
		this.imageScaledHeight = _imageScaledHeight;
		
		
		// `runOnUiThread` runs the runnable at once when called on the UI thread, as it is from
		// the runnable that invoked this method.
		this.adjustMarkersLocation();

	}
	
	
	//pixelX | pixelY -> actual pixels
	@Nullable
	private FloorPOIMarker getMarkerAtLocation(int pixelX, int pixelY) {
		
		// Only visible markers are hit-tested, and the comparisons are strict, so a tap exactly on
		// an edge misses. Where markers overlap, `HashMap` iteration order decides which one is
		// returned.
		for (FloorPOIMarker marker : this.markerToPoiMap.keySet()) {
			
			if (marker.getVisibility() != View.VISIBLE) {
				continue;
			}
			
			
			FrameLayout.LayoutParams markerLayoutParams = (android.widget.FrameLayout.LayoutParams)marker.getLayoutParams();
			
			int markerLeft = markerLayoutParams.leftMargin;
			int MarkerTop = markerLayoutParams.topMargin;
			int markerRight = markerLeft + markerLayoutParams.width;
			int MarkerBottom = MarkerTop + markerLayoutParams.height;
			
			
			if ((markerLeft < pixelX) && (MarkerTop < pixelY) && (markerRight > pixelX) && (MarkerBottom > pixelY)){
				return marker;
			}

			
		}
		
		return null;
	}
	

	private void initSearchUIComponents(final View _inflatedView) {
		
		//search bar
		//set the search hint
		final EditText searchEditText = (EditText)_inflatedView.findViewById(R.id.component_search_bar_search_edittext);
		searchEditText.setHint(R.string.type_in_room_number);
		
		
		
		//make the show list button visible
		final View showListButton = _inflatedView.findViewById(R.id.component_search_bar_show_list_button);

		showListButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.FLOOR_PLAN_SHOW_POI_LIST_BUTTON) {

			
			@Override
			public void onClickImpl(View _view, OLLAUIActionListenerCallback _callback) {
				// Puts "*" into the field; `performSearch` treats that as a request to list every
				// POI.
				AndroidUtils.setEditTextAndPlaceCursorToTheEnd(searchEditText, "*");
				AndroidUtils.hideSoftKeyboard(FloorPlanSubPage.this.controller.getMainActivity(), _inflatedView);
				_callback.onUIActionCompleted();
			}
		});

		//leave it as visible
		showListButton.setVisibility(View.VISIBLE);

		UISearchInfo<ICampusPOI> uiSearchInfo = new UISearchInfo<ICampusPOI>(this.controller.getMainActivity(), _inflatedView, 0, R.id.component_search_bar_search_edittext, R.id.component_search_bar_progressbar, R.id.component_search_bar_clear_search_button) {
			
			@Override
			protected void performSearch(@NonNull String _searchString, Callback<List<ICampusPOI>> _callback) {
				List<ICampusPOI> resultList = new ArrayList<>();
				
				// The search is a case-insensitive substring match against each POI's
				// `search_text`.
				String searchLowerCase = _searchString.toLowerCase();
				
				for (CampusPOISubPOI poi : FloorPlanSubPage.this.poisList) {
					// "*" (the show list button) lists every POI
					if ("*".equals(_searchString) || poi.search_text.toLowerCase().contains(searchLowerCase)) {
						resultList.add(poi);
					}
				}
				
				_callback.result(resultList);
			}

			@Override
			protected void searchResultListChanged(@Nullable List<ICampusPOI> _results) {
				// The results list shows while there are results; an empty search shows all markers again
				if (_results == null || _results.isEmpty()) {
					// Clearing the selection brings every marker back.
					FloorPlanSubPage.this.searchResultsListView.setVisibility(View.GONE);
					FloorPlanSubPage.this.setCurrentlySelectedPOI(null);
				}
				else {
					FloorPlanSubPage.this.searchResultsListView.setAdapter(MapsUtils.createCampusPOIArrayAdapter(FloorPlanSubPage.this.controller, null, _results, _results, false, null));
					FloorPlanSubPage.this.searchResultsListView.setVisibility(View.VISIBLE);
				}
			}
		};
		
		this.searchResultsListView.setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(AdapterView<?> _parent, View _view, int _position, long _id, OLLAUIActionListenerCallback _callback) {
				Object selectedItem = _parent.getItemAtPosition(_position);
				// Only sub-POI rows change the selection; any other item just completes the
				// action.
				if (selectedItem instanceof CampusPOISubPOI) {
					//display only the marker of the selected POI
					FloorPlanSubPage.this.searchResultsListView.setVisibility(View.GONE);
					AndroidUtils.hideSoftKeyboard(FloorPlanSubPage.this.controller.getMainActivity(), _inflatedView);
					FloorPlanSubPage.this.setCurrentlySelectedPOI((CampusPOISubPOI) selectedItem);
				}
				_callback.onUIActionCompleted();
			}
		});
		
		this.searchResultsListView.addOnScrollListener(uiSearchInfo.getOnListViewScrollListener());
	}

	
	/**
	 * tells the subpage to display only the marker of this POI, and hide all others
	 * if poi is null, all markers are displayed
	 * @param _poi
	 */
	final void setCurrentlySelectedPOI(CampusPOISubPOI _poi) {
		// Repositions markers at once from the stored values. Before the first matrix change there
		// are no markers, so nothing visible happens.
		this.currentSelectedPOI = _poi;
		this.adjustMarkersLocation();
	}
	
	
	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		// The analytics context depends on whether the search result list is showing.
		return this.searchResultsListView.getVisibility() == View.VISIBLE ? OLLAAppContext.CAMPUS_MAP_FLOOR_PLAN_POIS_LIST : OLLAAppContext.CAMPUS_MAP_FLOOR_PLAN;
	}
	
	
	@Override
	protected boolean isFullScreenOverridesMultiPane() {
		return true;
	}
	
	
	@Override
	public boolean isFullScreen() {
		return true;
	}
	
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_floor_plan;
	}

	
	@Override
	public void kill() {		
		super.kill();
		// Clearing the URL on kill asks the image view to let go of the floor plan.
		this.planImage.setBitmapUrl(null);
	}


	@Override
	public void initComponents(View _inflatedView) {
		this.setTitleComponentText(this.floorName);
		
		AndroidUtils.setViewPaddingRightDip(_inflatedView.findViewById(R.id.component_search_bar_search_edittext), 48);
		
		this.searchResultsListView = (OLLAListView) _inflatedView.findViewById(R.id.subpage_floor_plan_search_result_listview);
		
		// When the floor has no non-container POIs, the search bar is hidden and no search
		// listeners are attached.
		if (this.poisList.isEmpty()) {
			//hide search bar if no POI intetressting to search
			_inflatedView.findViewById(R.id.subpage_floor_plan_search_bar_content).setVisibility(View.GONE);
		} else {
			//init search bar
			this.initSearchUIComponents(_inflatedView);
		}
		
		
		
		//set display image
		final View loadingTextView = _inflatedView.findViewById(R.id.subpage_floor_plan_loading_textview);
		this.planImage = (WebPhotoView) _inflatedView.findViewById(R.id.subpage_floor_plan_image);
		
		// Allows zooming up to 10x, with 5x as the middle step.
		this.planImage.getImageView().setMaximumScale(10f);
		this.planImage.getImageView().setMediumScale(5f);
		
		
		
		this.planImage.setBitmapUrlFullQuality(this.floorPlanImageUrl);
		
		this.planImage.getImageView().setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			
			@Override
			public void onPhotoTap(View view, float _photoTapPercentX, float _photoTapPercentY) {
				
				//compute the actual coordinates of the tap
				RectF rectF = ((PhotoView)FloorPlanSubPage.this.planImage.getImageView()).getDisplayRect();
				
				float imageWidth = rectF.right - rectF.left;
				float imageHeight = rectF.bottom - rectF.top;
				
				float xReal = rectF.left + (imageWidth * _photoTapPercentX);
				float yReal = rectF.top  + (imageHeight * _photoTapPercentY);
				
				FloorPOIMarker marker = FloorPlanSubPage.this.getMarkerAtLocation((int)xReal, (int)yReal);
				// A `HashMap` accepts a null key, so a tap that hits no marker gives a null POI
				// and shows no dialog.
				CampusPOISubPOI poi = FloorPlanSubPage.this.markerToPoiMap.get(marker);

				
				if (poi != null) {
					AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(FloorPlanSubPage.this.controller.getMainActivity()).setMessage(poi.name));
				}
			}
			
			
		});
		
		this.planImage.getImageView().setOnMatrixChangeListener(new PhotoViewAttacher.OnMatrixChangedListener() {
			
			@Override
			public void onMatrixChanged(RectF _rect) {
				//_rect has the rect of the image
				loadingTextView.setVisibility(View.GONE);
				
				// The display rectangle, divided by zoom, gives the values stored for
				// `adjustMarkersLocationRun`.
				RectF displayRect = ((PhotoView)FloorPlanSubPage.this.planImage.getImageView()).getDisplayRect();
				
				float zoom = ((PhotoView)FloorPlanSubPage.this.planImage.getImageView()).getScale();

				float x = displayRect.left / zoom;
				float y = displayRect.top / zoom;
				float imageScaledWidth = displayRect.right - displayRect.left;
				float imageScaledHeight = displayRect.bottom - displayRect.top;
				
				FloorPlanSubPage.this.adjustMarkersLocation(x, y, zoom, imageScaledWidth, imageScaledHeight);
			}
		});
		
		
		
		// `addMarkers`, run from the matrix listener, adds its marker views to this container.
		this.markersContainer = (FrameLayout) _inflatedView.findViewById(R.id.subpage_floor_plan_markers_container);
		
	}
	
}
