/*
 * Creates contact_table when the database is first opened. Its int constants give each column's
 * position in that create statement, with _id at 0 and wechat at 7. Callers that query all columns
 * read values by these positions, so the constants and the column order must change together.
 */
package com.bd.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ContactDB 
extends
	SQLiteOpenHelper
{
	public static final String TB = "contact_table";
	public static final int id = 0;
	public static final int user = 1;
	public static final int phone = 2;
	public static final int card = 3;
	public static final int type = 4;
	public static final int name = 5;
	public static final int email = 6;
	public static final int wechat = 7;

	public ContactDB(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The if-not-exists clause lets this statement run against a file that already has the
		// table.
		String sql = "create table if not exists " + TB 
				+ "(_id integer primary key," //id
				+ "user text,"
				+ "phone text,"
				+ "card text," //卡号
				+ "type text,"
				+ "name text," //姓名
				+ "email text,"
				+ "wechat text"
				+ ")";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
