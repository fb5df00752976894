// Stand-in for Google Play services maps (not served): the callback handed the map once it is
// ready (OnMapReadyCallback, under its short name).
package com.google.android.gms.maps;

public interface e {

	void onMapReady(c map);
}
