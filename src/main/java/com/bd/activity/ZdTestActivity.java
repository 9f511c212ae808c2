/*
 * Drives a device test screen: a spinner lists terminal commands, a button runs the chosen one,
 * and a text view logs what the device reports back. The activity registers itself in
 * BDApp.listeners in onResume and removes itself in onPause, so device callbacks reach it only
 * while it is in the foreground. Each ZdEventListener callback turns its arguments into text and
 * hands it to appendLog. onCreate fills the public static testMessage, testNumbers and
 * testLocation, and passes this activity to the spinner and button listeners.
 */
package com.bd.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.bd.BDApp;
import com.bd.R;
import com.bd.ZdEventListener;
import com.bd.data.MapPoint;
import com.bd.data.ZdMessage;
import com.bd.data.ZdUtils;
import com.bd.history.ZdHistoryRecord;
import com.braleria.DateHelper;
import com.braleria.DisplayHelper;

import java.util.ArrayList;

public class ZdTestActivity extends Activity implements ZdEventListener
{	
	TextView backLink;
	TextView logView;
	Spinner commandSpinner;
	Button executeButton;
	
	/**
	 * These statics outlive the activity and are shared by every instance. onCreate overwrites the
	 * fields of this one object each time rather than creating a new message.
	 */
	public static ZdMessage testMessage = new ZdMessage();
	/**
	 * Raw list that holds phone-number strings. It is filled in onCreate.
	 */
	public static ArrayList testNumbers = new ArrayList();
	public static MapPoint testLocation = new MapPoint();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Must come before setContentView; Android rejects a window feature request once content
		// has been set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window _window = this.getWindow();
		_window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Lets the layout extend under a translucent status bar.
		_window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_test);
		
		backLink = (TextView)findViewById(R.id.tv_back_to_home);
		logView = (TextView)findViewById(R.id.textView2);
		commandSpinner = (Spinner)findViewById(R.id.spinner1);
		executeButton = (Button)findViewById(R.id.button1);
		backLink.setOnClickListener(new BackClickListener(this));
		
		// sample message used by the protocol test commands
		testMessage.body = "这是一条测试的报文。";
		testMessage.number = "19900000000";
		testMessage.targetNumber = "12345678901";
		testMessage.receivedLongitude = 0;
		// Receive and send times are both stamped with the same current date at creation.
		testMessage.receiveTime = DateHelper.getDateCurrent();
		testMessage.interpolated = 1;
		testMessage.precision = 10;
		testMessage.sosFlag = 0;
		testMessage.latitude = 23.12345;
		testMessage.longitude = 113.12345;
		testMessage.typeName = "协议测试";
		testMessage.receivedLatitude = 0;
		testMessage.oneWay = 0;
		testMessage.sendTime = DateHelper.getDateCurrent();
		testMessage.controlAddress = 0;
		testMessage.status = 0;
		
		// testNumbers is static, so it is emptied before each onCreate adds these three numbers.
		testNumbers.clear();
		testNumbers.add("121212121212");
		testNumbers.add("12345678901");
		testNumbers.add("15234567897");
		
		// testLocation uses whole-degree coordinates with accuracy 3. It is rebuilt from scratch
		// on each onCreate.
		testLocation.locationTime = DateHelper.getDateCurrent();
		testLocation.latitude = 23;
		testLocation.longitude = 113;
		testLocation.accuracy = 3;
		
		// The spinner reports a selection by its position in this array, so reordering the labels
		// changes which position each command has.
		String[] commands = {"账号查询", "账号设置", "查询终端参数", "设置终端参数", "设置音量", 
				"设置蓝牙名称", "查询终端属性", "终端重启", "位置信息查询", 
				"预设报警信息", "查询报警信息", "状态信息查询", "发送报文", "发送报警信息", 
				"发送报平安", "发送找队友", "发送位置分享", "解除报警", "历史信息查询",
				"信息提醒", "终端关机", "终端休眠", "终端恢复出厂设置"};
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, commands);
          
        commandSpinner.setAdapter(adapter);  
        // 给下拉框设置选择监听器，一旦用户选中某一项，就触发监听器的onItemSelected方法  
        commandSpinner.setOnItemSelectedListener(new CommandSelectListener(this));
        executeButton.setOnClickListener(new ExecuteClickListener(this));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Paired with the add in onResume. Without this removal, every resume would add the
		// activity again, and a paused screen would keep getting callbacks.
		BDApp.listeners.remove(this);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		BDApp.listeners.add(this);
	}

	@Override
	public void showVersion(String card, String hardwareVersion, String softwareVersion) 
	{
		appendLog("onZdVersion\n card:" + card + " \nh_v: " + hardwareVersion + " \ns_v:" + softwareVersion);
	}
	
	/**
	 * Nothing is logged for this event.
	 */
	@Override
	public void onReserved() 
	{
	}
	
	@Override
	public void showWorkMode(int gnssMode, int comMode, int powerMode) 
	{
		appendLog("onZdWorkMode:\nGNSS:" + gnssMode + " \nCOM: " + comMode +" \nPOWER:" + powerMode);
	}
	
	@Override
	public void showLocationInfo(MapPoint point) 
	{
		// Java string concatenation prints "null" for any unset reference field instead of
		// failing.
		appendLog("onZdLocationInfo:\n" + point.title + "\n" + point.recordTime + "\n" + point.rawValue + "\n" + point.formattedValue + "\n" + point.locationTime + "\n" + point.latitude + "\n" + point.longitude + "\n" + point.accuracy + 
				"\n" + point.speed + "\n" + point.course + "\n" + point.altitude + "\n" + point.type + "\n");
	}
	
	@Override
	public void showUserInfo(String userInfo) 
	{
		appendLog("onZdUserInfo:" + userInfo);
	}
	
	@Override
	public void showTimegapInfo(int t1, int cnt, int t2, int t3, int t4, String center,
			String blue, int speaker, int volume) {
		// Logs the nine values in parameter order: five integers, then the two strings, then
		// speaker and volume.
		appendLog("onZdTimegapInfo:\n" + t1 + "," + cnt + "," + t2 + "," + t3 + "," + t4 + ",\n" + center + "," + blue + ",\n" + speaker + "," + volume);
	}
	
	@Override
	public void showSatState(int gpsCount, int rdssCount, int strength) 
	{
		appendLog("onZdSatState:\ngpscnt:" + gpsCount + "\nrdsscnt:" + rdssCount + "\nqiangdu:" + strength);
	}
	
	@Override
	public void showRecMsg(ZdMessage message) 
	{
		appendLog("onZdRecMsg:\nnumber:" + message.number + "\nbody:" + message.body);
	}
	
	@Override
	public void showRecMsgSos(ZdMessage message) 
	{
		appendLog("onZdRecMsgSos:\nnumber:" + message.number + "\nbody:" + message.body);
	}
	
	@Override
	public void showRecMsgSafe(ZdMessage message) 
	{
		appendLog("onZdRecMsgSafe:\nnumber:" + message.number + "\nbody:" + message.body);
	}
	
	@Override
	public void showRecMsgLoc(ZdMessage message) 
	{
		appendLog("onZdRecMsgLoc:\nnumber:" + message.number + "\nbody:" + message.body);
	}
	
	@Override
	public void showWeather(int type, String detail) 
	{
		appendLog("onZdWether:\ntype:" + type + "\ndetail:" + detail);
	}
	
	/**
	 * Pair status updates are ignored here and do not appear in the log.
	 */
	@Override
	public void showPairStatus(int first, int second) {
	}
	
	@Override
	public void showSosText(String toimei, String value) 
	{
		appendLog("onZdSosText:" + toimei + ";" + value);
	}
	
	@Override
	public void showFkStatus(int status, int seconds) 
	{
		appendLog("FK：" + status + " " + seconds + "s");
	}
	
	@Override
	public void showStateInfo(int type, String cardNumber, int frequency, int[] beams, int battery, int workMode) 
	{
		// Reads beams[0] to beams[5] with no separator, so {1,2,3,4,5,6} prints "123456". The
		// array needs at least six entries, or an ArrayIndexOutOfBoundsException is thrown.
		appendLog("onZdStateInfo:卡号：" + cardNumber + " \n电量：" + battery + "%" + "\n波束：" + beams[0] + beams[1] + beams[2] + beams[3] + beams[4] + beams[5] + "\n频度：" + frequency + "s\n工作模式：" + workMode);
	}
	
	@Override
	public void showHistory(ArrayList records) 
	{
		// Each element is cast to ZdHistoryRecord, so the list may hold only that type.
		int count = records.size();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++)
		{
			// A fresh MapPoint per record copies its raw value, position and accuracy. title and
			// locationTime keep whatever new MapPoint() gives them.
			MapPoint mpt = new MapPoint();
			mpt.rawValue = ((ZdHistoryRecord)records.get(i)).rawValue;
			mpt.formattedValue = ZdUtils.format(((ZdHistoryRecord)records.get(i)).rawValue);
			// Uses the current date, not a time taken from the record.
			mpt.recordTime = DateHelper.getDateCurrent();
			mpt.type = 1;
			mpt.latitude = ((ZdHistoryRecord)records.get(i)).latitude;
			mpt.longitude = ((ZdHistoryRecord)records.get(i)).longitude;
			mpt.accuracy = ((ZdHistoryRecord)records.get(i)).accuracy;
			String texts = mpt.title + "\n" + mpt.recordTime + "\n" + mpt.rawValue + "\n" + mpt.formattedValue + "\n"
					 + mpt.locationTime + "\n" + mpt.latitude + "\n" + mpt.longitude + "\n" + mpt.accuracy + "\n" + mpt.type + "\n"; 
			sb.append(texts);
		}
		// All records go out in one appendLog call, so one toast shows for the whole batch. An
		// empty list still appends an empty entry.
		appendLog(sb.toString());
	}
	
	@Override
	public void bleConnected() 
	{
		appendLog("ble connect");
	}
	
	@Override
	public void bleDisconnected() 
	{
		appendLog("ble disconnect");
	}
	
	// prepends the text to the log view and shows it as a toast
	public void appendLog(String text)
	{
		// The newest text goes on top. The whole log is rebuilt as one string on every call, so it
		// keeps growing for the life of the view.
		logView.setText(text + "\n" + logView.getText().toString());
		DisplayHelper.Show(this, text);
	}
	
}
