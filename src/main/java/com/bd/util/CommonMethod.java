/*
 * Static helpers shared across the app. They convert between "yyyy-MM-dd HH:mm:ss" strings,
 * Calendars and second differences, and validate phone and Beidou numbers. They format coordinates
 * as degree-minute-second text, as a hex-built byte record or as tagged text. The rest covers
 * scrolling, click debouncing, clipboard, vibration, size formatting, device identity and random
 * strings. The only shared state is lastClickTime, which isFastDoubleClick reads and updates
 * across calls.
 */
package com.bd.util;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;

import com.bd.protocal.hezi;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class CommonMethod {
	
	
	/**
	 * Returns null for a null or empty string and for text that does not parse in the fixed
	 * pattern; otherwise returns a GregorianCalendar set to the parsed instant.
	 */
	public static Calendar StringToCalendar(String DateString) {	
        Calendar rCal = null;
		if (DateString !=null && !DateString.equals("")){
			rCal = new GregorianCalendar();
			 SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			 try {
				   Date date = sdf.parse(DateString);
				   rCal.setTime(date);
			 }  catch (ParseException e) {
				e.printStackTrace();
				return null;
			}

		}
		return rCal;
     }
	
	/**
	 * Both strings must parse, because the calendars from StringToCalendar are used without a null
	 * check. For 10:00:00 and 10:01:30 on the same day the result is 90; it is negative when the
	 * second time is earlier.
	 */
	public  static int CompareTime(String lastSendMsgTime,String presentMsgTime){
		int differenceInSecond;
		Calendar calendarlastSendMsgTime=StringToCalendar(lastSendMsgTime);
		
		Calendar calendarpresentMsgTime=StringToCalendar(presentMsgTime);
		long start=calendarlastSendMsgTime.getTimeInMillis();
		long end=calendarpresentMsgTime.getTimeInMillis();
		differenceInSecond = (int) ((end - start)/1000);
		return differenceInSecond;	
	}

	 public  static int CompareTime(Calendar calendarlastSendMsgTime,Calendar calendarpresentMsgTime){
			int differenceInSecond=-1;
			// Returns -1 when either calendar is null; otherwise returns the whole seconds from
			// the first to the second, truncated toward zero.
			if (null!=calendarlastSendMsgTime && null!=calendarpresentMsgTime) {
				long start=calendarlastSendMsgTime.getTimeInMillis();
				long end=calendarpresentMsgTime.getTimeInMillis();
				differenceInSecond =  (int)((end - start)/1000);
			}
			return differenceInSecond;	
		}
		
		public  static Boolean isSameDay( Calendar calendar1 , Calendar calendar2){		
			// Only month and day of month are compared, so the same date in different years counts
			// as the same day.
			if (   calendar1.get(Calendar.MONTH )  ==   calendar2.get(Calendar.MONTH)   &&
			         calendar1.get(Calendar.DAY_OF_MONTH )  ==   calendar2.get(Calendar.DAY_OF_MONTH) ){
			        return true;
			    }
			return false;
		}
	/**
	 * A null calendar means the current time, and a null pattern means "yyyy-MM-dd HH:mm:ss".
	 */
	public static String CalendarToString(Calendar Now,String dataFormate){
		 if(Now ==null){
			 Now = Calendar.getInstance();
		 }
		 
		 if(dataFormate == null){
			 dataFormate = "yyyy-MM-dd HH:mm:ss";
		 }
		 SimpleDateFormat   sdf =   new SimpleDateFormat(dataFormate);  
		 String time = sdf.format(Now.getTime());
		return time;
	}	
	
	public  static boolean isMobile(String input) {  
	    // Matches eleven characters: a leading 1, one character from the bracketed class, then
	    // nine digits.
	    Pattern p = Pattern.compile("^[1][3,4,5,7,8][0-9]{9}$");
	    Matcher m = p.matcher(input);  
	    return m.matches();  
	  }
	
	public  static boolean isBeidou(String input) {  
	    // Accepts 4 to 8 digits with no leading zero, so "1234" passes and "0123" fails.
	    Pattern p = Pattern.compile("^[1-9][0-9]{3,7}$");
	    Matcher m = p.matcher(input);  
	    return m.matches();  
	  }  
	
	/**
	 * Strips spaces and dashes first so the prefix checks see bare digits. It then drops a leading
	 * "86", or a leading "+86", and after that a leading "17951". A number written as "+86"
	 * followed by spaces and dashes comes back as its plain digits.
	 */
	private static String castToMob(String number){
		if (number.contains(" ")) {
			number = number.replace(" ", "");
		}
		if (number.contains("-")) {
			number = number.replace("-", "");
		}
		if (number.startsWith("86")) {
			number = number.substring(2);
		}
		if (number.startsWith("+86")) {
			number = number.substring(3);
		}
		
		if (number.startsWith("17951")) {
			number = number.substring(5);
		}
		return number;
		
	}
		
	public static String getAge(Calendar birthDay) throws Exception {  
        
		Date birthDate = birthDay.getTime();

	       Calendar cal = Calendar.getInstance();  
	      
	       // Throws IllegalArgumentException when the current time is earlier than the birthday.
	       if (cal.before(birthDay)) {  
	           throw new IllegalArgumentException(  
	                   "The birthDay is before Now.It's unbelievable!");  
	       }  
	         
	       int yearNow = cal.get(Calendar.YEAR);  
	       int monthNow = cal.get(Calendar.MONTH)+1;  
	       int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);  
	      
	       cal.setTime(birthDate);  
	       int yearBirth = cal.get(Calendar.YEAR);  
	       int monthBirth = cal.get(Calendar.MONTH);  
	       int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);  
	         
	       // The result is only the difference of the two calendar years, returned as a string.
	       int age = yearNow - yearBirth;  
	       
	       String ageString=String.valueOf(age);

	      return ageString;  
	   }  
	 
	/**
	 * Maps Calendar.DAY_OF_WEEK (1 is Sunday through 7 is Saturday) to the short Chinese weekday
	 * name; a null calendar and any unmatched value give Monday's name.
	 */
	public static String  getWeekDay(Calendar cal){
		if (null==cal) {
			return "周一";
		}
		if (2==cal.get(Calendar.DAY_OF_WEEK)) {
			return "周一";
		}
		if (3==cal.get(Calendar.DAY_OF_WEEK)) {
			return "周二";
		}
		if (4==cal.get(Calendar.DAY_OF_WEEK)) {
			return "周三";
		}
		if (5==cal.get(Calendar.DAY_OF_WEEK)) {
			return "周四";
		}
		if (6==cal.get(Calendar.DAY_OF_WEEK)) {
			return "周五";
		}
		if (7==cal.get(Calendar.DAY_OF_WEEK)) {
			return "周六";
		}
		if (1==cal.get(Calendar.DAY_OF_WEEK)) {
			return "周日";
		}
		return "周一";
	}
	/**
	 * type is a Calendar field constant passed straight to get, so Calendar.MONTH comes back
	 * zero-based.
	 */
	public static String getYearOrMonthOrDayOrHourOrMinuteOrSecond(Calendar cal,int type){
		return String.valueOf( cal.get(type) );
	}
	
	 /**
	  * Rounds half up at scale decimal places: myRound(3.14159, 2) computes floor(314.159 + 0.5) =
	  * 314 and returns 3.14. Negative ties go toward positive infinity, so -1.5 at scale 0 gives
	  * -1.
	  */
	 public static double myRound(double src,int scale){
			return Math.floor((Math.pow(10,scale)) * src + 0.5)/ Math.pow(10,scale); 
	 }
	 
	 /**
	  * Returns the fractional part by subtracting the truncated integer in BigDecimal. The result
	  * passes through float, so 116.25 gives 0.25 but longer fractions keep only float precision.
	  * Negative inputs give a negative fraction, which is why callers pass absolute values.
	  */
	 private static double getdPoint(double d){   
         int r = (int) d;
         String temp = Double.toString(d);
         BigDecimal b1 = new BigDecimal(temp);  
         BigDecimal b2 = new BigDecimal(Integer.toString(r));
         float ret = b1.subtract(b2).floatValue();  
         return ret;  
     } 
	 
	/**
	 * Works on the absolute value and adds the sign afterwards. For 116.5 the degrees are 116, the
	 * minutes are 0.5 × 60 = 30, and the seconds are the fraction of 30 × 60 rounded to 2 places,
	 * giving "116°30′0.0″"; -116.5 gives "-116°30′0.0″".
	 */
	public static String convertToSexagesimal(double rawNumber){
		  int degree = (int)Math.floor(Math.abs(rawNumber));
		  double minutes = getdPoint(Math.abs(rawNumber))*60.0;

		  int minutes2 = (int)Math.floor(minutes);
		  double seconds = CommonMethod.myRound(getdPoint(minutes)*60.0, 2);
		  
		  String result = degree + "°"+ minutes2+"′" +seconds+"″";
		  if (rawNumber<0) {
			  result = "-" + degree + "°"+ minutes2+"′" +seconds+"″";
		}
		  return result;  
	}
	 
	public static byte[] castLocationToByte(Double latitude, Double lontitude, Double altitude, Float bearing, Float speed){
		byte[] result = null;
		Long llat,llat1,llon,llon1,lalt,lalt1,lbearing;
		
		// Coordinates are scaled by 10^7 and rounded. A negative longitude is shifted up by
		// 1800000000, so -0.5 becomes -5000000 + 1800000000 = 1795000000.
		llon = Math.round(lontitude*10000000);
		if (llon < 0) {
			llon1 = 1800000000l; 
			llon = llon1+llon;
		}
		llat = Math.round(latitude*10000000);
		// A negative latitude is shifted by a different constant, 3600000000.
		if (llat<0) {
			llat1 = 3600000000l;
			llat = llat1+llat;
		}
		// A negative altitude is subtracted from 61440, giving 61440 plus its magnitude; the
		// bearing keeps two decimals by scaling by 100.
		lalt = Math.round(altitude);
		if (lalt<0) {
			lalt1 = 61440l;
			lalt = lalt1-lalt;
		}
		lbearing = (long) Math.round(100.0f * bearing);
		String slon = hezi.castDcmStringToHexString(llon.toString(), 4);
		String slat = hezi.castDcmStringToHexString(llat.toString(), 4);
		String salt = hezi.castDcmStringToHexString(lalt.toString(), 2);
		
		String sBearing = hezi.castDcmStringToHexString(lbearing.toString(), 2);
		
		// Fields are concatenated as latitude, longitude, altitude and bearing, with widths 4, 4,
		// 2 and 2 passed to hezi, then followed by "FFFF" before hezi converts the hex text to
		// bytes; speed is not encoded.
		String hexString="";
		hexString += slat;
		hexString += slon;
		hexString += salt;
		hexString += sBearing;
		hexString += "FFFF";
		
		result = hezi.castHexStringToByte(hexString);
		
		return result;
	}
	
	public static String castLocationToString(Double latitude, Double lontitude,
			Double altitude, Float bearing, Float speed) {
		String szlon, szlat, szalt, dirct, szspeed;
		szlat = String.format("%.7f", latitude);
		szlon = String.format("%.7f", lontitude);
		szalt = String.format("%.2f", altitude);
		dirct = String.format("%.2f", bearing);
		szspeed = String.format("%.2f", speed);
		
		// Element order is longitude, latitude, altitude, direction, speed, with 7 decimals for
		// coordinates and 2 for the rest.
		String result = "<longitude>"+szlon+"</longitude><latitude>"+szlat+"</latitude><altitude>"+szalt+"</altitude>"
						+"<direction>"+dirct+"</direction><speed>"+szspeed+"</speed>";

		return result;
	}

	/**
	 * begin and end are located in source from start on. Returns null when either is absent.
	 */
	public static String findString(int start, String source, String begin, String end) {
		// Both markers are searched independently in the part from start on, so the returned
		// indexes are relative to that part. For findString(0, "<a>x</a>", "<a>", "</a>") begin is
		// at 0 and end at 4, and the result is "x". The end marker must occur after the begin
		// marker's text, or substring throws.
		int beginIndex = source.substring(start).indexOf(begin);
		int endIndex = source.substring(start).indexOf(end);
		if (beginIndex == -1 || endIndex == -1) {
			return null;
		}
		int from = beginIndex + begin.length();
		return source.substring(start).substring(from, endIndex);
	}

	
	public static void scroll2Bottom(final ScrollView scroll, final View inner) {
		// The Handler is bound to the calling thread's looper, so this must run on a thread that
		// has one. Posting defers the scroll to a later pass of that queue, after the views can
		// have measured heights.
		Handler handler = new Handler();
		handler.post(new Runnable() {
			public void run() {
				if (scroll == null || inner == null) {
					return;
				}

				// The offset is how far the inner content extends below the scroll view; content
				// that fits gives a negative value, which is clamped to 0.
				int offset = inner.getMeasuredHeight()
						- scroll.getMeasuredHeight();
				if (offset < 0) {
					System.out.println("定位...");
					offset = 0;
				}
				scroll.scrollTo(0, offset);
			}
		});
	}
	
	private static long lastClickTime;

	/**
	 * Returns true when less than 800 ms has passed since the last accepted click. lastClickTime
	 * is updated only on accepted clicks, so clicks at 0, 500 and 900 ms give false, true, false.
	 * A negative gap, from the clock moving back, counts as accepted.
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (0 < timeD && timeD < 800) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	
	public static void copy(String content,Context context) {
		ClipboardManager cmb = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// Leading and trailing whitespace is trimmed before copying.
		cmb.setText(content.trim());
	}

	public static String getTrace(Throwable e) {
		String html = "";
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		e.printStackTrace(printWriter);
		html = writer.getBuffer().toString();
		return html;

	}
	
	public static void  Vibrate(Activity activity, long milliseconds) {
        Vibrator vib = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        vib.vibrate(milliseconds);
    }
	
	public static void Vibrate(final Activity activity, long[] pattern,boolean isRepeat) {
        Vibrator vib = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // repeats from index 1 when isRepeat is set, else plays once
        vib.vibrate(pattern, isRepeat ? 1 : -1);
    }
	
	public static String formatDataSize(int nSize) {
		
		
		// Below 1 MiB the size is whole kilobytes, truncated, so 1500 gives "1K" and 500 gives
		// "0K". Larger sizes use two decimals in MiB, so 1572864 gives "1.50M".
		if(nSize<1024*1024){
			String strK = String.valueOf(nSize/1024) +"K";
			
			return strK;
		}
		DecimalFormat decimalFormat=new DecimalFormat("#.00");
		
		String dataSizeString = decimalFormat.format((double)nSize/1024/1024) + "M";
	
		return dataSizeString;
	}
	
	public static String getDeviceInfo(Context activity) {
		try {
			JSONObject json = new JSONObject();
			TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = tm.getDeviceId();
            WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
            String mac = wifi.getConnectionInfo().getMacAddress();
            json.put("mac", mac);
            // device_id falls back to the MAC address, then to ANDROID_ID when both are empty; the
            // JSON always carries the raw mac, and any exception yields null.
            if( TextUtils.isEmpty(deviceId) ){
                deviceId = mac;
            }
            if( TextUtils.isEmpty(deviceId) ){
                deviceId = android.provider.Settings.Secure.getString(
                  		activity.getContentResolver(),
                        android.provider.Settings.Secure.ANDROID_ID);
            }
            json.put("device_id", deviceId);
            return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}
	
	public static String getRandomString(int count){
		// A count below 1 gives null instead of an empty string.
		if (count<1)
			return null;
			String val = "";
			Random random = new Random();
			// The pool holds 72 characters with the ten digits listed twice, so each digit is
			// twice as likely as each letter.
			String str = "0123456789abcdefghijklmnopqrstuvwxyz0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
			char[] number=str.toCharArray();
			char[] values = new char[count];
			
			
			for (int i = 0; i < values.length; i++) {
				values[i] = number[random.nextInt(number.length)];
			}
			val = new String(values);
			return val;

	}
}
