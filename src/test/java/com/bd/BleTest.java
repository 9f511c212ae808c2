package com.bd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bd.activity.BluetoothEditActivity;
import com.bd.activity.ChatActivity;
import com.bd.activity.ConnectDeviceActivity;
import com.bd.activity.HomeActivity;
import com.bd.activity.NewsFragment;
import com.bd.ble.BluetoothLeService;
import com.bd.ble.SampleGattAttributes;
import com.bd.dao.MessageDB;
import com.bd.dao.MessageHelper;
import com.bd.protocal.Bdt;
import com.bd.protocal.hezi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** BLE terminals under Robolectric's Bluetooth shadows (box frames in hezi, 北斗通 frames in Bdt). */
@RunWith(RobolectricTestRunner.class)
public class BleTest {
	BDApp app;
	BluetoothGatt gatt;
	BluetoothGattCallback orig;
	final List<byte[]> writes = Collections.synchronizedList(new ArrayList<byte[]>());
	final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	@Before
	public void reset() {
		BDApp.protocol = 0;
		BDApp.agentListeners.clear();
		BDApp.listeners.clear();
		BDApp.userNumber = "100001";
		BDApp.sentWaitSec = 0;
		hezi.lastHex = "";
		app = (BDApp) RuntimeEnvironment.getApplication();
	}

	@After
	public void leaveSimulated() {
		if (BDApp.protocol == 1 && app.mConnected) app.disconnectZd(); // the 北斗通 sender stops with the link
		BDApp.protocol = 0; // a later test's app has no BLE receiver for BDApp.onTerminate to unregister
		BDApp.heziCardNum = null;
	}

	@Test
	public void boxReadsUserIdAndReceivesMessage() throws Exception {
		connect(0);
		ChatActivity chat = chat();
		app.getZdUserInfo();
		assertTrue(hasWrite(hezi.readHeziId()));
		// $IDXX: len, 3 bytes, user id in 5 bytes, checksum (hezi.getCheckCode)
		notify(box("2449445858" + hezi.castDcmStringToHexString("16", 2) + "000000" + hezi.castDcmStringToHexString("4081234", 5)));
		assertTrue(calls.toString(), calls.contains("onZdUserInfo[4081234]"));
		// $TXXX: len, own id, type, sender 123456, time, text bits, text, crc flag, checksum; 29 bytes come as 20 + 9
		byte[] tx = box("2454585858" + hezi.castDcmStringToHexString("29", 2) + "000000" + "46" + hezi.castDcmStringToHexString("123456", 3)
				+ "0000" + hezi.castDcmStringToHexString("72", 2) + hezi.castBytesToHexString("hello box".getBytes()) + "00");
		notify(Arrays.copyOfRange(tx, 0, 20));
		notify(Arrays.copyOfRange(tx, 20, tx.length));
		assertTrue(calls.contains("onZdRecMsg[0, 123456, hello box]"));
		assertEquals(Arrays.asList("1:hello box"), stored("123456"));
		assertEquals(1, ((ListView) chat.findViewById(R.id.listView1)).getAdapter().getCount());
	}

