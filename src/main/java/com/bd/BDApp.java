/*
 * Acts as the process-wide hub between the app's screens and a Beidou terminal. Every terminal
 * request method branches on the static protocol and protocol_com fields. Protocol 0 answers from
 * the simulate class, while protocol 1 talks over Bluetooth LE using either hezi byte frames
 * (protocol_com 0) or Bdt commands (any other protocol_com). Replies come back through the GATT
 * broadcast receiver into recData or bleReceiverTransmission, which unpack Bundles and fan them
 * out as TellListener callbacks. A one-second timer counts down a shared send-wait value, and a
 * download receiver installs a fetched APK once its signature matches this app's.
 */
package com.bd;

import android.app.ActivityManager;
import android.app.Application;
import android.app.DownloadManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.bd.ble.BluetoothLeService;
import com.bd.ble.SampleGattAttributes;
import com.bd.entity.TeamLocaton;
import com.bd.protocal.Bdt;
import com.bd.protocal.hezi;
import com.bd.protocal.simulate;
import com.tencent.bugly.crashreport.CrashReport;
import com.braleria.DisplayHelper;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.umeng.update.UmengUpdateAgent;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BDApp extends Application {
	public static String TAG = "BDAPP";

	/**
	 * Fix fields are public instance state that this code does not write itself; other code fills
	 * them through getInstance().
	 */
	public double gpsLongitude;
	public double gpsLatitude;
	public double gpsAltitude;
	public long gpsTime;
	public float gpsSpeed;
	public float gpsDirection;
	public Boolean isGpsOpen = false;
	
	/**
	 * Process-wide values held as statics, so they outlive any single screen and are shared by
	 * every caller of this class.
	 */
	public static String userNumber = null;
	public static String userName = null;
	public static String heziID = null;
	public static String heziCardNum = null;
	public static String heziSignal = null;
	public static String heziStatus = null;
	public static String heziPower = null;
	
	public static String comuContact = null;
	public static String comuAbout = null;
	public static String comuFeedback = null;
	
	public static String loginUserId = null;
	public static Boolean loginSuccess = false;
	public static String bleaddress = null;
	public static String blename = null;
	
	public static List<AgentListener> agentListeners = new ArrayList<AgentListener>();
	public static List<ZdEventListener> listeners = new ArrayList<ZdEventListener>();

    /**
     * Seconds left before another send is allowed. The timer task decrements it, setTimer sets it,
     * and both hold the BDApp.class lock.
     */
    public static int sentWaitSec = 0;
	
	// 小米推送
	public static final String APP_ID_MIUI = "YOUR_MIUI_APP_ID";
    public static final String APP_KEY_MIUI = "YOUR_MIUI_APP_KEY";
    /**
     * The haveMIUI, haveTencent and haveUMENG flags decide which SDK initialisation blocks
     * onCreate runs.
     */
    public static Boolean haveMIUI = true;
    /**
     * Created at most once, the first time onCreate runs with haveMIUI set, and exposed through
     * getHandler.
     */
    private static DemoMessageReceiver.DemoHandler handler = null;
	
    // 腾讯bug
    public static final String APP_ID_TX = "YOUR_BUGLY_APP_ID";
    public static Boolean haveTencent = true;
    
    // 友盟
    public static Boolean haveUMENG = true;
    
    /**
     * 0 serves every terminal request from the simulate class; 1 sends it to a Bluetooth LE
     * terminal. Any other value makes the request methods do nothing.
     */
    public static int protocol = 0;
    /**
     * Only matters when protocol is 1. Zero selects the hezi byte-frame format, written with
     * writeBle and parsed by recData. Any other value selects the Bdt command set, started in the
     * GATT receiver and parsed by bleReceiverTransmission.
     */
    public static int protocol_com = 0;
    
    public static Boolean isP2P = false;
    
    private static String cn = "101010";
    
    public float versionCode;
    public String versionName;
    
    /**
     * Id of the pending APK download; downRec installs only when a completion broadcast carries
     * this same id.
     */
    public static long downloadId = 0;
    
	public static Timer statusTimer;
	
	/**
	 * Set only after the binding started in connectBLEService completes, and cleared on unbind or
	 * disconnect, so callers must tolerate null.
	 */
	private BluetoothLeService mBluetoothLeService;
	/**
	 * Filled by findService; writeBle sends every outgoing chunk to this same characteristic.
	 */
	private BluetoothGattCharacteristic mNotifyCharacteristic;
	private ArrayList<ArrayList<BluetoothGattCharacteristic>> mGattCharacteristics = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();
	/**
	 * True only after findService locates the notify characteristic; disconnectZd relies on it to
	 * decide whether closeBLE runs.
	 */
	public boolean mConnected = false;
	
	/**
	 * Runs every second on the Timer thread and counts sentWaitSec down to zero, never below. For
	 * example, after setTimer(3) it reads 2, 1 and 0 over the next three ticks.
	 */
	TimerTask statusTimerTask =new TimerTask(){public void run(){
		synchronized (BDApp.class) {
		if(sentWaitSec > 0){
			sentWaitSec--;
		}
		}
    }};
	
	@Override
	public void onCreate() 
	{
		DisplayHelper.Show(getApplicationContext(), "欢迎使用北斗通");
		super.onCreate();
		
		// Saved before any other setup so getInstance() returns this object to code triggered by
		// the SDK initialisation below.
		instance = this;
		if(haveTencent) {
			CrashReport.initCrashReport(getApplicationContext(), APP_ID_TX, true);
		}
		if(haveUMENG) {
	        MobclickAgent.updateOnlineConfig(this);
	        
	        PushAgent mPushAgent = PushAgent.getInstance(this);
	        mPushAgent.enable();
	        PushAgent.getInstance(this).onAppStart();
	        String device_token = UmengRegistrar.getRegistrationId(this);
	        Log.e("token", device_token);

			// 下载有关
			UmengUpdateAgent.setUpdateOnlyWifi(false);
		}
		// Push registration happens only in the main process; the logger and handler below are set
		// up in every process that creates this Application.
		if(haveMIUI) {
			//注册push服务，只在主进程中注册
	        if(shouldInit()) {
	            MiPushClient.registerPush(this, APP_ID_MIUI, APP_KEY_MIUI);
	        }

	        //打开Log
	        LoggerInterface newLogger = new LoggerInterface() {

	            @Override
	            public void setTag(String tag) {
	                // ignore	
	            }

	            @Override
	            public void log(String content, Throwable t) {
	                Log.d(TAG, content, t);
	            }

	            @Override
	            public void log(String content) {
	                Log.d(TAG, content);
	            }
	        };
	        // Routes the push client's logging into Log.d under TAG; setTag is ignored, so every
	        // line uses the same tag.
	        Logger.setLogger(this, newLogger);
	        
	        if (handler == null) {
	            handler = new DemoMessageReceiver.DemoHandler(getApplicationContext());
	        }
	        
		}
		
		try {
			// The package's integer versionCode is widened into the float field. A lookup failure
			// is only printed, leaving both version fields at their defaults.
			this.versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			this.versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			
		} catch(Exception e) {
			e.printStackTrace();
		}
        
        statusTimer = new Timer();//实例化Timer类   
        // No initial delay and a 1000 ms period, so the countdown starts right away and ticks once
        // per second for the life of the process.
        statusTimer.schedule(statusTimerTask, 0, 1000);

        // Listens for download completions for the whole process lifetime; onTerminate unregisters
        // it.
        registerReceiver(downRec, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));  
    }
	
	/**
	 * Returns true only when some running process has this process's pid and a name equal to the
	 * package name, which means code in a secondary process skips push registration.
	 */
	private boolean shouldInit() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }
	
	static public DemoMessageReceiver.DemoHandler getHandler() {
        return handler;
	}
	
	/**
	 * Values of 61 or more leave the countdown unchanged. Because sentWaitSec is static, the
	 * assignment through this still updates the shared field under the same class lock the timer
	 * uses.
	 */
	public void setTimer(int wait) {
		if(wait < 61) {
			synchronized (BDApp.class) {
			this.sentWaitSec = wait;
			}
		}
	}
	
	 /**
	  * Releases the timer and download receiver. The GATT receiver and service binding are
	  * released only when protocol is 1, matching what connectBLEService registers.
	  */
	 @Override
	    public void onTerminate() {
		super.onTerminate();
		statusTimer.cancel();
		statusTimer = null;
		
		unregisterReceiver(downRec); 
		
		if(BDApp.protocol == 1) {
			unregisterReceiver(mGattUpdateReceiver);
			unbindService(mServiceConnection);
			mBluetoothLeService = null;
		}
	  }
	
	private static BDApp instance;   
    public static BDApp getInstance() {   
        return instance;   
    } 
    
    /**
     * Binding is asynchronous: the actual connect to bleaddress happens later in
     * onServiceConnected, so bleaddress must be set before this call. The receiver registered here
     * handles the four GATT actions from makeGattUpdateIntentFilter.
     */
    public void connectBLEService() {
    	Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
        Boolean ret = bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
        Log.e(TAG, ""+ret);
		registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
    }
    
    /**
     * Reconnects through an already bound service; does nothing when the binding from
     * connectBLEService has not completed yet.
     */
    public void connectBLE() {
    	if (mBluetoothLeService != null) {
			final boolean result = mBluetoothLeService
					.connect(bleaddress);
			Log.e(TAG, "Connect request result=" + result);
		}
    }
    
    /**
     * Must follow connectBLEService; Android throws IllegalArgumentException when unregistering a
     * receiver that is not registered.
     */
    public void disconnectBLEService() {
        unregisterReceiver(mGattUpdateReceiver);
		unbindService(mServiceConnection);
		mBluetoothLeService = null;
    }

	/**
	 * Toggles the adapter off and on only if it is currently enabled, then stops the Bdt sender,
	 * releases the GATT receiver and binding, and reports a disconnect to listeners. Like
	 * disconnectBLEService, it expects connectBLEService to have run first.
	 */
	public void closeBLE() {
		BluetoothManager bluetoothManager =
		        (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
		if(mBluetoothAdapter.isEnabled()){
			//不管三七二十一直接先关闭蓝牙
			BluetoothAdapter.getDefaultAdapter().disable();
			//再打开蓝牙
			BluetoothAdapter.getDefaultAdapter().enable();
		}
		
		Bdt.ComamdToTerminal.senderStop();
		unregisterReceiver(mGattUpdateReceiver); 
		unbindService(mServiceConnection);
		mBluetoothLeService = null;
		TellListener.BDTDisconnectSuccess();
	}
    
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder service) {
			// The cast expects the binder from BluetoothLeService's LocalBinder, which is what the
			// intent in connectBLEService binds to.
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service)
					.getService();
			// Connects only if the service initialises; on failure only a log line is written, and
			// mBluetoothLeService stays set.
			if (!mBluetoothLeService.initialize()) {
				Log.e(TAG,"Unable to initialize Bluetooth");
			} else {
				mBluetoothLeService.connect(bleaddress);
				Log.e(TAG,"蓝牙服务连接");
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			mBluetoothLeService = null;
		}
	};
	
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (BluetoothLeService.ACTION_GATT_CONNECTED.equals(action)) {
				Toast.makeText(BDApp.this, "BLE已连接", Toast.LENGTH_SHORT).show();
				TellListener.BDTConnectSuccess();
			} else if (BluetoothLeService.ACTION_GATT_DISCONNECTED
					.equals(action)) {
				Toast.makeText(BDApp.this, "BLE已断开", Toast.LENGTH_SHORT).show();
				TellListener.BDTDisconnectSuccess();
			} else if (BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED
					.equals(action)) {
				// GATT connection alone is not enough. Only after services are discovered and the
				// notify characteristic is found does the code start the Bdt sender and report a
				// successful connection.
				mConnected = findService(mBluetoothLeService
						.getSupportedGattServices());
				if (mConnected == true) {
					// The Bdt sender runs only for the non-zero command format; the hezi format
					// writes frames directly through writeBle.
					if (protocol_com != 0) {
						Bdt.ComamdToTerminal.senderStart();
					}
					TellListener.BDTConnectSuccess();
				}
			} else if (BluetoothLeService.ACTION_DATA_AVAILABLE.equals(action)) {
				// The same EXTRA_DATA key is read as bytes or chars depending on protocol_com.
				// Android returns null when the stored type differs, and both handlers return
				// early on null.
				if(protocol_com == 0) {
					byte[] hezi = intent.getByteArrayExtra(BluetoothLeService.EXTRA_DATA);
					recData(hezi);
				} else {
					char[] tx = intent.getCharArrayExtra(BluetoothLeService.EXTRA_DATA);
					bleReceiverTransmission(tx);
				}
				
			}
		}
	};
	
	BroadcastReceiver downRec = new  BroadcastReceiver(){  
		  
	    @Override  
	    public void onReceive(Context context, Intent intent) {  
	        //判断是否下载完成的广播  
	        if(intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)){  
	            //获取下载的文件id  
	            long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID,-1);  
	            // The extra defaults to -1 when absent, so a broadcast without an id never matches
	            // a real downloadId.
	            if(downId == BDApp.downloadId) {
	                Toast.makeText(context, "下载完成，即将安装。。。", Toast.LENGTH_SHORT).show();
	                installApk();
	            }
	            
	        }  
	    }  
	};
	
	/**
	 * Lists exactly the four actions mGattUpdateReceiver branches on; any other action would never
	 * reach it.
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothLeService.ACTION_GATT_CONNECTED);
		intentFilter.addAction(BluetoothLeService.ACTION_GATT_DISCONNECTED);
		intentFilter
				.addAction(BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED);
		intentFilter.addAction(BluetoothLeService.ACTION_DATA_AVAILABLE);
		return intentFilter;
	}
	
	/**
	 * Compares UUIDs as case-insensitive strings. It stops at the first notify characteristic
	 * inside the matching service, enables notifications on it and returns true. It returns false
	 * when no service or characteristic matches, including for an empty list.
	 */
	private Boolean findService(List<BluetoothGattService> gattServices) {
		Log.i(TAG, "Count is:" + gattServices.size());
		Boolean isFind = false;
		// Loops through available GATT Services.
		for (BluetoothGattService gattService : gattServices) {
			if (!gattService.getUuid().toString()
					.equalsIgnoreCase(SampleGattAttributes.UUID_SERVICE.toString())) {
				continue;
			}
			// Loops through available Characteristics.
			List<BluetoothGattCharacteristic> gattCharacteristics = gattService
					.getCharacteristics();
			for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
				if (!gattCharacteristic.getUuid().toString()
						.equalsIgnoreCase(SampleGattAttributes.UUID_NOTIFY.toString())) {
					continue;
				}

				mNotifyCharacteristic = gattCharacteristic;
				mBluetoothLeService.setCharacteristicNotification(
						gattCharacteristic, true);
				isFind = true;
				return isFind;
			}
		}
		return isFind;
	}
	
	// zd接口
	private void recData(byte[] bytes) {
		if(bytes == null)return;
		if(protocol_com == 0) {
			Bundle b = hezi.jiexi(bytes);
			if(b != null) {
				// 查询用户号码
				String zd_user_info_user_number = b.getString("userid", null);
				if(zd_user_info_user_number != null) {
					TellListener.recZdUserInfo(zd_user_info_user_number);
				}
				
				// 北斗卡号 信号强度 剩余通讯次数
				String zd_state_rdss_card_num = b.getString("cardid", null);
				// Defaults fill gaps when keys are missing: power 0 and pindu 60. The state
				// callback fires only when the "bosu" array is present.
				int zd_state_rdss_power = b.getInt("power", 0);
				int[] zd_state_rdss_boshu = b.getIntArray("bosu");
				int zd_state_rdss_time = b.getInt("pindu", 60);
				if(zd_state_rdss_boshu != null) {
					TellListener.recZdStateInfo(0, zd_state_rdss_card_num, zd_state_rdss_time, zd_state_rdss_boshu, zd_state_rdss_power, 0);
				}
				// 反馈控制成功与否
				int zd_fk_ret = b.getInt("fk", 99);
				int zd_fk_wait = b.getInt("fk_time", 0);
				if(zd_fk_ret < 99) {
					TellListener.recZdFk(zd_fk_ret, zd_fk_wait);
				}
				// 如果是短消息
				String zd_rec_msg_num = b.getString("tx_num", null);
				if(zd_rec_msg_num != null) {
					String zd_rec_msg_word = b.getString("tx_text");
					// Decodes the text built by getStringFromLoc. For example,
					// "loc#E:113.5;N:23.1;H:10.0" yields longitude 113.5 (from after "E:" to
					// ";N:"), latitude 23.1 (from after "N:" to ";H:") and height 10.0 (from after
					// "H:" to the end).
					if(zd_rec_msg_word.contains("loc#")) {
						try {
						double loc_lon = Double.parseDouble(zd_rec_msg_word.substring(zd_rec_msg_word.indexOf("E:")+2, zd_rec_msg_word.indexOf(";N:")));
						double loc_lat = Double.parseDouble(zd_rec_msg_word.substring(zd_rec_msg_word.indexOf("N:")+2, zd_rec_msg_word.indexOf(";H:")));
						double loc_high = Double.parseDouble(zd_rec_msg_word.substring(zd_rec_msg_word.indexOf("H:")+2, zd_rec_msg_word.length()));
						TellListener.recZdRecMsgLoc(0, zd_rec_msg_num, loc_lon, loc_lat, loc_high);
						} catch (NumberFormatException | StringIndexOutOfBoundsException e) {
							// 含"loc#"却不是位置格式的文字，按普通消息
							TellListener.recZdRecMsg(0, zd_rec_msg_num, zd_rec_msg_word);
						}
					} else {
						TellListener.recZdRecMsg(0, zd_rec_msg_num, zd_rec_msg_word);
					}
					
				}
				// 是否设置名称成功
				if(b.containsKey("setbluetoothname")) {
					Boolean isSuccess = b.getBoolean("setbluetoothname");
				}
			}
		}
	}
	
	/**
	 * Splits the payload into 20-byte writes plus one write for the remainder. For example, 45
	 * bytes become two 20-byte writes and one 5-byte write. The same tmp buffer is refilled for
	 * each full chunk. The service and the notify characteristic must already be set.
	 */
	public void writeBle(byte[] bytes) {
		int times = bytes.length / 20;
		int be = bytes.length % 20;
		byte[] tmp = new byte[20];
		for(int i=0; i<times; i++) {
			for(int j=0; j<20; j++) {
				tmp[j] = bytes[i*20+j];
			}
			mBluetoothLeService.writeCharacteristic(tmp, mNotifyCharacteristic);
		}
		if(be > 0) {
			byte[] tm = new byte[be];
			for(int i=0; i<be; i++) {
				tm[i] = bytes[times*20+i];
			}
			mBluetoothLeService.writeCharacteristic(tm, mNotifyCharacteristic);
		}
	}
	
	/**
	 * One decoded partner record: a 4-byte ID plus 5 raw characters each for longitude and
	 * latitude, taken as they are from the frame.
	 */
	public static class PartnerInfo
	{
		int ID;
		char[] gpsLatitude;
		char[] gpsLongitude;
	}
	
	// 并行协议接收处理
	private static void bleReceiverTransmission(char []tx)
	{
		if (tx == null)
		{
			Log.e(TAG, "No received data!");
			return;
		}

		Bundle b  = Bdt.recDataPaser(tx);

		if (b == null)
		{
			return;
		}

		// 终端参数
		String terminal_sn = b.getString("terminal_sn", null);
		String terminal_hardware_version = b.getString("terminal_hardware_version", null);
		String terminal_software_version = b.getString("terminal_software_version", null);
		if(terminal_sn != null) {
			TellListener.recZdVersion(terminal_sn, terminal_hardware_version, terminal_software_version);
		}
		// 应答查询终端设备参数:
		char[] terminial_gps_timegap = b.getCharArray("terminial_gps_timegap");
		char[] terminial_rdss_timegap = b.getCharArray("terminial_rdss_timegap");
		String ternminal_center_number = b.getString("ternminal_center_number", null);
		String ternminal_bluetooth_number = b.getString("ternminal_bluetooth_number", null);
		char[] terminial_speaker_val = b.getCharArray("terminial_speaker_val");
		char[] terminial_speaker_mode = b.getCharArray("terminial_speaker_mode");
		char[] terminial_dateout_gpsgap = b.getCharArray("terminial_dateout_gpsgap");
		// The center number gates the whole group. When it is present, the other parameter arrays
		// are expected too, and only their first element is used. One reply feeds five callbacks,
		// which is why the separate getters all send the same query.
		if(ternminal_center_number != null) {
			TellListener.recZdParamInfo(3, 3, terminial_gps_timegap[0], terminial_rdss_timegap[0], terminial_dateout_gpsgap[0], ternminal_center_number, ternminal_bluetooth_number, terminial_speaker_mode[0], terminial_speaker_val[0]);
			TellListener.recZdBluetoothName(ternminal_bluetooth_number);
			TellListener.recZdCenterNumber(ternminal_center_number);
			TellListener.recZdTimegapInfo(3, 3, terminial_gps_timegap[0], terminial_rdss_timegap[0], terminial_dateout_gpsgap[0]);
			TellListener.recZdSpeakerModeAndVolume(terminial_speaker_mode[0], terminial_speaker_val[0]);
		}

		// 终端升级
		String terminal_update = b.getString("terminal_update", null);
		if(terminal_update != null) {
			int msg = 0;
			// Any text containing "success" reports 0, and anything else reports 1. This terminal
			// update uses type 0, while the GPS update below passes 0x37.
			if(terminal_update.contains("success")) {
				msg = 0;
			} else {
				msg = 1;
			}
			TellListener.recZdUpdate(0, msg);
		}
		// gps 升级
		String gps_update = b.getString("gps_update", null);
		if(gps_update != null) {
			int msg = 0;
			if(gps_update.contains("success")) {
				msg = 0;
			} else {
				msg = 1;
			}
			TellListener.recZdUpdate(0x37, msg);
		}

		// 接收位置定位信息通知:
		String gps_mode = b.getString("gps_mode", null);
		char[] gps_time = b.getCharArray("gps_time");
		char[] gps_longitude = b.getCharArray("gps_longitude");
		char[] gps_latitude = b.getCharArray("gps_latitude");
		short[] gps_height = b.getShortArray("gps_height");
		short[] gps_speed = b.getShortArray("gps_speed");
		short[] gps_angle = b.getShortArray("gps_angle");
		
		// 接收查找队友信息通知:
		char[] finded_partner = b.getCharArray("finded_partner");
		if(finded_partner != null) {
			// finded_partner[0] holds the record count, and record i spans 14 chars starting at
			// i*14+1: 4 for the ID (high byte first), then 5 for longitude and 5 for latitude. For
			// example, record 1 takes its ID from indexes 15–18, longitude from 19–23 and latitude
			// from 24–28.
			int len = finded_partner[0];
			ArrayList<PartnerInfo> partner_locations = new ArrayList<PartnerInfo>();
			for (int i=0; i<len; i++) {
				PartnerInfo pi = new PartnerInfo();
				pi.gpsLatitude = new char[5];
				pi.gpsLongitude = new char[5];
				pi.ID = ((finded_partner[i * 14 + 1] << 24) + (finded_partner[i * 14 + 2] << 16) + (finded_partner[i * 14 + 3] << 8) + (finded_partner[i * 14 + 4] & 0xff));
				System.arraycopy(finded_partner, i * 14 + 1 + 4,
						pi.gpsLongitude, 0, 5);			// Longitude
				System.arraycopy(finded_partner, i * 14 + 1 + 4 + 5,
						pi.gpsLatitude, 0, 5);	// Latitude
				partner_locations.add(pi);
			}

			ArrayList<TeamLocaton> locs = new ArrayList<TeamLocaton>();
			TellListener.recZdTeamLocation(locs);
		}

		// 接收消息处理结果通知
		String message_result = b.getString("message_result", null);
		if(message_result != null) {
			char[] message_next_time = b.getCharArray("message_next_time");
			if(message_next_time != null) {
				char next_time = message_next_time[0];
				// Only an exact "Success" maps to 0; any other result maps to 2. The wait value is
				// the first char of message_next_time, and nothing is reported when that array is
				// missing.
				TellListener.recZdFk(message_result.equals("Success") ? 0 : 2, next_time);
    	    }
		}
		// 接收的短信息通知
		String new_message = b.getString("new_message", null);
		if(new_message != null) {
			String sender_type = b.getString("sender_type", null);
			String sender_number = b.getString("sender_number", null);
			Bdt.ComamdToTerminal.BDMessage bdm = new Bdt.ComamdToTerminal.BDMessage();
			bdm.message = new String();
			bdm.message = new_message;
			// When no sender number arrives, senderNumber keeps whatever default BDMessage gives
			// it.
			if(sender_number != null) {
				bdm.senderNumber = new String();
				bdm.senderNumber = sender_number;
            }
			TellListener.recZdRecMsg(0, bdm.senderNumber, bdm.message);
		}

		// 通过状态信息通知
		String rdss_card_number1 = b.getString("rdss_card_number", null);
		char[] ternminal_power1 = b.getCharArray("ternminal_power");
		char[] rdss_boshu1 = b.getCharArray("rdss_boshu");
		if(rdss_card_number1 != null) {
			// Up to six beam values are copied as ints. The send frequency comes from the first
			// element of "send_frequece", and power from the first char of "ternminal_power".
			int[] boshu = new int[6];
			for(int i=0; i<rdss_boshu1.length; i++) {
				boshu[i] = rdss_boshu1[i];
			}
			TellListener.recZdStateInfo(0, rdss_card_number1, b.getShortArray("send_frequece")[0], boshu, ternminal_power1[0], 0);
		}
		char[] gps_available_stars1 = b.getCharArray("gps_available_stars");
		char[] beidou_available_stars1 = b.getCharArray("beidou_available_stars");
		boolean isContain = b.containsKey("gps_available_stars");
	}
	
	/**
	 * Protocol 0 reports a simulated connection right away and returns false. Protocol 1 only
	 * returns true; the real link comes from connectBLEService and connectBLE.
	 */
	public boolean connectZd() {
		boolean ret = false;
		switch(protocol) 
		{
			case 0:
			{
				simulate.debugBDTConnectSuccess();
				break;
			}
			case 1:
			{
				ret = true;
				break;
			}
			default:
				break;
		}
		return ret;
	}
	
	public void disconnectZd() {
		switch(protocol) 
		{
			case 0:
			{
				simulate.debugBDTDisconnectSuccess();
				break;
			}
			case 1:
			{
				// closeBLE runs only after findService has set mConnected, so a half-finished
				// connection is not torn down here.
				if (mConnected) {
					closeBLE();
				}
				break;
			}
			default:
				break;
		}
		
	}
	/**
	 * 设置时间间隔
	 * @param t1	— 定位应答时间间隔
	 * @param cnt	— 重复发送次数
	 * @param t2	— 定位拟采集间隔
	 * @param t3 	— 状态拟采集间隔
	 * @param t4 	— 测轨拟采集间隔
	 */
	public void setZdTimegapInfo(int t1, int cnt, int t2, int t3, int t4)
	{	
		if(protocol == 0) {
			simulate.T_ANS = t1;
			simulate.CNT_REPEAT = cnt;
			simulate.T_LOC = t2;
			simulate.T_STATE = t3;
			simulate.T_GUIJI = t4;
		} else if(protocol == 1) {
			// 蓝牙尚未实现
		}
	}

	/**
	 * 获取时间间隔
	 */
	public void getZdTimegapInfo(int t1, int cnt, int t2, int t3, int t4)
	{
		if(protocol == 0) {
			simulate.recZdTimegapInfo(simulate.T_ANS, simulate.CNT_REPEAT, simulate.T_LOC, simulate.T_STATE, simulate.T_GUIJI);
		} else if(protocol == 1) {
    		if (protocol_com != 0) {
    			Bdt.ComamdToTerminal.onRequestQueryTerminalParams();
    		}
		}
	}

	/**
	 * 设置中心号码
	 * @param num	— 中心号码
	 */
	public void setZdCenterNumber(String num)
	{
		if(protocol == 0) {
			simulate.CENTER = num;
		} else if(protocol == 1) {
    		if (protocol_com != 0) {
    			// Sets only the center number field of a fresh TerminalParams; what the other
    			// fields send is decided by Bdt.
    			Bdt.ComamdToTerminal.TerminalParams tp = new Bdt.ComamdToTerminal.TerminalParams();
    			tp.ternminal_center_number = num;
    			Bdt.ComamdToTerminal.onRequestSetTerminalParams(tp);
    		}
		}
	}

	public void getZdCenterNumber()
	{
		if(protocol == 0) {
			simulate.recZdCenterNumber(simulate.CENTER);
		} else if(protocol == 1) {
    		if (protocol_com != 0) {
    			Bdt.ComamdToTerminal.onRequestQueryTerminalParams();
    		}
		}
	}

	/**
	 * 设置蓝牙名称
	 * @param name	— 蓝牙名称
	 */
	public void setZdBluetoothName(String name)
	{
		if(protocol == 0) {
			simulate.BLUETOOTH_NAME = name;
		} else if(protocol == 1) {
			// The hezi format writes a btsz frame directly, while the Bdt format sends it as a
			// terminal parameter; both run only under protocol 1.
			if (protocol_com == 0) {			// 蓝牙协议
				writeBle(hezi.btsz(name));
			} else {

				Bdt.ComamdToTerminal.TerminalParams tp = new Bdt.ComamdToTerminal.TerminalParams();
				tp.ternminal_bluetooth_number = name;
				Bdt.ComamdToTerminal.onRequestSetTerminalParams(tp);
			}
		}
	}

	public void getZdBluetoothName()
	{
		if(protocol == 0) {
			simulate.recZdBluetoothName(simulate.BLUETOOTH_NAME);
		} else if(protocol == 1) {
            if (protocol_com != 0) {
            	Bdt.ComamdToTerminal.onRequestQueryTerminalParams();
            }
		}
	}

	/**
	 * 设置音量
	 * @param mode	— 声音模式
	 * @param value	— 音量大小
	 */
	public void setZdSpeakerModeAndVolume(int mode, int value)
	{
		if(protocol == 0) {
			simulate.SPEAK_MODE = mode;
			simulate.SPEAK_VOLUME = value;
		} else if(protocol == 1) {
            if (protocol_com != 0) {
            	Bdt.ComamdToTerminal.TerminalParams tp = new Bdt.ComamdToTerminal.TerminalParams();
            	// The casts keep the low 16 bits, so -1 becomes 65535 before it is sent.
            	tp.terminial_speaker_mode = (char)mode;
            	tp.terminial_speaker_val = (char)value;
                Bdt.ComamdToTerminal.onRequestSetTerminalParams(tp);
            }
		}
	}

	public void getZdSpeakerModeAndVolume()
	{
		if(protocol == 0) {
			simulate.recZdSpeakerModeAndVolume(simulate.SPEAK_MODE, simulate.SPEAK_VOLUME);
		} else if(protocol == 1) {
            if (protocol_com != 0) {
            	Bdt.ComamdToTerminal.onRequestQueryTerminalParams();
            }
		}
	}

	public void getZdParamInfo()
	{
		if(protocol == 0) {
			simulate.recZdParamInfo(simulate.T_ANS, simulate.CNT_REPEAT, simulate.T_LOC, simulate.T_STATE, simulate.T_GUIJI, simulate.CENTER, simulate.BLUETOOTH_NAME, simulate.SPEAK_MODE, simulate.SPEAK_VOLUME);
		} else if(protocol == 1) {
            if (protocol_com != 0) {
            	Bdt.ComamdToTerminal.onRequestQueryTerminalParams();
            }
		}
	}

    /**
     * 获取终端属性
     */
    public void getZdVersion()
    {
		if(protocol == 0) {
			simulate.recZdVersion(simulate.VER_SN, simulate.VER_HARDWARE, simulate.VER_SOFTWARE);
		} else if(protocol == 1) {
            if (protocol_com != 0) {
            	Bdt.ComamdToTerminal.onRequestQueryTerminalAttrib();
            }
		}
    }

    /**
     * The shutdown, reboot, restore and sleep commands exist only for the Bdt format; protocol 0
     * and the hezi format do nothing.
     */
    public void makeZdShutdown ()
    {
		if(protocol == 0) {

		} else if(protocol == 1) {
            if (protocol_com != 0) {
            	Bdt.ComamdToTerminal.onRequestControlTerminal(Bdt.ComamdToTerminal.TerminalOperation.OperationPowerOff);
            }
		}
    }

    public void makeZdReboot ()
    {
		if(protocol == 0) {

		} else if(protocol == 1) {
            if (protocol_com != 0) {
            	Bdt.ComamdToTerminal.onRequestControlTerminal(Bdt.ComamdToTerminal.TerminalOperation.OperationReboot);
            }
		}
    }

    public void makeZdRestore ()
    {
		if(protocol == 0) {

		} else if(protocol == 1) {
            if (protocol_com != 0) {
            	Bdt.ComamdToTerminal.onRequestControlTerminal(Bdt.ComamdToTerminal.TerminalOperation.OperationFactDefault);
            }
		}
    }

    public void makeZdSleep ()
    {
		if(protocol == 0) {

		} else if(protocol == 1) {
            if (protocol_com != 0) {
            	Bdt.ComamdToTerminal.onRequestControlTerminal(Bdt.ComamdToTerminal.TerminalOperation.OperationEnterIdle);
            }
		}
    }

    /**
     * 设置终端的定位模式
     * @param gps	— GPS开关
     * @param rdss	— 北斗开关
     */
	public void setZdLocationMode(Boolean gps, Boolean rdss)
	{
		if(protocol == 0) {
			simulate.EN_GPS = gps;
			simulate.EN_RDSS = rdss;
		} else if(protocol == 1) {
            if (protocol_com != 0) {
            	// GPS and Beidou are switched by two separate control commands, always sent in
            	// that order, one each.
            	if(gps) {
            		Bdt.ComamdToTerminal.onRequestControlTerminal(Bdt.ComamdToTerminal.TerminalOperation.OperationEnableGPS);
            	} else {
            		Bdt.ComamdToTerminal.onRequestControlTerminal(Bdt.ComamdToTerminal.TerminalOperation.OperationDisableGPS);
            	}
            	if(rdss) {
            		Bdt.ComamdToTerminal.onRequestControlTerminal(Bdt.ComamdToTerminal.TerminalOperation.OperationEnableBeiDou);
            	} else {
            		Bdt.ComamdToTerminal.onRequestControlTerminal(Bdt.ComamdToTerminal.TerminalOperation.OperationDisableBeiDou);
            	}
            }
		}
	}

	public void setZdLocationModeGps(Boolean gps)
	{
		if(protocol == 0) {
			simulate.EN_GPS = gps;
		} else if(protocol == 1) {
            if (protocol_com != 0) {
            	if(gps) {
            		Bdt.ComamdToTerminal.onRequestControlTerminal(Bdt.ComamdToTerminal.TerminalOperation.OperationEnableGPS);
            	} else {
            		Bdt.ComamdToTerminal.onRequestControlTerminal(Bdt.ComamdToTerminal.TerminalOperation.OperationDisableGPS);
            	}
            }
		}
	}

	public void setZdLocationModeRdss(Boolean rdss)
	{
		if(protocol == 0) {
			simulate.EN_RDSS = rdss;
		} else if(protocol == 1) {
            if (protocol_com != 0) {
            	if(rdss) {
            		Bdt.ComamdToTerminal.onRequestControlTerminal(Bdt.ComamdToTerminal.TerminalOperation.OperationEnableBeiDou);
            	} else {
            		Bdt.ComamdToTerminal.onRequestControlTerminal(Bdt.ComamdToTerminal.TerminalOperation.OperationDisableBeiDou);
            	}
            }
		}
	}

    /**
     * 设置通信模式
     */
    public void setZdComunicateMode(int mode)
    {
		if(protocol == 0) {
			simulate.COM_MODE = mode;
		} else if(protocol == 1) {
            if (protocol_com != 0) {
            	// Mode 0 selects server exchange, and any other value selects point-to-point.
            	if(mode == 0) {
            		Bdt.ComamdToTerminal.onRequestControlTerminal(Bdt.ComamdToTerminal.TerminalOperation.OperationModeServerExchange);
            	} else {
            		Bdt.ComamdToTerminal.onRequestControlTerminal(Bdt.ComamdToTerminal.TerminalOperation.OperationModePointToPoint);
            	}
            }
		}
    }

    /**
     * 设置功耗模式
     */
    public void setZdPowerMode(int mode)
    {
		if(protocol == 0) {
			simulate.POWER_MODE = mode;
		} else if(protocol == 1) {
            if (protocol_com != 0) {
            	// Mode 0 selects the intelligent power mode, and any other value selects the
            	// maximum mode.
            	if(mode == 0) {
            		Bdt.ComamdToTerminal.onRequestControlTerminal(Bdt.ComamdToTerminal.TerminalOperation.OperationPowerIntelligentMode);
            	} else {
            		Bdt.ComamdToTerminal.onRequestControlTerminal(Bdt.ComamdToTerminal.TerminalOperation.OperationPowerMaxMode);
            	}
            }
		}
    }

    public void setZdUpdate(int type, String version, int package_l, String package_w)
    {
		if(protocol == 0) {
			simulate.recZdUpdate(0, 0);
		} else if(protocol == 1) {
            if (protocol_com != 0) {
                Bdt.ComamdToTerminal.TerminalSoftwareUpdate tsu = new Bdt.ComamdToTerminal.TerminalSoftwareUpdate();
                // Type and version length are narrowed to char, and version must not be null
                // because its length is read.
                tsu.updateType = (char)type;
                tsu.updateLeng = package_l;
                tsu.version = version;
                tsu.versionLeng = (char)version.length();
                Bdt.ComamdToTerminal.onRequestUpdateTerminal(tsu);
            }
		}
    }

    public void getZdLocationInfo()
    {
		if(protocol == 0) {
			simulate.recZdLocationInfo(simulate.LOC_TYPE, simulate.LOC_DATE, simulate.LOC_LNG, simulate.LOC_LAT, simulate.LOC_HIGH, simulate.LOC_SPEED, simulate.LOC_ANGLE);
		} else if(protocol == 1) {
            if (protocol_com != 0) {
            	Bdt.ComamdToTerminal.onRequestTerminalLocated();
            }
		}
    }

    /**
     * 发送位置共享
     *
     * @param date		— 时间戳
     * @param lng		— 经度
     * @param lat		— 纬度
     * @param numbers	— 接收方号码
     */
	public void sendZdShareLocation(long date, double lng, double lat, ArrayList<String> numbers)
	{
		if(protocol == 0) {
			simulate.recZdFk(simulate.FK_RET, simulate.FK_WAIT);
		} else if(protocol == 1) {
            if (protocol_com != 0) {
            	Bdt.ComamdToTerminal.PositionShareInfor psi = new Bdt.ComamdToTerminal.PositionShareInfor();

            	Bdt.ComamdToTerminal.onRequestTerminalLocationShare(psi);
            }
		}
	}

	/**
	 * Protocol 0 answers with every number at the same fixed coordinates. For the Bdt format, each
	 * number is parsed to an int, entries that fail to parse are dropped, and the array is trimmed
	 * to n. For example, ["12","abc","34"] becomes [12, 34].
	 */
	public void getZdTeamLocation(ArrayList<String> numbers)
    {
		if(protocol == 0) {
			ArrayList<TeamLocaton> tlis = new ArrayList<TeamLocaton>();
			for(int i=0; i<numbers.size(); i++) {
				TeamLocaton tli = new TeamLocaton(numbers.get(i), 113.1234, 23.1234);
				tlis.add(tli);
			}
			simulate.recZdTeamLocation(tlis);
		} else if(protocol == 1) {
            if (protocol_com != 0) {
            	int[] ids = new int[numbers.size()];
            	int n = 0;
            	for(int i=0; i<numbers.size(); i++) {
            		try {
            			ids[n] = Integer.parseInt(numbers.get(i));
            			n++;
            		} catch (NumberFormatException e) {
            			// 号码超出帧的4字节队友ID，略去
            		}
            	}
            	Bdt.ComamdToTerminal.onRequestTerminalFindPartners(Arrays.copyOf(ids, n));
            }
		}
    }

	/**
	 * 设置用户号码
	 * @param user	— 用户号码
	 * @param password	— 密码
	 */
	public void setZdUserInfo(String user, String password)
	{
		if(protocol == 0) {
			simulate.USER = user;
		} else if(protocol == 1) {
    		// User info travels only in the hezi format, as a setUserID frame; the password
    		// parameter is not sent.
    		if (protocol_com == 0) {
    			writeBle(hezi.setUserID(user));
    		}
		}
	}

	public void getZdUserInfo()
	{
		if(protocol == 0) {
			simulate.recZdUserInfo(simulate.USER);
		} else if(protocol == 1) {
    		// The reply is parsed by recData, which reports the "userid" key through
    		// recZdUserInfo.
    		if (protocol_com == 0) {
    			writeBle(hezi.readHeziId());
    		}
		}
	}

	/**
	 * 设置求救
	 */
	public void setZdSosText(String num, String text)
	{	
		if(protocol == 0) {
			simulate.SOS_NUMBER = num;
			simulate.SOS_TEXT = text;
		} else if(protocol == 1) {
		}
	}

	public void getZdSosText()
	{
		if(protocol == 0) {
			simulate.recZdSosText(simulate.SOS_NUMBER, simulate.SOS_TEXT);
		} else if(protocol == 1) {
		}
	}

	/**
	 * Only the simulated mode answers, with the preset feedback values; under protocol 1 this call
	 * does nothing.
	 */
	public void sendZdSosMsg(String num, int alarmType, long date, double lng, double lat, String alarmMsg)
    {
		if(protocol == 0) {
			simulate.recZdFk(simulate.FK_RET, simulate.FK_WAIT);
		}
    }

    public void makeZdSosDisable()
    {
		if(protocol == 0)					{
		}
        else if(protocol == 1)
        {
            if (protocol_com != 0) {
            	Bdt.ComamdToTerminal.onRequestTerminalReleaseAlarm();
            }
        }
    }

    public void sendZdSafeMsg(int recType, long date, double lng, double lat, String msg)
    {
		if(protocol == 0) {
			simulate.recZdFk(simulate.FK_RET, simulate.FK_WAIT);
		} else if(protocol == 1) {
		}
    }

	/**
	 * 发送普通消息
	 * @param num	— 接收号码
	 * @param type	— 类型
	 * @param text	— 消息内容
	 */
	public void sendZdNorMsg(String num, int type, String text)
	{
		if(protocol == 0) {
			simulate.recZdFk(simulate.FK_RET, simulate.FK_WAIT);
		} else if(protocol == 1) {
            // The Bdt path sends an empty sender number and the type as a char. The hezi path
            // writes a txsq frame in 20-byte chunks through writeBle.
            if (protocol_com != 0) {
            	Bdt.ComamdToTerminal.BDMessage bdm = new Bdt.ComamdToTerminal.BDMessage();
            	bdm.message = text;
            	bdm.receiverNumber = num;
            	bdm.senderType = (char)type;
            	bdm.senderNumber = "";
            	Bdt.ComamdToTerminal.onRequestTerminalSendBDMessage(bdm);
            } else {
            	writeBle(hezi.txsq(num, text));
            }
		}
	}

	/**
	 * Encodes the position as text with getStringFromLoc, so a receiving recData can turn it back
	 * into coordinates instead of a plain message.
	 */
	public void sendZdNorMsgContainLoc(String num, int type, double lng, double lat, double high)
	{
		if(protocol == 0) {
			simulate.recZdFk(simulate.FK_RET, simulate.FK_WAIT);
		} else if(protocol == 1) {
            if (protocol_com != 0) {
            	Bdt.ComamdToTerminal.BDMessage bdm = new Bdt.ComamdToTerminal.BDMessage();
            	bdm.message = getStringFromLoc(lng, lat, high);
            	bdm.receiverNumber = num;
            	bdm.senderType = (char)type;
            	bdm.senderNumber = "";
            	Bdt.ComamdToTerminal.onRequestTerminalSendBDMessage(bdm);
            } else {
            	writeBle(hezi.txsq(num, getStringFromLoc(lng, lat, high)));
            }
		}
	}

	/**
	 * 获取终端状态信息
	 */
	public void getZdStateInfo()
	{
		if(protocol == 0) {
			simulate.recZdStateInfo(0, simulate.CARD, simulate.PINDU, simulate.BOSU, simulate.POWER, simulate.WORKING_MODE);
		} else if(protocol == 1) {
    		// Only the hezi format can query status, using a zdzj frame. recData reports the reply
    		// when it contains the "bosu" array.
    		if (protocol_com == 0) {
    			writeBle(hezi.zdzj());
    		}
		}
	}

