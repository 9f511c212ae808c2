/*
 * Formats and parses times with China-locale SimpleDateFormat patterns. Each field getter builds a
 * one-field pattern through getFormat, formats the current time or a given millisecond timestamp
 * with it, and parses the digits back to an int. getFormat stores every new format in the shared
 * df field, so df holds the pattern of the most recent call.
 */
package com.braleria;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 *时间相关的辅助函数
 */
public class DateHelper {
	public static SimpleDateFormat df;
	public static SimpleDateFormat yyyyMMddHHmmss = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINA);
	public static SimpleDateFormat MMddHHmm = new SimpleDateFormat("MM-dd HH:mm",Locale.CHINA);
	public static SimpleDateFormat MMddHHmmss=new SimpleDateFormat("MM月dd日 HH:mm:ss",Locale.CHINA) ;
	
	/**
	 * 获取一个SimpleDateFormat
	 */
	public static SimpleDateFormat getFormat(String format){
		df =  new SimpleDateFormat(format, Locale.CHINA);
		return df;
	}
	
	/**
	 * 获取当前时间String
	 */
	public static  String getDateCurrent(SimpleDateFormat df){
		String date = df.format(new Date());
		return date;
	}
	
	/**
	 * 获取当前时间
	 */
	public static  long getDateCurrent(){
		long time = System.currentTimeMillis();
		return time;
	}
	
	/**
	 * 返回指定时间戳的字符串
	 */	
	public static  String getDateWhen(SimpleDateFormat df,long time){
		// format(Object) accepts the long because it is boxed to a Number and read as epoch
		// milliseconds.
		String date = df.format(time);
		return date;
	}	
	
	/**
	 * 由字符串获得时间戳
	 */
	
	public static long DateStringToMill(SimpleDateFormat df,String d){
		// Stays 0 when the text does not match df, so 0 is also the failure value.
		long time = 0;
		try {
			Date date = df.parse(d);
			time = date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}
	
	/**
	 * 获取当前年份
	 */
	public static int getDateYear(){
		// The "yy" pattern gives two digits, so 2024 becomes 24, the same form
		// CodeHelper.shangbaoToString expands with a "20" prefix.
		return Integer.parseInt(getDateCurrent(DateHelper.getFormat("yy")));
		
	}
	
	/**
	 * 获取当前月份
	 */
	public static int getDateMonth(){
		// parseInt drops the padding zero: "07" becomes 7.
		return Integer.parseInt(getDateCurrent(DateHelper.getFormat("MM")));
	}
	
	/**
	 * 获取当前日
	 */
	public static int getDateDay(){
		return Integer.parseInt(getDateCurrent(DateHelper.getFormat("dd")));
	}
	
	/**
	 * 获取当前小时
	 */
	public static int getDateHour(){
		return Integer.parseInt(getDateCurrent(DateHelper.getFormat("HH")));
	}
	
	/**
	 * 获取当前分钟
	 */
	public static int getDateMin(){
		return Integer.parseInt(getDateCurrent(DateHelper.getFormat("mm")));
	}
	
	/**
	 * 获取当前秒
	 */
	public static int getDateSs(){
		return Integer.parseInt(getDateCurrent(DateHelper.getFormat("ss")));
	}
	
	
	/**
	 * 获取时间戳的年份
	 */
	public static int getDateYear(long time){
		// Same as the current-time getters, but formats the given milliseconds in the default time
		// zone.
		return Integer.parseInt(getDateWhen(DateHelper.getFormat("yy"),time));
		
	}
	
	/**
	 * 获取时间戳的月份
	 */
	public static int getDateMonth(long time){
		return Integer.parseInt(getDateWhen(DateHelper.getFormat("MM"),time));
	}
	
	/**
	 * 获时间戳的日
	 */
	public static int getDateDay(long time){
		return Integer.parseInt(getDateWhen(DateHelper.getFormat("dd"),time));
	}
	
	/**
	 * 获取时间戳的小时
	 */
	public static int getDateHour(long time){
		return Integer.parseInt(getDateWhen(DateHelper.getFormat("HH"),time));
	}
	
	/**
	 * 获取时间戳的分钟
	 */
	public static int getDateMin(long time){
		return Integer.parseInt(getDateWhen(DateHelper.getFormat("mm"),time));
	}
	
	/**
	 * 获取时间戳的秒
	 */
	public static int getDateSs(long time){
		return Integer.parseInt(getDateWhen(DateHelper.getFormat("ss"),time));
	}
}
