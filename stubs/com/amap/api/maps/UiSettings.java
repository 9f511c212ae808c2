package com.amap.api.maps;

/**
 * Stand-in for the AMap SDK's UiSettings: which map controls show. The stand-in map draws no
 * controls, so the settings are accepted and not kept.
 */
public class UiSettings {

	public void setMyLocationButtonEnabled(boolean enabled) {
	}

	public void setCompassEnabled(boolean enabled) {
	}

	public void setScaleControlsEnabled(boolean enabled) {
	}
}
