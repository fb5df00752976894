// Stand-in for Google Play services maps (not served): what a new marker shows: its position,
// title and icon.
package com.google.android.gms.maps.model;

/**
 * Only position, title and icon; Maps also offers snippet, visibility, anchor.
 */
public final class MarkerOptions {

	private LatLng position;
	private String title;
	private BitmapDescriptor icon;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public LatLng getPosition() {
		return this.position;
	}

	public String getTitle() {
		return this.title;
	}

	public BitmapDescriptor getIcon() {
		return this.icon;
	}
}
