/*
 * Builds camera updates that move a Google Map to a point. The short form fills in the default
 * zoom with zero tilt and bearing. The long form wraps all values into a CameraPosition. Each zoom
 * step doubles the map scale.
 */
package com.dravizo.androidutils;

import android.support.annotation.NonNull;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Helpers for the Google Maps views
 */
public class GoogleMapsUtils {
	
	/**
	 * Zoom level showing a campus: a few streets around the point
	 */
	public static final float DEFAULT_ZOOM = 16;
	
	/**
	 * Creates the camera change that centres the map on the point at the default zoom, looking
	 * straight down with north up
	 * @param latitude
	 * @param longitude
	 * @return the camera change
	 */
	@NonNull
	public static CameraUpdate createCameraPosition(double latitude, double longitude) {
		return createCameraPosition(latitude, longitude, DEFAULT_ZOOM, 0, 0);
	}
	
	/**
	 * Creates the camera change that centres the map on the point with the given zoom, tilt and
	 * bearing
	 * @param latitude
	 * @param longitude
	 * @param zoom
	 * @param tilt
	 * @param bearing
	 * @return the camera change
	 */
	@NonNull
	public static CameraUpdate createCameraPosition(double latitude, double longitude, float zoom, float tilt, float bearing) {
		// The values go in the order CameraPosition takes them: target, zoom, tilt, bearing.
		// Swapping the three floats would still compile but give a different camera.
		return CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(latitude, longitude), zoom, tilt, bearing));
	}
	
}
