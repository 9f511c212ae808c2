package com.amap.api.maps.model;

/**
 * Stand-in for the AMap SDK's LatLngBounds: only its Builder, which widens the box to take in
 * each point it is given.
 */
public class LatLngBounds {

	public static final class Builder {
		private double south = 90, north = -90, west = 180, east = -180;

		public Builder include(LatLng point) {
			south = Math.min(south, point.latitude);
			north = Math.max(north, point.latitude);
			west = Math.min(west, point.longitude);
			east = Math.max(east, point.longitude);
			return this;
		}
	}
}
