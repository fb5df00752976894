// Stand-in for Google Play services maps (not served): Marker under its short name, the type the
// map hands out; a() removes it, d() is its title and e() its snippet.
package com.google.android.gms.maps.model;

import java.util.Collection;

public class d extends Marker {

	public d(String id, MarkerOptions options, Collection<? super Marker> mapMarkers) {
		super(id, options, mapMarkers);
	}

	public void a() {
		this.remove();
	}

	public String d() {
		return this.getTitle();
	}

	public String e() {
		return this.getSnippet();
	}
}
