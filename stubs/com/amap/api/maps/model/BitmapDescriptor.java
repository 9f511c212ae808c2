package com.amap.api.maps.model;

/**
 * Stand-in for the AMap SDK's BitmapDescriptor: names the image (a drawable resource) a map
 * item is drawn with.
 */
public final class BitmapDescriptor {
	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
