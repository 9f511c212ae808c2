/*
 * Shows the user's account details and the connected terminal's state, and lets the user open
 * related screens, log out and set the terminal's speaker mode and volume. Values are first filled
 * from fields held by BDApp in showContents, then kept current by AgentListener callbacks, which
 * reach this fragment only while it sits in BDApp.agentListeners between onResume and onPause. The
 * switch and seek bar send speaker settings to the terminal through BDApp, and the needChange flag
 * stops values that arrive from the terminal from being sent straight back.
 */
package com.bd.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.bd.AgentListener;
import com.bd.BDApp;
import com.bd.R;
import com.bd.entity.TeamLocaton;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;

import java.util.ArrayList;

public class SettingsFragment extends Fragment implements AgentListener {

	private View mView;

	private RelativeLayout rlUserNum;
	private RelativeLayout rlUserName;
	private RelativeLayout rlCardNum;
	private RelativeLayout rlID;
	private RelativeLayout rlPower;
	private RelativeLayout rlSignal;
	private RelativeLayout rlStatus;
	private RelativeLayout rlAbout;
	private RelativeLayout rlContac;
	private RelativeLayout rlFeedback;
	private RelativeLayout rlBluetooth;
	private RelativeLayout rlZdSettings;

	private TextView tvUserNum;
	private TextView tvUserName;
	private TextView tvCardNum;
	private TextView tvID;
	private TextView tvPower;
	private TextView tvSignal;
	private TextView tvStatus;
	private TextView tvAbout;
	private TextView tvContac;
	private TextView tvFeedback;
	private TextView tvBluetooth;

	private TextView tvLogout;

	private Switch switch1;
	private SeekBar seekBar;
	private AlertDialog waitProgressDlg;

	/**
	 * Starts true; while it is false, switch and seek bar changes only update the views and send
	 * nothing to the terminal, and every path that clears it sets it back to true.
	 */
	private Boolean needChange = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		mView = inflater.inflate(R.layout.fragment_settings, container, false);

