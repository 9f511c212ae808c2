/*
 * Sends a safe-status text through the connected terminal via BDApp.sendZdSafeMsg and records the
 * outcome; the send call carries no destination number. A click builds the text from the edit box
 * or the checked preset in rGroup2 and notes location fields and type 2. The terminal's later
 * onZdFk answer then saves a record from those fields. While resumed, the activity sits in
 * BDApp.agentListeners and a timer mirrors BDApp.sentWaitSec onto the send button; incoming safe
 * and SOS messages it receives are saved too.
 */
package com.bd.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.bd.AgentListener;
import com.bd.BDApp;
import com.bd.R;
import com.bd.dao.ContactHelper;
import com.bd.dao.MessageHelper;
import com.bd.entity.TeamLocaton;
import com.braleria.DateHelper;
import com.braleria.DisplayHelper;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SendSafeActivity extends Activity implements AgentListener{
	RadioGroup rGroup,rGroup2;
	Button button;
	EditText editText;
	/**
	 * Fields set on each click and read back in onZdFk. number is the view id of the checked
	 * rGroup button as a decimal string, and it is what the record stores as its number; name is
	 * that button's label.
	 */
	String name="";
	String number="";
	String textString="";
	String type="";
	int haveloc=0;
	String lng="";
	String lat="";
	Timer timer;
	/**
	 * Never assigned, so every send passes 0.
	 */
	int rdss_or_phone=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_send_safe);
		editText=(EditText) findViewById(R.id.editText1);
		editText.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}		
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}		
			@Override
			public void afterTextChanged(Editable s) {
				// Disables both radio groups while text is typed, since typed text takes
				// precedence over the presets; clearing the box enables them again.
				if(editText.getText().toString().isEmpty()){
					rGroup.setEnabled(true);
					rGroup2.setEnabled(true);
				}
				else
				{
					rGroup.setEnabled(false);
					rGroup2.setEnabled(false);
				}
			}
		});
		
		button=(Button) findViewById(R.id.button1);	
		button.setOnClickListener(new OnClickListener() {		
			public void onClick(View v) {
				String textS=editText.getText().toString();
				// An empty box falls back to the label of the button checked in rGroup2.
				if (textS.isEmpty()) {	
					textString=((RadioButton)findViewById(rGroup2.getCheckedRadioButtonId())).getText().toString();
				} else {
					textString=textS;
				}
				if (BDApp.getInstance().mConnected) {
					// A longitude above 1 counts as a fix; otherwise haveloc is 0 and lng and lat
					// are empty. The send still passes the raw BDApp coordinates.
					if(BDApp.getInstance().gpsLongitude>1)
					{
						haveloc=1;
						lng=BDApp.getInstance().gpsLongitude+"";
						lat=BDApp.getInstance().gpsLatitude+"";
					}
					else {
						haveloc=0;
						lng="";
						lat="";
					}
					// Type 2 marks a safe record. sendZdSafeMsg takes no number, so number only
					// matters for the saved record.
					type="2";
					BDApp.getInstance().sendZdSafeMsg(rdss_or_phone, DateHelper.getDateCurrent(), BDApp.getInstance().gpsLongitude, BDApp.getInstance().gpsLatitude, textString);
				} else {
					DisplayHelper.Show(SendSafeActivity.this, "请先连接终端")	;			
				}	
			}
		});
		
		rGroup=(RadioGroup) findViewById(R.id.radioButton1);
		rGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// checkedId is the newly checked button, so number follows the selection.
				number=checkedId+"";
				name=((RadioButton)findViewById(rGroup.getCheckedRadioButtonId())).getText().toString();
			}
		});
		
		rGroup2=(RadioGroup) findViewById(R.id.RadioGroup01);
		// The change listener misses the default selection, so number and name are seeded from it
		// here.
		number=rGroup.getCheckedRadioButtonId()+"";
		name=((RadioButton)findViewById(rGroup.getCheckedRadioButtonId())).getText().toString();
	}	
	
	/**
	 * Formats a position: for example (116.3, 39.9, 50.0) gives 我的位置:E:116.3,N:39.9,H:50.0.
	 */
	public String getLocString(double lng,double lat,double high){
		String strLng="E:"+lng;
		String strLat="N:"+lat;
		String strHigh="H:"+high;
		return "我的位置:"+strLng+","+strLat+","+strHigh;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops terminal callbacks and the button refresh while paused.
		BDApp.agentListeners.remove(this);
		if(timer!=null)
		{
			timer.cancel();
			timer=null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// No terminal query is made here, since this send needs no recipient number.
		BDApp.agentListeners.add(this);
		// A cancelled timer cannot schedule again, so each resume builds a new one; it first runs
		// after 500 ms.
		timer=new Timer();
		// refresh the send button with the remaining wait time every second
		timer.schedule(new TimerTask() {			
			@Override
			public void run() {
				// Views are touched only on the UI thread. A wait of 5 shows 5s on a disabled
				// button; 0 restores the send label and enables it.
				runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						if(BDApp.getInstance().sentWaitSec>0)
						{
							button.setText(BDApp.getInstance().sentWaitSec+"s");
							button.setEnabled(false);
						}
						else
						{			
							button.setText("发送");
							button.setEnabled(true);
						}
					}
				});				
			}
		}, 500, 1000);
		
	}

	@Override
	public void onBDTConnectSuccess() {
		
	}
	
	@Override
	public void onBDTDisconnectSuccess() {
		
	}
	
	@Override
	public void onZdTimegapInfo(int t1, int cnt,
			int t2, int t3, int t4) {
		
	}
	
	@Override
	public void onZdCenterNumber(String number) {
		
	}
	
	@Override
	public void onZdBluetoothName(String name) {
		
	}
	
	@Override
	public void onZdSpeakerModeAndVolume(int mode, int volume) {
		
	}
	
	@Override
	public void onZdParamInfo(int t1, int cnt,
			int t2, int t3, int t4, String center,
			String blue, int mode, int value) {
		
	}
	
	@Override
	public void onZdVersion(String cardnumber, String hardware, String software) {
		
	}
	
	@Override
	public void onZdUpdate(int type, int ret) {
		
	}
	
	@Override
	public void onZdLocationInfo(int type, long reprotTime,
			double longtitude, double latitude, double altitude, double speed,
			double direction) {
		
	}
	
	@Override
	public void onZdTeamLocation(ArrayList<TeamLocaton> teamLocatons) {
		
	}
	
	@Override
	public void onZdUserInfo(String cardNumber) {
		
	}
	
	@Override
	public void onZdFk(int result,int waitTime) {
		// Result 0 saves the record with status 0 and clears the box, 2 saves it with status 2,
		// and other codes save nothing. Every result shows a toast and hands waitTime to
		// BDApp.setTimer.
		if (result==0) {			
			MessageHelper.addOneRecord(number, name, textString, 0, 0, 0,haveloc,lng, lat, type);
			editText.setText("");
		} else if (result==2) {
			MessageHelper.addOneRecord(number, name, textString, 0, 2, 0,haveloc,lng, lat, type);
		}
		Toast.makeText(SendSafeActivity.this, getFkString(result), Toast.LENGTH_LONG).show();
		BDApp.getInstance().setTimer(waitTime);
	}
	
	/**
	 * Maps 0 to the success text, 4 to the waiting text, and every other code to the failure text.
	 */
	public String getFkString(int result){
		String string="";
		switch (result) {
		case 0:
			string="发送成功";
			break;
		case 2:
			string="发送失败";
			break;
		case 4:
			string="发送等待";
			break;
		default:
			string="发送失败";
			break;
		}
		return string;
	}
	@Override
	public void onZdRecMsg(int messageType, String number, String content) {
		
	}
	
	@Override
	public void onZdStateInfo(int alarmtype, String card, int pindu,
			int[] bosu, int power, int wordmode) {
		
	}
	
	@Override
	public void onZdSatState(int gpscnt, int rdsscnt, int strength) {
		
	}
	
	@Override
	public void onZdRecMsgSafe(String number, String content, double lng,
			double lat, double high) {
		// The name saved here is the one the contacts give the sender's number.
		MessageHelper.addOneRecord(number, ContactHelper.getNameByPhone(number), content, 1, 3, 0, 1,lng+"", lat+"", "2");
	}
	
	@Override
	public void onZdRecMsgSos(String number, String content, double lng,
			double lat, double high) {
		// Same as a received safe message except for type 3.
		MessageHelper.addOneRecord(number, ContactHelper.getNameByPhone(number), content, 1, 3, 0, 1,lng+"", lat+"", "3");
	}
	
	@Override
	public void onZdRecMsgLoc(int type, String number, double lng, double lat,
			double high) {
		
	}
	
	/**
	 * Empty here, since a safe send uses no SOS number.
	 */
	@Override
	public void onZdSosText(String number, String content) {
		
	}	
}
