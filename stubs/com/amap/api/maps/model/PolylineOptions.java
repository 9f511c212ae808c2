package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the AMap SDK's PolylineOptions: a line through the points given. The width only
 * matters when drawn, and the stand-in map draws nothing, so it is not kept.
 */
public class PolylineOptions {
	private final List<LatLng> points = new ArrayList<LatLng>();

	public PolylineOptions add(LatLng... points) {
		this.points.addAll(Arrays.asList(points));
		return this;
	}

	public PolylineOptions width(float width) {
		return this;
	}

	public List<LatLng> getPoints() {
		return points;
	}
}
