/*
 * Holds a simulated terminal's state in public static fields and forwards each call unchanged to
 * the matching static method of TellListener. No instance is needed. Every field and method is
 * static, so a value changed by one caller is seen by all. The methods add no checks, conversion
 * or state of their own.
 */
package com.bd.protocal;

import com.bd.TellListener;
import com.bd.entity.TeamLocaton;

import java.util.ArrayList;

public class simulate {

	public static String USER = "123456",CENTER = "110110",CARD = "425773",BLUETOOTH_NAME="myBDT",BLUETOOTH_MAC="12-12-23-23-23-23";
	/**
	 * BOSU holds six values, the same count as the beam array hezi.jiexi reads from a self-check
	 * reply.
	 */
	public static int BOSU[] = {2,3,2,3,1,4},PINDU=60,POWER=46,WORKING_MODE = 0;
	/**
	 * FK_RET 0 with FK_WAIT 60 matches what hezi.jiexi reports for feedback status 0, which always
	 * yields 60.
	 */
	public static int T_ANS=1,CNT_REPEAT=3,T_LOC=8,T_STATE=8,T_GUIJI=60,FK_RET=0,FK_WAIT=60;
	public static int SPEAK_MODE=1,SPEAK_VOLUME=50;
	public static String VER_SN = "1234567890ABCDEF",VER_HARDWARE="H1.0",VER_SOFTWARE = "S1.0";
	
	public static Boolean EN_RDSS = true,EN_GPS = true;
	public static int COM_MODE=0,POWER_MODE=0;
	
	public static long LOC_DATE = 342312423L;
	public static double LOC_LNG = 113.1234,LOC_LAT = 23.2344,LOC_HIGH = 23,LOC_SPEED = 0,LOC_ANGLE = 0;
	public static int LOC_TYPE = 4;
	
	public static String SOS_TEXT = "身陷险情",SOS_NUMBER = "112112";
	
	public static int CNT_GPS=7,CNT_BDS=6,SAT_VALUE=43;
	
	public static void debugBDTConnectSuccess(){
		TellListener.BDTConnectSuccess();
	}
	
	public static void debugBDTDisconnectSuccess(){
		TellListener.BDTDisconnectSuccess();
	}
	
	public static void recZdTimegapInfo(int t1,int cnt1,int t2,int t3,int t4){
		TellListener.recZdTimegapInfo(t1, cnt1, t2, t3, t4);
	}
	
	public static void recZdCenterNumber(String num){
		TellListener.recZdCenterNumber(num);
	}
	
	public static void recZdBluetoothName(String name){
		TellListener.recZdBluetoothName(name);
	}
	
	public static void recZdSpeakerModeAndVolume(int mode,int vol){
		TellListener.recZdSpeakerModeAndVolume(mode, vol);
	}
	
	/**
	 * Parameter order mirrors the fields T_ANS, CNT_REPEAT, T_LOC, T_STATE, T_GUIJI, CENTER,
	 * BLUETOOTH_NAME, SPEAK_MODE and SPEAK_VOLUME, but nothing here reads those fields; callers
	 * pass every value explicitly.
	 */
	public static void recZdParamInfo(int t_ans,int cnt_repeat,int t_loc,int t_state,int t_guiji,
			String BDCenter,String BlueName,int speakMode,int speakVolum){
		TellListener.recZdParamInfo(t_ans, cnt_repeat, t_loc, t_state, t_guiji, BDCenter, BlueName, speakMode, speakVolum);
	}
	
	public static void recZdVersion(String bdCardNum,String hardWareVerSion,String softWareVersion){
		TellListener.recZdVersion(bdCardNum, hardWareVerSion, softWareVersion);
	}
	
	public static void recZdUpdate(int flag,int result){
		TellListener.recZdUpdate(flag, result);
	}
	
	public static void recZdLocationInfo(int bn,long datetime,double Longitude,double Latitude,double Height,double Speed,double Angle){
		TellListener.recZdLocationInfo(bn, datetime, Longitude, Latitude, Height, Speed, Angle);
	}
	
	/**
	 * The list reference is passed on as received, with no copy made here.
	 */
	public static void recZdTeamLocation(ArrayList<TeamLocaton> locs){
		TellListener.recZdTeamLocation(locs);
	}
	
	public static void recZdUserInfo(String UserId){
		TellListener.recZdUserInfo(UserId);
	}
	
	public static void recZdSosText(String Number,String Msg){
		TellListener.recZdSosText(Number, Msg);
	}
	
	public static void recZdFk(int bn,int time){
		TellListener.recZdFk(bn, time);
	}
	
	public static void recZdRecMsg(int type,String fromCardNum,String msg){
		TellListener.recZdRecMsg(type, fromCardNum, msg);
	}
	
	/**
	 * Arguments are forwarded in order; cardNum, pindu, BoSu, power_value and workmode line up
	 * with CARD, PINDU, BOSU, POWER and WORKING_MODE.
	 */
	public static void recZdStateInfo(int alarmtype,String cardNum,int pindu,int[] BoSu,int power_value,int workmode){
		TellListener.recZdStateInfo(alarmtype, cardNum, pindu, BoSu, power_value, workmode);
	}
	
	public static void recZdSatState(int cnt_gps,int cnt_bd,int SatValue){
		TellListener.recZdSatState(cnt_gps, cnt_bd, SatValue);
	}
}
