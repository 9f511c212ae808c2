/*
 * Runs the main screen: a four-page ViewPager of news, message, contacts and settings fragments
 * kept in step with a bottom button bar, plus phone GPS tracking and handling of terminal
 * callbacks from BDApp. onCreate stores the "user" extra as BDApp.loginUserId and starts location
 * updates, whose fixes are written into BDApp fields and passed to the news fragment. The activity
 * sits in BDApp.agentListeners only between onResume and onPause, so terminal callbacks reach it
 * only while it is in the foreground. A connect success asks for user info, the user-info reply
 * asks for state info, and onZdStateInfo settles the login, may post a user-to-card binding to the
 * server, and, once login has succeeded, starts a timer that polls the terminal state. finish
 * stops that timer and disconnects the terminal.
 */
package com.bd.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.bd.AgentListener;
import com.bd.BDApp;
import com.bd.R;
import com.bd.dao.ContactHelper;
import com.bd.dao.MessageHelper;
import com.bd.entity.TeamLocaton;
import com.bd.util.HttpHelper;
import com.bd.util.MathHelper;
import com.braleria.DisplayHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class HomeActivity extends FragmentActivity implements
		ButtomFragment.buttonOnClickListener, AgentListener {
	Context mContext;
	/**
	 * Set only inside onZdStateInfo when a logged-in account differs from the terminal's user
	 * number and the network is up; the same call sends the binding request and clears it.
	 */
	public Boolean needUpdateUserZdId = false;
	protected InputMethodManager mInputMethodManager;

	/**
	 * The timer is cancelled before disconnecting so its task stops calling getZdStateInfo on a
	 * terminal that is being dropped.
	 */
	@Override
	public void finish() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		BDApp.getInstance().disconnectZd();
		super.finish();
	}

	private ButtomFragment buttomFragment;
	private NewsFragment NewsFragment;
	private MessageFragment MessageFragment;
	private ContactsFragment ContactsFragment;
	private SettingsFragment SettingsFragment;
	/**
	 * List order fixes the page indices 0 to 3 that the bottom bar's button indices and
	 * onPageSelected use.
	 */
	private ArrayList<Fragment> fragmentList;
	private ViewPager vp_TextAct;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		setContentView(R.layout.activity_home);

		mContext = this;
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		vp_TextAct = (ViewPager) findViewById(R.id.viewpager);
		buttomFragment = (ButtomFragment) getSupportFragmentManager()
				.findFragmentById(R.id.frg_button_text);
		NewsFragment = new NewsFragment();
		MessageFragment = new MessageFragment();
		ContactsFragment = new ContactsFragment();
		SettingsFragment = new SettingsFragment();

		fragmentList = new ArrayList<Fragment>();
		fragmentList.add(NewsFragment);
		fragmentList.add(MessageFragment);
		fragmentList.add(ContactsFragment);
		fragmentList.add(SettingsFragment);
		vp_TextAct
				.setAdapter(new TextActVPA(getSupportFragmentManager()));
		vp_TextAct.setOnPageChangeListener(new myPageChangeListener());
		// With four pages, a limit of 3 keeps every page attached once built, so the news, message
		// and contacts fragments that callbacks update are not torn down when off screen.
		vp_TextAct.setOffscreenPageLimit(3);
		vp_TextAct.requestDisallowInterceptTouchEvent(true);
		vp_TextAct.setCurrentItem(0);
		refreshGPSState();

		Bundle bundle = this.getIntent().getExtras();
		// The launching intent must carry extras with a non-null "user", because equals is called
		// on it just below and on every state report.
		String user = bundle.getString("user");
		BDApp.loginUserId = user;
		BDApp.getInstance().userNumber = BDApp.loginUserId;
		// The "guest" account gets no welcome message; its login is settled later in
		// onZdStateInfo.
		if (!BDApp.loginUserId.equals("guest"))
			DisplayHelper.Show(mContext, "欢迎" + BDApp.loginUserId + "使用北斗通");

	}

	@Override
	public void buttonOnClick(int index) {
		// Moving the pager fires onPageSelected, which calls setButtonIndex back, so the bar and
		// pager stay in step whether the user taps or swipes.
		vp_TextAct.setCurrentItem(index);

	}

	public class TextActVPA extends FragmentPagerAdapter {

		public TextActVPA(FragmentManager fm) {
			super(fm);

		}

		@Override
		public Fragment getItem(int pos) {
			// Returns the instances built in onCreate rather than new ones, so the fields that
			// callbacks use point at the fragments the pager shows.
			return fragmentList.get(pos);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "";
		}
	}

	public class myPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// Keeps the bar highlight matching a swiped page; the switch cases below do nothing
			// for any index.
			buttomFragment.setButtonIndex(arg0);
			switch (arg0) {
			case 0:

				break;
			case 1:
				break;
			case 2:

				break;
			case 3:
				break;
			}

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 友盟
		// Paired with the removal in onPause so the listener set never holds a paused activity or
		// the same one twice.
		BDApp.agentListeners.add(this);
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		// 停止onCreate中请求的定位
		((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); // 友盟

		BDApp.agentListeners.remove(this);
	}

	/**
	 * Returns early with isGpsOpen set when the GPS provider is already on; otherwise asks the
	 * user whether to open the system location settings.
	 */
	private void openGPSSetting() {
		LocationManager alm = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		if (alm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
			BDApp.getInstance().isGpsOpen = true;
			DisplayHelper.Show(this, "GPS已开启");
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("检测到GPS未开启，建议打开")
				.setPositiveButton("打开",
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								android.content.Intent intent = new android.content.Intent(
										android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								startActivityForResult(intent, 0);
								BDApp.getInstance().isGpsOpen = true;
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										DisplayHelper.Show(HomeActivity.this,
												"GPS已开启");
									}
								});
							}
						})
				.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// Declining records GPS as off in BDApp.
								BDApp.getInstance().isGpsOpen = false;

							}
						}).show();
	}

	private void refreshGPSState() {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(true);
		criteria.setBearingRequired(true);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_MEDIUM);
		// Asks for a fine, altitude- and bearing-capable provider among enabled ones; updates are
		// requested with a 1 ms minimum interval and 1 m minimum distance, so fixes arrive about
		// as often as the provider makes them.
		String provider = locationManager.getBestProvider(criteria, true);
		// 定位服务关闭时没有可用的provider
		if (provider != null)
			locationManager.requestLocationUpdates(provider, 1, 1, locationListener);
	}

	LocationListener locationListener = new LocationListener() {
		// 位置发生改变后调用
		public void onLocationChanged(Location location) {
			if (location != null) {
				// Raw altitude, speed and time are stored as they come; only latitude and
				// longitude are overwritten with rounded values below.
				BDApp.getInstance().gpsAltitude = location.getAltitude();
				BDApp.getInstance().gpsLongitude = location.getLongitude();
				BDApp.getInstance().gpsLatitude = location.getLatitude();
				BDApp.getInstance().gpsSpeed = location.getSpeed();
				BDApp.getInstance().gpsTime = location.getTime();
				// 经纬度保留四位小数
				BDApp.getInstance().gpsLatitude = MathHelper.getFourWei(BDApp.getInstance().gpsLatitude);
				BDApp.getInstance().gpsLongitude = MathHelper.getFourWei(BDApp.getInstance().gpsLongitude);

				Log.e("get loc：",
						String.valueOf(BDApp.getInstance().gpsLatitude) + ","
								+ String.valueOf(BDApp.getInstance().gpsLongitude));
				;
				// The fragment gets the full-precision Location plus the already rounded longitude
				// and latitude, so the two can differ past the fourth decimal.
				NewsFragment.setLoc(location,
						BDApp.getInstance().gpsLongitude,
						BDApp.getInstance().gpsLatitude,
						BDApp.getInstance().gpsAltitude,
						BDApp.getInstance().gpsSpeed);

			} else {
				Toast.makeText(HomeActivity.this, "没有位置", Toast.LENGTH_SHORT)
						.show();
			}
		}

		public void onProviderDisabled(String provider) {

		}

		public void onProviderEnabled(String provider) {

		}

		public void onStatusChanged(String provider, int status, Bundle extras) {

		}
	};

	@Override
	public void onBDTConnectSuccess() {
		// First link of the start-up chain: the user-info reply lands in onZdUserInfo, which in
		// turn requests the state report.
		BDApp.getInstance().getZdUserInfo();
	}

	@Override
	public void onBDTDisconnectSuccess() {

	}

	protected Handler delayHandler = new Handler();
	Timer timer;
	/**
	 * A single TimerTask instance; it runs on the Timer's own thread and posts the state request
	 * to the UI thread.
	 */
	TimerTask timerTask = new TimerTask() {

		@Override
		public void run() {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					BDApp.getInstance().getZdStateInfo();
				}
			});
		}
	};

	private void runTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		timer = new Timer();
		// First poll 2000 ms after start, then 8000 ms after each run, since Timer.schedule uses
		// fixed delay.
		timer.schedule(timerTask, 2000, 8000);
	}

	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	AsyncTask<Object, Object, String> mTask;

	@SuppressWarnings("unchecked")
	public void Request(Object... params) {

		mTask = new AsyncTask<Object, Object, String>() {

			@Override
			protected String doInBackground(Object... params) {
				if (params != null && params.length == 2)
					return HttpHelper.post((String) params[0],
							(Map<String, Object>) params[1]);
				else if (params != null && params.length == 1)
					return HttpHelper.post((String) params[0], null);
				else
					return null;
			}

			@Override
			protected void onPreExecute() {
				DisplayHelper.Show(HomeActivity.this, "正在联网绑定终端，请稍候...");
			}

			@Override
			protected void onPostExecute(String result) {
				if (HttpHelper.getRetInfoFromJsonString(result)) {
					Toast.makeText(getApplicationContext(), "更新成功",
							Toast.LENGTH_SHORT).show();
					// On success binds the logged-in user to the terminal and re-requests user
					// info, which restarts the chain that ends in onZdStateInfo.
					BDApp.getInstance().setZdUserInfo(BDApp.loginUserId, "");
					BDApp.getInstance().getZdUserInfo();
				} else {
					Toast.makeText(getApplicationContext(), "更新失败",
							Toast.LENGTH_SHORT).show();
					// On failure returns to login; finish also stops the timer and disconnects the
					// terminal.
					startActivity(new Intent(HomeActivity.this,LoginActivity.class));
					finish();
				}

			}

			@Override
			protected void onCancelled() {
			}

		};
		mTask.execute(params);
	}

	@Override
	public void onZdTimegapInfo(int t1, int cnt, int t2, int t3, int t4) {

	}

	@Override
	public void onZdCenterNumber(String number) {

	}

	@Override
	public void onZdBluetoothName(String ble) {

	}

	@Override
	public void onZdSpeakerModeAndVolume(int speaker, int volume) {

	}

	@Override
	public void onZdParamInfo(int t1, int cnt, int t2,
			int t3, int t4, String center, String bluetooth,
			int speaker, int volume) {

	}

	@Override
	public void onZdVersion(String card, String hard, String version) {

	}

	@Override
	public void onZdUpdate(int type, int ret) {

	}

	@Override
	public void onZdLocationInfo(int type, long time, double longtitude,
			double latitude, double altitude, double speed, double angle) {

	}

	@Override
	public void onZdTeamLocation(ArrayList<TeamLocaton> locs) {

	}

	/**
	 * Static, so it is shared by every instance; while true, every state report sends the user
	 * back to the login screen.
	 */
	static public Boolean needForceClose = false;

	@Override
	public void onZdUserInfo(String user) {
		// Stores the terminal's user number before requesting state, because onZdStateInfo
		// compares that number with loginUserId.
		BDApp.getInstance().userNumber = user;
		BDApp.getInstance().getZdStateInfo();
		BDApp.getInstance().getZdSatState();
		// Contacts are reloaded here, after the terminal reports its user.
		ContactsFragment.reflashContacts();
	}

	@Override
	public void onZdFk(int ret, int wait) {
		Toast.makeText(this, this.getFkString(ret), Toast.LENGTH_LONG).show();
	}

	public String getFkString(int i) {

		String ret;
		// Maps the feedback code to a message: 0 gives success, 4 gives waiting, and 1, 2, 3 or
		// any other value, e.g. -1 or 7, gives failure.
		switch (i) {
		case 0:
			ret = "发送成功";
			break;
		case 1:
		case 3:
		default:
			ret = "发送失败";
			break;
		case 2:
			ret = "发送失败";
			break;
		case 4:
			ret = "发送等待";
		}
		return ret;

	}

	@Override
	public void onZdRecMsg(int type, String id, String content) {
		// Stores the incoming message under the sender id, with the contact name looked up from
		// that id, before the toast and list refresh so the refreshed list includes it.
		MessageHelper.addOneRecord(id, ContactHelper.getNameByPhone(id), content, 1, 3, 0, 0, "", "", "0");
		Toast.makeText(this, "收到一条报文：" + id + ":" + content, Toast.LENGTH_LONG)
				.show();
		MessageFragment.ShowListView();
	}

	@Override
	public void onZdStateInfo(int alarmtype, String heziID, int pindu, int[] bosu,
			int power, int wordmode) {

		// Both fields receive the same id reported by the terminal.
		BDApp.getInstance().heziCardNum = heziID;
		BDApp.getInstance().heziID = heziID;
		// Runs only until login succeeds: "guest" always succeeds, a matching user number
		// succeeds, a mismatch with network flags a binding update, and a mismatch without network
		// sends the user back to login.
		if (!BDApp.loginSuccess) {
			needUpdateUserZdId = false;
			if (BDApp.loginUserId.equals("guest")) {
				DisplayHelper.Show(mContext, BDApp.getInstance().userNumber
						+ "登陆成功");
				BDApp.loginSuccess = true;
			} else {
				if (BDApp.loginUserId.equals(BDApp.getInstance().userNumber)) {
					BDApp.loginSuccess = true;
				} else {
					if (HttpHelper.isNetworkAvailable(this)) {
						needUpdateUserZdId = true;
					} else {
						DisplayHelper.ShowL(mContext, "请在公网下登陆后再连接此终端，或者使用"
								+ BDApp.getInstance().userNumber+"账号登陆(访客模式)");
						startActivity(new Intent(HomeActivity.this,LoginActivity.class));
						this.finish();
					}
				}
			}
		}
		// While login is pending the flag is recomputed on each state report, so one binding
		// request goes out per report that finds a mismatch.
		if (needUpdateUserZdId) {

			String updateUrl = "https://bdt-server.example/BDT/updateUser.php";
			String user = BDApp.loginUserId;
			String tid = heziID;
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("user", user);
			map.put("card", tid);
			Request(updateUrl, map);
			needUpdateUserZdId = false;

		}
		if (needForceClose) {
			DisplayHelper.Show(mContext, "请在公网下登陆后再连接此终端，或者使用"
					+ BDApp.getInstance().userNumber + "账号登陆");
			startActivity(new Intent(HomeActivity.this,LoginActivity.class));
			this.finish();
		}

		// The timer check stops each polled report from rescheduling; polling starts only after
		// login has succeeded.
		if ((BDApp.loginSuccess == true) && (timer == null))
			runTimer();
	}

	@Override
	public void onZdSatState(int gpscnt, int rdsscnt, int qiangdu) {

	}

	@Override
	public void onZdRecMsgSafe(String number, String text, double longtitude,
			double latitude, double altitude) {

	}

	@Override
	public void onZdRecMsgSos(String number, String content, double longtitude,
			double latitude, double altitude) {

	}

	@Override
	public void onZdRecMsgLoc(int type, String sender, double longtitude,
			double latitude, double altitude) {


	}

	@Override
	public void onZdSosText(String sender, String content) {

	}

	// Native BACK to exit
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only BACK is handled, by asking for confirmation; choosing exit calls finish, which
		// stops polling and disconnects the terminal.
		if (keyCode == event.KEYCODE_BACK) {

			AlertDialog.Builder aBuilder = new AlertDialog.Builder(this);

			aBuilder.setTitle("确认退出？").setPositiveButton("退出",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							HomeActivity.this.finish();
						}
					});
			aBuilder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			Dialog dialog = aBuilder.create();
			dialog.show();
		}
		// Returns false for every key, BACK included, without calling super.
		return false;
	}

}
