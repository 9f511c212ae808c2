/*
 * Drives a status screen for a connected terminal: it fills text fields and six signal bars from
 * the terminal callbacks it receives as an AgentListener, shows the newest stored message and a
 * list of stored team locations, and turns readings from the accelerometer and magnetometer into a
 * compass heading. While it is resumed it is registered with BDApp.agentListeners and the sensor
 * manager, and a Timer ticks a main-thread Handler each second to refresh the status line from
 * BDApp's shared connection and wait-counter state. Two dialogs each let the user pick up to three
 * teammate contacts from the contact store. One sends the phone's own position to them, and the
 * other requests theirs. Requested positions come back through onZdTeamLocation, are saved by
 * LocationHelper and redisplayed, and tapping the map icon or a list row opens a geo: URI for the
 * chosen coordinates.
 */
package com.bd.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.bd.AgentListener;
import com.bd.BDApp;
import com.bd.R;
import com.bd.dao.ContactDB;
import com.bd.dao.ContactHelper;
import com.bd.dao.LocationHelper;
import com.bd.dao.MessageDB;
import com.bd.dao.MessageHelper;
import com.bd.entity.TeamLocaton;
import com.bd.util.SunRiseSet;
import com.braleria.DateHelper;
import com.braleria.DisplayHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Views are bound in onCreateView, so the callbacks, handler and sensor listener that write to
 * them depend on it having run; terminal callbacks reach this fragment while it is resumed, since
 * it joins BDApp.agentListeners in onResume and leaves in onPause.
 */
public class NewsFragment extends Fragment implements AgentListener {
	
	private View mView;
	private TextView tv_lng,tv_lat,tv_high,tv_sign,tv_id,tv_power,tv_status;
	private TextView tv_pindu,tv_sunrise,tv_sundown,tv_altitude,tv_speed;
	private TextView mgs_name,mgs_text,mgs_time,mgs_type,mgs_loc;
	private Button btn_connect,btn_sos,btn_safe;
	private ImageView iv_compass;
	private TextView tv_compass;
	private RelativeLayout rl_compass;
	private ImageView gotoMap;
	
	private ImageView signal1,signal2,signal3,signal4,signal5,signal6;
	
	ImageView iv_findloc;
	ImageView iv_showmap;
	ImageView iv_shareloc;
	ListView listView;
	ScrollView scrollView;
	String[] numbers = null; 
	
	/**
	 * Created in onResume and cancelled and nulled in onPause, so each resume starts a fresh
	 * timer; a cancelled java.util.Timer cannot schedule new tasks.
	 */
	private Timer timer;
	private SensorManager sm = null;
	private Sensor aSensor = null;
	private Sensor mSensor = null;
	
	/**
	 * Built in onCreateView on the main thread, so its callback may touch views even though the
	 * Timer's own thread sends the messages.
	 */
	Handler handler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sensor handles are fetched once here and reused by onResume, which registers the
		// listener again after onPause has unregistered it.
		sm = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
		aSensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mSensor = sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		sm.registerListener(myListener, aSensor, SensorManager.SENSOR_DELAY_GAME);
		sm.registerListener(myListener, mSensor, SensorManager.SENSOR_DELAY_GAME);	
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		mView = inflater.inflate(R.layout.fragment_news, container, false);
		tv_lng = (TextView) mView.findViewById(R.id.textView3);
		tv_lat = (TextView) mView.findViewById(R.id.textView4);
		tv_high = (TextView) mView.findViewById(R.id.textView5);
		tv_sign = (TextView) mView.findViewById(R.id.textView6);
		tv_id = (TextView) mView.findViewById(R.id.textView7);
		tv_power = (TextView) mView.findViewById(R.id.textView8);
		tv_status = (TextView) mView.findViewById(R.id.textView9);
		tv_pindu = (TextView) mView.findViewById(R.id.textView10);
		tv_sunrise = (TextView) mView.findViewById(R.id.TextView02);
		tv_sundown = (TextView) mView.findViewById(R.id.TextView01);
		tv_altitude = (TextView) mView.findViewById(R.id.TextView03);
		tv_speed = (TextView) mView.findViewById(R.id.textView19);
		
