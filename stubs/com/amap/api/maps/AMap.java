package com.amap.api.maps;

import android.location.Location;
import android.view.View;

import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.TextOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AMap SDK's map: keeps the markers, texts, polylines and camera it is given
 * (read them with getMarkers, getTexts, getPolylines, getCamera). Enabling my-location
 * activates the LocationSource set by setLocationSource and keeps the locations it reports
 * (getMyLocation); disabling it deactivates the source. Nothing is drawn, so no marker can be
 * tapped and no info window or control is drawn: the style, UI, click and info-window settings
 * are accepted and not kept.
 */
public class AMap {
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<TextOptions> texts = new ArrayList<TextOptions>();
	private final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
	private CameraUpdate camera;
	private LocationSource locationSource;
	private boolean myLocationEnabled;
	private Location myLocation;

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	AMap() {
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMyLocationStyle(MyLocationStyle style) {
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
	}

	public void setLocationSource(LocationSource source) {
		locationSource = source;
	}

	public void setMyLocationEnabled(boolean enabled) {
		if (locationSource != null && enabled != myLocationEnabled) {
			if (enabled) {
				locationSource.activate(new LocationSource.OnLocationChangedListener() {
					@Override
					public void onLocationChanged(Location location) {
						myLocation = location;
					}
				});
			} else {
				locationSource.deactivate();
			}
		}
		myLocationEnabled = enabled;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public void addText(TextOptions options) {
		texts.add(options);
	}

	public void addPolyline(PolylineOptions options) {
		polylines.add(options);
	}

	public void moveCamera(CameraUpdate update) {
		camera = update;
	}

	public List<Marker> getMarkers() {
		return markers;
	}

	public List<TextOptions> getTexts() {
		return texts;
	}

	public List<PolylineOptions> getPolylines() {
		return polylines;
	}

	public CameraUpdate getCamera() {
		return camera;
	}

	public Location getMyLocation() {
		return myLocation;
	}
}
