// Stand-in for Google Play services maps (not served): what a new marker shows. Setters under the
// library's names and under the short names the code also uses (a(LatLng), a(BitmapDescriptor)).
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	private LatLng position;
	private String title;
	private BitmapDescriptor icon;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions a(LatLng position) {
		return this.position(position);
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions a(BitmapDescriptor icon) {
		return this.icon(icon);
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
