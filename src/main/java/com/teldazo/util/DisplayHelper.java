package com.teldazo.util;

import android.content.Context;
import android.widget.Toast;

/**
 *消息显示相关
 */
public class DisplayHelper {
	/**
	 * 显示一条短消息
	 * param:context 上下文
	 * param:string 消息内容
	 */
	public static void show(Context context,String string){
		// Uses the short toast length; no reference is kept, so it cannot be cancelled later.
		Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
	}
}
