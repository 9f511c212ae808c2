/*
 * Static access layer over message_table in the message database, sharing a handle and user id set
 * by initDatabase, which must run first. addOneRecord stamps each message with the current time in
 * milliseconds. Queries are scoped to the stored user id, while the delete methods match rows of
 * every user. getLastList builds a conversation list with one preview per number, read through
 * MessageDB's column positions.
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

public class MessageHelper {

	public static MessageDB db_helper = null;
	public static SQLiteDatabase db = null;
	public static Context context = null;
	public static String userID = null;

	public static void initDatabase(Context context, String userid) {
		db_helper = new MessageDB(context, "message", null, 1);
		db = db_helper.getWritableDatabase();
		MessageHelper.context = context;
		userID = userid;
	}

	/**
	 * io, status and unread are stored exactly as given; getOneRecRecord later selects rows whose
	 * io is 1.
	 */
	public static void addOneRecord(String number, String name, String body,
			int io, int status, int unread, int have, String lng, String lat,
			String type) {
		ContentValues cv;
		long date = Calendar.getInstance().getTimeInMillis();
		if (db == null) {
			Log.e("database", "you do not use the initDatabse funtion");
		} else {
			cv = new ContentValues();
			cv.put("number", number);
			cv.put("date", date);
			cv.put("name", name);
			cv.put("body", body);
			cv.put("io", io);
			cv.put("status", status);
			cv.put("unread", unread);
			cv.put("user", userID);
			cv.put("haveloc", have);
			cv.put("lat", lat);
			cv.put("lng", lng);
			cv.put("type", type);
			db.insert(MessageDB.TB, "", cv);
		}
	}

	public static void delAllRecord() {
		if (db == null) {
			Log.e("database", "you do not use the initDatabse funtion");
		} else {
			db.delete(MessageDB.TB, null, null);
		}
	}

	public static void delRecordByNum(String num) {
		if (db == null) {
			Log.e("database", "you do not use the initDatabse funtion");
		} else {
			db.delete(MessageDB.TB, "number = ?", new String[] { num });
		}
	}

	/**
	 * Expects the millisecond stamp set by addOneRecord, passed as text.
	 */
	public static void delRecordByDate(String date) {
		if (db == null) {
			Log.e("database", "you do not use the initDatabse funtion");
		} else {
			db.delete(MessageDB.TB, "date = ?", new String[] { date });
		}
	}

	public static Cursor getOneRecord(String number) {
		Cursor cursor;
		cursor = db.query(MessageDB.TB, null, "number = ? and user= ?",
				new String[] { number, userID }, null, null, null);
		return cursor;
	}

	public static Cursor getOneRecord() {
		Cursor cursor;
		cursor = db.query(MessageDB.TB, null, "user = ?",
				new String[] { userID }, null, null, null);
		return cursor;
	}
	
	/**
	 * Same as getOneRecord but limited to rows with io equal to 1, the received value in
	 * MessageDB's schema.
	 */
	public static Cursor getOneRecRecord() {
		Cursor cursor;
		cursor = db.query(MessageDB.TB, null, "user = ? and io = 1",
				new String[] { userID }, null, null, null);
		return cursor;
	}

	/**
	 * Walks the user's rows from the last backwards and keeps the first row met for each number,
	 * so each number appears once with its last message in cursor order. A body longer than 10
	 * characters is cut to its first 10 plus "...", so a 15-character body shows 13 characters. A
	 * null body throws, and the exception handler returns the entries gathered so far.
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
				String num = cursor.getString(MessageDB.number);
				long date = cursor.getLong(MessageDB.date);
				String body = cursor.getString(MessageDB.body);
				String name = cursor.getString(MessageDB.name);
				int isrec = cursor.getInt(MessageDB.io);
				if (!numList.contains(num)) {
					numList.add(num);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("number", num);
					map.put("date", DateHelper.getDateWhen(
							DateHelper.yyyyMMddHHmmss, date));
					map.put("body", body.length() > 10 ? body.substring(0, 10)
							+ "..." : body);
					map.put("name", name);
					map.put("io", isrec);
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
