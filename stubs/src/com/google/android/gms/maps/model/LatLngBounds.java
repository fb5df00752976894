// Stand-in for Google Play services maps (not served): the smallest latitude/longitude box holding
// a set of points, built with Builder.
package com.google.android.gms.maps.model;

public class LatLngBounds {

	public final LatLng southwest;
	public final LatLng northeast;

	/**
	 * Unchecked; Maps throws IllegalArgumentException if northeast latitude is below southwest's.
	 */
	public LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}

	public LatLng getCenter() {
		return new LatLng((this.southwest.latitude + this.northeast.latitude) / 2, (this.southwest.longitude + this.northeast.longitude) / 2);
	}

	public static class Builder {

		private double south = Double.POSITIVE_INFINITY;
		private double north = Double.NEGATIVE_INFINITY;
		private double west = Double.POSITIVE_INFINITY;
		private double east = Double.NEGATIVE_INFINITY;

		public Builder include(LatLng point) {
			this.south = Math.min(this.south, point.latitude);
			this.north = Math.max(this.north, point.latitude);
			// Plain min/max; Maps may wrap across the antimeridian instead.
			this.west = Math.min(this.west, point.longitude);
			this.east = Math.max(this.east, point.longitude);
			return this;
		}

		/**
		 * @throws IllegalStateException when no point was included
		 */
		public LatLngBounds build() {
			if (this.south > this.north) {
				throw new IllegalStateException("no included points");
			}
			return new LatLngBounds(new LatLng(this.south, this.west), new LatLng(this.north, this.east));
		}
	}
}
