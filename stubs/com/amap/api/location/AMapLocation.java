package com.amap.api.location;

import android.location.Location;

/**
 * Stand-in for the AMap location SDK's AMapLocation: a fix in the map's GCJ-02 coordinates
 * with error code 0, or a failed attempt with another error code and its reason.
 */
public class AMapLocation extends Location {
	private final int errorCode;
	private final String errorInfo;

	public AMapLocation(Location fix) {
		super(fix);
		errorCode = 0;
		errorInfo = "success";
	}

	public AMapLocation(String provider, int errorCode, String errorInfo) {
		super(provider);
		this.errorCode = errorCode;
		this.errorInfo = errorInfo;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public String getLocationDetail() {
		return errorCode == 0 ? getProvider() + " " + getLatitude() + "," + getLongitude() : errorInfo;
	}
}
