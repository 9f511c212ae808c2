package com.bd.util;

import android.location.Location;

import com.braleria.DateHelper;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * 日出日落时间，按日出方程(sunrise equation)计算，返回设备默认时区的"HH:mm"
 */
public class SunRiseSet {

	/**
	 * 当天在该位置的日出时间
	 */
	public static String getSunrise(Location loc, Calendar cal) {
		return getTime(loc, cal, -1);
	}

	/**
	 * 当天在该位置的日落时间
	 */
	public static String getSunset(Location loc, Calendar cal) {
		return getTime(loc, cal, 1);
	}

	// sign = -1 日出，1 日落
	private static String getTime(Location loc, Calendar cal, int sign) {
		double lng = loc.getLongitude();
		double lat = Math.toRadians(loc.getLatitude());
		// 当地日期0时(UT)的儒略日，n为自J2000.0起的日数
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		utc.clear();
		utc.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		double jd = utc.getTimeInMillis() / 86400000.0 + 2440587.5;
		double n = Math.ceil(jd - 2451545.0 + 0.0008);
		// 平太阳时
		double j = n - lng / 360.0;
		// 平近点角、中心差、黄经
		double m = (357.5291 + 0.98560028 * j) % 360.0;
		double mr = Math.toRadians(m);
		double c = 1.9148 * Math.sin(mr) + 0.0200 * Math.sin(2 * mr) + 0.0003 * Math.sin(3 * mr);
		double l = Math.toRadians((m + c + 180.0 + 102.9372) % 360.0);
		// 太阳过中天
		double transit = 2451545.0 + j + 0.0053 * Math.sin(mr) - 0.0069 * Math.sin(2 * l);
		// 赤纬与时角
		double sinD = Math.sin(l) * Math.sin(Math.toRadians(23.4397));
		double cosD = Math.cos(Math.asin(sinD));
		double cosW = (Math.sin(Math.toRadians(-0.833)) - Math.sin(lat) * sinD) / (Math.cos(lat) * cosD);
		// 极昼或极夜，当天没有日出日落
		if (cosW > 1 || cosW < -1) {
			return "--:--";
		}
		double w = Math.toDegrees(Math.acos(cosW));
		double jt = transit + sign * w / 360.0;
		long time = Math.round((jt - 2440587.5) * 86400000.0);
		return DateHelper.getDateWhen(DateHelper.getFormat("HH:mm"), time);
	}
}
