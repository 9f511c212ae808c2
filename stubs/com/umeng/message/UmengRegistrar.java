package com.umeng.message;

import android.content.Context;

/**
 * Stand-in for the Umeng push SDK's registrar: no push service registers this device,
 * and an unregistered device has the registration id "".
 */
public class UmengRegistrar {

	public static String getRegistrationId(Context context) {
		return "";
	}
}
