package com.amap.api.maps.model;

/**
 * Stand-in for the AMap SDK's MyLocationStyle: the look of the my-location dot. The stand-in
 * map draws nothing, so the look is accepted and not kept.
 */
public class MyLocationStyle {

	public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
		return this;
	}

	public MyLocationStyle strokeColor(int color) {
		return this;
	}

	public MyLocationStyle radiusFillColor(int color) {
		return this;
	}

	public MyLocationStyle strokeWidth(float width) {
		return this;
	}
}
