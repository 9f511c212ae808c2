/*
 * Shows messages to the user as toasts, as a dialog with one confirm button, or as a status-bar
 * notification. Only Show keeps its toast in the shared field, so Hide can cancel that toast but
 * not those from ShowL or Debug.
 */
package com.braleria;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;
import android.widget.Toast;

/**
 *消息显示相关
 */
public class DisplayHelper {
	/**
	 * Holds the latest toast from Show; each call overwrites it.
	 */
	public static Toast toast;
	/**
	 * 显示一条中等时长的消息
	 */
	public static void Show(Context c,String message){
			toast = Toast.makeText(c, message, Toast.LENGTH_SHORT);
			toast.show();
	}
	
	/**
	 * 显示一条较长时长的消息
	 */
	public static void ShowL(Context c,String message){		
			Toast.makeText(c, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * 显示一条调试信息，用于快速的高频率调试
	 */
	public static void Debug(Context c,String message){
		Toast.makeText(c, "调试："+"\n"+message,Toast.LENGTH_SHORT).show();
	}	
	
	/**
	 * 消除消息框
	 */
	public static void Hide(){
		if(toast!=null)
			toast.cancel();
	}
	
	/**
	 * 一个可以长显的东西
	 */
	public static void ShowMessageBox(Context c,String title,String text)
	{
		AlertDialog.Builder ab = new AlertDialog.Builder(c);
		TextView  tv = new TextView (c);
		tv.setText(text);
		ab.setView(tv);
		ab.setTitle(title);
		// A null listener means the button only dismisses the dialog.
		ab.setPositiveButton("确定", null);
		Dialog d = ab.create();
		d.show();
	}
	

	/**
	 * 显示一条通知
	 */
	public static void showNotify(Context c,String shortcontext,int iconID,String tickerText,String longcontext,
			Intent intent,Boolean ongoing,Boolean sound,Boolean vbrt, Boolean light,Boolean noClear,int ej,int id) {    
		String ns = Context.NOTIFICATION_SERVICE;    
		NotificationManager mNM = (NotificationManager) c.getSystemService(ns);  
		int icon =  iconID;                                  
		CharSequence tickerText1 = tickerText;    
		long when = System.currentTimeMillis();         
		Notification notification = new Notification(icon,tickerText1, when); 
		// The Boolean parameters are unboxed here and below, so null for any of them throws
		// NullPointerException.
		if(sound)
			notification.defaults |= Notification.DEFAULT_SOUND;
		if(light)
			notification.defaults |= Notification.DEFAULT_LIGHTS;
		if(vbrt)
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		if(ongoing)
			notification.flags|=Notification.FLAG_ONGOING_EVENT;//标记为正在进行的事件
		// When noClear is true the notification cannot be cleared; otherwise it is removed once
		// tapped.
		if(noClear)
			notification.flags|=Notification.FLAG_NO_CLEAR;//通知不会被清除按钮清除
		else
			notification.flags|=Notification.FLAG_AUTO_CANCEL;//通知在被单击后自动取消
		// Zero or less leaves number at its default.
		if(ej>0)
			notification.number=ej;//事件数量	
		CharSequence contentTitle = shortcontext;    
	     CharSequence contentText = longcontext;    
	     if(intent!=null)				
	     {
	     // Request code and flags are 0 on every call; tapping opens the activity in intent, while
	     // a null intent leaves tapping with nothing to open.
	     PendingIntent contentIntent = PendingIntent.getActivity(c, 0, intent, 0);
	     notification.setLatestEventInfo(c, contentTitle, contentText, contentIntent); //用户选中后跳转
	     }else
	     {
	     notification.setLatestEventInfo(c, contentTitle, contentText, null);
	     }
		// Posting with an id already shown replaces that notification instead of adding another.
		mNM.notify(id, notification);
	}    
}
