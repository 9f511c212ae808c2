package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Stand-in for the AMap location SDK's client (the location service): while started it reports,
 * at once and then every option interval on the main looper, Android's last known location
 * (GPS provider first, then any other enabled provider) turned into GCJ-02, as an AMapLocation
 * with error code 0. With no known location, or no permission to read it, it reports an
 * AMapLocation with error code 1 (no fix) or 2 (no permission).
 */
public class AMapLocationClient {
	private final LocationManager locationManager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private AMapLocationListener listener;

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			if (listener != null) {
				listener.onLocationChanged(locate());
			}
			handler.postDelayed(this, option.getInterval());
		}
	};

	public AMapLocationClient(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void startLocation() {
		handler.removeCallbacks(report);
		handler.post(report);
	}

	public void stopLocation() {
		handler.removeCallbacks(report);
	}

	public void onDestroy() {
		stopLocation();
		listener = null;
	}

	private AMapLocation locate() {
		try {
			Location fix = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			List<String> providers = locationManager.getProviders(true);
			for (int i = 0; fix == null && i < providers.size(); i++) {
				fix = locationManager.getLastKnownLocation(providers.get(i));
			}
			if (fix == null) {
				return new AMapLocation(LocationManager.GPS_PROVIDER, 1, "没有已知的位置");
			}
			AMapLocation location = new AMapLocation(fix);
			DPoint gcj = CoordinateConverter.wgs84ToGcj02(fix.getLatitude(), fix.getLongitude());
			location.setLatitude(gcj.getLatitude());
			location.setLongitude(gcj.getLongitude());
			return location;
		} catch (SecurityException e) {
			return new AMapLocation(LocationManager.GPS_PROVIDER, 2, "没有定位权限");
		}
	}
}
