// Stand-in for Google Play services maps (not served): a new circle: its centre, radius in metres,
// stroke colour, fill colour and stroke width.
package com.google.android.gms.maps.model;

public final class CircleOptions {

	private LatLng center;
	private double radius;
	private int strokeColor = 0xFF000000;
	private int fillColor = 0;
	private float strokeWidth = 10;

	public CircleOptions center(LatLng center) {
		this.center = center;
		return this;
	}

	public CircleOptions radius(double radius) {
		this.radius = radius;
		return this;
	}

	public CircleOptions strokeColor(int strokeColor) {
		this.strokeColor = strokeColor;
		return this;
	}

	public CircleOptions fillColor(int fillColor) {
		this.fillColor = fillColor;
		return this;
	}

	public CircleOptions strokeWidth(float strokeWidth) {
		this.strokeWidth = strokeWidth;
		return this;
	}

	public LatLng getCenter() {
		return this.center;
	}

	public double getRadius() {
		return this.radius;
	}

	public int getStrokeColor() {
		return this.strokeColor;
	}

	public int getFillColor() {
		return this.fillColor;
	}

	public float getStrokeWidth() {
		return this.strokeWidth;
	}
}
