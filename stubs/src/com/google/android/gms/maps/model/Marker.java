// Stand-in for Google Play services maps (not served): a marker placed on the map. It keeps what
// the code sets on it; removing it takes it off its map's list of markers.
package com.google.android.gms.maps.model;

import java.util.Collection;

public class Marker {

	private final String id;
	private final Collection<? super Marker> mapMarkers;

	private LatLng position;
	private String title;
	private String snippet;
	private BitmapDescriptor icon;
	private boolean visible = true;
	private boolean infoWindowShown = false;

	/**
	 * @param id unique on its map
	 * @param options
	 * @param mapMarkers the markers of the map this one is added to
	 */
	public Marker(String id, MarkerOptions options, Collection<? super Marker> mapMarkers) {
		this.id = id;
		this.mapMarkers = mapMarkers;
		this.position = options.getPosition();
		// Snippet starts null, since these options carry none; Maps takes it from MarkerOptions.
		this.title = options.getTitle();
		this.icon = options.getIcon();
	}

	public String getId() {
		return this.id;
	}

	public LatLng getPosition() {
		return this.position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSnippet() {
		return this.snippet;
	}

	public void setSnippet(String snippet) {
		this.snippet = snippet;
	}

	public BitmapDescriptor getIcon() {
		return this.icon;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
	}

	public boolean isVisible() {
		return this.visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		if (!visible) {
			this.infoWindowShown = false;
		}
	}

	public void showInfoWindow() {
		this.infoWindowShown = this.visible;
	}

	public void hideInfoWindow() {
		this.infoWindowShown = false;
	}

	public boolean isInfoWindowShown() {
		return this.infoWindowShown;
	}

	public void remove() {
		this.mapMarkers.remove(this);
	}
}
