package com.bd.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LocationDB 
extends
	SQLiteOpenHelper
{
	public static final String TB = "location_table";
	public static final int id = 0;
	public static final int number = 1;
	public static final int date = 2;
	public static final int name = 3;
	public static final int user = 4;
	public static final int haveloc = 5;
	public static final int lng = 6;
	public static final int lat = 7;
	public static final int high = 8;
	public static final int time = 9;

	public LocationDB(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "create table if not exists " + TB 
				+ "(_id integer primary key," //id
				+ "number text," //队友号码
				+ "date long," //记录时间
				+ "name text," 
				+ "user text," 
				+ "haveloc integer," 
				+ "lng text," 
				+ "lat text," 
				+ "high text," 
				+ "time long" //定位时间
				+ ")";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
