// Stand-in for Google Play services maps (not served): the map. It renders nothing; it keeps the
// markers, lines and circles added to it, its camera, padding, my-location flag, info window
// adapter and listeners, so the pages' code runs.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	/** true when the click is consumed */
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	/** The views of a marker's info window, null for the default */
	public interface InfoWindowAdapter {
		View getInfoContents(Marker marker);

		View getInfoWindow(Marker marker);
	}

	/** true when the click is consumed */
	public interface OnMyLocationButtonClickListener {
		boolean onMyLocationButtonClick();
	}

	final List<Marker> markers = new ArrayList<>();
	final List<Polyline> polylines = new ArrayList<>();
	final List<Circle> circles = new ArrayList<>();

	private final UiSettings uiSettings = new UiSettings();
	private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
	private final int[] padding = new int[4];
	private boolean myLocationEnabled = false;

	OnMarkerClickListener onMarkerClickListener;
	OnMapClickListener onMapClickListener;
	OnInfoWindowClickListener onInfoWindowClickListener;
	OnMyLocationButtonClickListener onMyLocationButtonClickListener;
	InfoWindowAdapter infoWindowAdapter;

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

	public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
		this.onMyLocationButtonClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		this.infoWindowAdapter = adapter;
	}

	/**
	 * Shows the user's location layer
	 */
	public void setMyLocationEnabled(boolean enabled) {
		// No location permission is checked here, whereas the real map throws SecurityException
		// when that permission has not been granted.
		this.myLocationEnabled = enabled;
	}

	/**
	 * Removes every marker, line and circle
	 */
	public void clear() {
		this.markers.clear();
		this.polylines.clear();
		this.circles.clear();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker("m" + (this.nextMarkerId++), options, this.markers);
		this.markers.add(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(options, this.polylines);
		this.polylines.add(polyline);
		return polyline;
	}

	public Circle addCircle(CircleOptions options) {
		Circle circle = new Circle(options, this.circles);
		this.circles.add(circle);
		return circle;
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

	/**
	 * The padding is only stored, while the real map shifts its camera centre and controls by it.
	 */
	public void setPadding(int left, int top, int right, int bottom) {
		this.padding[0] = left;
		this.padding[1] = top;
		this.padding[2] = right;
		this.padding[3] = bottom;
	}
}
