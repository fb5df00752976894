// Stand-in for Google Play services maps (not served): the map's UI settings; a(boolean) is the
// short name of setMapToolbarEnabled.
package com.google.android.gms.maps;

public final class UiSettings {

	private boolean mapToolbarEnabled = true;

	public void setMapToolbarEnabled(boolean enabled) {
		this.mapToolbarEnabled = enabled;
	}

	public void a(boolean enabled) {
		this.setMapToolbarEnabled(enabled);
	}

	public boolean isMapToolbarEnabled() {
		return this.mapToolbarEnabled;
	}
}
