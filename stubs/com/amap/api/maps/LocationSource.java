package com.amap.api.maps;

import android.location.Location;

/**
 * Stand-in for the AMap SDK's LocationSource: what feeds the map's my-location layer. The map
 * activates it when my-location is enabled and deactivates it when disabled.
 */
public interface LocationSource {

	void activate(OnLocationChangedListener listener);

	void deactivate();

	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}
}
