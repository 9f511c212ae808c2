package com.amap.api.location;

/**
 * Stand-in for the AMap location SDK's listener: gets each location AMapLocationClient reports.
 */
public interface AMapLocationListener {

	void onLocationChanged(AMapLocation location);
}
