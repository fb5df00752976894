// Stand-in for Google Play services maps (not served): Polyline under its short name, the type the
// map hands out; a() removes it.
package com.google.android.gms.maps.model;

import java.util.Collection;

public class e extends Polyline {

	public e(PolylineOptions options, Collection<? super Polyline> mapPolylines) {
		super(options, mapPolylines);
	}

	public void a() {
		this.remove();
	}
}
