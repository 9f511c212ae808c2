/*
 * Lets the user pick a nearby Bluetooth LE device and connect to it. onCreate checks for BLE
 * support, gets the adapter, asks for it to be switched on if it is off, and starts a scan one
 * second later. The scan callback adds each named device, once per address, to the devices list
 * that ConnectAdapter shows, and a timer stops the scan after ten seconds. Tapping a row stores
 * the device's address and name in BDApp, asks BDApp to connect, and shows a wait dialog. The
 * activity is in BDApp.agentListeners only between onResume and onPause, and onBDTConnectSuccess
 * closes the dialog and finishes.
 */
package com.bd.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bd.AgentListener;
import com.bd.BDApp;
import com.bd.R;
import com.bd.adapter.ConnectAdapter;
import com.bd.entity.TeamLocaton;

import java.util.ArrayList;
import java.util.List;

public class ConnectDeviceActivity extends Activity implements
 AgentListener {

	/**
	 * 搜索到的设备
	 */
	private List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
	/**
	 * 适配器
	 */
	private ConnectAdapter connectAdapter;
	/**
	 * 蓝牙
	 */
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * 是否正在扫描
	 */
	private boolean mScanning;
	/**
	 * 等待蓝牙连接对话框
	 */
	private AlertDialog waitProgressDlg;

	/**
	 * 列表
	 */
	private ListView listViewContent;
	/**
	 * 未发现设备布局
	 */
	private RelativeLayout layoutNofound;

	/**
	 * 标题栏
	 */
	private TextView textViewTitle, tv_reflash;

	/**
	 * Status line under the title; scan start, scan timeout and onCreate's delayed start all
	 * rewrite it.
	 */
	private TextView msg;

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the add in onResume, so connection callbacks reach this screen only while it
		// is in the foreground.
		BDApp.agentListeners.remove(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		BDApp.agentListeners.add(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before content is added, so this comes
		// before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(
				LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connect_box);
		layoutNofound = (RelativeLayout) findViewById(R.id.connect_layout_nofound);// 未发现设备布局动画
		listViewContent = (ListView) findViewById(R.id.connect_listView_connect);// 设备列表
		textViewTitle = (TextView) findViewById(R.id.connect_textview_title);// 标题栏
		tv_reflash = (TextView) findViewById(R.id.textView1);
		msg = (TextView) findViewById(R.id.textView2);
		tv_reflash.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				refresh();
			}
		});
		// Built once here and shown again for every connection attempt.
		waitProgressDlg = new AlertDialog.Builder(this)
				.setTitle("等待连接")// 设置标题
				.setView(new ProgressBar(this))// 设置内容
				.create();// 创建
		waitProgressDlg.setCanceledOnTouchOutside(false);
		waitProgressDlg.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_UP) {
					cancelLink();
				}
				// Returning true consumes every key, so the dialog never closes itself on back;
				// only the back key-up path through cancelLink closes it.
				return true;
			}
		});
		connectAdapter = new ConnectAdapter(this);// 创建适配器
		listViewContent.setAdapter(connectAdapter);// 加载适配器
		listViewContent.setOnItemClickListener(new OnItemClickListener() {// 点击蓝牙设备链接点击事件
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// position indexes devices directly; this holds because the adapter is
						// always given this same list through setDatas.
						BDApp.bleaddress = devices.get(position)
								.getAddress();
						BDApp.blename = devices.get(position).getName();
						// The outcome arrives later through onBDTConnectSuccess, which closes
						// waitProgressDlg.
						BDApp.getInstance().connectBLEService();
						waitProgressDlg.show();
					}
				});
		// 检查手机是否支持BLE
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			// The dialog does not stop onCreate; the activity finishes only when its button is
			// pressed.
			unsupportDialog();
		}
		// 蓝牙初始化
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();// 获取蓝牙适配器
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, "本机没有找到蓝牙硬件或驱动！", Toast.LENGTH_SHORT)
					.show();
		} else {
			if (!mBluetoothAdapter.isEnabled())
				BluetoothAdapter.getDefaultAdapter().enable();
			// Posted on delayHandler 1000 ms after the enable request above; the scan also sets
			// the title and status text.
			delayHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					scanLeDevice(true);
					textViewTitle.setText("正在搜索终端");
					msg.setText("正在扫描周边设备...");
				}
			}, 1000);
		}
	}

	/**
	 * Created on the main thread when the activity is built, so its runnables run on the UI
	 * thread; it holds both the initial scan start and the scan timeout.
	 */
	Handler delayHandler = new Handler();

	/**
	 * 搜索设备的方法
	 * 
	 * @param enable
	 */
	public void scanLeDevice(final boolean enable) {
		// The enable path clears pending posts, schedules a stop in 10000 ms, then starts
		// scanning. Example: a refresh at 4 s into a scan drops the stop due at 10 s and posts a
		// new one for 14 s.
		if (enable) {
			// an earlier scan's stop must not cut this one short
			delayHandler.removeCallbacksAndMessages(null);
			delayHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mScanning = false;
					mBluetoothAdapter.stopLeScan(mLeScanCallback);
					Toast.makeText(ConnectDeviceActivity.this, "停止扫描设备",
							Toast.LENGTH_SHORT).show();
					msg.setText("未找到可用设备，请确保终端蓝牙开关已打开，点击刷新按钮重试！");
				}
			}, 10000);
			mScanning = true;
			mBluetoothAdapter.startLeScan(mLeScanCallback);
			Toast.makeText(this, "开始扫描设备", Toast.LENGTH_SHORT).show();
			msg.setText("正在扫描周边设备...");
		} else {
			// Stops at once but leaves any scheduled timeout posted, which later stops again and
			// rewrites msg.
			mScanning = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
			Toast.makeText(this, "停止扫描设备", Toast.LENGTH_SHORT).show();
		}
	}

	private void unsupportDialog() {
		new AlertDialog.Builder(this)
				.setMessage("对不起，您的Android系统版本过低，请确保Android系统在4.3版本以上。")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).show();
	}

	/**
	 * 搜索到BLE终端服务的事件
	 */
	BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi,
				byte[] scanRecord) {
			// Scan results are delivered off the UI thread; hopping here keeps devices and the
			// adapter touched only on the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Devices that report no name are skipped entirely, whatever their address.
					if (device.getName() != null) {
						layoutNofound.setVisibility(View.GONE);
						// Only the first device found changes the title.
						if (devices.size() == 0) {
							devices.add(device);
							// 往设备列表里添加设备
							connectAdapter.setDatas(devices);
							connectAdapter.notifyDataSetChanged();
							textViewTitle.setText("请选择终端");
						} else {
							// 仅添加列表中尚未存在的设备
							boolean found = false;
							// Linear search by address, so repeated advertisements from one device
							// produce one row.
							for (int j = 0; j < devices.size(); j++)
								if (device.getAddress().equals(
										devices.get(j).getAddress())) {
									found = true;
									break;
								}
							if (!found) {
								devices.add(device);
								connectAdapter.setDatas(devices);
								connectAdapter.notifyDataSetChanged();
							}
						}
					}
				}
			});
		}
	};

	/**
	 * 取消链接
	 */
	public void cancelLink() {
		// Wrapped in runOnUiThread so it can be called from any thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (waitProgressDlg.isShowing()) {
					waitProgressDlg.cancel();
				}
				Toast.makeText(ConnectDeviceActivity.this, "连接已取消",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back finishes the activity, and the key is then still passed to the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	public void refresh() {
		// Uses a fresh Handler, not delayHandler, so this 500 ms post is not removed by
		// scanLeDevice; it empties the list, shows the not-found layout again and restarts the
		// scan with a new timeout.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				devices.clear();
				connectAdapter.setDatas(devices);
				connectAdapter.notifyDataSetChanged();
				layoutNofound.setVisibility(View.VISIBLE);
				scanLeDevice(true);
			}
		}, 500);
	}

	/**
	 * Empty callbacks below: this screen reacts only to a successful connection.
	 */
	@Override
	public void onBDTDisconnectSuccess() {

	}

	@Override
	public void onBDTConnectSuccess() {

		Toast.makeText(ConnectDeviceActivity.this, "蓝牙已连接",
				Toast.LENGTH_SHORT).show();
		if (waitProgressDlg.isShowing()) {
			waitProgressDlg.cancel();
		}
		// Closing here returns the user to the previous screen once the link is up.
		finish();
	}

	@Override
	public void onZdUserInfo(String user) {
	}

	@Override
	public void onZdVersion(String card, String h_v, String s_v) {
	}

	@Override
	public void onZdUpdate(int type, int result) {
	}

	@Override
	public void onZdLocationInfo(int type, long time, double lon, double lat,
			double alt, double speed, double course) {
	}

	@Override
	public void onZdTeamLocation(ArrayList<TeamLocaton> teamLocations) {
	}

	@Override
	public void onZdSpeakerModeAndVolume(int mode, int volume) {

	}

	@Override
	public void onZdBluetoothName(String name) {
	}

	@Override
	public void onZdTimegapInfo(int t1, int cnt, int t2,
			int t3, int t4) {
	}

	@Override
	public void onZdCenterNumber(String number) {
	}

	@Override
	public void onZdParamInfo(int t1, int cnt, int t2,
			int t3, int t4, String center,
			String blue, int speakermode, int speakVolume) {

	}

	@Override
	public void onZdFk(int ret, int wait) {

	}

	@Override
	public void onZdRecMsg(int type, String number, String message) {

	}

	@Override
	public void onZdSosText(String number, String info) {

	}

	@Override
	public void onZdRecMsgLoc(int type, String number, double lon, double lat,
			double alt) {

	}

	@Override
	public void onZdStateInfo(int alarmtype, String card, int pindu,
			int[] bosu, int power, int wordmode) {

	}

	@Override
	public void onZdSatState(int gpsCount, int bdtCount, int qiangdu) {

	}

	@Override
	public void onZdRecMsgSafe(final String number, final String text, final double lng,
			final double lat, final double high) {

	}

	@Override
	public void onZdRecMsgSos(String number, String text, double lng, double lat, double high) {

	}

}
