// Stand-in for Google Play services maps (not served): CameraUpdateFactory under its short name.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class b {

	public static CameraUpdate a(LatLng latLng) {
		return CameraUpdateFactory.newLatLng(latLng);
	}

	public static CameraUpdate a(LatLngBounds bounds, int padding) {
		return CameraUpdateFactory.newLatLngBounds(bounds, padding);
	}
}
