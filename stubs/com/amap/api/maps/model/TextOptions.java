package com.amap.api.maps.model;

/**
 * Stand-in for the AMap SDK's TextOptions: a text written on the map at a point. The
 * alignment only matters when drawn, and the stand-in map draws nothing, so it is not kept.
 */
public class TextOptions {
	private LatLng position;
	private String text;

	public TextOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public TextOptions text(String text) {
		this.text = text;
		return this;
	}

	public TextOptions align(int alignX, int alignY) {
		return this;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getText() {
		return text;
	}
}
