package com.bd.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.bd.AgentListener;
import com.bd.BDApp;
import com.bd.R;
import com.bd.entity.TeamLocaton;
import com.braleria.DisplayHelper;

import java.util.ArrayList;

/**
 * 终端蓝牙名称：读取并设置终端的蓝牙名称
 */
public class BluetoothEditActivity extends Activity implements AgentListener {
	EditText editText;
	Button button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_blue_settings);

		editText = (EditText) findViewById(R.id.editText1);
		button = (Button) findViewById(R.id.button1);
		button.setOnClickListener(new OnClickListener() {
			//设置蓝牙名称，设置后读回
			@Override
			public void onClick(View v) {
				String name = editText.getText().toString();
				if (BDApp.getInstance().mConnected) {
					if (!name.isEmpty()) {
						BDApp.getInstance().setZdBluetoothName(name);
						BDApp.getInstance().getZdBluetoothName();
					} else {
						DisplayHelper.Show(BluetoothEditActivity.this, "请输入蓝牙名称");
					}
				} else {
					DisplayHelper.Show(BluetoothEditActivity.this, "请先连接终端");
				}
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		BDApp.agentListeners.remove(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		BDApp.agentListeners.add(this);
		// 注册监听后再读取，仿真终端的应答是同步回调的
		if (BDApp.getInstance().mConnected)
			BDApp.getInstance().getZdBluetoothName();
		else
			DisplayHelper.Show(this, "未连接终端");
	}

	@Override
	public void onZdBluetoothName(String name) {
		editText.setText(name);
		DisplayHelper.Show(this, "已读取蓝牙名称");
	}

	@Override
	public void onBDTConnectSuccess() {
	}

	@Override
	public void onBDTDisconnectSuccess() {
	}

	@Override
	public void onZdTimegapInfo(int t1, int cnt, int t2, int t3, int t4) {
	}

	@Override
	public void onZdCenterNumber(String num) {
	}

	@Override
	public void onZdSpeakerModeAndVolume(int mode, int value) {
	}

	@Override
	public void onZdParamInfo(int t1, int cnt, int t2, int t3, int t4, String num, String name, int mode, int value) {
	}

	@Override
	public void onZdVersion(String card, String h_v, String s_v) {
	}

	@Override
	public void onZdUpdate(int type, int ret) {
	}

	@Override
	public void onZdLocationInfo(int type, long date, double lng, double lat, double high, double speed, double angle) {
	}

	@Override
	public void onZdTeamLocation(ArrayList<TeamLocaton> teamLocatons) {
	}

	@Override
	public void onZdUserInfo(String user) {
	}

	@Override
	public void onZdFk(int ret, int wait) {
	}

	@Override
	public void onZdRecMsg(int type, String num, String text) {
	}

	@Override
	public void onZdStateInfo(int alarmtype, String card, int pindu, int[] bosu, int power, int wordmode) {
	}

	@Override
	public void onZdSatState(int gpscnt, int rdsscnt, int qiangdu) {
	}

	@Override
	public void onZdRecMsgSafe(String num, String text, double lng, double lat, double high) {
	}

	@Override
	public void onZdRecMsgSos(String num, String text, double lng, double lat, double high) {
	}

	@Override
	public void onZdRecMsgLoc(int type, String num, double lng, double lat, double high) {
	}

	@Override
	public void onZdSosText(String scard, String text) {
	}
}