		signal1 = (ImageView) mView.findViewById(R.id.imageView8);
		signal2 = (ImageView) mView.findViewById(R.id.imageView7);
		signal3 = (ImageView) mView.findViewById(R.id.imageView6);
		signal4 = (ImageView) mView.findViewById(R.id.imageView5);
		signal5 = (ImageView) mView.findViewById(R.id.imageView4);
		signal6 = (ImageView) mView.findViewById(R.id.imageView3);
		
		mgs_name = (TextView) mView.findViewById(R.id.textView14);
		mgs_loc = (TextView) mView.findViewById(R.id.textView15);
		mgs_text = (TextView) mView.findViewById(R.id.textView16);
		mgs_time = (TextView) mView.findViewById(R.id.textView17);
		mgs_type = (TextView) mView.findViewById(R.id.textView18);
		
		btn_connect = (Button) mView.findViewById(R.id.Button1);
		btn_sos = (Button) mView.findViewById(R.id.button1);
		btn_safe = (Button) mView.findViewById(R.id.button2);
		
		iv_compass = (ImageView) mView.findViewById(R.id.imageView2);
		tv_compass = (TextView) mView.findViewById(R.id.textView1);
		gotoMap = (ImageView) mView.findViewById(R.id.imageView1);
		
		
		listView = (ListView) mView.findViewById(R.id.listView1);
		listView.setOnItemClickListener(itemListener);
		
		iv_findloc = (ImageView) mView.findViewById(R.id.iv_findloc);
		iv_showmap = (ImageView) mView.findViewById(R.id.iv_showmap);
		iv_shareloc = (ImageView) mView.findViewById(R.id.iv_shareloc);
		scrollView = (ScrollView) mView.findViewById(R.id.ScrollView1);
		
