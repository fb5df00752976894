// Stand-in for Google Play services maps (not served): makes camera changes.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

	/**
	 * Centres the camera on the point, keeping zoom, tilt and bearing
	 */
	public static CameraUpdate newLatLng(final LatLng latLng) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(CameraPosition current) {
				return new CameraPosition(latLng, current.zoom, current.tilt, current.bearing);
			}
		};
	}

	/**
	 * Centres the camera on the box, at the largest whole zoom level whose width in degrees (360 at
	 * level 0, halved at each level) still holds the box's larger side; the padding in pixels is
	 * not rendered by the stand-in.
	 */
	public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, int padding) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(CameraPosition current) {
				// The real factory fits the box to the laid-out view in pixels; this one uses
				// degrees only, so a 0.5-degree span gives floor(log2 720) = 9.
				double span = Math.max(bounds.northeast.latitude - bounds.southwest.latitude, bounds.northeast.longitude - bounds.southwest.longitude);
				float zoom = span <= 0 ? 21 : (float) Math.max(0, Math.min(21, Math.floor(Math.log(360 / span) / Math.log(2))));
				return new CameraPosition(bounds.getCenter(), zoom, 0, 0);
			}
		};
	}

	public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(CameraPosition current) {
				return cameraPosition;
			}
		};
	}
}
