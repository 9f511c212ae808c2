/*
 * Creates message_table when the database is first opened, and names each column's position in
 * that create statement as an int constant. MessageHelper reads cursors through these constants,
 * so they must change together with the column order. The constants are declared out of order;
 * their values, not their order, follow the schema, e.g. number is 1 and date is 2.
 */
package com.bd.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MessageDB 
extends
	SQLiteOpenHelper
{
	public static final String TB = "message_table";
	public static final int id = 0;
	public static final int date = 2;
	public static final int body = 3;
	public static final int number = 1;
	public static final int name = 4;
	public static final int io = 5;
	public static final int status = 6;
	public static final int unread = 7;
	public static final int user = 8;
	public static final int haveloc = 9;
	public static final int lng = 10;
	public static final int lat = 11;
	public static final int type = 12;

	public MessageDB(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "create table if not exists " + TB 
				+ "(_id integer primary key," //id
				+ "number text," //电话
				+ "date long," 
				+ "body text," //内容
				+ "name text," 
				+ "io integer," //0send  1rec
				+ "status integer," 
				+ "unread integer," //0 read 1 unread 
				+ "user text," 
				+ "haveloc integer," 
				+ "lng text," 
				+ "lat text," 
				+ "type text"
				+ ")";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
