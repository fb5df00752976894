/*
 * Keeps a chosen place (description, latitude, longitude) in step with a MapLocationSelectionView.
 * The constructor finds and initializes the view, wires its select and unselect buttons, and shows
 * the initial values. Every change goes through setSelectedLocation, which stores the three values
 * and pushes them to the view; this holds whether the change comes from the picker page, the
 * unselect button or an outside call. kill only forwards to the view.
 */
package com.dravizo.view.uidatainfo;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.utils.Killable;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.map.SelectMapLocationSubPage;
import com.dravizo.view.uicomponents.MapLocationSelectionView;

/**
 * Binds a MapLocationSelectionView to a selected location (description and coordinates): the select
 * button opens the map location picker, the unselect button clears the location.
 */
public class UIMapLocationInfo implements Killable {

	@NonNull
	private final MainView mainView;
	@NonNull
	private final AbstractPage page;
	@NonNull
	private final MapLocationSelectionView mapLocationSelectionView;

	@Nullable
	private String selectedLocationDescription;
	@Nullable
	private Double selectedLocationLatitude;
	@Nullable
	private Double selectedLocationLongitude;

	/**
	 * @param mainView the main view
	 * @param page the page holding the selection view; the location picker opens in its container
	 * @param rootView the view holding the selection view
	 * @param mapLocationSelectionViewResId the id of the MapLocationSelectionView in rootView
	 * @param location the initial location description, can be null
	 * @param latitude the initial latitude, can be null
	 * @param longitude the initial longitude, can be null
	 */
	public UIMapLocationInfo(@NonNull MainView mainView, @NonNull AbstractPage page, @NonNull View rootView, int mapLocationSelectionViewResId, @Nullable String location, @Nullable Double latitude, @Nullable Double longitude) {
		this.mainView = mainView;
		this.page = page;

		// The id must name a MapLocationSelectionView inside rootView. Any other view type fails
		// the cast, and an id that is not found gives null, which fails on the next line.
		this.mapLocationSelectionView = (MapLocationSelectionView) rootView.findViewById(mapLocationSelectionViewResId);
		this.mapLocationSelectionView.init(this.mainView.getController().getMainActivity());

		this.mapLocationSelectionView.setOnClickSelectLocationRunnable(new Runnable() {
			@Override
			public void run() {
				UIMapLocationInfo.this.openLocationSelection();
			}
		});
		this.mapLocationSelectionView.setOnClickUnSelectLocationRunnable(new Runnable() {
			@Override
			public void run() {
				// Unselecting clears all three values together.
				UIMapLocationInfo.this.setSelectedLocation(null, null, null);
			}
		});

		// Goes through setSelectedLocation, so the stored fields and the view start from the same
		// values.
		this.setSelectedLocation(location, latitude, longitude);
	}

	/**
	 * Opens the map page where the user picks the location; the picked one replaces the current one.
	 */
	private void openLocationSelection() {
		// Each call opens a new picker page. Its positionSelected override reports back into this
		// object, boxing the coordinates.
		this.page.openPage(new SelectMapLocationSubPage(this.mainView) {
			@Override
			protected void positionSelected(String name, double latitude, double longitude) {
				UIMapLocationInfo.this.setSelectedLocation(name, Double.valueOf(latitude), Double.valueOf(longitude));
			}
		});
	}

	/**
	 * Stores the location and shows it in the selection view.
	 */
	public void setSelectedLocation(@Nullable String location, @Nullable Double latitude, @Nullable Double longitude) {
		// The values are stored as given, with no check that latitude and longitude are both set
		// or both null.
		this.selectedLocationDescription = location;
		this.selectedLocationLatitude = latitude;
		this.selectedLocationLongitude = longitude;

		this.mapLocationSelectionView.setSelectedLocation(this.mainView.getController(), location, latitude, longitude);
	}

	public void setSelectionButtonEnabled(boolean enabled) {
		this.mapLocationSelectionView.setSelectionButtonEnabled(enabled);
	}

	@Nullable
	public String getSelectedLocationDescription() {
		return this.selectedLocationDescription;
	}

	@Nullable
	public Double getSelectedLocationLatitude() {
		return this.selectedLocationLatitude;
	}

	@Nullable
	public Double getSelectedLocationLongitude() {
		return this.selectedLocationLongitude;
	}

	@Override
	public void kill() {
		// Only the view is released; the stored values stay readable through the getters.
		this.mapLocationSelectionView.kill();
	}
}
