// Stand-in for Google Play services maps (not served): the map under its short name c, the type
// the map fragment hands out. It adds the short names the code calls, over GoogleMap: a(MarkerOptions)
// adds a marker (model.d), a(PolylineOptions) a line (model.e), a(CircleOptions) a circle
// (model.c), a/b(CameraUpdate) move/animate the camera, a() is the camera position, b() clears,
// c() is the UI settings, and its nested listener types (a_2 info window adapter, c_2 map click,
// d marker click, e location button click).
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class c extends GoogleMap {

	/** InfoWindowAdapter: the views of a marker's info window, null for the default */
	public interface a_2 {
		View getInfoContents(com.google.android.gms.maps.model.d marker);

		View getInfoWindow(com.google.android.gms.maps.model.d marker);
	}

	/** OnMapClickListener */
	public interface c_2 {
		void onMapClick(LatLng point);
	}

	/** OnMarkerClickListener: true when the click is consumed */
	public interface d {
		boolean onMarkerClick(com.google.android.gms.maps.model.d marker);
	}

	/** OnMyLocationButtonClickListener: true when the click is consumed */
	public interface e {
		boolean onMyLocationButtonClick();
	}

	private final List<com.google.android.gms.maps.model.c> circles = new ArrayList<>();

	private boolean myLocationEnabled = false;
	private e onMyLocationButtonClickListener;
	private a_2 infoWindowAdapter;

	c() {
	}

	@Override
	Marker createMarker(String id, MarkerOptions options) {
		return new com.google.android.gms.maps.model.d(id, options, this.markers);
	}

	@Override
	Polyline createPolyline(PolylineOptions options) {
		return new com.google.android.gms.maps.model.e(options, this.polylines);
	}

	@Override
	public void clear() {
		super.clear();
		this.circles.clear();
	}

	/** setMyLocationEnabled: shows the user's location layer */
	public void a(boolean enabled) {
		this.myLocationEnabled = enabled;
	}

	/** setOnMyLocationButtonClickListener */
	public void a(e listener) {
		this.onMyLocationButtonClickListener = listener;
	}

	/** setInfoWindowAdapter */
	public void a(a_2 adapter) {
		this.infoWindowAdapter = adapter;
	}

	/** setOnMapClickListener */
	public void a(final c_2 listener) {
		this.setOnMapClickListener(listener == null ? null : new OnMapClickListener() {
			@Override
			public void onMapClick(LatLng point) {
				listener.onMapClick(point);
			}
		});
	}

	/** setOnMarkerClickListener; the markers of this map are all model.d */
	public void a(final d listener) {
		this.setOnMarkerClickListener(listener == null ? null : new OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				return listener.onMarkerClick((com.google.android.gms.maps.model.d) marker);
			}
		});
	}

	/** addMarker */
	public com.google.android.gms.maps.model.d a(MarkerOptions options) {
		return (com.google.android.gms.maps.model.d) this.addMarker(options);
	}

	/** addPolyline */
	public com.google.android.gms.maps.model.e a(PolylineOptions options) {
		return (com.google.android.gms.maps.model.e) this.addPolyline(options);
	}

	/** addCircle */
	public com.google.android.gms.maps.model.c a(CircleOptions options) {
		com.google.android.gms.maps.model.c circle = new com.google.android.gms.maps.model.c(options, this.circles);
		this.circles.add(circle);
		return circle;
	}

	/** moveCamera */
	public void a(CameraUpdate update) {
		this.moveCamera(update);
	}

	/** animateCamera */
	public void b(CameraUpdate update) {
		this.animateCamera(update);
	}

	/** getCameraPosition */
	public CameraPosition a() {
		return this.getCameraPosition();
	}

	/** clear */
	public void b() {
		this.clear();
	}

	/** getUiSettings */
	public UiSettings c() {
		return this.getUiSettings();
	}

	/** setPadding */
	public void a(int left, int top, int right, int bottom) {
		this.setPadding(left, top, right, bottom);
	}
}
