package com.amap.api.location;

/**
 * Stand-in for the AMap location SDK's client options: the location mode and how often (ms)
 * AMapLocationClient reports, 2000 ms unless set. Android's last known location is the only
 * source here, so the mode changes nothing and is not kept.
 */
public class AMapLocationClientOption {
	private long interval = 2000;

	public enum AMapLocationMode {
		Hight_Accuracy
	}

	public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
		return this;
	}

	public AMapLocationClientOption setInterval(long interval) {
		this.interval = interval;
		return this;
	}

	public long getInterval() {
		return interval;
	}
}
