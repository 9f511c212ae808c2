package com.bd;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.bd.activity.AboutActivity;
import com.bd.activity.CompassActivity;
import com.bd.activity.HomeActivity;
import com.bd.dao.ContactHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** Home tabs, com.teldazo.MainActivity, every screen opening, the compass and about. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	static final String USER = "13800000000";
	Application app;

	@Before
	public void resetStatics() {
		app = RuntimeEnvironment.getApplication();
		BDApp.protocol = 0;
		BDApp.protocol_com = 0;
		BDApp.loginUserId = USER;
		BDApp.userNumber = USER;
		BDApp.loginSuccess = false;
		BDApp.agentListeners.clear();
		BDApp.listeners.clear();
		HomeActivity.needForceClose = false;
	}

	static void texts(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
	}

	static List<String> texts(Activity a) {
		List<String> out = new ArrayList<String>();
		texts(a.getWindow().getDecorView(), out);
		return out;
	}

	// Every Activity of the manifest opens with its caller's extras and shows its words and controls;
	// the four fragments show in HomeActivity's pages.
	@Test
	public void everyScreenOpensAndShowsItsWords() throws Exception {
		ContactHelper.initDatabase(app, USER);
		ContactHelper.addOneRecord("13900000000", "张三", "我的好友", "412345", "", "");
		Map<String, Intent> extras = new HashMap<String, Intent>();
		extras.put("HomeActivity", new Intent().putExtra("user", USER));
		extras.put("ChatActivity", new Intent().putExtra("name", "张三").putExtra("number", "13900000000"));
		extras.put("ContactDetailActivity", new Intent().putExtra("name", "张三").putExtra("number", "13900000000"));
		extras.put("ContactAddActivity", new Intent().putExtra("type", 2));
		Map<String, String[]> words = new HashMap<String, String[]>();
		words.put("SplashActivity", new String[] { "北斗通" });
		words.put("GuideViewActivity", new String[] { "连接北斗终端", "进入" });
		words.put("LoginActivity", new String[] { "登陆", "访客登陆", "注册", "高级设置" });
		words.put("RegisterActivity", new String[] { "注册" });
		words.put("HomeActivity", new String[] { "动态", "消息", "联系人", "设置", "连接终端", "北斗信号：", "最新动态",
				"刷新", "新建", "关于", "扬声器", "退出登录" });
		words.put("ChatActivity", new String[] { "张三" });
		words.put("ConnectDeviceActivity", new String[] { "搜索终端", "刷新" });
		words.put("ContactAddActivity", new String[] { "添加联系人", "保存" });
		words.put("ContactDetailActivity", new String[] { "联系人详情", "张三", "13900000000", "412345", "发送信息", "编辑", "删除" });
		words.put("ContactEditActivity", new String[] { "编辑联系人", "保存" });
		words.put("ContactEditPreActivity", new String[] { "我的好友", "亲人", "队友" });
		words.put("SendSOSActivity", new String[] { "发送SOS", "救援中心", "发送" });
		words.put("SendSafeActivity", new String[] { "报平安", "发送" });
		words.put("SOSSettingsActivity", new String[] { "SOS设置", "设置", "读取" });
		words.put("UserSetActivity", new String[] { "修改密码", "保存" });
		words.put("CompassActivity", new String[] { "指南针" });
		words.put("AboutActivity", new String[] { "关于", "北斗通" });
		words.put("BluetoothEditActivity", new String[] { "终端蓝牙名称", "设置" });
		words.put("ZdTestActivity", new String[] { "终端测试", "执行", "返回" });
		words.put("AMapActivity", new String[] { "我的位置（点击定位）", "返回" });
		words.put("MainActivity", new String[] { "你好，世界！" });

		ActivityInfo[] screens = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		assertEquals(words.size(), screens.length);
		for (ActivityInfo info : screens) {
			String name = info.name.substring(info.name.lastIndexOf('.') + 1);
			assertNotNull(name, words.get(name));
			Intent intent = extras.containsKey(name) ? new Intent(extras.get(name)) : new Intent();
			intent.setClassName(app, info.name);
			Activity a = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			List<String> shown = texts(a);
			assertFalse(name + " stays open", a.isFinishing());
			for (String w : words.get(name)) assertTrue(name + " shows " + w + " in " + shown, shown.contains(w));
		}
	}

	static void assertTab(View bar, int index) {
		int[] ids = { R.id.textView1, R.id.textView2, R.id.textView3, R.id.textView4 };
		for (int i = 0; i < 4; i++)
			assertEquals("tab " + i, i == index ? Color.BLUE : Color.GRAY, ((TextView) bar.findViewById(ids[i])).getCurrentTextColor());
	}

	// Four tabs, a swipe marks the bottom tab, a tap on the bottom bar switches the page; back asks first.
	@Test
	public void homeTabsSwitchBothWaysAndBackAsksBeforeExit() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class).putExtra("user", USER)).setup().get();
		assertEquals("欢迎" + USER + "使用北斗通", ShadowToast.getTextOfLatestToast());
		ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
		View bar = home.getSupportFragmentManager().findFragmentById(R.id.frg_button_text).getView();
		assertEquals(4, pager.getAdapter().getCount());
		assertTab(bar, 0);

		float w = pager.getWidth();
		AppStartTest.swipe(pager, w * 0.8f, w * 0.2f);
		assertEquals(1, pager.getCurrentItem());
		assertTab(bar, 1);
		bar.findViewById(R.id.RelativeLayout4).performClick();
		AppStartTest.frames(pager);
		assertEquals(3, pager.getCurrentItem());
		assertTab(bar, 3);
		AppStartTest.swipe(pager, w * 0.2f, w * 0.8f);
		assertEquals(2, pager.getCurrentItem());
		assertTab(bar, 2);
		bar.findViewById(R.id.RelativeLayout1).performClick();
		assertEquals(0, pager.getCurrentItem());
		assertTab(bar, 0);

		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		assertEquals("确认退出？", shadowOf(ask).getTitle().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ask.isShowing());
		assertFalse(home.isFinishing());
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.isFinishing());
	}

	// com.teldazo.MainActivity shows its screen and menu; the settings item is handled.
	@Test
	public void teldazoMainShowsScreenAndHandlesSettings() {
		com.teldazo.MainActivity main = Robolectric.buildActivity(com.teldazo.MainActivity.class).setup().get();
		Menu menu = new RoboMenu(main);
		assertTrue(main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu));
		MenuItem settings = menu.findItem(com.teldazo.R.id.action_settings);
		assertEquals("设置", settings.getTitle().toString());
		assertTrue(main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, settings));
		assertFalse(main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home)));
	}

	// the phone lies flat, its top turned `heading` degrees east of north
	static void feed(SensorManager sm, Sensor acc, Sensor mag, double heading) {
		float magX = (float) (-20 * Math.sin(Math.toRadians(heading))), magY = (float) (20 * Math.cos(Math.toRadians(heading)));
		for (int i = 0; i < 45; i++) {
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc).setValues(new float[] { 0, 0, 9.81f }).build(), acc);
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(mag).setValues(new float[] { magX, magY, -40 }).build(), mag);
		}
	}

	// The compass turns with the accelerometer and magnetic field; about shows the versionName.
	@Test
	public void compassTurnsWithSensorsAndAboutShowsVersion() throws Exception {
		SensorManager sm = (SensorManager) app.getSystemService(android.content.Context.SENSOR_SERVICE);
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor mag = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		shadowOf(sm).addSensor(acc);
		shadowOf(sm).addSensor(mag);
		Activity compass = Robolectric.buildActivity(CompassActivity.class).setup().get();
		TextView degrees = (TextView) compass.findViewById(R.id.textView1);
		View needle = compass.findViewById(R.id.compass_pointer);

		feed(sm, acc, mag, 60.5);
		assertEquals("60°", degrees.getText().toString());
		assertEquals(-60.5f, needle.getRotation(), 0.1f);
		feed(sm, acc, mag, 260.5);
		assertEquals("260°", degrees.getText().toString());
		assertEquals(99.5f, needle.getRotation(), 0.1f);

		Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		assertTrue(texts(about).contains("版本：" + version));
	}
}