		rlContac = (RelativeLayout) mView.findViewById(R.id.rl_comu_contact);
		rlContac.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(getActivity(), SOSSettingsActivity.class));
			}
		});

		rlUserNum = (RelativeLayout) mView.findViewById(R.id.rl_user_number);
		rlUserNum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(getActivity(), UserSetActivity.class));
			}
		});

		rlAbout = (RelativeLayout) mView.findViewById(R.id.rl_comu_about);
		rlAbout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getActivity().startActivity(new Intent(getActivity(), AboutActivity.class));
			}
		});

		rlFeedback = (RelativeLayout) mView.findViewById(R.id.rl_setting_fb);
		rlFeedback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Syncs the feedback data before opening the feedback screen, so the screen opens
				// with what sync fetched.
				FeedbackAgent agent = new FeedbackAgent(getActivity());
				agent.sync();
				agent.startFeedbackActivity();
			}
		});

		rlBluetooth = (RelativeLayout) mView.findViewById(R.id.rl_blue_set);
		rlBluetooth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(getActivity(), BluetoothEditActivity.class));
			}
		});

		rlZdSettings = (RelativeLayout) mView.findViewById(R.id.RelativeLayout01);
		rlZdSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(getActivity(), ZdTestActivity.class));
			}
		});

		tvAbout = (TextView) mView.findViewById(R.id.tv_comu_about);
		tvCardNum = (TextView) mView.findViewById(R.id.tv_hezi_card_num);
		tvContac = (TextView) mView.findViewById(R.id.tv_comu_contact);
		tvFeedback = (TextView) mView.findViewById(R.id.tv_comu_feedback);
		tvID = (TextView) mView.findViewById(R.id.tv_hezi_id);
		tvPower = (TextView) mView.findViewById(R.id.tv_hezi_power);
		tvSignal = (TextView) mView.findViewById(R.id.tv_comu_signal);
		tvStatus = (TextView) mView.findViewById(R.id.tv_comu_status);
		tvUserName = (TextView) mView.findViewById(R.id.tv_user_name);
		tvUserNum = (TextView) mView.findViewById(R.id.tv_user_number);
		tvBluetooth = (TextView) mView.findViewById(R.id.TextView01);

		tvLogout = (TextView) mView.findViewById(R.id.textView1);
		switch1 = (Switch) mView.findViewById(R.id.switch1);

		tvLogout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens login with the "auto" extra set to false and finishes the hosting
				// activity, so Back does not return to these settings.
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				intent.putExtra("auto", false);
				getActivity().startActivity(intent);
				getActivity().finish();
			}
		});

		// Turning the switch on sends mode 1 and turning it off sends mode 0, both with volume 50
		// whatever the seek bar shows; the seek bar is usable only while the switch is on.
		switch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					seekBar.setEnabled(true);
					if (needChange)
						BDApp.getInstance().setZdSpeakerModeAndVolume(1, 50);
					needChange = true;
				} else {
					seekBar.setEnabled(false);
					if (needChange)
						BDApp.getInstance().setZdSpeakerModeAndVolume(0, 50);
					needChange = true;
				}

			}

		});

		// Found after the switch listener is attached, which works because that listener reads the
		// field only when it runs; the seek bar's enabled state starts out matching the switch.
		seekBar = (SeekBar) mView.findViewById(R.id.seekBar1);
		if (switch1.isChecked())
			seekBar.setEnabled(true);
		else
			seekBar.setEnabled(false);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// fromUser is ignored, so setProgress calls from code also arrive here and only
				// needChange keeps them from being sent; each user move sends mode 1 with the new
				// progress, for example 30 gives mode 1, volume 30.
				if (needChange)
					BDApp.getInstance().setZdSpeakerModeAndVolume(1, progress);
			}
		});
		// Asked only while a terminal is connected, so the controls can later show the terminal's
		// own settings.
		if (BDApp.getInstance().mConnected)
			BDApp.getInstance().getZdSpeakerModeAndVolume();

		return mView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Settings");
		// 取消本页监听
		BDApp.agentListeners.remove(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Settings");// 统计页面
		// Added before showContents runs, so the views are filled from BDApp's fields and then
		// kept current by callbacks until onPause removes this listener.
		BDApp.agentListeners.add(this);

		showContents();
	}

	public void showContents() {
		// Null user fields show "未设置", while null terminal fields are left blank; each field is
		// tested through the class and read through getInstance(), which for a static field is the
		// same value.
		if (BDApp.userNumber == null) {
			tvUserNum.setText("未设置");
		} else {
			tvUserNum.setText(BDApp.getInstance().userNumber);
		}

		if (BDApp.userName == null) {
			tvUserName.setText("未设置");
		} else {
			tvUserName.setText(BDApp.getInstance().userName);
		}

		if (BDApp.heziCardNum == null) {
			tvCardNum.setText("未设置");
		} else {
			tvCardNum.setText(BDApp.getInstance().heziCardNum);
		}

		if (BDApp.heziID == null) {
			tvID.setText("");
		} else {
			tvID.setText(BDApp.getInstance().heziID);
		}

		if (BDApp.heziPower == null) {
			tvPower.setText("");
		} else {
			tvPower.setText(BDApp.getInstance().heziPower);
		}

		if (BDApp.heziSignal == null) {
			tvSignal.setText("");
		} else {
			tvSignal.setText(BDApp.getInstance().heziSignal);
		}

		if (BDApp.heziStatus == null) {
			tvStatus.setText("");
		} else {
			tvStatus.setText(BDApp.getInstance().heziStatus);
		}

		if (BDApp.comuAbout == null) {
			tvAbout.setText("");
		} else {
			tvAbout.setText(BDApp.getInstance().comuAbout);
		}

		if (BDApp.comuContact == null) {
			tvContac.setText("");
		} else {
			tvContac.setText(BDApp.getInstance().comuContact);
		}

		if (BDApp.comuFeedback == null) {
			tvFeedback.setText("");
		} else {
			tvFeedback.setText(BDApp.getInstance().comuFeedback);
		}

		// The name is shown only when it is known and the link is up, so a stored name from an
		// earlier connection is hidden while disconnected.
		if (BDApp.getInstance().blename != null && BDApp.getInstance().mConnected) {
			tvBluetooth.setText(BDApp.getInstance().blename);
		} else {
			tvBluetooth.setText("");
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onBDTConnectSuccess() {
		// Sets the name on connect; a disconnect leaves it on screen until showContents runs again
		// on the next resume.
		tvBluetooth.setText(BDApp.getInstance().blename);
	}

	@Override
	public void onBDTDisconnectSuccess() {
	}

	@Override
	public void onZdTimegapInfo(int t1, int cnt, int t2, int t3, int t4) {

	}

	@Override
	public void onZdCenterNumber(String number) {

	}

	@Override
	public void onZdBluetoothName(String name) {

	}

	@Override
	public void onZdSpeakerModeAndVolume(int mode, int value) {
		// The terminal's own values are shown without being sent back; later changes by the user
		// reach it again.
		needChange = false;
		seekBar.setProgress(value);
		// Any nonzero mode counts as on, so only mode 0 turns the switch off.
		if (mode == 0) {
			switch1.setChecked(false);
		} else {
			switch1.setChecked(true);
		}
		// Needed even though the switch listener also resets the flag, because setChecked does not
		// call the listener when the state does not change.
		needChange = true;
	}

	@Override
	public void onZdParamInfo(int t1, int cnt, int t2, int t3, int t4, String centernumber,
			String blue, int speakermode, int volume) {

	}

	@Override
	public void onZdVersion(String card, String h_v, String s_v) {

	}

	@Override
	public void onZdUpdate(int type, int ret) {

	}

	@Override
	public void onZdLocationInfo(int type, long utc_time, double lng, double lat, double height,
			double speed, double course) {

	}

	@Override
	public void onZdTeamLocation(ArrayList<TeamLocaton> list) {

	}

	@Override
	public void onZdUserInfo(String usernum) {
		// Writes the terminal's number straight in, with no "未设置" fallback for null as
		// showContents has.
		tvUserNum.setText(usernum);
	}

	@Override
	public void onZdFk(int ret, int wait) {

	}

	@Override
	public void onZdRecMsg(int type, String rec, String msg) {

	}

	@Override
	public void onZdStateInfo(int alert, String cardnum, int pindu, int[] signal, int power, int wordmode) {
		// The same card number fills both the card and ID fields, and power is shown as a
		// percentage, so 75 becomes "75%".
		tvCardNum.setText(cardnum);
		tvID.setText(cardnum);
		tvPower.setText(power + "%");
	}

	@Override
	public void onZdSatState(int satellitesnum, int rdsscnt, int qiangdu) {
		// Strength above 80 is strong, 31 to 80 medium, 1 to 30 weak, and 0 or below no signal;
		// for example 80 shows "中" and 81 shows "强".
		if (qiangdu > 80) {
			tvSignal.setText("强");
		} else if (qiangdu > 30) {
			tvSignal.setText("中");
		} else if (qiangdu > 0) {
			tvSignal.setText("弱");
		} else {
			tvSignal.setText("无信号");
		}
	}

	@Override
	public void onZdRecMsgSafe(String rec, String msg, double lng, double lat, double height) {

	}

	@Override
	public void onZdRecMsgSos(String rec, String msg, double lng, double lat, double height) {

	}

	@Override
	public void onZdRecMsgLoc(int type, String rec, double lng, double lat, double height) {

	}

	@Override
	public void onZdSosText(String from, String msg) {

	}

}
