/*
 * Static access layer over location_table in the location database, sharing a handle and user id
 * set by initDatabase, which must run first. addOneRecord stamps each row with the current time as
 * date, beside a caller-supplied time. Queries are scoped to the stored user id, while the delete
 * methods match rows of every user. getLastList turns the user's rows into one display map per
 * number, holding the last row in cursor order that has a location.
 */
package com.bd.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.braleria.DateHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationHelper
{
	public static LocationDB db_helper = null;
	public static SQLiteDatabase db = null;
	public static Context context = null;
	public static String userID = null;

	public static void initDatabase(Context context, String userid) {
		db_helper = new LocationDB(context, "location", null, 1);
		db = db_helper.getWritableDatabase();
		LocationHelper.context = context;
		userID = userid;
	}

	/**
	 * haveloc is stored as given; getLastList only shows rows where it is 1 or more.
	 */
	public static void addOneRecord(String number, String name, int haveloc,
			String lng, String lat, String high, long time) {
		ContentValues cv;
		long date = Calendar.getInstance().getTimeInMillis();
		if (db == null) {
			Log.e("database", "you do not use the initDatabse funtion");
		} else {
			cv = new ContentValues();
			cv.put("number", number);
			cv.put("date", date);
			cv.put("name", name);
			cv.put("user", userID);
			cv.put("haveloc", haveloc);
			cv.put("lat", lat);
			cv.put("lng", lng);
			cv.put("high", high);
			cv.put("time", time);

			db.insert("location_table", "", cv);
		}
	}

	public static void delAllRecord() {
		if (db == null) {
			Log.e("database", "you do not use the initDatabse funtion");
		} else {
			db.delete("location_table", null, null);
		}
	}

	public static void delRecordByNum(String num) {
		if (db == null) {
			Log.e("database", "you do not use the initDatabse funtion");
		} else {
			db.delete("location_table", "number = ?", new String[] { num });
		}
	}

	/**
	 * Expects the millisecond stamp written by addOneRecord, passed as text.
	 */
	public static void delRecordByDate(String date) {
		if (db == null) {
			Log.e("database", "you do not use the initDatabse funtion");
		} else {
			db.delete("location_table", "date = ?", new String[] { date });
		}
	}

	public static Cursor getOneRecord(String number) {
		Cursor cursor;
		cursor = db.query("location_table", null, "number = ? and user= ?",
				new String[] { number, userID }, null, null, null);
		return cursor;
	}

	public static Cursor getOneRecord() {
		Cursor cursor;
		cursor = db.query("location_table", null, "user = ?",
				new String[] { userID }, null, null, null);
		return cursor;
	}

	/**
	 * Walks the cursor backwards from the last row, keeping the first row met for each number. For
	 * example, rows A with a fix, B without, then A again yield one entry for the later A: B fails
	 * the haveloc test and the earlier A is a duplicate. Seeding numList with an empty string
	 * excludes rows whose number is empty. On an exception the entries collected so far are
	 * returned.
	 */
	public static List<Map<String, Object>> getLastList() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		List<String> numList = new ArrayList<String>();
		numList.add("");
		Cursor cursor;
		try {
			cursor = getOneRecord();
			cursor.moveToLast();
			while (!cursor.isBeforeFirst()) {
				String num = cursor.getString(1);
				long date = cursor.getLong(2);
				String name = cursor.getString(3);
				int have = cursor.getInt(5);
				if (!numList.contains(num) && have >= 1) {
					numList.add(num);
					// Values are read by position, lat from 7 and lng from 6, so these indices
					// must follow location_table's column order.
					String lat = cursor.getString(7);
					String lng = cursor.getString(6);
					String high = cursor.getString(8);
					long time = cursor.getLong(9);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("number", num);
					map.put("date", DateHelper.getDateWhen(
							DateHelper.yyyyMMddHHmmss, date));
					map.put("name", name);
					map.put("user", userID);
					map.put("haveloc", have);
					map.put("lat", lat);
					map.put("lng", lng);
					map.put("high", high);
					map.put("time", DateHelper.getDateWhen(
							DateHelper.yyyyMMddHHmmss, time));
					list.add(map);
				}
				cursor.moveToPrevious();
			}
			cursor.close();
		} catch (Exception e) {
			return list;
		}
		return list;
	}
}
