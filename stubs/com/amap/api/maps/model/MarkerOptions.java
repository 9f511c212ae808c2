package com.amap.api.maps.model;

/**
 * Stand-in for the AMap SDK's MarkerOptions: where a marker stands and the title and snippet
 * its info window shows.
 */
public class MarkerOptions {
	LatLng position;
	String title;
	String snippet;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}
}
