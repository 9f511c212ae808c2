/*
 * Static access layer over contact_table in which every method shares the fields set by
 * initDatabase. initDatabase must run first: write methods only log an error while the handle is
 * null, and query methods use the handle directly. Each row is tagged with the stored user id, and
 * updates, deletes and queries filter on it, so one file keeps several users' contacts apart.
 * Methods that return a Cursor leave closing it to the caller.
 */
package com.bd.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactHelper {

	public static ContactDB db_helper = null;
	public static SQLiteDatabase db = null;
	public static Context context = null;
	public static String userID = null;

	/**
	 * Opens or creates the file named contact at schema version 1 through ContactDB; calling again
	 * swaps in new shared handles and a new user id for all later calls.
	 */
	public static void initDatabase(Context context, String user) {
		db_helper = new ContactDB(context, "contact", null, 1);
		db = db_helper.getWritableDatabase();
		ContactHelper.context = context;
		userID = user;
	}

	public static void addOneRecord(String phone, String name, String type,
			String card, String email, String wechat) {
		ContentValues cv;

		if (db == null) {
			Log.e("database", "you do not use the initDatabse funtion");
		} else {
			cv = new ContentValues();

			cv.put("user", userID);
			cv.put("phone", phone);
			cv.put("name", name);
			cv.put("type", type);
			cv.put("card", card);
			cv.put("email", email);
			cv.put("wechat", wechat);

			db.insert("contact_table", "", cv);
		}
	}

	/**
	 * Rows are matched by name and current user, so the name itself cannot be changed here, and
	 * every matching row receives the same values.
	 */
	public static void updateOneRecord(String phone, String name, String type,
			String card, String email, String wechat) {
		ContentValues cv;

		if (db == null) {
			Log.e("database", "you do not use the initDatabse funtion");
		} else {
			cv = new ContentValues();
			cv.put("user", userID);
			cv.put("phone", phone);
			cv.put("name", name);
			cv.put("type", type);
			cv.put("card", card);
			cv.put("email", email);
			cv.put("wechat", wechat);

			db.update("contact_table", cv, "name = ? and user = ?", new String[] {
					name, userID });
		}
	}

	public static void delAllRecord() {
		if (db == null) {
			Log.e("database", "you do not use the initDatabse funtion");
		} else {
			db.delete("contact_table", "user = ?", new String[] { userID });
		}
	}

	public static void delRecordByName(String name) {
		if (db == null) {
			Log.e("database", "you do not use the initDatabse funtion");
		} else {
			db.delete("contact_table", "name = ? and user = ?",
					new String[] { name, userID });
		}
	}

	public static Cursor getOneRecordByName(String name) {
		Cursor cursor;
		cursor = db.query("contact_table", null, "name =? and user = ?",
				new String[] { name, userID }, null, null, null);
		return cursor;
	}

	/**
	 * Falls back to the phone string itself when the user has no contact with that phone; with
	 * several matches the first row's name wins, read by position because the query returns all
	 * columns.
	 */
	public static String getNameByPhone(String phone) {
		Cursor cursor;
		String name = phone;
		cursor = db.query("contact_table", null, "phone =? and user = ?",
				new String[] { phone, userID }, null, null, null);
		if (cursor.moveToFirst()) {
			name = cursor.getString(ContactDB.name);
		}
		cursor.close();
		return name;
	}

	public static Cursor getOneRecord() {
		Cursor cursor = db.query("contact_table", null, "user = ?",
				new String[] { userID }, null, null, null);
		return cursor;
	}

	/**
	 * Distinct query over the type column alone, giving each of the user's types once.
	 */
	public static Cursor getAllType() {
		Cursor cursor = db.query(true, "contact_table",
				new String[] { "type" }, "user = ?", new String[] { userID },
				null, null, null, null);
		return cursor;
	}
	
	public static Cursor getOneRecordByType(String type) {
		Cursor cursor = db.query("contact_table",
				null, "user = ? and type = ?", new String[] { userID , type },
				null, null, null);
		return cursor;
	}

	/**
	 * Case-sensitive substring search over phone, type and name of the user's contacts; for
	 * example "13" matches phone 13800 or name A13. An empty string matches every row with a
	 * non-null field in those columns, and on any exception the cursor is closed and the rows
	 * gathered so far are returned.
	 */
	public static List<Map<String, Object>> getList(String string) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		List<String> numList = new ArrayList<String>();
		Cursor cursor = null;
		numList.add("");
		try {
			cursor = getOneRecord();
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String num = cursor.getString(ContactDB.phone);
				String type = cursor.getString(ContactDB.type);
				String name = cursor.getString(ContactDB.name);
				if ((num != null && num.contains(string))
						|| (type != null && type.contains(string))
						|| (name != null && name.contains(string))) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("phone", num);
					map.put("type", type);
					map.put("name", name);
					list.add(map);
				}
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			if (cursor != null)
				cursor.close();
			return list;
		}
		return list;
	}

}
