package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the AMap SDK's MapView (the map renderer): a plain View that draws no map; its
 * AMap keeps what it is given so that a run can read it. Nothing is drawn or saved, so the
 * lifecycle calls have nothing to do, except onDestroy, which turns my-location off.
 */
public class MapView extends View {
	private AMap map;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AMap getMap() {
		if (map == null) {
			map = new AMap();
		}
		return map;
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
		if (map != null) {
			map.setMyLocationEnabled(false);
		}
	}
}
