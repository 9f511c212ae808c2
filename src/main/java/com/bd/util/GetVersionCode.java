package com.bd.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 读取本应用已安装的版本号
 */
public class GetVersionCode {

	/**
	 * 返回AndroidManifest中的versionCode，读取失败返回0
	 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}
}
