package com.bd.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LocationDB 
extends
	SQLiteOpenHelper
{
	public static final String TB = "location_table";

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
