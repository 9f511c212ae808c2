package com.bd.data;

/**
 * 一个位置点：终端的定位、历史位置或地图上标出的队友
 */
public class MapPoint {
	public String title;
	public long recordTime; //记录时间
	public String name;
	public String rawValue; //原始数据
	public String formattedValue;
	public int type; //位置类型 1=GPS 2=BD 3=GL 4=AGPS 5=LBS 6=Wifi 7=离线工具 8=历史位置
	public double longitude;
	public double latitude;
	public long locationTime; //定位时间
	public double altitude;
	public double speed;
	public double course;
	public int accuracy;

	public MapPoint() {
	}

	public MapPoint(String title, long recordTime, String name, String rawValue, int type,
			double longitude, double latitude, long locationTime, double altitude,
			double speed, double course, int accuracy) {
		this.title = title;
		this.recordTime = recordTime;
		this.name = name;
		this.rawValue = rawValue;
		this.type = type;
		this.longitude = longitude;
		this.latitude = latitude;
		this.locationTime = locationTime;
		this.altitude = altitude;
		this.speed = speed;
		this.course = course;
		this.accuracy = accuracy;
	}
}
