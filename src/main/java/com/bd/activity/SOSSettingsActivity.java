/*
 * Reads and writes the SOS number and text stored on a connected terminal through BDApp. The set
 * button sends the custom text, or the checked preset label, together with the number. The read
 * button and onCreate request the stored values, and the reply arrives later in onZdSosText, which
 * fills both fields. The activity is in BDApp.agentListeners only between onResume and onPause.
 * The text watcher and the radio group listener make custom text and preset choice exclude each
 * other.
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
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.bd.AgentListener;
import com.bd.BDApp;
import com.bd.R;
import com.bd.entity.TeamLocaton;
import com.braleria.DisplayHelper;

import java.util.ArrayList;

/**
 * 北斗盒子：SOS信息设定界面
 * 功能：
 * 	   读取：触发读取北斗盒子SOS信息
 * 	   设置：设置北斗盒子SOS信息
 */
public class SOSSettingsActivity extends Activity implements AgentListener{	
	RadioGroup rGroup2;
    Button button,button2;
    EditText editText,editText2;
    /**
     * textString and number are overwritten from the fields on each set click.
     */
    String name = "",number="",textString = "",type = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 无Title
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        // 软件盘覆盖
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_sos_settings);	
		
		editText = (EditText) findViewById(R.id.editText1);
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// 自定义信息为空时才可选择预设信息
				if (editText.getText().toString().isEmpty()) {
					// rGroup2 is assigned further down in onCreate, but no text change reaches
					// this watcher before that assignment.
					rGroup2.setEnabled(true);
				
				} else {
					rGroup2.setEnabled(false); 
					
				}
				// RadioGroup.setEnabled does not reach its buttons
				for (int i = 0; i < rGroup2.getChildCount(); i++)
					rGroup2.getChildAt(i).setEnabled(rGroup2.isEnabled());
			}
		});
		editText2 = (EditText) findViewById(R.id.editText2);
		editText2.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				if (editText2.getText().toString().isEmpty()) {
				
				} else {
				}
			}
		});
		
		button = (Button) findViewById(R.id.button1);
		button.setOnClickListener(new OnClickListener() {
			//设置SOS信息
			@Override
			public void onClick(View v) {
				 // Empty custom text means the checked preset's label is sent. Otherwise the typed
				 // text wins, whichever preset is checked.
				 String textS = editText.getText().toString();
				 if (textS.isEmpty()) {
					 RadioButton rightmodel = ((RadioButton)findViewById(rGroup2.getCheckedRadioButtonId()));  	     	    	   
					 textString = rightmodel.getText().toString();
	        	 } else
	        		 textString = textS;
	        	 number = editText2.getText().toString();
	        	 // Nothing is sent unless BDApp reports a connected terminal and both number and
	        	 // text are non-empty; each failure shows its own prompt.
	        	 if (BDApp.getInstance().mConnected) {
					if (!number.isEmpty() && !textString.isEmpty()) {
						BDApp.getInstance().setZdSosText(number, textString);
					} else {
						DisplayHelper.Show(SOSSettingsActivity.this, "请输入完整信息");
					}
				} else {
					DisplayHelper.Show(SOSSettingsActivity.this, "请先连接终端");
				}
			}
		});
		
		button2 = (Button) findViewById(R.id.button2);
		button2.setOnClickListener(new OnClickListener() {
			//读取SOS信息
			@Override
			public void onClick(View v) {
				if (BDApp.getInstance().mConnected) {
					// This only sends a request. The values come back later through onZdSosText,
					// and only while this activity is registered as a listener.
					BDApp.getInstance().getZdSosText();
				} else {
					DisplayHelper.Show(SOSSettingsActivity.this, "请先连接终端");
				}
			}
		});
		
		rGroup2=(RadioGroup)findViewById(R.id.RadioGroup01);
		rGroup2.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
    	    	// Choosing a preset clears the custom text, which fires the watcher above and
    	    	// re-enables the presets.
    	    	editText.setText(""); 
    	       
    	     }
    	});

		// This read is requested in onCreate, before onResume registers the listener. The reply is
		// handled only if it arrives after that registration.
		if (BDApp.getInstance().mConnected) 
			BDApp.getInstance().getZdSosText();
		else 
			DisplayHelper.Show(this, "未连接终端");
		
	}

	//获取定位信息，生成String
	public String getLocString( double lng, double lat,double high){
		// Example: lng 116.5, lat 39.9 and high 50.0 give the location label followed by
		// E:116.5,N:39.9,H:50.0, using Java's default double formatting.
		String e = "E:"+ lng;
		String n = "N:"+lat;
		String h = "H:"+high;
		return "我的位置:"+e+","+n+","+h;
	}
	

	
	@Override
    protected void onPause() {
        super.onPause();
        // Removing the listener in onPause and adding it in onResume keeps one registration per
        // visible period, so terminal callbacks stop reaching this screen while it is paused.
        BDApp.agentListeners.remove(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        BDApp.agentListeners.add(this);
    }

	/**
	 * The remaining AgentListener callbacks are empty; this screen reacts only to onZdSosText.
	 */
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
	public void onZdBluetoothName(String name) {
		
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
	public void onZdLocationInfo(int type, long date, double lng, double lat,
			double high, double speed, double angle) {
		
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
		// scard goes to the number field and text to the custom-text field. A non-empty text fires
		// the watcher and disables the presets.
		this.editText.setText(text);
		this.editText2.setText(scard);
		DisplayHelper.Show(this, "已读取报警信息");
	}
	
}
