// Stand-in for Google Play services maps (not served): a geographic point (latitude, longitude).
package com.google.android.gms.maps.model;

public class LatLng {

	public final double latitude;
	public final double longitude;

	/**
	 * Unlike Maps, latitude isn't clamped to ±90 nor longitude wrapped to ±180.
	 */
	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof LatLng)) {
			return false;
		}
		LatLng other = (LatLng) o;
		return this.latitude == other.latitude && this.longitude == other.longitude;
	}

	@Override
	public int hashCode() {
		return Double.valueOf(this.latitude).hashCode() * 31 + Double.valueOf(this.longitude).hashCode();
	}

	@Override
	public String toString() {
		return "lat/lng: (" + this.latitude + "," + this.longitude + ")";
	}
}