	@Test
	public void boxSendsToCardNumbersThatFillTheirWidth() throws Exception {
		connect(0);
		BDApp.heziCardNum = "1048576";
		Intent i = new Intent(app, ChatActivity.class).putExtra("name", "Li").putExtra("number", "1598024");
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, i).setup().get();
		((EditText) chat.findViewById(R.id.editText1)).setText("ok");
		chat.findViewById(R.id.button1).performClick();
		// $TXSQ: len 20, own card 100000, text, to 186248, 16 text bits, no receipt, "ok"
		assertTrue(hasWrite(box("2454585351" + "0014" + "100000" + "46" + "186248" + "0010" + "00" + "6F6B")));
	}

	@Test
	public void bdtBluetoothNameGoesOutAlone() throws Exception {
		connect(1);
		BluetoothEditActivity edit = Robolectric.buildActivity(BluetoothEditActivity.class).setup().get();
		((EditText) edit.findViewById(R.id.editText1)).setText("BDT-Q5");
		edit.findViewById(R.id.button1).performClick();
		// the 91 frames, "sent over" ff, then the read-back query 92 (the first 92 came from onResume)
		for (int i = 0; i < 200 && !(sent(0xff) && sent().get(sent().size() - 1)[0] == 0x92); i++) Thread.sleep(50);
		StringBuilder params = new StringBuilder();
		for (char[] f : sent()) {
			if (f[0] == 0x91) params.append(f, 5, f[2]);
			if (f[0] != 0x81 && f[0] != 0xfe) notify(f[0] == 0xff ? frame(0x7f, 0) : frame(0x01, 0, f[3], f[4], f[0], (char) 0));
		}
		assertEquals("\u0001\u00ff\u0002\u00ff\u0003\u00ff\u0004\u00ff\u0006BDT-Q5\0\u0007\u00ff\u0008\u00ff\u0009\u00ff", params.toString());
	}

	@Test
	public void bdtStateReportShowsOnHome() throws Exception {
		connect(1);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("user", "100001")).setup().get();
		// alarms, card 40812345 (BCD), frequency 300 s, five beams, power 88, reserved, mode
		for (char[] f : frames(0x40, "\0\0\u0040\u0081\u0023\u0045\u0001\u002c\u0004\u0003\u0002\u0001\u0001\u0058\0\0")) notify(f);
		View news = null;
		for (Fragment f : home.getSupportFragmentManager().getFragments()) if (f instanceof NewsFragment) news = f.getView();
		assertEquals("卡号：40812345", ((TextView) news.findViewById(R.id.textView7)).getText().toString());
		assertEquals("电量：88%", ((TextView) news.findViewById(R.id.textView8)).getText().toString());
		assertEquals("频度：300s", ((TextView) news.findViewById(R.id.textView10)).getText().toString());
		int[] bars = { R.id.imageView8, R.id.imageView7, R.id.imageView6, R.id.imageView5, R.id.imageView4, R.id.imageView3 };
		int[] want = { R.drawable.signal4, R.drawable.signal3, R.drawable.signal2, R.drawable.signal1, R.drawable.signal1, R.drawable.signal0 };
		for (int i = 0; i < 6; i++) {
			assertEquals("bar " + i, want[i], shadowOf(((ImageView) news.findViewById(bars[i])).getDrawable()).getCreatedFromResId());
		}
		assertEquals("40812345", BDApp.heziCardNum);
		for (int i = 0; i < 100 && !sent(0xfe); i++) Thread.sleep(50);
		assertTrue(sent(0xfe));
		home.finish();
	}

	@Test
	public void bdtChatMessageGoesOutAndAnswersComeBack() throws Exception {
		connect(1);
		ChatActivity chat = chat();
		((EditText) chat.findViewById(R.id.editText1)).setText("hi from app");
		chat.findViewById(R.id.button1).performClick();
		// the sender thread writes the b3 frames, then the "sent over" frame ff
		for (int i = 0; i < 200 && !sent(0xff); i++) Thread.sleep(50);
		assertTrue("no ff frame written", sent(0xff));
		List<char[]> out = new ArrayList<char[]>();
		for (char[] f : sent()) if (f[0] == 0xb3 || f[0] == 0xff) out.add(f);
		StringBuilder payload = new StringBuilder();
		Method crc = Bdt.class.getDeclaredMethod("checkCRC", char[].class);
		crc.setAccessible(true);
		for (char[] f : out) {
			assertTrue((Boolean) crc.invoke(null, f));
			if (f[0] == 0xb3) payload.append(f, 5, f[2]);
			// the terminal answers each frame, so nothing is re-sent later
			notify(f[0] == 0xb3 ? frame(0x01, 0, f[3], f[4], (char) 0xb3, (char) 0) : frame(0x7f, 0));
		}
		char[] p = payload.toString().toCharArray();
		assertEquals("123456", Bdt.bcdToString(p, 6));
		assertEquals("hi from app", new String(p, 13, p.length - 13));
		// sent-message result Success, next send in 30 s: the chat stores the sent message
		notify(frame(0x32, 0, (char) 0, (char) 1, (char) 0, (char) 30));
		assertTrue(calls.contains("onZdFk[0, 30]"));
		// received message from 123456 in two frames and the end frame 7e
		for (char[] f : frames(0x33, "\0\0\0\0\u0012\u0034\u0056\u00ff\u00ff\u00ffhello")) notify(f);
		assertTrue(calls.toString(), calls.contains("onZdRecMsg[0, 123456, hello]"));
		assertEquals(Arrays.asList("0:hi from app", "1:hello"), stored("123456"));
		// the app acknowledges the end frame with fe (its last frame, so nothing spills into another test)
		for (int i = 0; i < 100 && !sent(0xfe); i++) Thread.sleep(50);
		assertTrue(sent(0xfe));
	}

	@Test
	public void bdtLocationSentThenChatLeftStillStoredWithItsPosition() throws Exception {
		connect(1);
		app.gpsLongitude = 116.3;
		app.gpsLatitude = 39.9;
		Intent i = new Intent(app, ChatActivity.class).putExtra("name", "Bob").putExtra("number", "123456");
		ActivityController<ChatActivity> c = Robolectric.buildActivity(ChatActivity.class, i).setup();
		c.get().findViewById(R.id.imageView1).performClick();
		for (int n = 0; n < 200 && !sent(0xff); n++) Thread.sleep(50);
		for (char[] f : sent()) if (f[0] == 0xb3 || f[0] == 0xff) notify(f[0] == 0xb3 ? frame(0x01, 0, f[3], f[4], (char) 0xb3, (char) 0) : frame(0x7f, 0));
		// a message comes in while the position awaits its feedback, then the user leaves the chat
		for (char[] f : frames(0x33, "\0\0\0\0\u0012\u0034\u0056\u00ff\u00ff\u00ffhello")) notify(f);
		c.get().finish();
		c.pause().stop().destroy();
		notify(frame(0x32, 0, (char) 0, (char) 1, (char) 0, (char) 30));
		Cursor m = MessageHelper.getOneRecord("123456");
		String rows = "";
		while (m.moveToNext()) rows += m.getInt(MessageDB.io) + ":" + m.getString(MessageDB.type) + ":" + m.getString(MessageDB.lng) + "," + m.getString(MessageDB.lat) + " ";
		m.close();
		assertEquals("1:0:, 0:1:116.3,39.9 ", rows);
		for (int n = 0; n < 100 && !sent(0xfe); n++) Thread.sleep(50);
	}

	@Test
	public void bdtParsingRules() {
		char[] msg = frame(0x33, 0, '\0', '\0', '\0', '\0', (char) 0x12, (char) 0x34, (char) 0x56, (char) 0xff, (char) 0xff, (char) 0xff, '~', '}');
		char[] bad = msg.clone();
		bad[8] ^= 1;
		assertNull("checksum not checked", Bdt.recDataPaser(bad));
		// the text ~} travels escaped as 7d 02 7d 01
		Bundle b = Bdt.recDataPaser(msg);
		assertEquals("~}", b.getString("new_message"));
		assertEquals("123456", b.getString("sender_number"));
		// terminal params: gps gap, rdss gap, center number, bluetooth name, speaker volume and mode
		Bundle t = null;
		for (char[] f : frames(0x12, "\u0006\u0003\n\u0004\u003c\u000510086\0\u0006BDT-7\0\u0008\u0005\u0009\u0001")) t = Bdt.recDataPaser(f);
		assertEquals("10086", t.getString("ternminal_center_number"));
		assertEquals("BDT-7", t.getString("ternminal_bluetooth_number"));
		assertEquals(10, t.getCharArray("terminial_gps_timegap")[0]);
		assertEquals(60, t.getCharArray("terminial_rdss_timegap")[0]);
		assertEquals(5, t.getCharArray("terminial_speaker_val")[0]);
		assertEquals(1, t.getCharArray("terminial_speaker_mode")[0]);
		assertEquals("12345", Bdt.bcdToString(new char[] { 0x12, 0x34, 0x5f, 0xff }, 4));
		assertEquals("907", Bdt.bcdToString(new char[] { 0x90, 0x7f }, 2));
	}

	@Test
	public void boxTextWithLocMarkStaysAMessage() throws Exception {
		connect(0);
		// $TXXX as above with the text "loc#here", not a position: 28 bytes come as 20 + 8
		byte[] tx = box("2454585858" + hezi.castDcmStringToHexString("28", 2) + "000000" + "46" + hezi.castDcmStringToHexString("123456", 3)
				+ "0000" + hezi.castDcmStringToHexString("64", 2) + hezi.castBytesToHexString("loc#here".getBytes()) + "00");
		notify(Arrays.copyOfRange(tx, 0, 20));
		notify(Arrays.copyOfRange(tx, 20, tx.length));
		assertTrue(calls.toString(), calls.contains("onZdRecMsg[0, 123456, loc#here]"));
	}

	@Test
	public void bdtTextWithFrameMarksGoesOutWhole() throws Exception {
		connect(1);
		ChatActivity chat = chat();
		((EditText) chat.findViewById(R.id.editText1)).setText("ab~~~~~~cdefgh~~~~}}}}~~~~");
		chat.findViewById(R.id.button1).performClick();
		for (int i = 0; i < 200 && !sent(0xff); i++) Thread.sleep(50);
		StringBuilder payload = new StringBuilder();
		for (char[] f : sent()) {
			if (f[0] != 0xb3 && f[0] != 0xff) continue;
			assertEquals("cmd flags len seq msg crc, nothing more", 6 + f[2], f.length);
			if (f[0] == 0xb3) payload.append(f, 5, f[2]);
			notify(f[0] == 0xb3 ? frame(0x01, 0, f[3], f[4], (char) 0xb3, (char) 0) : frame(0x7f, 0));
		}
		assertEquals("ab~~~~~~cdefgh~~~~}}}}~~~~", payload.substring(13));
	}

	@Test
	public void bdtTeammateQueryGoesOutAndSenderStopsWithTheLink() throws Exception {
		connect(1);
		app.getZdTeamLocation(new ArrayList<String>(Arrays.asList("123456", "13307310001"))); // the 11-digit number fits no 4-byte ID
		for (int i = 0; i < 200 && !sent(0xa3); i++) Thread.sleep(50);
		char[] q = null;
		for (char[] f : sent()) if (f[0] == 0xa3) q = f;
		assertEquals("\u0001\u0000\u0001\u00e2\u0040", new String(q, 5, q[2])); // one partner, 123456; the other left out
		notify(frame(0x01, 0, q[3], q[4], (char) 0xa3, (char) 0));
		Field f = Bdt.ComamdToTerminal.class.getDeclaredField("senderThread");
		f.setAccessible(true);
		Thread sender = (Thread) f.get(null);
		app.disconnectZd();
		sender.join(5000);
		assertFalse("the sender still runs after the link closed", sender.isAlive());
	}

	@Test
	public void bdtGpsAlarmAndLongTextParse() {
		// GPS info: mode, time, longitude, latitude, then height 1200, speed 35, angle 270 as high and low bytes
		Bundle g = null;
		for (char[] f : frames(0x20, "\u0003" + new String(new char[16]) + "\u0004\u00b0\u0000\u0023\u0001\u000e")) g = Bdt.recDataPaser(f);
		assertEquals(1200, g.getShortArray("gps_height")[0]);
		assertEquals(35, g.getShortArray("gps_speed")[0]);
		assertEquals(270, g.getShortArray("gps_angle")[0]);
		// terminal info with alarm flags 00 02: power low
		Bundle t = null;
		for (char[] f : frames(0x40, "\0\u0002\u0040\u0081\u0023\u0045\u0001\u002c\u0004\u0003\u0002\u0001\u0001\u0058\0\0")) t = Bdt.recDataPaser(f);
		assertEquals(Arrays.asList("power_low"), t.getStringArrayList("ternminal_alarm"));
		// a received text of 80 characters
		String text = "0123456789abcdefghij0123456789abcdefghij0123456789abcdefghij0123456789abcdefghij";
		Bundle m = null;
		for (char[] f : frames(0x33, "\0\0\0\0\u0012\u0034\u0056\u00ff\u00ff\u00ff" + text)) m = Bdt.recDataPaser(f);
		assertEquals(text, m.getString("new_message"));
	}

	/** Picks the terminal from ConnectDeviceActivity's scan list and lets the GATT connect. */
	void connect(int com) throws Exception {
		BDApp.protocol = 1;
		BDApp.protocol_com = com;
		BluetoothLeService svc = Robolectric.buildService(BluetoothLeService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class), svc.onBind(null));
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		ActivityController<ConnectDeviceActivity> c = Robolectric.buildActivity(ConnectDeviceActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		BluetoothDevice dev = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(dev).setName("BDT-1");
		shadowOf(adapter).getSingleLeScanCallback().onLeScan(dev, -50, new byte[0]);
		idle();
		ListView list = (ListView) c.get().findViewById(R.id.connect_listView_connect);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		idle();
		assertEquals("00:11:22:33:44:55", BDApp.bleaddress);
		gatt = shadowOf(dev).getBluetoothGatts().get(0);
		BluetoothGattService s = new BluetoothGattService(SampleGattAttributes.UUID_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		s.addCharacteristic(new BluetoothGattCharacteristic(SampleGattAttributes.UUID_NOTIFY,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
		shadowOf(gatt).addDiscoverableService(s);
		orig = shadowOf(gatt).getGattCallback();
		shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
			public void onConnectionStateChange(BluetoothGatt g, int status, int state) { orig.onConnectionStateChange(g, status, state); }
			public void onServicesDiscovered(BluetoothGatt g, int status) { orig.onServicesDiscovered(g, status); }
			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) { writes.add(ch.getValue().clone()); }
		});
		BDApp.agentListeners.add((AgentListener) Proxy.newProxyInstance(AgentListener.class.getClassLoader(), new Class<?>[] { AgentListener.class },
				(proxy, m, a) -> {
					if (m.getDeclaringClass() == Object.class) return m.getName().equals("equals") ? proxy == a[0] : m.getName().equals("hashCode") ? 0 : "rec";
					calls.add(m.getName() + (a == null ? "" : Arrays.toString(a)));
					return null;
				}));
		shadowOf(dev).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
		idle();
		assertTrue(app.mConnected);
		assertTrue(calls.contains("onBDTConnectSuccess"));
		assertTrue(c.get().isFinishing());
	}

	ChatActivity chat() {
		Intent i = new Intent(app, ChatActivity.class).putExtra("name", "Bob").putExtra("number", "123456");
		return Robolectric.buildActivity(ChatActivity.class, i).setup().get();
	}

	void notify(char[] f) {
		byte[] b = new byte[f.length];
		for (int i = 0; i < f.length; i++) b[i] = (byte) f[i];
		notify(b);
	}

	void notify(byte[] b) {
		BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(SampleGattAttributes.UUID_NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
		ch.setValue(b);
		orig.onCharacteristicChanged(gatt, ch);
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static byte[] box(String hex) {
		return hezi.castHexStringToByte(hezi.getCheckCode(hex));
	}

	boolean hasWrite(byte[] b) {
		synchronized (writes) {
			for (byte[] w : writes) if (Arrays.equals(w, b)) return true;
		}
		return false;
	}

	/** The frames written so far, unescaped by Bdt's own receiver: cmd flags len seqH seqL msg crc. */
	List<char[]> sent() throws Exception {
		Method m = Bdt.class.getDeclaredMethod("receiverTransfered", char[].class);
		m.setAccessible(true);
		List<char[]> out = new ArrayList<char[]>();
		synchronized (writes) {
			for (byte[] w : writes) {
				char[] c = new char[w.length];
				for (int i = 0; i < w.length; i++) c[i] = (char) (w[i] & 0xff);
				out.add((char[]) m.invoke(null, (Object) c));
			}
		}
		return out;
	}

	boolean sent(int cmd) throws Exception {
		for (char[] f : sent()) if (f[0] == cmd) return true;
		return false;
	}

	/** The stored messages of a number, as "io:body" (io 1 = received). */
	static List<String> stored(String number) {
		List<String> rows = new ArrayList<String>();
		Cursor c = MessageHelper.getOneRecord(number);
		while (c.moveToNext()) rows.add(c.getInt(c.getColumnIndex("io")) + ":" + c.getString(c.getColumnIndex("body")));
		c.close();
		return rows;
	}

	static int seq = 0;

	/** A terminal frame: 7e cmd flags len seqH seqL msg crc 7e, crc = XOR cmd..msg, 7d -> 7d 01, 7e -> 7d 02. */
	static char[] frame(int cmd, int flags, char... msg) {
		seq++;
		StringBuilder s = new StringBuilder().append((char) cmd).append((char) flags).append((char) msg.length)
				.append((char) (seq >> 8 & 0xff)).append((char) (seq & 0xff)).append(msg);
		char crc = 0;
		for (int i = 0; i < s.length(); i++) crc ^= s.charAt(i);
		s.append(crc);
		StringBuilder f = new StringBuilder("~");
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			f.append(ch == 0x7d ? "}\u0001" : ch == 0x7e ? "}\u0002" : String.valueOf(ch));
		}
		return f.append('~').toString().toCharArray();
	}

	/** A message over 12 bytes: frames of 12 with flags 0x20, then the end frame 7e. */
	static List<char[]> frames(int cmd, String msg) {
		List<char[]> l = new ArrayList<char[]>();
		for (int i = 0; i < msg.length(); i += 12) l.add(frame(cmd, 0x20, msg.substring(i, Math.min(msg.length(), i + 12)).toCharArray()));
		l.add(frame(0x7e, 0));
		return l;
	}
}
