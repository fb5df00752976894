// Stand-in for Google Play services maps (not served): the points and colour of a new line.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {

	private final List<LatLng> points = new ArrayList<>();
	private int color = 0xFF000000;

	public PolylineOptions add(LatLng point) {
		this.points.add(point);
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	public List<LatLng> getPoints() {
		return this.points;
	}

	public int getColor() {
		return this.color;
	}
}
