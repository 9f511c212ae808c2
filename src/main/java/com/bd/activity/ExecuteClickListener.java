package com.bd.activity;

import android.view.View;
import android.view.View.OnClickListener;

import com.bd.BDApp;
import com.bd.data.MapPoint;
import com.bd.data.ZdMessage;

/**
 * 终端测试界面的执行按钮：用测试报文、号码和位置执行选中的命令，终端的应答由ZdTestActivity记录
 */
public class ExecuteClickListener implements OnClickListener {
	private ZdTestActivity activity;

	public ExecuteClickListener(ZdTestActivity activity) {
		this.activity = activity;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onClick(View v) {
		BDApp app = BDApp.getInstance();
		ZdMessage msg = ZdTestActivity.testMessage;
		MapPoint loc = ZdTestActivity.testLocation;
		String command = CommandSelectListener.command;
		switch (command) {
		case "账号查询":
			app.getZdUserInfo();
			break;
		case "账号设置":
			app.setZdUserInfo(msg.number, "");
			break;
		case "查询终端参数":
			app.getZdParamInfo();
			break;
		case "设置终端参数":
			app.setZdTimegapInfo(1, 3, 8, 8, 60);
			break;
		case "设置音量":
			app.setZdSpeakerModeAndVolume(1, 50);
			break;
		case "设置蓝牙名称":
			app.setZdBluetoothName("BDT_TEST");
			break;
		case "查询终端属性":
			app.getZdVersion();
			break;
		case "终端重启":
			app.makeZdReboot();
			break;
		case "位置信息查询":
			app.getZdLocationInfo();
			break;
		case "预设报警信息":
			app.setZdSosText(msg.targetNumber, msg.body);
			break;
		case "查询报警信息":
			app.getZdSosText();
			break;
		case "状态信息查询":
			app.getZdStateInfo();
			break;
		case "发送报文":
			app.sendZdNorMsg(msg.targetNumber, 0, msg.body);
			break;
		case "发送报警信息":
			app.sendZdSosMsg(msg.targetNumber, msg.sosFlag, msg.sendTime, msg.longitude, msg.latitude, msg.body);
			break;
		case "发送报平安":
			app.sendZdSafeMsg(0, msg.sendTime, msg.longitude, msg.latitude, msg.body);
			break;
		case "发送找队友":
			app.getZdTeamLocation(ZdTestActivity.testNumbers);
			break;
		case "发送位置分享":
			app.sendZdShareLocation(loc.locationTime, loc.longitude, loc.latitude, ZdTestActivity.testNumbers);
			break;
		case "解除报警":
			app.makeZdSosDisable();
			break;
		case "终端关机":
			app.makeZdShutdown();
			break;
		case "终端休眠":
			app.makeZdSleep();
			break;
		case "终端恢复出厂设置":
			app.makeZdRestore();
			break;
		default:
			// 历史信息查询、信息提醒：终端没有对应的命令
			activity.appendLog(command + "：终端没有此命令");
			break;
		}
	}
}
