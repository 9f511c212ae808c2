/*
 * Shows the splash screen, loads stored protocol settings into BDApp and, when the installed
 * version code differs from the stored one, resets the first-run flags so the guide shows again.
 * It then runs the auto-update SDK check, and when that completes it schedules a delayed message
 * that opens either the guide or login. A second update path posts to a version URL, parses link,
 * notes and version from the JSON reply and offers a download dialog when the server version is
 * higher. Pending handler messages are dropped in onDestroy.
 */
package com.bd.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.UICheckUpdateCallback;
import com.bd.BDApp;
import com.bd.R;
import com.bd.util.GetVersionCode;
import com.bd.util.HttpHelper;
import com.bd.util.UpdateAppManager;
import com.braleria.DisplayHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.json.JSONObject;

public class SplashActivity extends Activity {
	/**
	 * Stays false if reading preferences throws, which sends the splash to login instead of the
	 * guide.
	 */
	boolean isFirstIn = false;
	AsyncTask<Object, Object, String> mTask;
	/**
	 * Holds the code read from preferences before it is overwritten, so after an upgrade the later
	 * server comparison uses the old stored code, or 0 on a fresh install.
	 */
	int versionCode;
	
	/**
	 * Static values filled by getFromJsonString; they keep their previous values when a reply
	 * cannot be parsed.
	 */
	static String read = null;
	static String link = null;
	static String version = null;
	static float i_version = 0;

	private static final int GO_MAIN = 1000;
	private static final int GO_GUIDE = 1001;
	private static final int GO_UPDATE = 1002;

	@Override
	protected void onCreate(Bundle pBundle) {
		super.onCreate(pBundle);
		setContentView(R.layout.activity_splash);

		// 读取protocol和版本号，版本变化时重置首次启动标志
		try {
			BDApp.protocol = getSharedPreferences("protocol", MODE_PRIVATE).getInt("protocol", 0);
			BDApp.protocol_com = getSharedPreferences("protocol", MODE_PRIVATE).getInt("protocol_com", 0);
			versionCode = getSharedPreferences("version_code", MODE_PRIVATE).getInt("versionCode", 0);
			if (versionCode != GetVersionCode.getVersionCode(this)) {
				 SharedPreferences.Editor Editor1 = getSharedPreferences("first_pref",    
		                   MODE_PRIVATE).edit();    
				 	Editor1.putBoolean("isFirstIn", true);  
		                Editor1.commit(); 

				 SharedPreferences.Editor Editor2 = getSharedPreferences("first_link",    
		                   MODE_PRIVATE).edit();    
		         Editor2.putBoolean("isFirstLink", true);  
		                Editor2.commit();            
				SharedPreferences.Editor editor3 = getSharedPreferences("guide_step",
						MODE_PRIVATE).edit();
				editor3.putBoolean("isFirstInStep", true);
				editor3.commit();
				SharedPreferences.Editor editor4 = getSharedPreferences("version_code",
						MODE_PRIVATE).edit();
				editor4.putInt("versionCode", GetVersionCode.getVersionCode(this));
				editor4.commit();
			}
			// Defaults to true, so a device with no stored flag is treated as a first run.
			isFirstIn = getSharedPreferences("first_pref",    
	                   MODE_PRIVATE).getBoolean("isFirstIn", true);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Navigation is scheduled only from this callback, so the splash stays up until the update
		// check completes.
		BDAutoUpdateSDK.uiUpdateAction(SplashActivity.this, new MyUICheckUpdateCallback());
	}

	private class MyUICheckUpdateCallback implements UICheckUpdateCallback {

		@Override
		public void onCheckComplete() {
			if (!isFirstIn) {
				mHandler.sendEmptyMessageDelayed(GO_MAIN, 2500);
			} else {
				mHandler.sendEmptyMessageDelayed(GO_GUIDE, 2500);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// 退出后不再跳转
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message pMessage) {
			switch (pMessage.what) {
			case GO_MAIN:
				goHome();
				break;
			case GO_GUIDE:
				goGuide();
				break;
			case GO_UPDATE:
				// Request gets only the URL here, so the post carries a null parameter map.
				String net = "http://1.bdservice.example/BDT/getVersion.php";
				Request(net);
				break;
			}
			super.handleMessage(pMessage);
		}
	};



	private void goGuide() {
		try {
			startActivity(new Intent(SplashActivity.this, GuideViewActivity.class));
			SplashActivity.this.finish();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void goHome() {
		try {
			startActivity(new Intent(SplashActivity.this, LoginActivity.class));
			SplashActivity.this.finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void Request(Object... params) {
		mTask = new AsyncTask<Object, Object, String>() {
			@Override
			protected String doInBackground(Object... params) {
				// Two arguments post the URL with the given map, one posts the URL alone, and any
				// other count returns null without a request.
				if (params != null && params.length == 2)
					return HttpHelper.post((String) params[0], (Map) params[1]);
				else if (params != null && params.length == 1) {
					return HttpHelper.post((String) params[0], null);
				} else {
					return null;
				}
			}

			@Override
			protected void onPreExecute() {
				DisplayHelper.Show(SplashActivity.this, "正在检查更新，请稍候...");
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					if (HttpHelper.getRetInfoFromJsonString(result)) {
						getFromJsonString(result);
						// The server version is parsed as a float and compared with the stored int
						// code, so "12" becomes 12.0, which is greater than a stored 11.
						if (i_version > versionCode) {
							AlertDialog.Builder aBuilder = new AlertDialog.Builder(SplashActivity.this);
							aBuilder.setTitle("新版本提醒").setMessage(read);
							aBuilder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									UpdateAppManager updateManager = new UpdateAppManager(SplashActivity.this);
									updateManager.showDownloadDialog2(link, read);// 更新
								}
							});
							aBuilder.setNegativeButton("残忍拒绝", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									// Declining the update still moves on to login or the guide
									// after one second.
									if (!isFirstIn) {
										mHandler.sendEmptyMessageDelayed(GO_MAIN, 1000);
									} else {
										mHandler.sendEmptyMessageDelayed(GO_GUIDE, 1000);
									}
								}
							});
							Dialog dialog = aBuilder.create();
							dialog.setCanceledOnTouchOutside(false);
							dialog.show();

						} else {
							DisplayHelper.Show(SplashActivity.this, "已是最新版本！");
						}
					} else {
						// A reply that is not marked successful still moves on to login or the
						// guide after one second.
						if (!isFirstIn) {
							mHandler.sendEmptyMessageDelayed(GO_MAIN, 1000);
						} else {
							mHandler.sendEmptyMessageDelayed(GO_GUIDE, 1000);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected void onCancelled() {
			}
		};
		mTask.execute(params);
	}
	
	public static void getFromJsonString(String result) {
		try {
			JSONObject jObject = new JSONObject(result);
			if (jObject != null) {
				link = getValue(jObject, "link");
				read = getValue(jObject, "read");
				version = getValue(jObject, "version");
				// A missing "version" gives null, which makes parseFloat throw; the catch below
				// swallows it and leaves i_version at its previous value, 0 at first.
				i_version=Float.parseFloat(version);
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Returns null when the key is missing or cannot be read as a string.
	 */
	public static String getValue(JSONObject jsonObject, String name) {
		String s = null;
		try {
			if (jsonObject.has(name))
				s = jsonObject.getString(name);
		} catch (Exception e) {
		}
		return s;
	}
}
