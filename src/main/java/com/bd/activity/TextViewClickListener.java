package com.bd.activity;

import android.location.Location;
import android.view.View;
import android.view.View.OnClickListener;

import com.amap.api.maps.LocationSource.OnLocationChangedListener;

/**
 * 地图界面的位置文字：点击后启动定位，每次定位结果显示在这段文字里
 */
public class TextViewClickListener implements OnClickListener {
	private AMapActivity activity;

	public TextViewClickListener(AMapActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.activate(new OnLocationChangedListener() {
			@Override
			public void onLocationChanged(Location location) {
				activity.locationTextView.setText("我的位置:N:" + location.getLatitude() + " E:" + location.getLongitude());
			}
		});
	}
}
