/*
 * Writes an error-level message to the Android log under the given tag.
 */
package com.braleria;

import android.util.Log;

public class L {
	/**
	 * 输出错误日志
	 */
	public static void E(String tag,String errorString){
		Log.e(tag, errorString);
	}
}
