package com.bd.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UserDB 
extends
	SQLiteOpenHelper
{
	public static final String TB = "user_table";

	public UserDB(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "create table if not exists " + TB 
				+ "(_id integer primary key," //id
				+ "number text," //账号
				+ "date long," //最近登录时间
				+ "name text," 
				+ "password text"
				+ ")";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
