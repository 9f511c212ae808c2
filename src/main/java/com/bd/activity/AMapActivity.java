/*
 * Shows an AMap map of the teammates' last stored positions. When the app holds a GPS fix, it also
 * shows the user's own position, with a line and a distance to each teammate. onCreate reads the
 * positions from LocationHelper, converts each GPS coordinate into the map's coordinate system and
 * collects them as MapPoint objects in points. It then adds markers and labels and centres the
 * camera on the last point. The activity is its own LocationSource: activate starts an
 * AMapLocationClient whose fixes come back through onLocationChanged, and onPause calls deactivate
 * to stop and release it.
 */
package com.bd.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.CoordinateConverter.CoordType;
import com.amap.api.location.DPoint;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.InfoWindowAdapter;
import com.amap.api.maps.AMap.OnMarkerClickListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.LocationSource.OnLocationChangedListener;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.TextOptions;
import com.bd.BDApp;
import com.bd.R;
import com.bd.dao.LocationHelper;
import com.bd.data.MapPoint;
import com.bd.util.MathHelper;
import com.braleria.DateHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AMapActivity extends Activity implements AMapLocationListener,InfoWindowAdapter,OnMarkerClickListener, LocationSource{
	TextView backToHomeView;
	TextView locationTextView;
	private MapView mapView;
	private AMap map;
	private OnLocationChangedListener locationListener;
	private AMapLocationClient locationClient;
	private AMapLocationClientOption locationOption;
	private ArrayList list=new ArrayList();
	/**
	 * Holds the converted MapPoint objects in the same order as the location list, so with a fix
	 * the user's own position is the last element.
	 */
	private ArrayList points=new ArrayList();
	private void initMap(){
		// The null check makes sure the map is fetched and configured only once per activity.
		if(map==null){
			map=mapView.getMap();
			configureMap();
		}
	}
	private void configureMap(){
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory
				.fromResource(R.drawable.location_marker));// 设置小蓝点的图标
		myLocationStyle.strokeColor(Color.BLUE);//设置圆形的边框颜色
		myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));//设置圆形的填充颜色
		myLocationStyle.strokeWidth(1.0f);// 设置圆形的边框粗细
		map.setMyLocationStyle(myLocationStyle);
		map.setLocationSource(this);// 设置定位监听
		map.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		map.getUiSettings().setCompassEnabled(true); //设置默认指南针是否显示
		map.getUiSettings().setScaleControlsEnabled(true);//设置默认比例尺是否显示
		map.setMyLocationEnabled(false);// 隐藏定位层
		map.setOnMarkerClickListener(this);//设置Marker覆盖物的点击事件监听
		map.setInfoWindowAdapter(this); //设置自定义InfoWindow样式
	}
	@Override
	public void activate(OnLocationChangedListener listener) {
		locationListener=listener;
		// A client is built only when none exists; deactivate resets the field to null so that the
		// next activate builds a fresh one.
		if(locationClient==null){
			locationClient=new AMapLocationClient(this);
			locationOption=new AMapLocationClientOption();
			locationClient.setLocationListener(this);
			locationOption.setLocationMode(AMapLocationMode.Hight_Accuracy);
			// Asks for a new fix every 2000 ms.
			locationOption.setInterval(2000);
			locationClient.setLocationOption(locationOption);
			locationClient.startLocation();
		}
	}
	@Override
	public void deactivate() {
		locationListener=null;
		if(locationClient!=null){
			locationClient.stopLocation();
			locationClient.onDestroy();
		}
		locationClient=null;
	}
	@Override
	public View getInfoContents(Marker arg0) {
		// Returning null from both adapter methods supplies no custom view for any marker.
		return null;
	}
	@Override
	public View getInfoWindow(Marker arg0) {
		return null;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_amap);
		mapView=(MapView) findViewById(R.id.map);
		// The MapView must receive onCreate before getMap is used, and the later lifecycle methods
		// forward onResume, onPause, onDestroy and onSaveInstanceState to it in the same way.
		mapView.onCreate(savedInstanceState);
		locationTextView=(TextView)this.findViewById(R.id.textView1);
		backToHomeView=(TextView)this.findViewById(R.id.tv_back_to_home);
		backToHomeView.setOnClickListener(new BackToHomeListener(this));
		locationTextView.setOnClickListener(new TextViewClickListener(this));
		initMap();
		// The stored teammates' last positions, each a map as LocationHelper.getLastList builds it.
		List<Map<String, Object>> locations = LocationHelper.getLastList();
		// Any coordinate at or below 2 is treated as having no fix, which covers an unset value of
		// 0.
		if(BDApp.getInstance().gpsLatitude>2&&BDApp.getInstance().gpsLongitude>2){
			Map mm=new HashMap();
			mm.put("number", BDApp.userNumber);
			mm.put("date",DateHelper.getDateWhen(DateHelper.yyyyMMddHHmmss, BDApp.getInstance().gpsTime));
			mm.put("name", "当前位置");
			mm.put("user", null);
			mm.put("haveloc",1);
			// Latitude and longitude are stored as strings so that the loop's String cast and
			// parse work for this entry as they do for the stored ones.
			mm.put("lat",BDApp.getInstance().gpsLatitude+"");
			mm.put("lng",BDApp.getInstance().gpsLongitude+"");
			mm.put("high",BDApp.getInstance().gpsAltitude);
			mm.put("time",BDApp.getInstance().gpsTime);
			// Appends the current position to the list so that it becomes the last entry.
			// The drawing code below reads that last entry as the centre point q.
			locations.add(mm);
			for(int i=0;i<locations.size();i++){
				// Each entry must hold name, lat and lng as strings; the cast and parse run
				// outside the try, so only the conversion step is guarded.
				String n=(String)locations.get(i).get("name");
				double lat=Double.parseDouble((String)locations.get(i).get("lat"));
				double lng=Double.parseDouble((String)locations.get(i).get("lng"));
				try{
					CoordinateConverter converter  = new CoordinateConverter(this);
					converter.from(CoordType.GPS);
					converter.coord(new DPoint(lat,lng));
					DPoint desLatLng = converter.convert();
					lat=desLatLng.getLatitude();
					lng=desLatLng.getLongitude();
					// The rounding sits inside the try, so if the conversion throws, the raw GPS
					// values are kept unrounded.
					lat=MathHelper.getFiveWei(lat);
					lng=MathHelper.getFiveWei(lng);
				}catch (Exception e) {
				}
				points.add(new MapPoint(null, 0L, n, null, 1, lng, lat, 0L, 0D, 0D, 0D, 0));
			}
			try{
				// q is the last point, which is the user's own position appended above.
				LatLng q=new LatLng(((MapPoint)points.get(points.size()-1)).latitude,((MapPoint)points.get(points.size()-1)).longitude);
				float distance=0;
				LatLngBounds.Builder builder = new LatLngBounds.Builder();
				builder.include(q);
				map.addMarker(new MarkerOptions().position(q).title("我的位置").snippet("位置:N:"+BDApp.getInstance().gpsLatitude+" E:"+BDApp.getInstance().gpsLongitude));
				map.addText(new TextOptions().position(q).text("我的位置").align(50, 50));
				// The loop stops one short of the end so that the own position is not marked a
				// second time.
				for(int i=0;i<points.size()-1;i++){
					LatLng p=new LatLng(((MapPoint)points.get(i)).latitude,((MapPoint)points.get(i)).longitude);
					map.addPolyline(new PolylineOptions().add(q,p).width(2));
					float len=AMapUtils.calculateLineDistance(q, p);
					if(len>distance)distance=len;
					String s="m";
					// Distances over 2000 m are shown in km, truncated to one decimal: 12345 m
					// gives (int)123.45 = 123, then 12.3 km.
					if(len>2000){
						len=(int)(len/100);
						len=len/10;
						s="km";
					}
					map.addMarker(new MarkerOptions().position(p).title(((MapPoint)points.get(i)).name).snippet("位置:N:"+((MapPoint)points.get(i)).latitude+" E:"+((MapPoint)points.get(i)).longitude+"\n距离:"+len+s));
					map.addText(new TextOptions().position(p).text(((MapPoint)points.get(i)).name).align(50, 100));
					builder.include(p);
				}
				// The camera centres on the own position at zoom level 12.
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(q, 12));
			}catch (Exception e) {
			}
		}else{
			// With no fix, the stored positions are marked without lines or distances.
			for(int i=0;i<locations.size();i++){
				String n=(String)locations.get(i).get("name");
				double lat=Double.parseDouble((String)locations.get(i).get("lat"));
				double lng=Double.parseDouble((String)locations.get(i).get("lng"));
				try{
					CoordinateConverter converter  = new CoordinateConverter(this);
					converter.from(CoordType.GPS);
					converter.coord(new DPoint(lat,lng));
					DPoint desLatLng = converter.convert();
					lat=desLatLng.getLatitude();
					lng=desLatLng.getLongitude();
					lat=MathHelper.getFiveWei(lat);
					lng=MathHelper.getFiveWei(lng);
				}catch (Exception e) {
				}
				points.add(new MapPoint(null, 0L, n, null, 1, lng, lat, 0L, 0D, 0D, 0D, 0));
			}
			try{
				// If the list is empty, get(-1) throws, the catch swallows it and the camera is
				// not moved.
				LatLng q=new LatLng(((MapPoint)points.get(points.size()-1)).latitude,((MapPoint)points.get(points.size()-1)).longitude);
				LatLngBounds.Builder builder = new LatLngBounds.Builder();
				builder.include(q);
				// Unlike the branch with a fix, this loop includes the last point, because no
				// point is drawn separately here.
				for(int i=0;i<points.size();i++){
					LatLng p=new LatLng(((MapPoint)points.get(i)).latitude,((MapPoint)points.get(i)).longitude);
					map.addMarker(new MarkerOptions().position(p).title(((MapPoint)points.get(i)).name).snippet("位置:N:"+((MapPoint)points.get(i)).latitude+" E:"+((MapPoint)points.get(i)).longitude));
					map.addText(new TextOptions().position(p).text(((MapPoint)points.get(i)).name).align(50, 100));
					builder.include(p);
				}
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(q, 12));
			}catch (Exception e) {
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
	@Override
	public void onLocationChanged(AMapLocation loc){
		// Fixes are forwarded only while the map holds an active listener, that is, between
		// activate and deactivate.
		if(locationListener!=null&&loc!=null){
			// An error code of 0 marks a successful fix; any other code is only logged.
			if (loc != null&&loc.getErrorCode()==0) {
				locationListener.onLocationChanged(loc);
				Log.e("myloc", loc.getLocationDetail());
			}else {
				Log.e("AmapErr","定位失败," + loc.getErrorCode()+ ": " + loc.getErrorInfo());
			}
		}
	}
	@Override
	public boolean onMarkerClick(Marker marker) {
		marker.showInfoWindow(); //显示该Marker的InfoWindow
		// Returning false does not consume the click, so the map's own marker handling still runs
		// after the info window is shown.
		return false;
	}
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Stops the location client while the activity is paused, so no fixes arrive in the
		// background.
		deactivate();
	}
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}
	
	
	
}
