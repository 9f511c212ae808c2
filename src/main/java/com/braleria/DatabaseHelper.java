/*
 * Keeps one shared SQLiteDatabase handle and reads and writes rows of upload_table, each with a
 * number, a millisecond date and a body. initDatabase must run first: the insert and delete
 * methods log an error and do nothing while the handle is null, but the queries use it unchecked.
 * getList builds on the all-rows query, filtering by number and decoding report bodies through
 * CodeHelper into maps for display.
 */
package com.braleria;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *数据库相关
 */
public class DatabaseHelper {//要初始化这个先调用相关的函数

	/**
	 * Set only by initDatabase and used by every method here.
	 */
	public static SQLiteDatabase db ;
	
	/**
	 * 初始化
	 */
	public static void initDatabase(Context c,SQLiteDatabase database){
		db = database;
	}
	
	/**
	 * 添加一条数据
	 */
	public static void addOneRecord(String num,long date,String body){
		if(db==null){
			Log.e("database", "you do not use the initDatabse funtion");
		}else{
			ContentValues cv = new ContentValues();  
			cv .put("number",num); 
			cv.put("date", date);
			cv .put("body",body); 
			db.insert("upload_table", "", cv);
		}
		
	}
	
	/**
	 * 删除所有数据
	 */
	public static void delAllRecord(){
		if(db==null){
			Log.e("database", "you do not use the initDatabse funtion");
		}else{
			db.delete("upload_table", null, null);  
		}
	}
	
	/**
	 * 删除指定号码的数据
	 */
	public static void delRecordByNum(String num){
		if(db==null){
			Log.e("database", "you do not use the initDatabse funtion");
		}else{
			// Removes rows whose number equals num exactly, unlike the substring match in getList.
			db.delete("upload_table", "number = ?",new String[]{num});  
		}
	}
	
	/**
	 * 获取指定号码的所有数据
	 */
	public Cursor getOneRecord(Context c,String num){
		Cursor cursor = db .query( 
        "upload_table",             //Table名字 
        null,                      //Fields 全部字段
        "number =?",                  //字段名 
        new String[]{num},             //字段值 
        null,                       //Group By 
        null,                       //Having 
        null                        //Order by 
		);  	
		return cursor;
	}
	
	/**
	 * 获取所有数据
	 */
	public static Cursor getOneRecord(Context c){
		Cursor cursor = db .query( 
        "upload_table",             //Table名字 
        null,                      //Fields 全部字段
        null,                  //字段名 
        null,             //字段值 
        null,                       //Group By 
        null,                       //Having 
        null                        //Order by 
		);  	
		return cursor;
	}
	 
	 /**
	  * Matching uses contains, so an empty num keeps every row and "138" keeps any number
	  * containing it.
	  */
	 public static List<Map<String, Object>> getList(Context c,SimpleDateFormat dff,String num){
		 List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
		 List<String> numlist = new ArrayList<String>();
		 numlist.add("");
		 try{
			 // Any exception ends the scan and the maps collected so far are returned.
			 Cursor cursor = getOneRecord(c);
			 cursor.moveToFirst();
			 while(!cursor.isAfterLast()){//未到结果的结尾
				 // Columns are read by position from the all-fields query: 1 is the number, 2 the
				 // date in milliseconds, 3 the body.
				 String number = cursor.getString(1);
				 if(number.contains(num)){
					 String date = dff.format(new Date(cursor.getLong(2))); 
					 String body = cursor.getString(3);
					 
					// Bodies that parse as reports are replaced by their readable form; others are
					// shown as stored.
					String t = CodeHelper.shangbaoToString(body);
					if(t!=null)
						body = t;
					
					 Map<String,Object> map = new HashMap<String,Object>();
					map.put("number", number);
					map.put("body",body);
					map.put("date",date);
					list.add(map);
				 }
					cursor.moveToNext();
			 }
			 cursor.close();
		 }catch(Exception e){
			
		 }
		 return list;	 
	 }
}
