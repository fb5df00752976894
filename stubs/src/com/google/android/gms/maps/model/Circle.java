// Stand-in for Google Play services maps (not served): a circle drawn on the map, keeping its
// options; removing it takes it off its map's list of circles.
package com.google.android.gms.maps.model;

import java.util.Collection;

public class Circle {

	private final CircleOptions options;
	private final Collection<? super Circle> mapCircles;

	/**
	 * The real class has no public constructor, and its circles come only from
	 * GoogleMap.addCircle.
	 */
	public Circle(CircleOptions options, Collection<? super Circle> mapCircles) {
		this.options = options;
		this.mapCircles = mapCircles;
	}

	public CircleOptions getOptions() {
		return this.options;
	}

	public void remove() {
		this.mapCircles.remove(this);
	}
}
