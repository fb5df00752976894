// Stand-in for Google Play services maps (not served): a circle drawn on the map (Circle, under the
// short name the code uses), keeping its options; a() removes it from its map's list of circles.
package com.google.android.gms.maps.model;

import java.util.Collection;

public class c {

	private final CircleOptions options;
	private final Collection<? super c> mapCircles;

	public c(CircleOptions options, Collection<? super c> mapCircles) {
		this.options = options;
		this.mapCircles = mapCircles;
	}

	public CircleOptions getOptions() {
		return this.options;
	}

	public void a() {
		this.mapCircles.remove(this);
	}
}
