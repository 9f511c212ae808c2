package com.bd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.bd.activity.AMapActivity;
import com.bd.activity.AboutActivity;
import com.bd.activity.BluetoothEditActivity;
import com.bd.activity.CompassActivity;
import com.bd.activity.HomeActivity;
import com.bd.activity.LoginActivity;
import com.bd.activity.NewsFragment;
import com.bd.activity.SettingsFragment;
import com.bd.activity.ZdTestActivity;
import com.bd.dao.ContactHelper;
import com.bd.dao.LocationHelper;
import com.bd.protocal.simulate;
import com.bd.util.HttpHelper;
import com.bd.util.SunRiseSet;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	server.BdtServer srv;
	HomeActivity home;
	ActivityController<HomeActivity> homeCtl;

	@Before
	public void setUp() throws Exception {
		BDApp.protocol = 0;
		BDApp.isP2P = false;
		BDApp.loginSuccess = false;
		BDApp.userNumber = null;
		BDApp.heziCardNum = null;
		BDApp.heziID = null;
		BDApp.downloadId = 0;
		BDApp.sentWaitSec = 0;
		BDApp.agentListeners.clear();
		BDApp.listeners.clear();
		HomeActivity.needForceClose = false;
		DemoMessageReceiver.link = null;
		simulate.USER = "123456";
		simulate.CARD = "425773";
		simulate.POWER = 46;
		simulate.PINDU = 60;
		simulate.BOSU = new int[] { 0, 1, 2, 3, 4, 7 };
		simulate.SAT_VALUE = 43;
		simulate.BLUETOOTH_NAME = "myBDT";
		simulate.SPEAK_MODE = -1;
		simulate.SPEAK_VOLUME = -1;
		simulate.FK_RET = 0;
		simulate.FK_WAIT = 60;
		// BDApp keeps the push handler in a static made with the first test's Application
		Field f = BDApp.class.getDeclaredField("handler");
		f.setAccessible(true);
		f.set(null, new DemoMessageReceiver.DemoHandler(RuntimeEnvironment.getApplication()));
		srv = server.BdtServer.start(0, null, null, null);
		System.setProperty("bdt.server", "http://127.0.0.1:" + srv.getPort());
	}

	@After
	public void tearDown() {
		if (home != null && !home.isFinishing())
			home.finish();
		srv.stop();
		System.clearProperty("bdt.server");
	}

	// HomeActivity as LoginActivity starts it; the compass sensors exist before NewsFragment looks for them
	void startHome(String user) {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("user", user);
		homeCtl = Robolectric.buildActivity(HomeActivity.class, intent).setup();
		home = homeCtl.get();
		idle();
	}

	// connect button of the 动态 tab; the contact refresh that follows comes back from the server
	void connect() {
		news().getView().findViewById(R.id.Button1).performClick();
		waitFor(() -> ShadowToast.showedToast("更新成功") || ShadowToast.showedToast("更新失败"));
	}

	<T extends Fragment> T frag(Class<T> c) {
		for (Fragment f : home.getSupportFragmentManager().getFragments())
			if (c.isInstance(f))
				return c.cast(f);
		throw new AssertionError("no " + c);
	}

	NewsFragment news() {
		return frag(NewsFragment.class);
	}

	String text(Fragment f, int id) {
		return ((TextView) f.getView().findViewById(id)).getText().toString();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitFor(BooleanSupplier c) {
		for (int i = 0; i < 200 && !c.getAsBoolean(); i++) {
			idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
		}
		assertTrue(c.getAsBoolean());
	}

	Intent nextStarted() {
		return shadowOf(home).getNextStartedActivity();
	}

	void simulateFix(double lng, double lat, double alt, float speed) {
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLongitude(lng);
		loc.setLatitude(lat);
		loc.setAltitude(alt);
		loc.setSpeed(speed);
		loc.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(loc);
		idle();
	}

	// The simulated terminal connects at once; user number and terminal state show
	@Test
	public void connectSimulatedTerminalShowsUserAndState() {
		startHome("123456");
		NewsFragment news = news();
		connect();
		assertNull(nextStarted()); // no scan list for the simulated terminal
		assertTrue(BDApp.getInstance().mConnected);
		assertEquals("123456", text(frag(SettingsFragment.class), R.id.tv_user_number));
		assertEquals("卡号：425773", text(news, R.id.textView7));
		assertEquals("电量：46%", text(news, R.id.textView8));
		assertEquals("频度：60s", text(news, R.id.textView10));
		int[] bars = { R.id.imageView8, R.id.imageView7, R.id.imageView6, R.id.imageView5, R.id.imageView4, R.id.imageView3 };
		int[] want = { R.drawable.signal0, R.drawable.signal1, R.drawable.signal2, R.drawable.signal3, R.drawable.signal4, R.drawable.signal0 };
		for (int i = 0; i < 6; i++) {
			ImageView bar = (ImageView) news.getView().findViewById(bars[i]);
			assertEquals("bar " + i, want[i], shadowOf(bar.getDrawable()).getCreatedFromResId());
		}
		assertEquals(View.INVISIBLE, news.getView().findViewById(R.id.Button1).getVisibility());
		assertEquals(View.VISIBLE, news.getView().findViewById(R.id.button1).getVisibility());
	}

	// A GPS fix shows position, height, speed, sunrise and sunset; the compass turns and opens CompassActivity
	@Test
	public void gpsFixAndCompassShowInNews() {
		startHome("guest");
		NewsFragment news = news();
		simulateFix(116.391234, 39.907456, 50.0, 1.8f);
		assertEquals("E:116.3912", text(news, R.id.textView3));
		assertEquals("N:39.9075", text(news, R.id.textView4));
		assertEquals("H:50.0", text(news, R.id.textView5));
		assertEquals("海拔：50.0米", text(news, R.id.TextView03));
		assertEquals("速度：1.8m/s", text(news, R.id.textView19));
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLongitude(116.391234);
		loc.setLatitude(39.907456);
		String rise = SunRiseSet.getSunrise(loc, Calendar.getInstance());
		assertTrue(rise, rise.matches("\\d\\d:\\d\\d"));
		assertEquals("日出：" + rise, text(news, R.id.TextView02));
		assertEquals("日落：" + SunRiseSet.getSunset(loc, Calendar.getInstance()), text(news, R.id.TextView01));

		// device flat, its top pointing east: magnetic north lies along -x
		SensorManager sm = (SensorManager) home.getSystemService(Context.SENSOR_SERVICE);
		Sensor acc = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		Sensor mag = sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] { 0f, 0f, 9.81f }).build());
		for (int i = 0; i < 64; i++)
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(mag, new float[] { -30f, 0f, -40f }).build());
		int heading = Integer.parseInt(text(news, R.id.textView1));
		assertTrue("heading " + heading, Math.abs(heading - 90) <= 1);
		assertEquals(-90f, news.getView().findViewById(R.id.imageView2).getRotation(), 1f);

		news.getView().findViewById(R.id.relativelayout_compass).performClick();
		assertEquals(CompassActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	// With location services off home still opens; a destroyed home takes no more fixes
	@Test
	public void homeOpensWithLocationOffAndDropsFixesOnceDestroyed() {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLocationEnabled(false);
		startHome("guest");
		home.finish();
		shadowOf(lm).setLocationEnabled(true);
		startHome("guest");
		homeCtl.pause().stop().destroy();
		BDApp.getInstance().gpsLongitude = 0;
		simulateFix(116.391234, 39.907456, 50.0, 1.8f);
		assertEquals(0, BDApp.getInstance().gpsLongitude, 0);
	}

	// Under a comma-decimal locale: the fix shows and the map icon opens the map at it
	@Test
	public void gpsFixShownAndMappedUnderCommaDecimalLocale() {
		Locale old = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			startHome("guest");
			simulateFix(116.391234, 39.907456, 50.0, 1.8f);
			assertEquals("E:116.3912", text(news(), R.id.textView3));
			news().getView().findViewById(R.id.imageView1).performClick();
			String geo = nextStarted().getDataString();
			assertTrue(geo, geo.startsWith("geo:39.907"));
		} finally {
			Locale.setDefault(old);
		}
	}

	// Teammates found (1 to 3), stored and listed, a row opens a map; own position shared; the map screen
	@Test
	public void teammatesFindShareAndMap() throws Exception {
		String[] names = { "甲", "乙", "丙", "丁" };
		for (int i = 0; i < 4; i++) {
			Map<String, Object> c = new HashMap<String, Object>();
			c.put("user", "123456");
			c.put("name", names[i]);
			c.put("phone", "20000" + i);
			c.put("type", "队友");
			assertTrue(HttpHelper.getRetInfoFromJsonString(HttpHelper.post("http://x/BDT/addContact.php", c)));
		}
		startHome("123456");
		NewsFragment news = news();
		connect();
		assertEquals(4, ContactHelper.getOneRecordByType("队友").getCount());
		simulateFix(113.2234, 23.1234, 10.0, 0f);

		// four chosen: refused, nothing asked of the terminal
		news.getView().findViewById(R.id.iv_findloc).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("最多选择3个队友", shadowOf(d).getTitle());
		for (int i = 0; i < 4; i++)
			shadowOf(d).clickOnItem(i);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(ShadowToast.showedToast("至多选择3个队友"));
		assertEquals(0, LocationHelper.getLastList().size());
		// two chosen: their positions come back, are stored and listed
		news.getView().findViewById(R.id.iv_findloc).performClick();
		d = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(d).clickOnItem(0);
		shadowOf(d).clickOnItem(1);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		List<Map<String, Object>> stored = LocationHelper.getLastList();
		assertEquals(2, stored.size());
		assertEquals("23.1234", stored.get(0).get("lat"));
		ListView list = (ListView) news.getView().findViewById(R.id.listView1);
		ListAdapter adapter = list.getAdapter();
		assertEquals(2, adapter.getCount());
		View row = adapter.getView(0, null, list);
		assertTrue(((TextView) row.findViewById(R.id.tv_name)).getText().toString().matches("[甲乙]"));
		list.performItemClick(row, 0, 0);
		Intent geo = nextStarted();
		assertEquals(Intent.ACTION_VIEW, geo.getAction());
		assertTrue(geo.getDataString(), geo.getDataString().startsWith("geo:23.1234"));

		// share own position with one teammate: the terminal's feedback comes
		news.getView().findViewById(R.id.iv_shareloc).performClick();
		d = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(d).clickOnItem(2);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(ShadowToast.showedToast("发送成功"));
		assertEquals("状态：60s", text(news, R.id.textView9));

		// 显示地图 → 确定 → the map plots own position and both teammates with distances
		news.getView().findViewById(R.id.iv_showmap).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent mapIntent = nextStarted();
		assertEquals(AMapActivity.class.getName(), mapIntent.getComponent().getClassName());
		AMapActivity map = Robolectric.buildActivity(AMapActivity.class, mapIntent).setup().get();
		com.amap.api.maps.AMap amap = ((MapView) map.findViewById(R.id.map)).getMap();
		List<Marker> markers = amap.getMarkers();
		assertEquals(3, markers.size());
		assertEquals("我的位置", markers.get(0).getTitle());
		for (int i = 1; i < 3; i++)
			assertTrue(markers.get(i).getSnippet(), markers.get(i).getSnippet().endsWith("距离:10.2km"));
		assertEquals(2, amap.getPolylines().size());
		assertEquals(3, amap.getTexts().size());
	}

	// Settings tab shows the terminal; speaker and volume reach it; rows open their screens; logout
	@Test
	public void settingsTabDrivesTerminal() {
		startHome("123456");
		connect();
		SettingsFragment set = frag(SettingsFragment.class);
		assertEquals("425773", text(set, R.id.tv_hezi_card_num));
		assertEquals("46%", text(set, R.id.tv_hezi_power));
		assertEquals("中", text(set, R.id.tv_comu_signal));

		View v = set.getView();
		v.findViewById(R.id.switch1).performClick();
		assertEquals(1, simulate.SPEAK_MODE);
		((SeekBar) v.findViewById(R.id.seekBar1)).setProgress(30);
		assertEquals(30, simulate.SPEAK_VOLUME);
		v.findViewById(R.id.switch1).performClick();
		assertEquals(0, simulate.SPEAK_MODE);

		v.findViewById(R.id.rl_setting_fb).performClick();
		assertNull(nextStarted());
		v.findViewById(R.id.rl_comu_about).performClick();
		assertEquals(AboutActivity.class.getName(), nextStarted().getComponent().getClassName());
		v.findViewById(R.id.RelativeLayout01).performClick();
		assertEquals(ZdTestActivity.class.getName(), nextStarted().getComponent().getClassName());

		v.findViewById(R.id.rl_blue_set).performClick();
		Intent blue = nextStarted();
		assertEquals(BluetoothEditActivity.class.getName(), blue.getComponent().getClassName());
		BluetoothEditActivity edit = Robolectric.buildActivity(BluetoothEditActivity.class, blue).setup().get();
		TextView name = (TextView) edit.findViewById(R.id.editText1);
		assertEquals("myBDT", name.getText().toString());
		name.setText("BD_NEW");
		edit.findViewById(R.id.button1).performClick();
		assertEquals("BD_NEW", simulate.BLUETOOTH_NAME);

		v.findViewById(R.id.textView1).performClick();
		Intent login = nextStarted();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(!login.getBooleanExtra("auto", true));
		assertTrue(home.isFinishing());
	}

	// The terminal's speaker mode and volume show on the settings tab; the user's later volume reaches it
	@Test
	public void settingsTabShowsTerminalSpeakerThenSendsVolume() {
		startHome("123456");
		connect();
		View v = frag(SettingsFragment.class).getView();
		simulate.SPEAK_MODE = 1;
		simulate.SPEAK_VOLUME = 20;
		BDApp.getInstance().getZdSpeakerModeAndVolume();
		assertTrue(((Switch) v.findViewById(R.id.switch1)).isChecked());
		assertEquals(20, ((SeekBar) v.findViewById(R.id.seekBar1)).getProgress());
		assertEquals(1, simulate.SPEAK_MODE);
		((SeekBar) v.findViewById(R.id.seekBar1)).setProgress(35);
		assertEquals(35, simulate.SPEAK_VOLUME);
	}

	// A pushed update link is downloaded to BD.apk; on completion it is installed only if signed as this app
	@Test
	public void pushedUpdateInstalledOnlyIfSignedAsThisApp() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").putExtra(PushMessageReceiver.EXTRA_MESSAGE,
				new MiPushMessage("{\"link\":\"http://bdt-server.example/BD.apk\",\"version\":\"2.0\",\"read\":\"新版\"}", null, null, false)));
		idle();
		DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(dm).getRequestCount());
		DownloadManager.Request req = shadowOf(dm).getRequest(BDApp.downloadId);
		assertNotNull(req);
		File apk = new File(app.getExternalFilesDir(null), "BD.apk");
		assertEquals(Uri.fromFile(apk), shadowOf(req).getDestination());
		assertEquals("http://bdt-server.example/BD.apk", shadowOf(req).getUri().toString());

		PackageManager pm = app.getPackageManager();
		Signature[] own = { new Signature("30820122") };
		shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).signatures = own;
		Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, BDApp.downloadId);
		// not an APK
		Files.write(apk.toPath(), "not an apk".getBytes());
		app.sendBroadcast(done);
		idle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// another package's archive with the same signature; this package's archive signed otherwise
		PackageInfo other = new PackageInfo();
		other.packageName = "com.other";
		other.signatures = own;
		shadowOf(pm).setPackageArchiveInfo(apk.getAbsolutePath(), other);
		app.sendBroadcast(done);
		idle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		PackageInfo forged = new PackageInfo();
		forged.packageName = app.getPackageName();
		forged.signatures = new Signature[] { new Signature("0badc0de") };
		shadowOf(pm).setPackageArchiveInfo(apk.getAbsolutePath(), forged);
		app.sendBroadcast(done);
		idle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// signed as this app
		PackageInfo ours = new PackageInfo();
		ours.packageName = app.getPackageName();
		ours.signatures = own;
		shadowOf(pm).setPackageArchiveInfo(apk.getAbsolutePath(), ours);
		app.sendBroadcast(done);
		idle();
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.parse("file://" + apk), install.getData());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