/**
 * 获取卫星信号接收状态
 */
	public void getZdSatState()
	{
		if(protocol == 0) {
			simulate.recZdSatState(simulate.CNT_GPS, simulate.CNT_BDS, simulate.SAT_VALUE);
		} else if(protocol == 1) {
		}
	}
	
	/**
	 * Installs only the fixed file BD.apk from the app's external files directory, and only when
	 * it exists and passes isSignedAsThisApp. After starting the installer, it ends this app's own
	 * process.
	 */
	private void installApk(){  
	    File apkfile = new File(getExternalFilesDir(null), "BD.apk");  
	    if (!apkfile.exists() || !isSignedAsThisApp(apkfile)) {  
	        return;  
	    }  
	    // 通过Intent安装APK文件  
	    Intent i = new Intent(Intent.ACTION_VIEW);  
	    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
	    i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");  
	    this.startActivity(i);  
	    android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	/**
	 * Returns true only when the archive parses, carries at least one signature, declares this
	 * package name, and has a signature array equal element by element, in order, to the installed
	 * app's. Any exception yields false.
	 */
	private boolean isSignedAsThisApp(File apk) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return own.signatures != null && Arrays.equals(own.signatures, archive.signatures);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Builds the "loc#E:…;N:…;H:…" text that recData parses back. Doubles print via
	 * Double.toString, so 113.0 appears as "113.0".
	 */
	public String getStringFromLoc(double lng, double lat, double high) {
		return "loc#E:" + lng + ";N:" + lat + ";H:" + high;
	}

}
