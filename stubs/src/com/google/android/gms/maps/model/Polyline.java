// Stand-in for Google Play services maps (not served): a line drawn on the map, keeping its points
// and colour; removing it takes it off its map's list of lines.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Polyline {

	private final List<LatLng> points;
	private final int color;
	private final Collection<? super Polyline> mapPolylines;
	private boolean visible = true;

	public Polyline(PolylineOptions options, Collection<? super Polyline> mapPolylines) {
		this.points = new ArrayList<>(options.getPoints());
		this.color = options.getColor();
		this.mapPolylines = mapPolylines;
	}

	public List<LatLng> getPoints() {
		// Returns the stored list itself; Maps returns a snapshot copy.
		return this.points;
	}

	public int getColor() {
		return this.color;
	}

	public boolean isVisible() {
		return this.visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void remove() {
		this.mapPolylines.remove(this);
	}
}
