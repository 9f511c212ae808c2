/*
 * Lets the user send an SOS text through the connected terminal to either its centre number or its
 * SOS number, and records the outcome. A click builds the text from the edit box or, if that is
 * empty, from the checked preset in rGroup2. It also notes the location fields and calls
 * BDApp.sendZdSosMsg. The terminal answers later through onZdFk, which reads the fields kept by
 * the click to save a message record. While resumed, the activity sits in BDApp.agentListeners,
 * asks the terminal for both numbers, and a timer mirrors BDApp.sentWaitSec onto the send button;
 * incoming safe and SOS messages it receives are saved too.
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

public class SendSOSActivity extends Activity implements AgentListener{
	RadioGroup rGroup,rGroup2;
	Button button;
	EditText editText;
	/**
	 * name, number, textString and type hold what the last click sent so that onZdFk can record it
	 * when the terminal answers; a second click before that answer overwrites them.
	 */
	String name="";
	String number="";
	String textString="";
	String type="";
	/**
	 * Set on each click and read in onZdFk: haveloc is 1 with lng and lat as decimal strings when
	 * a fix is taken, otherwise 0 with both empty.
	 */
	int haveloc=0;
	String lng="";
	String lat="";
	Timer timer;
	/**
	 * The recipients' numbers as the terminal holds them: its centre number for 救援中心 and its SOS
	 * number for 紧急联系人, asked for each time the screen resumes.
	 */
	String centerNumber="",sosNumber="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_send_sos);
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
				// Typed text takes precedence over the presets, so both radio groups are disabled
				// while the box holds text; typing one letter disables them and deleting it
				// enables them again.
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
		//编辑文本监听
		
		button=(Button) findViewById(R.id.button1);	
		button.setOnClickListener(new OnClickListener() {		
			public void onClick(View v) {
				String textS=editText.getText().toString();
				//编辑文本是否为空
				if (textS.isEmpty()) {	
					// With an empty box the message is the label of the button checked in rGroup2.
					textString=((RadioButton)findViewById(rGroup2.getCheckedRadioButtonId())).getText().toString();
				} else {
					textString=textS;
				}
				if (BDApp.getInstance().mConnected) {
					// A longitude above 1 counts as a fix; at 0 haveloc is 0 and lng and lat are
					// empty. These values only reach the saved record, because the send below
					// passes the raw BDApp coordinates either way.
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
					type="3";
					// RadioButton01 picks the centre number and any other checked button picks the
					// SOS number; both stay empty until the terminal replies to the queries made
					// in onResume.
					number=(rGroup.getCheckedRadioButtonId()==R.id.RadioButton01)?centerNumber:sosNumber;
					BDApp.getInstance().sendZdSosMsg(number, 0, DateHelper.getDateCurrent(), BDApp.getInstance().gpsLongitude, BDApp.getInstance().gpsLatitude, textString);
				} else {
					// Nothing is sent or stored while no terminal is connected.
					DisplayHelper.Show(SendSOSActivity.this, "请先连接终端")	;			
				}	
			}
		});
		//发送按钮监听
		rGroup=(RadioGroup) findViewById(R.id.radioButton1);
		rGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The recipient's number is taken when the SOS is sent.
				name=((RadioButton)findViewById(rGroup.getCheckedRadioButtonId())).getText().toString();
			}
		});
		
		rGroup2=(RadioGroup) findViewById(R.id.RadioGroup01);
		// The change listener fires only on later changes, so the default checked button is read
		// here to set the starting name.
		name=((RadioButton)findViewById(rGroup.getCheckedRadioButtonId())).getText().toString();
	}	
	
	/**
	 * Formats a position: for example (116.3, 39.9, 50.0) gives 我的位置:E:116.3,N:39.9,H:50.0, with
	 * each value in Java's default double-to-string form.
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
		// Unregistering stops terminal callbacks from reaching the paused screen, and the button
		// refresh stops with the timer.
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
		// Pairs with the removal in onPause. When connected, the replies to these two requests
		// land in onZdCenterNumber and onZdSosText.
		BDApp.agentListeners.add(this);
		if (BDApp.getInstance().mConnected) {
			BDApp.getInstance().getZdCenterNumber();
			BDApp.getInstance().getZdSosText();
		}
		// A cancelled java.util.Timer cannot schedule again, so each resume creates a new one; the
		// first run comes after 500 ms.
		timer=new Timer();
		// refresh the send button with the remaining wait time every second
		timer.schedule(new TimerTask() {			
			@Override
			public void run() {
				// TimerTask runs on the timer's own thread, so view changes are posted to the UI
				// thread. With sentWaitSec at 12 the button reads 12s and is disabled; at 0 it
				// shows the send label and is enabled.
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
		centerNumber=number;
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
	public void onZdFk(int result,int waitSecond) {
		// Result 0 saves the message with status 0 and clears the box; result 2 saves it with
		// status 2; any other code, such as 4, saves nothing. Every result shows its text and
		// passes waitSecond to BDApp.setTimer.
		if (result==0) {
			MessageHelper.addOneRecord(number, name, textString, 0, 0, 0,haveloc,lng, lat, type);
			editText.setText("");
		} else if (result==2) {
			MessageHelper.addOneRecord(number, name, textString, 0, 2, 0, haveloc,lng, lat, type);
		}
		Toast.makeText(SendSOSActivity.this, getFkString(result), Toast.LENGTH_LONG).show();
		BDApp.getInstance().setTimer(waitSecond);
	}
	
	/**
	 * Maps 0 to the success text, 4 to the waiting text, and 2 or any other code to the failure
	 * text.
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
		// Stored like a received safe message but with type 3, the same type this screen gives its
		// own sends.
		MessageHelper.addOneRecord(number, ContactHelper.getNameByPhone(number), content, 1, 3, 0, 1,lng+"", lat+"", "3");
	}
	
	@Override
	public void onZdRecMsgLoc(int type, String number, double lng, double lat,
			double high) {
		
	}
	
	@Override
	public void onZdSosText(String number, String content) {
		// Only the number is kept; the content is ignored.
		sosNumber=number;
	}	
}
