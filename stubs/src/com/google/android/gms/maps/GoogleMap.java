// Stand-in for Google Play services maps (not served): the map. It renders nothing; it keeps the
// markers and lines added to it, its camera, padding and listeners, so the pages' code runs.
// The maps handed to the app are of its subclass c, which adds the short names the code uses.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	final List<Marker> markers = new ArrayList<>();
	final List<Polyline> polylines = new ArrayList<>();

	private final UiSettings uiSettings = new UiSettings();
	private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
	private final int[] padding = new int[4];

	OnMarkerClickListener onMarkerClickListener;
	OnMapClickListener onMapClickListener;
	OnInfoWindowClickListener onInfoWindowClickListener;

	private int nextMarkerId = 0;

	GoogleMap() {
	}

	public UiSettings getUiSettings() {
		return this.uiSettings;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		this.onMarkerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		this.onMapClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		this.onInfoWindowClickListener = listener;
	}

	/**
	 * Removes every marker and line
	 */
	public void clear() {
		this.markers.clear();
		this.polylines.clear();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = this.createMarker("m" + (this.nextMarkerId++), options);
		this.markers.add(marker);
		return marker;
	}

	Marker createMarker(String id, MarkerOptions options) {
		return new Marker(id, options, this.markers);
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = this.createPolyline(options);
		this.polylines.add(polyline);
		return polyline;
	}

	Polyline createPolyline(PolylineOptions options) {
		return new Polyline(options, this.polylines);
	}

	public void moveCamera(CameraUpdate update) {
		this.cameraPosition = update.apply(this.cameraPosition);
	}

	/**
	 * Moves the camera at once: the stand-in has nothing to animate
	 */
	public void animateCamera(CameraUpdate update) {
		this.moveCamera(update);
	}

	public CameraPosition getCameraPosition() {
		return this.cameraPosition;
	}

	public void setPadding(int left, int top, int right, int bottom) {
		this.padding[0] = left;
		this.padding[1] = top;
		this.padding[2] = right;
		this.padding[3] = bottom;
	}
}
