package com.bd;

import com.bd.data.MapPoint;
import com.bd.data.ZdMessage;

import java.util.ArrayList;

// 终端事件回调接口（终端测试界面），由TellListener经BDApp.listeners分发
public interface ZdEventListener {

	/** 版本信息 */
	void showVersion(String card, String hardwareVersion, String softwareVersion);

	/** 保留 */
	void onReserved();

	/** 工作模式 */
	void showWorkMode(int gnssMode, int comMode, int powerMode);

	/** 位置信息 */
	void showLocationInfo(MapPoint point);

	/** 用户信息 */
	void showUserInfo(String userInfo);

	/** 终端参数 */
	void showTimegapInfo(int t1, int cnt, int t2, int t3, int t4, String center,
			String blue, int speaker, int volume);

	/** 卫星状态 */
	void showSatState(int gpsCount, int rdssCount, int strength);

	/** 收到报文 */
	void showRecMsg(ZdMessage message);

	/** 收到求救 */
	void showRecMsgSos(ZdMessage message);

	/** 收到报平安 */
	void showRecMsgSafe(ZdMessage message);

	/** 收到位置 */
	void showRecMsgLoc(ZdMessage message);

	/** 天气 */
	void showWeather(int type, String detail);

	/** 配对状态 */
	void showPairStatus(int first, int second);

	/** 求救信息 */
	void showSosText(String toimei, String value);

	/** 发送反馈 */
	void showFkStatus(int status, int seconds);

	/** 状态信息 */
	void showStateInfo(int type, String cardNumber, int frequency, int[] beams, int battery, int workMode);

	/** 历史信息，元素为ZdHistoryRecord */
	void showHistory(ArrayList records);

	/** 蓝牙连接 */
	void bleConnected();

	/** 蓝牙断开 */
	void bleDisconnected();

}
