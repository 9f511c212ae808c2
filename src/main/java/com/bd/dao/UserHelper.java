/*
 * Static access layer over user_table in the user database; initDatabase must run before any call,
 * and unlike the other helpers it keeps no user id. addOneUser inserts or refreshes a row per
 * number with the current time in date, and getLastUser returns the number from the row with the
 * newest date. Password and list queries read columns by position, so they depend on user_table's
 * column order.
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

public class UserHelper {

	public static UserDB db_helper = null;
	public static SQLiteDatabase db = null;
	public static Context context = null;

	public static void initDatabase(Context context) {
		db_helper = new UserDB(context, "user", null, 1);
		db = db_helper.getWritableDatabase();
		UserHelper.context = context;
	}

	/**
	 * Writes no date, so these rows sort after dated ones in getLastUser's descending order,
	 * because SQLite orders NULL lowest.
	 */
	public static void addOneRecord(String number, String name, String password) {
		ContentValues cv;

		if (db == null) {
			Log.e("database", "you do not use the initDatabse funtion");
		} else {
			cv = new ContentValues();
			cv.put("number", number);
			cv.put("name", name);
			cv.put("password", password);

			db.insert("user_table", "", cv);
		}
	}

	/**
	 * Looks the number up first: an existing row gets the new password and current time, otherwise
	 * a row is inserted; name is left untouched either way.
	 */
	public static void addOneUser(String number, String password) {
		ContentValues cv;
		if (db == null) {
			Log.e("database", "you do not use the initDatabse funtion");
		} else {
			Cursor cursor = getOneRecord(number);
			if (cursor.moveToFirst()) {
				cv = new ContentValues();
				cv.put("number", number);
				cv.put("password", password);
				cv.put("date", System.currentTimeMillis());
				db.update("user_table", cv, "number=?", new String[] { number });
			} else {
				cv = new ContentValues();
				cv.put("number", number);
				cv.put("password", password);
				cv.put("date", System.currentTimeMillis());
				db.insert("user_table", "", cv);
			}
			cursor.close();
		}
	}

	public static void delAllRecord() {
		if (db == null) {
			Log.e("database", "you do not use the initDatabse funtion");
		} else {
			db.delete("user_table", null, null);
		}
	}

	public static void delRecordByNum(String num) {
		if (db == null) {
			Log.e("database", "you do not use the initDatabse funtion");
		} else {
			db.delete("user_table", "number = ?", new String[] { num });
		}
	}

	public static Cursor getOneRecord(String number) {
		Cursor cursor;
		cursor = db.query("user_table", null, "number =?",
				new String[] { number }, null, null, null);
		return cursor;
	}

	/**
	 * Column 1 is the same position getList reports as number; null is returned when the table is
	 * empty.
	 */
	public static String getLastUser() {
		Cursor cursor;
		String ans = null;
		cursor = db.query("user_table", null, null, null, null, null, "date desc");
		if (cursor.moveToFirst()) {
			ans = cursor.getString(1);
		}
		cursor.close();
		return ans;
	}

	public static Cursor getOneRecord() {
		Cursor cursor;
		cursor = db.query("user_table", null, null, null, null, null, null);
		return cursor;
	}

	/**
	 * Returns the value at column 4, which getList reports under the body key, or null when the
	 * number has no row.
	 */
	public static String getPasswordOfUser(String number) {
		Cursor cursor;
		String ans = null;
		cursor = getOneRecord(number);
		if (cursor.moveToFirst()) {
			ans = cursor.getString(4);
		}
		cursor.close();
		return ans;
	}

	/**
	 * Case-sensitive substring search over number, password and name across all users' rows; an
	 * empty string matches every row. A null number or password throws, and the handler returns
	 * the entries gathered so far.
	 */
	public static List<Map<String, Object>> getList(String string) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		List<String> numList = new ArrayList<String>();
		Cursor cursor;
		numList.add("");
		try {
			cursor = getOneRecord();
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String num = cursor.getString(1);
				String pass = cursor.getString(4);
				String name = cursor.getString(3);
				if (num.contains(string) || pass.contains(string)
						|| (name != null && name.contains(string))) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("number", num);
					map.put("body", pass);
					map.put("name", name);
					list.add(map);
				}
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			return list;
		}
		return list;
	}
}
