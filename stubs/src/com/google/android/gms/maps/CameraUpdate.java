// Stand-in for Google Play services maps (not served): a change of the map camera, made by
// CameraUpdateFactory and applied by moveCamera/animateCamera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * The real CameraUpdate is an opaque final class, but here each update works out the new camera
 * itself.
 */
public abstract class CameraUpdate {

	/**
	 * @param current the camera before the change
	 * @return the camera after the change
	 */
	abstract CameraPosition apply(CameraPosition current);
}
