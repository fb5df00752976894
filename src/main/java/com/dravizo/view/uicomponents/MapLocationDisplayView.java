/*
 * Read-only map panel: it shows a single marker at a given coordinate plus an optional
 * description, and turns a map or marker tap into a directions request with an analytics event.
 * init must be called first to inflate the layout and create the UIMapInfo. setSelectedLocation
 * then queues its work through that UIMapInfo, which hands the map and map view to
 * setSelectedLocationRun when it runs the operation. The static tap helper is shared with
 * MapLocationSelectionView, and kill passes release on to the UIMapInfo.
 */
package com.dravizo.view.uicomponents;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Marker;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.GoogleMapsUtils;
import com.dravizo.androidutils.app.controller.service.analytics.AnalyticsHandler;
import com.dravizo.androidutils.view.uidatainfo.UIMapInfo;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.utils.Utils;

public class MapLocationDisplayView extends FrameLayout {

	private TextView descriptionTextView;
	private UIMapInfo uiMapInfo;

	public MapLocationDisplayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MapLocationDisplayView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapLocationDisplayView(Context context) {
		super(context);
	}

	/**
	 * Sets on click listener on the map to start directions
	 *
	 * @param _view the map view, whose context is used for analytics
	 */
	public static void setOnMapClickListenerToStartDirections(
			final View _view,
			GoogleMap _map,
			final OLLController _controller,
			final Double _latitude,
			final Double _longitude) {

		// Without a map or both coordinates nothing is registered, and any listeners set by an
		// earlier call stay in place.
		if ((_map == null) || (_latitude == null) || (_longitude == null)) {
			return;
		}

		// A single runnable means both tap paths trigger exactly the same directions intent and
		// analytics record.
		final Runnable mapClickRunnable = new Runnable() {

			@Override
			public void run() {
				_controller.startDirectionsIntent(_latitude, _longitude);
				AnalyticsHandler.recordNewAppEvent(_view.getContext(), OLLAAppAction.GET_DIRECTIONS_BUTTON);
			}
		};

		_map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

			@Override
			public void onMapClick(LatLng point) {
				mapClickRunnable.run();
			}
		});

		_map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				mapClickRunnable.run();
				// Returning true consumes the marker tap, so the map's default marker handling
				// does not also run.
				return true;
			}
		});
	}

	/**
	 * Shows the location on the map once it is available
	 */
	private void setSelectedLocationRun(
			@Nullable View _view,
			@NonNull GoogleMap _map,
			OLLController _controller,
			String _locationDescription,
			Double _latitude,
			Double _longitude) {

		// Null coordinates or exactly (0, 0) count as no location; e.g. (0, 12.5) is still shown.
		// The null checks come first, so the zero comparisons never unbox a null.
		boolean locationInvalid = ((_latitude == null) || (_longitude == null) || ((_latitude == 0) && (_longitude == 0)));

		if (locationInvalid) {

			if (_view != null) {
				_view.setVisibility(View.GONE);
			}

		} else {
			// Analytics needs a context, so this view stands in when the map view is null.
			setOnMapClickListenerToStartDirections((_view != null) ? _view : this, _map, _controller, _latitude, _longitude);

			LatLng locationLatLng = new LatLng(_latitude, _longitude);

			if (_view != null) {
				_view.setVisibility(View.VISIBLE);
			}

			// Clearing first removes the marker of any earlier location, so only one marker is
			// shown.
			_map.clear();
			_map.moveCamera(GoogleMapsUtils.createCameraPosition(_latitude, _longitude));

			MarkerOptions markerOpts = new MarkerOptions();
			markerOpts.position(locationLatLng);
			_map.addMarker(markerOpts);
		}

		// The whole panel is hidden only when there is neither a usable location nor a
		// description.
		if (Utils.isTrimmedStringNullOrEmpty(_locationDescription)) {
			// Location description is empty: hide the description TextView
			this.descriptionTextView.setVisibility(View.GONE);

			if (locationInvalid) {
				// Location is invalid: hide the whole display
				this.setVisibility(View.GONE);
			} else {
				// Location is valid: show the whole display
				this.setVisibility(View.VISIBLE);
			}

		} else {

			// show the whole display and the description TextView with the description
			this.setVisibility(View.VISIBLE);
			this.descriptionTextView.setVisibility(View.VISIBLE);
			this.descriptionTextView.setText(_locationDescription);
		}
	}

	/**
	 * Initializes the view
	 */
	public void init(FragmentActivity _mainActivity) {

		LayoutInflater li = AndroidUtils.getLayoutInflaterFromContext(_mainActivity);

		// find map fragment
		boolean isHC = (_mainActivity.getSupportFragmentManager().findFragmentById(R.id.component_displayed_map_location_map_fragment) == null);

		// inflate view
		View myView;
		// isHC is true when no fragment with the first map id is registered with the activity;
		// otherwise the second layout, with its own fragment id, is used.
		if (isHC == true) {
			myView = li.inflate(R.layout.component_displayed_map_location, this, false);
		} else {
			myView = li.inflate(R.layout.component_displayed_map_location2, this, false);
		}
		// The inflated content fills the width and wraps its height.
		this.addView(myView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// get components
		if (isHC == true) {
			this.uiMapInfo = new UIMapInfo(_mainActivity, R.id.component_displayed_map_location_map_fragment);
		} else {
			this.uiMapInfo = new UIMapInfo(_mainActivity, R.id.component_displayed_map_location_map_fragment2);
		}

		// The map view starts invisible until setSelectedLocationRun decides to show or hide it.
		this.uiMapInfo.postMapOperationUIRunnable(new UIMapInfo.MapOperationRunnable() {

			@Override
			public void run(@Nullable View _view, @NonNull GoogleMap _map) {
				if (_view != null) {
					_view.setVisibility(View.INVISIBLE);
				}
			}
		});

		// Looked up after addView, since findViewById only searches children already attached.
		this.descriptionTextView = (TextView) this.findViewById(R.id.component_displayed_map_location_textview);
	}

	/**
	 * Kills the view, release resources
	 */
	public void kill() {
		// Depends on init having created uiMapInfo.
		this.uiMapInfo.kill();
	}

	/**
	 * Sets the selected location to display
	 */
	public void setSelectedLocation(
			final OLLController _controller,
			final String _locationDescription,
			final Double _latitude,
			final Double _longitude) {

		// Nothing is drawn immediately; the arguments are captured and applied when UIMapInfo runs
		// the operation.
		this.uiMapInfo.postMapOperationUIRunnable(new UIMapInfo.MapOperationRunnable() {

			@Override
			public void run(@Nullable View _view, @NonNull GoogleMap _map) {
				MapLocationDisplayView.this.setSelectedLocationRun(_view, _map, _controller, _locationDescription, _latitude, _longitude);
			}
		});
	}
}
