/*
 * A chat screen for one contact. It lists the stored history for the number passed in the intent,
 * and sends either plain text or the current GPS position through the terminal connection held by
 * BDApp. A send stores nothing by itself. The feedback arrives later through the AgentListener
 * callback onZdFk, which stores the message from the fields filled in at send time and then hands
 * the terminal's wait time to BDApp. Incoming normal, safety, SOS and location messages are stored
 * by their callbacks, and each of those calls showListView to reread the database. onResume
 * registers the screen and starts a one-second timer that mirrors BDApp.sentWaitSec onto the send
 * button; onPause stops the timer and, unless waitFk is set, unregisters the screen.
 */
package com.bd.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bd.AgentListener;
import com.bd.BDApp;
import com.bd.R;
import com.bd.adapter.ChatMsgViewAdapter;
import com.bd.dao.ContactHelper;
import com.bd.dao.LocationHelper;
import com.bd.dao.MessageDB;
import com.bd.dao.MessageHelper;
import com.bd.entity.ChatMsgEntity;
import com.bd.entity.TeamLocaton;
import com.braleria.DateHelper;
import com.braleria.DisplayHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Receives terminal events from BDApp; only the feedback callback and the four received-message
 * callbacks have bodies, and the rest are empty.
 */
public class ChatActivity extends Activity implements AgentListener {
	TextView title;
	String name = "";
	String number = "";
	ImageView findLoc;
	ImageView sendLoc;
	ImageView moremenu;
	RelativeLayout rl_moremenu;
	EditText editText;
	Button button;
	/**
	 * textString, type, haveloc, lng and lat describe the pending send, and onZdFk stores whatever
	 * they hold when the feedback arrives.
	 */
	String textString = "";
	String type = "";// 0-普通，1-位置，2-安全，3-SOS
	int haveloc = 0;
	String lng = "";
	String lat = "";
	/**
	 * Passed to both send calls; no shown code assigns it, so it stays 0.
	 */
	int rdss_or_phone = 0;// 0-北斗，1-通话
	private ListView lv;
	/**
	 * Cleared and refilled from the database by each showListView, so it holds no state of its
	 * own.
	 */
	private List<ChatMsgEntity> mDataArrays = new ArrayList<ChatMsgEntity>();
	private ChatMsgViewAdapter mAdapter;
	Timer timer;
	/**
	 * Set while a send awaits the terminal's feedback: the screen stays registered until it comes,
	 * so onZdFk stores the message even when the user has left the screen.
	 */
	boolean waitFk = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_chat);

		title = (TextView) findViewById(R.id.title);
		// The intent must carry extras "name" and "number"; number keys every message and location
		// query on this screen.
		name = this.getIntent().getExtras().getString("name");
		number = this.getIntent().getExtras().getString("number");
		title.setText(name);
		// Received messages are stored under the name the contacts give the sender's number.
		ContactHelper.initDatabase(this, BDApp.userNumber);

		lv = (ListView) findViewById(R.id.listView1);
		try {
			// Only this first load is wrapped, so a failed read shows a message instead of closing
			// the screen.
			showListView(number);
		} catch (Exception e) {
			DisplayHelper.Show(this, "fail to read:" + e.toString());
		}
		rl_moremenu = (RelativeLayout) findViewById(R.id.rl_moremenu);
		moremenu = (ImageView) findViewById(R.id.imageView2);
		moremenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rl_moremenu.getVisibility() == View.VISIBLE)
					rl_moremenu.setVisibility(View.GONE);
				else
					rl_moremenu.setVisibility(View.VISIBLE);
			}
		});
		editText = (EditText) findViewById(R.id.editText1);
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty input shows the more-menu icon and hides the send button, and typing swaps
				// them; button is assigned below, which is in place before any edit fires this
				// watcher.
				if (editText.getText().toString().equals("")) {
					moremenu.setVisibility(View.VISIBLE);
					button.setVisibility(View.GONE);
				} else {
					moremenu.setVisibility(View.GONE);
					button.setVisibility(View.VISIBLE);
				}
			}
		});

		button = (Button) findViewById(R.id.button1);
		button.setText("发送");
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button's text doubles as its state: "发送" means ready, while the timer shows
				// a countdown such as "5s" while BDApp.sentWaitSec is above zero.
				if (button.getText().toString().equals("发送")) {
					textString = editText.getText().toString();
					type = "0";
					haveloc = 0;
					// The redraw right after only shows what is already stored, so the new text
					// appears once onZdFk has saved it.
					if (BDApp.getInstance().mConnected) {
						waitFk = true;
						BDApp.getInstance().sendZdNorMsg(number,
								rdss_or_phone, textString);
					} else
						DisplayHelper.Show(ChatActivity.this, "请先连接终端");
					showListView(number);
				} else {
					DisplayHelper.Show(ChatActivity.this, "请稍等。");
				}
			}
		});

		sendLoc = (ImageView) findViewById(R.id.imageView1);
		sendLoc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (button.getText().toString().equals("发送")) {
					if (BDApp.getInstance().mConnected) {
						// A longitude of 1 or less counts as having no fix, and the user is asked
						// to get a position first.
						if (BDApp.getInstance().gpsLongitude > 1) {
							type = "1";
							haveloc = 1;
							lng = BDApp.getInstance().gpsLongitude + "";
							lat = BDApp.getInstance().gpsLatitude + "";
							// A location message stores an empty body; type 1 with haveloc 1 lets
							// the list show its coordinates.
							textString = "";
							waitFk = true;
							BDApp.getInstance().sendZdNorMsgContainLoc(number,
									rdss_or_phone,
									BDApp.getInstance().gpsLongitude,
									BDApp.getInstance().gpsLatitude,
									BDApp.getInstance().gpsAltitude);
						} else {
							DisplayHelper.Show(ChatActivity.this, "暂未定位，请定位后发送。");
						}
					} else {
						DisplayHelper.Show(ChatActivity.this, "请先连接终端");
					}
					showListView(number);
				} else {
					DisplayHelper.Show(ChatActivity.this, "请稍等"
							+ BDApp.sentWaitSec + "秒...");
				}
			}
		});

		findLoc = (ImageView) findViewById(R.id.imageView3);
		findLoc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Takes the last row: columns 6 and 7 are shown after "E:" and "N:", and column 9
				// is formatted as the time; both dialog buttons only dismiss it.
				Cursor cursor = LocationHelper.getOneRecord(number);
				String showString = "";
				if (cursor.moveToLast()) {
					showString = "E:"
							+ cursor.getString(6)
							+ "\nN:"
							+ cursor.getString(7)
							+ "(时间："
							+ DateHelper.getDateWhen(DateHelper.yyyyMMddHHmmss,
									cursor.getLong(9)) + ")";
					AlertDialog.Builder aBuilder = new AlertDialog.Builder(
							ChatActivity.this);
					aBuilder.setTitle(name + "位置信息");
					aBuilder.setMessage(showString);
					aBuilder.setPositiveButton("查看地图",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					aBuilder.setNegativeButton("更新位置",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					Dialog dialog = aBuilder.create();
					dialog.show();
				} else {
					DisplayHelper.Show(ChatActivity.this, "未定位");
				}
				// Reached on both branches, so the cursor is closed whether or not a row was
				// found.
				cursor.close();
			}
		});
	}

	/**
	 * For example, getLocString(116.3, 39.9, 50.0) returns "LOC:E:116.3,N:39.9,H:50.0".
	 */
	public String getLocString(double lng, double lat, double high) {
		String e = "E:" + lng;
		String n = "N:" + lat;
		String h = "H:" + high;
		return "LOC:" + e + "," + n + "," + h;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unregister and stop polling while hidden, so callbacks and UI updates only reach a
		// visible screen and each resume starts exactly one timer. A send still awaiting its
		// feedback keeps the screen registered until onZdFk has stored it.
		if (!waitFk)
			BDApp.agentListeners.remove(this);
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The check prevents a second registration when onPause left the screen registered because
		// a feedback was pending.
		if (!BDApp.agentListeners.contains(this))
			BDApp.agentListeners.add(this);
		// The first tick comes after 500 ms and then one every 1000 ms. TimerTask runs off the
		// main thread, so the button is changed through runOnUiThread.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (BDApp.sentWaitSec > 0) {
							button.setText(String.valueOf(BDApp.sentWaitSec)
									+ "s");
							button.setEnabled(false);
						} else {
							button.setText("发送");
							button.setEnabled(true);
						}
					}
				});
			}
		}, 500, 1000);
	}

	/**
	 * A new adapter is built on each call, and setSelection(getCount()) scrolls to the newest
	 * message.
	 */
	public void showListView(String numString) {
		showTextWithNum(numString);
		mAdapter = new ChatMsgViewAdapter(this, mDataArrays);
		lv.setAdapter(mAdapter);
		lv.setSelection(mAdapter.getCount());
	}

	private void showTextWithNum(String num) {
		mDataArrays.clear();
		MessageHelper.initDatabase(this, BDApp.userNumber);
		Cursor cursor = MessageHelper.getOneRecord(num);
		// An empty cursor leaves mDataArrays empty, which shows a blank list.
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			String num_rec = cursor.getString(MessageDB.number);
			long date = cursor.getLong(MessageDB.date);
			String text = cursor.getString(MessageDB.body);
			String name = cursor.getString(MessageDB.name);
			int comming = cursor.getInt(MessageDB.io);
			// io 0 marks a sent message and any other value marks a received one.
			Boolean isComing = (comming == 0) ? false : true;

			int status = cursor.getInt(MessageDB.status);
			String status_string = "";
			// onZdFk stores 0 (sent) or 2 (failed) and the receive callbacks store 3; any other
			// code shows an empty status.
			if (status == 0) {
				status_string = "发送成功";
			} else if (status == 1) {
				status_string = "正在发送";
			} else if (status == 2) {
				status_string = "发送失败";
			} else if (status == 3) {
				status_string = "接收成功";
			}

			int loc = cursor.getInt(MessageDB.haveloc);
			Boolean haveloc = (loc != 0);
			String lngs = cursor.getString(MessageDB.lng);
			String lats = cursor.getString(MessageDB.lat);
			double lng = 0, lat = 0;
			// Parsing only when haveloc is set matters because plain received messages store empty
			// strings for lng and lat, which parseDouble would reject.
			if (haveloc) {
				lng = Double.parseDouble(lngs);
				lat = Double.parseDouble(lats);
			}
			String type = cursor.getString(MessageDB.type);
			// The date is shown in MMddHHmm form, while the raw value is kept in the entity's
			// time.
			showText(
					DateHelper.getDateWhen(DateHelper.MMddHHmm,
							Long.parseLong(date + "")), text, status_string,
					isComing, date, num, haveloc, lng, lat, type);
		}
		cursor.close();
	}

	private void showText(String date, String text, String state,
			boolean isComeMsg, long time, String num, boolean haveloc,
			double lng, double lat, String type) {
		ChatMsgEntity entity = new ChatMsgEntity();
		entity.date = date;
		entity.text = text;
		entity.status = state;
		entity.isComMeg = isComeMsg;
		entity.time = time;
		entity.num = num;
		entity.haveLoc = haveloc;
		entity.lng = lng;
		entity.lat = lat;
		// type is stored as a string such as "0" to "3", and a value that is not an integer throws
		// NumberFormatException here.
		entity.type = Integer.parseInt(type);
		mDataArrays.add(entity);
	}

	@Override
	public void onBDTConnectSuccess() {
	}

	@Override
	public void onBDTDisconnectSuccess() {
	}

	@Override
	public void onZdTimegapInfo(int t1, int cnt,
			int t2, int t3,
			int t4) {

	}

	@Override
	public void onZdCenterNumber(String centerNumber) {

	}

	@Override
	public void onZdBluetoothName(String bluetoothName) {
	}

	@Override
	public void onZdSpeakerModeAndVolume(int mode, int volume) {
	}

	@Override
	public void onZdParamInfo(int t1, int cnt, int t2,
			int t3, int t4, String center, String blue,
			int audioMode, int volume) {
	}

	@Override
	public void onZdVersion(String card, String hardwareVersion,
			String softwareVersion) {
	}

	@Override
	public void onZdUpdate(int type, int ret) {
	}

	@Override
	public void onZdLocationInfo(int type, long localTime,
			double longitude, double latitude, double altitude, double speed,
			double direction) {
	}

	@Override
	public void onZdTeamLocation(ArrayList<TeamLocaton> teamLocation) {
	}

	@Override
	public void onZdUserInfo(String value) {
	}

	@Override
	public void onZdFk(int result, int waitSec) {
		waitFk = false;
		if (result == 0) {
			// Stored as outgoing (io 0) with status 0 on success or 2 on failure; any other
			// result, such as 4, stores nothing but still shows the toast and passes on waitSec.
			// The input is cleared only on success, so failed text stays for a retry.
			MessageHelper.addOneRecord(number, name, textString, 0, 0, 0,
					haveloc, lng, lat, type);
			editText.setText("");
		} else if (result == 2) {
			MessageHelper.addOneRecord(number, name, textString, 0, 2, 0,
					haveloc, lng, lat, type);
		}
		Toast.makeText(ChatActivity.this, getFkString(result),
				Toast.LENGTH_LONG).show();
		// Hands the terminal's wait seconds to BDApp; the button timer shows BDApp.sentWaitSec as
		// its countdown.
		BDApp.getInstance().setTimer(waitSec);
		showListView(number);
		// A screen left before the feedback came (timer is null while paused) is unregistered
		// once TellListener has gone through its list.
		if (timer == null)
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					BDApp.agentListeners.remove(ChatActivity.this);
				}
			});
	}

	/**
	 * 0 maps to success, 4 to waiting, and 2 or any unknown code to failure.
	 */
	public String getFkString(int result) {
		String str = "";
		switch (result) {
		case 0:
			str = "发送成功";
			break;
		case 2:
			str = "发送失败";
			break;
		case 4:
			str = "发送等待";
			break;
		default:
			str = "发送失败";
			break;
		}
		return str;
	}

	/**
	 * The parameter number is the sender's number and is used for storage. The refresh uses this
	 * chat's number. A screen already left, still registered for a pending feedback, leaves the
	 * message to HomeActivity, which stores it once shown again.
	 */
	@Override
	public void onZdRecMsg(int type, String number, String text) {
		// A finishing screen stores nothing here, which leaves the message to HomeActivity as
		// described above.
		if (isFinishing())
			return;
		// 1 marks the message as incoming and 3 is shown as "接收成功". The name is the one the
		// contacts give the sender's number. The pending send's fields are left as they are.
		MessageHelper.addOneRecord(number, ContactHelper.getNameByPhone(number), text, 1, 3, 0, 0, "",
				"", "0");
		showListView(this.number);
	}

	@Override
	public void onZdStateInfo(int alarmType, String cardId, int frequency,
			int[] beams, int power, int workMode) {
	}

	@Override
	public void onZdSatState(int gpsCount, int rdssCount, int strength) {
	}

	@Override
	public void onZdRecMsgSafe(String number, String text, double longitude,
			double latitude, double altitude) {
		// Safety messages are stored as type "2" with haveloc 1 and the position as text. A
		// message from a number other than this chat's is still stored, but the refresh lists only
		// this.number.
		MessageHelper.addOneRecord(number, ContactHelper.getNameByPhone(number), text, 1, 3, 0, 1, longitude
				+ "", latitude + "", "2");
		showListView(this.number);
	}

	@Override
	public void onZdRecMsgSos(String number, String text, double longitude,
			double latitude, double altitude) {
		// Same as the safety case but stored as type "3" for SOS.
		MessageHelper.addOneRecord(number, ContactHelper.getNameByPhone(number), text, 1, 3, 0, 1, longitude
				+ "", latitude + "", "3");
		showListView(this.number);
	}

	@Override
	public void onZdSosText(String number, String text) {
	}

	@Override
	public void onZdRecMsgLoc(int type, String number, double longitude,
			double latitude, double altitude) {
		// A received position is stored as type "1" with an empty body and haveloc 1, so the list
		// shows its coordinates.
		MessageHelper.addOneRecord(number, ContactHelper.getNameByPhone(number), "", 1, 3, 0, 1, longitude
				+ "", latitude + "", "1");
		showListView(this.number);
	}
}
