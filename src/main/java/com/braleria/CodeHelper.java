/*
 * Converts between GB2312 text and a report format whose first 27 bytes are a header carrying a
 * marker, a timestamp and coordinates, followed by the message text. stringToShangbao builds such
 * a string and shangbaoToString turns one back into readable lines; failures give an empty string
 * or null rather than an exception.
 */
package com.braleria;

import android.util.Log;

import java.io.UnsupportedEncodingException;

/**
 *编码解码相关的功能
 */
public class CodeHelper {

	/**
	 * 将格式化字符串与上报内容合起来
	 */
	public static String stringToShangbao(byte[] dingwei,String string){
		String yanzhengma="";
		try {
			byte[] t=string.getBytes("gb2312"); 
			// The first 27 bytes come from dingwei and the rest from the text; a dingwei shorter
			// than 27 bytes throws, and the catch turns that into an empty result.
			byte[] G_SERVER_FINAL = new byte[t.length+27];
			for (int i = 0; i <G_SERVER_FINAL.length; i++) {
				if(i<27)
					G_SERVER_FINAL[i]=dingwei[i];
				else
					G_SERVER_FINAL[i]=t[i-27];
			}
			yanzhengma=new String(G_SERVER_FINAL,"gb2312");			
		} catch  (Exception e) {
			
		}
		return yanzhengma;
	}
	
	/**
	 * 将上报的东西自动解码，变成可读的格式
	 */
	public static String shangbaoToString(String string){
		String s=null;
		String shijian=null;	
		String weidu=null;
		String jindu=null;
		String weizhi=null;
		try {
			byte[] t=string.getBytes("gb2312"); 
			// Input shorter than the header, or whose first two bytes differ from the fixed
			// marker, gives null, so callers can keep the raw text.
			if(t.length<27){
				Log.e("CodeHelper", "is less than 27 words");
				return null;
			}else if(t[0]!=-92||t[1]!=-70){//检查编码标识
				Log.e("CodeHelper", "is not bianma");
				return null;
			}else{
				// The byte is a two-digit year: 9 becomes "2009" and 12 becomes "2012"; no field
				// is zero-padded.
				if(t[3]<10)
					shijian="200"+t[3]+"-"+t[4]+"-"+t[5]+" "+t[6]+":"+t[7]+":"+t[8];
				else
					shijian="20"+t[3]+"-"+t[4]+"-"+t[5]+" "+t[6]+":"+t[7]+":"+t[8];
				// Degrees, minutes, seconds and tenths: bytes 39,54,27,5 give "N 39°54′27.5″".
				weidu="N "+t[10]+"°"+t[11]+"′"+t[12]+"."+t[13]+"″";
				jindu="E "+t[15]+"°"+t[16]+"′"+t[17]+"."+t[18]+"″";
			    weizhi="时间:"+shijian+"\n"+"纬度:"+weidu+"\n"+"经度:"+jindu+"\n";
			    byte[] shuzu = new byte[t.length-27];			   
				for (int i = 0; i <shuzu.length; i++) {
					shuzu[i]=t[i+27];
				}			    
			    s = new String(shuzu,"gb2312") + "\n";			    
			    s+=weizhi;
			}			
		} catch  (Exception e) {	
			s=null;
		}
		return s;
	}
	
	/**
	 * byte数组变成中文
	 */
	public static String byteToStringGB2312(byte[] t){
		String string = null;
		try {
			string = new String(t,"gb2312");
		} catch (UnsupportedEncodingException e) {		
			e.printStackTrace();
		}		
		return string;
	}
	
	/**
	 * String变成byte数组
	 */
	public static byte[] stringToByteGB2312(String t){
		byte[] byte_box = null;
		try {
			byte_box = t.getBytes("gb2312");
		} catch (UnsupportedEncodingException e) {			
			e.printStackTrace();
		}		
		return byte_box;		
	}
}
