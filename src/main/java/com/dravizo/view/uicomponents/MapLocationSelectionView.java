/*
 * Map panel for picking a location: it shows the chosen coordinate as a marker with its
 * description, and offers select and clear buttons whose actions are runnables the caller
 * supplies. init must run once first to inflate the layout, create the UIMapInfo and wire the
 * buttons. setSelectedLocation then queues setSelectedLocationRun, which receives the map once
 * UIMapInfo runs it and sets the marker, the description and which button is visible. Map and
 * marker taps reuse MapLocationDisplayView's directions helper, and kill releases the UIMapInfo.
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
import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.GoogleMapsUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uidatainfo.UIMapInfo;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.utils.Utils;

public class MapLocationSelectionView extends FrameLayout {

	/**
	 * Run by either select button; it is read at click time, so it may be set before or after
	 * init.
	 */
	private Runnable onClickSelectLocationRunnable;
	/**
	 * Run by the clear button; also read at click time.
	 */
	private Runnable onClickUnSelectLocationRunnable;

	private TextView mapLocationDescriptionTextView;
	private View selectButton;
	/**
	 * Second select button, shown only when there is neither a location nor a description.
	 */
	private View selectButton2;
	private View unSelectButton;
	private UIMapInfo uiMapInfo;

	public MapLocationSelectionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.onClickSelectLocationRunnable = null;
		this.onClickUnSelectLocationRunnable = null;
	}

	public MapLocationSelectionView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.onClickSelectLocationRunnable = null;
		this.onClickUnSelectLocationRunnable = null;
	}

	public MapLocationSelectionView(Context context) {
		super(context);

		this.onClickSelectLocationRunnable = null;
		this.onClickUnSelectLocationRunnable = null;
	}

	/**
	 * Shows the location on the map once it is available;
	 * (0, 0) is treated as no location
	 */
	private void setSelectedLocationRun(@Nullable View selectedMapLocationView, @NonNull GoogleMap map, OLLController controller, String locationDescription, Double latitude, Double longitude) {
		// Double.equals returns false for null, so null coordinates pass through here and are
		// caught by the next check.
		boolean locationInvalidOrDefault = ((Double.valueOf(0).equals(latitude) && Double.valueOf(0).equals(longitude)));
		if (locationInvalidOrDefault) {
			latitude = null;
			longitude = null;
		}

		// Example: (0.0, 0.0) with the description "Library" hides the map and shows the clear
		// button instead of selectButton2, since a description alone still counts as something to
		// clear.
		if ((latitude == null) || (longitude == null)) {

			if (selectedMapLocationView != null) {
				selectedMapLocationView.setVisibility(View.GONE);
			}
			if (Utils.isStringNullOrEmpty(locationDescription)) {
				this.selectButton2.setVisibility(View.VISIBLE);
				this.unSelectButton.setVisibility(View.GONE);
			} else {
				this.selectButton2.setVisibility(View.GONE);
				this.unSelectButton.setVisibility(View.VISIBLE);
			}

		} else {
			// The view itself provides the analytics context when the map view is null.
			MapLocationDisplayView.setOnMapClickListenerToStartDirections((selectedMapLocationView != null) ? selectedMapLocationView : this, map, controller, latitude, longitude);

			LatLng locationLatLng = new LatLng(latitude, longitude);

			if (selectedMapLocationView != null) {
				selectedMapLocationView.setVisibility(View.VISIBLE);
			}

			// With a real location, the clear button replaces the second select button.
			this.selectButton2.setVisibility(View.GONE);
			this.unSelectButton.setVisibility(View.VISIBLE);

			// Removes any earlier marker so only the current location is marked.
			map.clear();
			map.moveCamera(GoogleMapsUtils.createCameraPosition(latitude, longitude));

			MarkerOptions markerOpts = new MarkerOptions();
			markerOpts.position(locationLatLng);
			map.addMarker(markerOpts);
		}

		// Description text visibility is set independently of the location outcome above.
		if (Utils.isTrimmedStringNullOrEmpty(locationDescription)) {
			this.mapLocationDescriptionTextView.setVisibility(View.GONE);
		} else {
			this.mapLocationDescriptionTextView.setVisibility(View.VISIBLE);
			this.mapLocationDescriptionTextView.setText(locationDescription);
		}

	}

	/**
	 * Inits the view, call once
	 */
	public void init(FragmentActivity mainActivity) {
		LayoutInflater layoutInflater = AndroidUtils.getLayoutInflaterFromContext(mainActivity);

		// Inflated unattached, then added with MATCH_PARENT in both directions so the content
		// fills this frame.
		View myView = layoutInflater.inflate(R.layout.component_selected_map_location, this, false);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.addView(myView, lp);

		// get object
		this.uiMapInfo = new UIMapInfo(mainActivity, R.id.component_selected_map_location_map_fragment);
		this.mapLocationDescriptionTextView = (TextView) this.findViewById(R.id.component_selected_map_location_location_description_textview);


		// set up buttons
		OLLAOnClickListener clickListenerSelection = new OLLAOnClickListener(OLLAAppAction.SELECT_LOCATION_BUTTON) {

			@Override
			public void onClickImpl(View _view, OLLAUIActionListenerCallback _callback) {
				// The action is reported complete to the callback only when a runnable is set;
				// otherwise the click does nothing.
				if (MapLocationSelectionView.this.onClickSelectLocationRunnable != null) {
					MapLocationSelectionView.this.onClickSelectLocationRunnable.run();
					_callback.onUIActionCompleted();
				}
			}
		};

		this.selectButton = this.findViewById(R.id.component_selected_map_location_select_button);
		// Both select buttons share this one listener and its analytics action.
		this.selectButton.setOnClickListener(clickListenerSelection);

		this.selectButton2 = this.findViewById(R.id.component_selected_map_location_select_button2);
		this.selectButton2.setOnClickListener(clickListenerSelection);


		this.unSelectButton = this.findViewById(R.id.component_selected_map_location_unselect_button);
		this.unSelectButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.MAP_VIEW_CLEAR_LOCATION_BUTTON) {

			@Override
			public void onClickImpl(View _view, OLLAUIActionListenerCallback _callback) {
				// Same rule as the select listener: with no runnable there is no action and no
				// completion call.
				if (MapLocationSelectionView.this.onClickUnSelectLocationRunnable != null) {
					MapLocationSelectionView.this.onClickUnSelectLocationRunnable.run();
					_callback.onUIActionCompleted();
				}
			}
		});
		// Starts hidden; setSelectedLocationRun shows it once there is a location or a
		// description.
		this.unSelectButton.setVisibility(View.GONE);
	}

	/**
	 * Clean everything before being destroyed
	 */
	public void kill() {
		// Depends on init having created uiMapInfo.
		this.uiMapInfo.kill();
	}

	/**
	 * Sets a callback that is run when the select location button is clicked
	 */
	public void setOnClickSelectLocationRunnable(Runnable onClickSelectLocationRunnable) {
		this.onClickSelectLocationRunnable = onClickSelectLocationRunnable;
	}

	/**
	 * Sets a callback that is run when the unselect location button is clicked
	 */
	public void setOnClickUnSelectLocationRunnable(Runnable onClickUnSelectLocationRunnable) {
		this.onClickUnSelectLocationRunnable = onClickUnSelectLocationRunnable;
	}

	/**
	 * Updates the map to show the selected location
	 */
	public void setSelectedLocation(final OLLController controller, final String locationDescription, final Double latitude, final Double longitude) {
		// Applied later, when UIMapInfo hands over the map; the four arguments are captured as
		// they are now.
		this.uiMapInfo.postMapOperationUIRunnable(new UIMapInfo.MapOperationRunnable() {

			@Override
			public void run(@Nullable View _selectedMapLocationView, @NonNull GoogleMap _map) {

				MapLocationSelectionView.this.setSelectedLocationRun(_selectedMapLocationView, _map, controller, locationDescription, latitude, longitude);
			}
		});
	}

	/**
	 * Sets the enabled state of the selection button
	 *
	 * @param selectionButtonEnabled true if enabled, false otherwise
	 */
	public void setSelectionButtonEnabled(boolean selectionButtonEnabled) {
		// Only selectButton is toggled, and selectButton2 keeps its state. Disabling also hides
		// the clear button, and enabling again does not bring it back until the next
		// setSelectedLocationRun.
		if (selectionButtonEnabled == true) {
			this.selectButton.setEnabled(true);
		} else {
			this.selectButton.setEnabled(false);
			this.unSelectButton.setVisibility(View.GONE);
		}
	}
}
