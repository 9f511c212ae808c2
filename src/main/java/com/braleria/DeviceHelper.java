/*
 * Reads device identifiers and the API level, and keeps an app-wide device type that setDeviceType
 * writes and getDeviceType reads, starting at unknown (0).
 */
package com.braleria;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

/**
 *终端设备信息相关的功能
 */
public class DeviceHelper {
	/**
	 * setDeviceType accepts any int; nothing here checks it against the three constants.
	 */
	public static int DEVICE_TYPE=0;
	public static final int unknown = 0;
	public static final int phone = 1;
	public static final int rdss = 2;
	
	/**
	 * 获取设备在APP内保存的设备类型
	 */
	public static int getDeviceType(){
		return DEVICE_TYPE;
	}
	
	/**
	 * APP内保存设备类型
	 */
	public static void setDeviceType(int t){
		DEVICE_TYPE=t;
	}
	
	//android获取当前手机IMEI串号 
	public static String getDeviceId(Context c) { 
	 	TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = tm.getDeviceId(); //取出串号
	 	return deviceId;
	}

	//获取手机SIM卡的序列号(ICCID)
	public static String getSimSerialNumber(Context c) { 
		TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);  
		String sn = tm.getSimSerialNumber(); //取出ICCID
	 	return sn;
	}

	/*获取手机ADB串号*/
	public static String getAdbSerialNumber(Context c){
		String snn=new String();
		try {  
			// SystemProperties is reached by reflection; get is static, so the Class object passed
			// as receiver is ignored, and any failure leaves the empty string.
			Class<?> classZ = Class.forName("android.os.SystemProperties");
			Method get = classZ.getMethod("get", String.class);
			snn = (String) (get.invoke(classZ, "ro.serialno"));
		}catch (Exception e) {}
		return snn;
	}
	
	/*获取手机Android API版本*/
	public static int getSystemVersion(Context c){
		// The context is unused; the level comes from the running platform.
		int currentapiVersion=Build.VERSION.SDK_INT;
		return currentapiVersion;
	}
}