		iv_shareloc.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("最多选择3个队友");
				// The click shows a toast and returns, without building a dialog, when no terminal
				// is connected or point-to-point mode is on.
				if(!BDApp.getInstance().mConnected){
					DisplayHelper.Show(getActivity(), "未连接终端！");
					return;
				}else if(BDApp.isP2P){
					DisplayHelper.Show(getActivity(), "当前为点对点模式，请切换为服务器转发模式！");
					
					return;
				}else{
					
					// Opens the contact store for the current user number before querying it for
					// rows of the teammate type.
					ContactHelper.initDatabase(getActivity(), BDApp.userNumber);
					Cursor cursor = ContactHelper.getOneRecordByType("队友");
					int cnt = cursor.getCount();
					if(cnt>0){
						// names, numbers and flags are fields shared with the find-location
						// dialog. Each click rebuilds them from the name and phone columns, so a
						// dialog's indexes always match its own list.
						names = new String[cnt];
						numbers = new String[cnt]; 
						flags = new boolean[cnt];
						cursor.moveToFirst(); // 指向第一个
						int i = 0;
						while (!cursor.isAfterLast()) {
							names[i]=cursor.getString(ContactDB.name);
							numbers[i]=cursor.getString(ContactDB.phone);
							i++;
							cursor.moveToNext();
						}
						cursor.close();
						
						// Cleared so choices from an earlier dialog don't carry over; flags is
						// newly allocated above, so every item starts unchecked.
						find_numbers.clear();
						// Checking adds the row's number and unchecking removes one matching
						// entry, so find_numbers tracks the checked rows as long as their numbers
						// are distinct.
						builder.setMultiChoiceItems(names, flags,
								new DialogInterface.OnMultiChoiceClickListener() {
							    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
							    	if(isChecked){
										String number=numbers[which];
										find_numbers.add(number);
							    	}else{
										String number=numbers[which];
										find_numbers.remove(number);
							    	}

							    }
						});
						builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,	int which) {
										// An empty selection sends nothing; the limit is checked
										// on confirm rather than while ticking, so four ticks show
										// the limit toast and send nothing.
										if(find_numbers.isEmpty()==false){
											if(find_numbers.size()>3){
												DisplayHelper.Show(getActivity(), "至多选择3个队友");
											}else{
												long date = DateHelper.getDateCurrent();
												// Sends the phone's current GPS longitude and
												// latitude, read from BDApp and stamped with the
												// current time, to the chosen numbers.
												BDApp.getInstance().sendZdShareLocation(date, BDApp.getInstance().gpsLongitude, BDApp.getInstance().gpsLatitude, find_numbers);
												
												DisplayHelper.Show(getActivity(), "已发送");
												dialog.dismiss();
											}
										}

									}
						});
						builder.setNegativeButton("取消",new DialogInterface.OnClickListener(){
									public void onClick(DialogInterface dialog,	int which) {
												dialog.dismiss();
									}
						});		
					}else{
						
						// With no teammates the cursor is still closed, and the dialog shows a
						// single entry that cancels it when tapped.
						cursor.close();
						builder.setItems(new String[] {"通讯录无队友"},
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
							}
						});
					}
					Dialog dialog = builder.create();
					dialog.setCanceledOnTouchOutside(false);// 设置点击屏幕Dialog不消失
					dialog.show();

				}	
				
				
			}
			
		});
		
		
		iv_showmap.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// A one-item confirmation dialog; choosing the item closes the dialog and opens
				// AMapActivity.
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("显示地图")
				       .setItems(new String[] {"确定"},
				    		   new DialogInterface.OnClickListener() {
				    			   public void onClick(DialogInterface dialog, int which) {
				    				   dialog.cancel();
				    				   startActivity(new Intent(getActivity(), AMapActivity.class));
				    			   }
				    		   });

			    Dialog dialog = builder.create();
			    dialog.show();
			}
			
		});
		
		iv_findloc.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Same connection checks, contact query and selection dialog as the share button;
				// only the confirm action differs, asking BDApp for the chosen teammates'
				// locations, whose answers arrive later in onZdTeamLocation.
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("最多选择3个队友");
				if(!BDApp.getInstance().mConnected){
					DisplayHelper.Show(getActivity(), "未连接终端！");
					return;
				}else if(BDApp.isP2P){
					DisplayHelper.Show(getActivity(), "当前为点对点模式，请切换为服务器转发模式！");
					
					return;
				}else{

					ContactHelper.initDatabase(getActivity(), BDApp.userNumber);
					Cursor cursor = ContactHelper.getOneRecordByType("队友");
					int cnt = cursor.getCount();
					if(cnt>0){
						names = new String[cnt];
						numbers = new String[cnt]; 
						flags = new boolean[cnt];
						cursor.moveToFirst(); // 指向第一个
						int i = 0;
						while (!cursor.isAfterLast()) {
							names[i]=cursor.getString(ContactDB.name);
							numbers[i]=cursor.getString(ContactDB.phone);
							i++;
							cursor.moveToNext();
						}
						cursor.close();
						
						find_numbers.clear();
						builder.setMultiChoiceItems(names, flags,
								new DialogInterface.OnMultiChoiceClickListener() {
							    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
							    	if(isChecked){
										String number=numbers[which];
										find_numbers.add(number);
							    	}else{
										String number=numbers[which];
										find_numbers.remove(number);
							    	}

							    }
						});
						builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,	int which) {
										if(find_numbers.isEmpty()==false){
											if(find_numbers.size()>3){
												DisplayHelper.Show(getActivity(), "至多选择3个队友");
											}else{
												BDApp.getInstance().getZdTeamLocation(find_numbers);
												DisplayHelper.Show(getActivity(), "已发送");
												dialog.dismiss();
											}
										}

									}
						});
						builder.setNegativeButton("取消",new DialogInterface.OnClickListener(){
									public void onClick(DialogInterface dialog,	int which) {
												dialog.dismiss();
									}
						});		
					}else{
						
						cursor.close();
						builder.setItems(new String[] {"通讯录无队友"},
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
							}
						});
					}
					Dialog dialog = builder.create();
					dialog.setCanceledOnTouchOutside(false);// 设置点击屏幕Dialog不消失
					dialog.show();
				}
				
			}
			
		});
		
		
		
		gotoMap.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				float[] result2 = new float[2];
				result2[0] = (float)BDApp.getInstance().gpsLatitude;
				result2[1] = (float)BDApp.getInstance().gpsLongitude;
        		// A longitude of 2 or less, such as 0, is taken to mean there is no fix yet and
        		// only shows a toast.
        		if(result2[1]>2){
    				// Locale.US keeps the decimal separator a '.', which a comma-decimal locale
    				// would not, and %f writes six decimals, e.g. geo:39.908720,116.397480.
    				String location = String.format(Locale.US, "geo:%f,%f?q=位置", result2[0],result2[1]);
    				Intent intent2 = new Intent(Intent.ACTION_VIEW,Uri.parse(location));
    				getActivity().startActivity(intent2);
        		}else{
        			DisplayHelper.Show(getActivity(), "暂未定位，请稍候...");
        		}
			}
			
		});
		
		

		rl_compass = (RelativeLayout) mView.findViewById(R.id.relativelayout_compass);
		rl_compass.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),CompassActivity.class);
				getActivity().startActivity(intent);
				
			}
			
		});
		
		tv_lng.setTextColor(Color.BLACK);
		tv_lat.setTextColor(Color.BLACK);
		tv_high.setTextColor(Color.BLACK);
		tv_sign.setTextColor(Color.BLACK);
		tv_id.setTextColor(Color.BLACK);
		tv_power.setTextColor(Color.BLACK);
		tv_status.setTextColor(Color.BLACK);
		tv_pindu.setTextColor(Color.BLACK);
		tv_speed.setTextColor(Color.BLACK);
			
		
		btn_connect.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// connectZd's result decides whether the device-picking screen opens; on false
				// nothing further happens here.
				boolean isDevice = BDApp.getInstance().connectZd();
				if(isDevice==true){
					Intent intent = new Intent(getActivity(), ConnectDeviceActivity.class);
					startActivity(intent);
				}

			}
			
		});
		btn_safe.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SendSafeActivity.class);
				startActivity(intent);
			}
			
		});
		btn_sos.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SendSOSActivity.class);
				startActivity(intent);
			}
			
		});
		
		
		// The initial button state mirrors BDApp.mConnected; afterwards onZdUserInfo and
		// onBDTDisconnectSuccess switch the same three buttons.
		if(BDApp.getInstance().mConnected){
			btn_connect.setVisibility(View.INVISIBLE);
			btn_safe.setVisibility(View.VISIBLE);
			btn_sos.setVisibility(View.VISIBLE);
		}else{
			btn_connect.setVisibility(View.VISIBLE);
			btn_safe.setVisibility(View.INVISIBLE);
			btn_sos.setVisibility(View.INVISIBLE);
		}
				
		// Puts labels with empty values in place until the first state report or setLoc fills
		// them.
		initText();
		
		handler = new Handler(new Handler.Callback(){

			@Override
			public boolean handleMessage(Message msg) {
				
				// A pending wait count takes priority over the connection state, e.g. sentWaitSec
				// 5 shows a 5-second wait even when connected. Returning false passes the message
				// on to the Handler's own handleMessage, which does nothing here.
				if(BDApp.getInstance().sentWaitSec>0){
					tv_status.setText("状态：请等待" + BDApp.getInstance().sentWaitSec + "s");
				}else{
					if(BDApp.getInstance().mConnected){
						tv_status.setText("状态：空闲");
					}else if(BDApp.getInstance().mConnected==false){
						tv_status.setText("状态：未连接");
					}
				}


				return false;
			}
			
		});
		
				
		return mView;
	}
	
	public void initText(){
		tv_id.setText("卡号：");
		tv_power.setText("电量：");
		tv_status.setText("状态：");
		tv_pindu.setText("频度：");
		tv_sunrise.setText("日出：");
		tv_sundown.setText("日落：");
		tv_altitude.setText("海拔：");
		tv_sign.setText("北斗信号：");
		tv_speed.setText("速度：");
	}
	
	/**
	 * Longitude and latitude labels are cut to 10 characters, e.g. 116.3974123 gives "E:116.3974",
	 * while height is shown in full; loc, with today's date, drives the sunrise and sunset
	 * calculation, and lng and lat only feed the labels.
	 */
	public void setLoc(Location loc, double lng,double lat,double high,double speed){
		String str_e = "E:" + lng;
		String str_n = "N:" + lat;
		String str_a = "H:" + high;
		if(str_e.length()>10){
			str_e = str_e.substring(0, 10);
		}
		if(str_n.length()>10){
			str_n = str_n.substring(0, 10);
		}
		tv_lng.setText(str_e);
		tv_lat.setText(str_n);
		tv_high.setText(str_a);

		tv_altitude.setText("海拔：" + high + "米");
		tv_speed.setText("速度：" + (float) speed + "m/s");
		// 根据坐标和时间计算日出日落
		String sunrise = SunRiseSet.getSunrise(loc, Calendar.getInstance());
		String sunset = SunRiseSet.getSunset(loc, Calendar.getInstance());
		tv_sunrise.setText("日出：" + sunrise);
		tv_sundown.setText("日落：" + sunset);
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
        // Undoes what onResume set up: page tracking, terminal callbacks, sensor updates and the
        // status timer.
        MobclickAgent.onPageEnd("News");
        BDApp.agentListeners.remove(this);
        sm.unregisterListener(myListener);
        
    	if(timer!=null){
    		timer.cancel();
    		timer = null;
    	}
    }   
   
    @Override  
    public void onResume() {  
    	super.onResume();
    	MobclickAgent.onPageStart("News");
    	// Paired with the removal in onPause, this limits terminal callbacks to the time the
    	// fragment is resumed.
    	BDApp.agentListeners.add(this);
    	sm.registerListener(myListener, aSensor, SensorManager.SENSOR_DELAY_GAME);
		sm.registerListener(myListener, mSensor, SensorManager.SENSOR_DELAY_GAME);
    	
    	timer = new Timer();  
    	// First tick after 2 s, then one every 1 s; the task runs on the timer's thread, so it
    	// only posts an empty message and leaves the view update to the handler.
    	timer.schedule(new TimerTask(){  
			public void run() {				
				handler.sendEmptyMessage(1);	
			}  
    	}, 2000, 1000);
        
    	// 查询并显示消息
    	MessageHelper.initDatabase(getActivity(), BDApp.loginUserId);
    	// Both the message store and the location store are opened for the logged-in user before
    	// each refresh, so every resume redraws from that user's data.
    	ShowListView();
    	
    	LocationHelper.initDatabase(getActivity(), BDApp.loginUserId);
    	ShowListViewLoc();
    	
    }
       
    public void ShowListView() {
    	// Fills the single message panel from the cursor's last row only; earlier rows are not
    	// shown.
    	Cursor cursor = MessageHelper.getOneRecRecord();
    	String loc = "";
		if(cursor.moveToLast()){
 
				String sender = cursor.getString(MessageDB.number);
				long date = cursor.getLong(MessageDB.date);
				String body = cursor.getString(MessageDB.body);
				String name = cursor.getString(MessageDB.name);
				String bdtype = cursor.getString(MessageDB.type);
				
				// The type string sets the text colour, and an unrecognised type keeps the view's
				// previous colour. Only the location type fills loc from the row's lng and lat
				// columns, so every other type clears the position line. The type column must be
				// non-null for these comparisons.
				if(bdtype.equals("信息")){
					mgs_type.setTextColor(Color.DKGRAY);
					
				}
				else if(bdtype.equals("位置")){
					mgs_type.setTextColor(Color.BLUE);
					
					String str_e = cursor.getString(MessageDB.lng);
					String str_n = cursor.getString(MessageDB.lat);
					loc = "位置：E:" + str_e + " N:" + str_n;
				}
				else if(bdtype.equals("SOS")){
					mgs_type.setTextColor(Color.RED);
					
				}
				else if(bdtype.equals("报平安")){
					mgs_type.setTextColor(Color.GREEN);
					
				}
				
				mgs_name.setText(name+"(" + sender + ")");
				mgs_text.setText("内容：" + body);	
				// The stored date is a long timestamp, formatted here with the yyyyMMddHHmmss
				// pattern from DateHelper.
				String str_time = DateHelper.getDateWhen(DateHelper.yyyyMMddHHmmss, date);
				mgs_time.setText("时间：" + str_time);
				mgs_type.setText(bdtype);
				mgs_loc.setText(loc);
			
			
		}else{
			// An empty store clears every field and shows a placeholder in the name line.
			mgs_name.setText("无动态");
			mgs_text.setText("");	
			mgs_time.setText("");
			mgs_type.setText("");	
			mgs_loc.setText("");
		}


		cursor.close();
    }
    
    public void ShowListViewLoc(){
    	
    	try{
    		
    		// Each key in the from-array binds to the view id at the same position, e.g. "lat" to
    		// R.id.tv_lat; the row click handler reads the tv_lat and tv_lng views back.
    		SimpleAdapter adapter = new SimpleAdapter(
    				getActivity(),
    				getData(),
    				R.layout.item_location,
    				new String[] { "number", "name","lng","date","lat","high","time" },
    				new int[] { R.id.tv_number, R.id.tv_name, R.id.tv_lng, R.id.tv_date, R.id.tv_lat,R.id.tv_high,R.id.tv_time });

    			// Any exception while building or setting the adapter is swallowed, leaving the
    			// list as it was.
    			listView.setAdapter(adapter);

    		}catch(Exception e){

    		}
		// Posted to the view's queue rather than run immediately, returning the outer ScrollView
		// to its top after the list update.
		scrollView.post(new Runnable(){

			@Override
			public void run() {
				scrollView.scrollTo(0, 0);
			}
			
		});


    }
    
    

	OnItemClickListener itemListener = new OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Coordinates are read back from the clicked row's text, so tv_lat and tv_lng must
			// hold plain numbers; the same longitude-above-2 test as the map icon chooses between
			// opening the map and showing the no-fix toast.
			TextView tv_lat = (TextView) view.findViewById(R.id.tv_lat);
			TextView tv_lng = (TextView) view.findViewById(R.id.tv_lng);
			
			float[] result2 = new float[2];
    		result2[0] = Float.parseFloat(tv_lat.getText().toString());
    		result2[1] = Float.parseFloat(tv_lng.getText().toString());
    		if(result2[1]>2){
				// 调用本地地图
				String location = String.format(Locale.US, "geo:%f,%f?q=位置", result2[0],result2[1]);
				Intent intent2 = new Intent(Intent.ACTION_VIEW,Uri.parse(location));
				getActivity().startActivity(intent2);
    		}else{
    			DisplayHelper.Show(getActivity(), "暂未定位，请稍候...");
    		}				
			
		}
		
	};
	

	private List<Map<String, Object>> getData() {
		return LocationHelper.getLastList();
	}

	

	/**
	 * Returns the text from "N:" up to the first ';', e.g. "E:116.3 N:39.9;" gives "N:39.9". A
	 * message without "N:", or one starting with it, yields null; otherwise a ';' must come after
	 * the "N:".
	 */
	public String getLocFromString(String mgs){
		String loc = null;
		if(mgs.indexOf("N:")>0){
			loc = mgs.substring(mgs.indexOf("N:"), mgs.indexOf(";"));
		}		
		
		return loc;
	}
	
	/**
	 * Arguments map in order, s1 to signal1 through s6 to signal6, each through getSignalImage.
	 */
	private void setSignalImage(int s1,int s2,int s3,int s4,int s5,int s6){
		signal1.setImageDrawable(getResources().getDrawable(getSignalImage(s1)));
		signal2.setImageDrawable(getResources().getDrawable(getSignalImage(s2)));
		signal3.setImageDrawable(getResources().getDrawable(getSignalImage(s3)));
		signal4.setImageDrawable(getResources().getDrawable(getSignalImage(s4)));
		signal5.setImageDrawable(getResources().getDrawable(getSignalImage(s5)));
		signal6.setImageDrawable(getResources().getDrawable(getSignalImage(s6)));
	}
	
	/**
	 * Levels 0 to 4 pick the matching drawable; any other value, such as 5 or -1, falls back to
	 * signal0.
	 */
	private int getSignalImage(int i){
		int r = R.drawable.signal0;
		switch(i){
		case 0:
			r = R.drawable.signal0;
			break;
		case 1:
			r = R.drawable.signal1;
			break;
		case 2:
			r = R.drawable.signal2;
			break;
		case 3:
			r = R.drawable.signal3;
			break;		
		case 4:
			r = R.drawable.signal4;
			break;
		}
		
		return r;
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
	}

	@Override
	public void onBDTDisconnectSuccess() {
		// Returns to the disconnected layout, where the connect button is the one visible.
		btn_connect.setVisibility(View.VISIBLE);
		btn_safe.setVisibility(View.INVISIBLE);
		btn_sos.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onZdTimegapInfo(int t1, int cnt, int t2,
			int t3, int t4) {
	}

	@Override
	public void onZdCenterNumber(String receverCard) {
	}

	@Override
	public void onZdBluetoothName(String name) {
	}

	@Override
	public void onZdSpeakerModeAndVolume(int mode, int yl) {
	}

	@Override
	public void onZdParamInfo(int t1, int cnt, int t2, int t3,
			int t4, String center, String blename, int mode, int value) {
	}

	@Override
	public void onZdVersion(String text_v, String hard_v, String soft_v) {
	}

	@Override
	public void onZdUpdate(int type, int ret) {
	}


	@Override
	public void onZdLocationInfo(int flag, long date, double lng, double lat,
			double high, double speed, double trackangle) {

	}

	@Override
	public void onZdUserInfo(String number) {
		// Receiving the user number is treated as being connected, so the send buttons replace the
		// connect button.
		btn_connect.setVisibility(View.INVISIBLE);
		btn_safe.setVisibility(View.VISIBLE);
		btn_sos.setVisibility(View.VISIBLE);
	}

	@Override
	public void onZdFk(int zt, int time) {
		// Shows the time in seconds; the status handler rewrites this line on its next one-second
		// tick.
		tv_status.setText("状态：" + time + "s");
	}

	@Override
	public void onZdRecMsg(int ttype, String number, String msgStr) {
	}

	@Override
	public void onZdStateInfo(int alarmtype, String txsuo, int pindu, int[] bosu,
			int electric, int wordmode) {
		// One state report fills card number, battery, the six signal bars and the interval, which
		// is shown in seconds.
		tv_id.setText("卡号：" + txsuo);
		tv_power.setText("电量：" + electric + "%");
		// bosu must hold at least six entries, one per signal bar.
		setSignalImage(bosu[0],
				bosu[1],
				bosu[2],
				bosu[3],
				bosu[4],
				bosu[5]);
		tv_pindu.setText("频度：" + pindu + "s");
		
	}

	@Override
	public void onZdSatState(int gpscnt, int rdsscnt, int qiangdu) {
	}

	@Override
	public void onZdRecMsgSafe(String from, String text, double lng, double lat,
			double alt) {
	}

	@Override
	public void onZdRecMsgSos(String from, String text, double lng, double lat,
			double alt) {
	}

	@Override
	public void onZdRecMsgLoc(int flag, String from, double lng, double lat,
			double high) {

	}

	@Override
	public void onZdSosText(String to, String msgStr) {
	}

	@Override
	public void onZdTeamLocation(ArrayList<TeamLocaton> teamLocatons) {
		// Each returned position is saved under the name found for its phone number, and the list
		// is rebuilt once after the loop so the new rows appear.
		for(int i=0;i<teamLocatons.size();i++){
			String name = ContactHelper.getNameByPhone(teamLocatons.get(i).number);
			LocationHelper.addOneRecord(teamLocatons.get(i).number, name, 1, teamLocatons.get(i).lng+"", teamLocatons.get(i).lat+"", "0",DateHelper.getDateCurrent());
		}
    	ShowListViewLoc();
	}

	
	private float predegree = 0.0f; 
	/**
	 * Numbers ticked in whichever selection dialog is open; both dialogs clear it before showing.
	 */
	ArrayList<String> find_numbers = new ArrayList<String>();
	String[] names = null;
	boolean[] flags = null;
    /**
     * The latest reading from each sensor; both are combined on every event to build the rotation
     * matrix.
     */
    float[] accelerometerValues = new float[3]; 
    float[] magneticFieldValues = new float[3]; 
    float[] values = new float[3];
    /**
     * 3x3 rotation matrix filled by getRotationMatrix and read by getOrientation.
     */
    float[] RR = new float[9];
    /**
     * Running sum of azimuth readings in degrees and how many readings are in it, used to average
     * the heading.
     */
    float pingjun = 0;
    int cnt = 0;
    final SensorEventListener myListener = new SensorEventListener() {  
    	  
        @Override  
        public void onAccuracyChanged(Sensor sensor, int accuracy) {  
        }  
  
        @Override  
        public void onSensorChanged(SensorEvent event) {  
        	
        	 if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER){    
        		 
        		 accelerometerValues = event.values;
        		 
             } 
        	 if(event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD){    
   
        		 magneticFieldValues = event.values;
        		 
        	 }
                 
             // Every event from either sensor recomputes the orientation from the latest pair;
             // values[0] is the azimuth, which getOrientation gives in radians between -π and π.
             SensorManager.getRotationMatrix(RR, null, accelerometerValues, magneticFieldValues);
             SensorManager.getOrientation(RR, values);
            
             //经过SensorManager.getOrientation(RR, values);得到的values值为弧度
             //因此要转换为角度
             values[0] = (float)Math.toDegrees(values[0]);

             // cnt is tested before the current reading is added, so each window holds 31
             // readings: after 31 events cnt is 31, the 32nd event shows their average and resets,
             // then starts the next window with its own reading. A negative average such as -90 is
             // shown as 270.
             if(cnt>30){
            	 // 累计超过30次后取平均值显示
            	 pingjun = pingjun/cnt;
            	 if(pingjun>0){
            		 tv_compass.setText(""+(int)(pingjun));
            	 }else{
            		 tv_compass.setText(""+(int)(pingjun+360));
            	 }
            	 // Rotating by the negative heading turns the image opposite to the device, so its
            	 // north mark stays pointing north.
            	 iv_compass.setRotation(-pingjun);
            	 
            	 pingjun = 0;
            	 cnt = 0;
             }
             cnt++;
             pingjun += values[0]; 
        }  
    };  
    

}
