// Stand-in for Google Play services maps (not served): the map's UI settings.
package com.google.android.gms.maps;

public final class UiSettings {

	private boolean mapToolbarEnabled = true;

	public void setMapToolbarEnabled(boolean enabled) {
		this.mapToolbarEnabled = enabled;
	}

	public boolean isMapToolbarEnabled() {
		return this.mapToolbarEnabled;
	}
}
