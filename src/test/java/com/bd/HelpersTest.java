package com.bd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Vibrator;

import com.bd.dao.ContactHelper;
import com.bd.dao.LocationHelper;
import com.bd.dao.UserHelper;
import com.bd.protocal.hezi;
import com.bd.util.CommonMethod;
import com.bd.util.HttpHelper;
import com.bd.util.MathHelper;
import com.bd.util.SunRiseSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
	private final TimeZone tz = TimeZone.getDefault();
	private final Locale locale = Locale.getDefault();
	private server.BdtServer srv;

	@After
	public void tearDown() {
		TimeZone.setDefault(tz);
		Locale.setDefault(locale);
		System.clearProperty("bdt.server");
		if (srv != null) {
			srv.stop();
		}
	}

	private Context ctx() {
		return RuntimeEnvironment.getApplication();
	}

	// UserHelper记住最后登录的用户及其密码(LoginActivity自动填入)
	@Test
	public void userHelperRemembersLastUserAndPassword() throws Exception {
		UserHelper.initDatabase(ctx());
		assertNull(UserHelper.getLastUser());
		UserHelper.addOneUser("u1", "p1");
		Thread.sleep(5);
		UserHelper.addOneUser("u2", "p2");
		assertEquals("u2", UserHelper.getLastUser());
		assertEquals("p2", UserHelper.getPasswordOfUser("u2"));
		Thread.sleep(5);
		// 再次登录：同一用户不重复，密码更新，成为最后用户
		UserHelper.addOneUser("u1", "p1new");
		assertEquals("u1", UserHelper.getLastUser());
		assertEquals("p1new", UserHelper.getPasswordOfUser("u1"));
		assertEquals(1, UserHelper.getOneRecord("u1").getCount());
		assertNull(UserHelper.getPasswordOfUser("nobody"));
	}

	// 队友位置存下并列出，每个队友只列最新一条；无位置的和别的用户的不列
	@Test
	public void locationHelperListsEachTeammatesLatestPosition() {
		LocationHelper.initDatabase(ctx(), "other");
		LocationHelper.addOneRecord("300", "王五", 1, "110.0", "20.0", "0", 500L);
		LocationHelper.initDatabase(ctx(), "100");
		LocationHelper.addOneRecord("200", "张三", 1, "113.1", "23.1", "0", 1000L);
		LocationHelper.addOneRecord("201", "李四", 1, "114.0", "24.0", "0", 1500L);
		LocationHelper.addOneRecord("200", "张三", 1, "113.5", "23.5", "12", 2000L);
		LocationHelper.addOneRecord("202", "赵六", 0, "", "", "0", 2500L);
		List<Map<String, Object>> list = LocationHelper.getLastList();
		assertEquals(2, list.size());
		Map<String, Object> z = list.get(0);
		assertEquals("200", z.get("number"));
		assertEquals("张三", z.get("name"));
		assertEquals("113.5", z.get("lng"));
		assertEquals("23.5", z.get("lat"));
		assertEquals("12", z.get("high"));
		assertEquals("201", list.get(1).get("number"));
		assertEquals("114.0", list.get(1).get("lng"));
	}

	private static int minutes(String hhmm) {
		String[] p = hhmm.split(":");
		return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
	}

	// 北京2024-06-21日出04:45、日落19:46(Asia/Shanghai，天文年历值)；极昼无日出日落
	@Test
	public void sunriseAndSunsetOfKnownPlaceAndDay() {
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		Location bj = new Location("gps");
		bj.setLatitude(39.9042);
		bj.setLongitude(116.4074);
		Calendar day = Calendar.getInstance();
		day.clear();
		day.set(2024, Calendar.JUNE, 21, 12, 0);
		assertEquals(4 * 60 + 45, minutes(SunRiseSet.getSunrise(bj, day)), 2);
		assertEquals(19 * 60 + 46, minutes(SunRiseSet.getSunset(bj, day)), 2);

		Location tromso = new Location("gps");
		tromso.setLatitude(69.65);
		tromso.setLongitude(18.96);
		assertEquals("--:--", SunRiseSet.getSunrise(tromso, day));
	}

	// HttpHelper——服务器应答只在ret为"0"时算成功；post按bdt.server改发到服务器，带上参数
	@Test
	public void httpHelperPostsToServerAndReadsRet() throws Exception {
		assertTrue(HttpHelper.getRetInfoFromJsonString("{\"ret\":\"0\",\"user\":\"u9\"}"));
		assertTrue(HttpHelper.getRetInfoFromJsonString("{\"ret\":0}"));
		assertFalse(HttpHelper.getRetInfoFromJsonString("{\"ret\":\"1\"}"));
		assertFalse(HttpHelper.getRetInfoFromJsonString("{\"user\":\"u9\"}"));
		assertFalse(HttpHelper.getRetInfoFromJsonString(null));
		assertFalse(HttpHelper.getRetInfoFromJsonString("<html>"));
		assertEquals("u9", HttpHelper.getUserInfoFromJsonString("{\"ret\":\"0\",\"user\":\"u9\"}"));

		srv = server.BdtServer.start(0, "1", "", "");
		System.setProperty("bdt.server", "http://127.0.0.1:" + srv.getPort());
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("user", "u9");
		p.put("password", "密码1");
		p.put("card", "");
		assertTrue(HttpHelper.getRetInfoFromJsonString(
				HttpHelper.post("http://bdt-server.example/BDT/register.php", p)));
		p.remove("card");
		assertTrue(HttpHelper.getRetInfoFromJsonString(
				HttpHelper.post("http://bdt-server.example/BDT/login.php", p)));
		p.put("password", "wrong");
		assertFalse(HttpHelper.getRetInfoFromJsonString(
				HttpHelper.post("http://bdt-server.example/BDT/login.php", p)));
	}

	// dao：联系人按登录用户分开；按号码取名字，查不到用号码；搜索匹配号码、类型或名字
	@Test
	public void contactHelperScopesByUserAndFindsNames() {
		ContactHelper.initDatabase(ctx(), "other");
		ContactHelper.addOneRecord("13800000000", "外人", "朋友", "", "", "");
		ContactHelper.initDatabase(ctx(), "100");
		ContactHelper.addOneRecord("200", "张三", "队友", "425773", "", "");
		ContactHelper.addOneRecord("201", "李四", "家人", "", "", "");
		assertEquals("张三", ContactHelper.getNameByPhone("200"));
		assertEquals("13800000000", ContactHelper.getNameByPhone("13800000000"));
		assertEquals(1, ContactHelper.getOneRecordByType("队友").getCount());
		assertEquals(2, ContactHelper.getAllType().getCount());
		assertEquals(1, ContactHelper.getList("李").size());
		assertEquals(1, ContactHelper.getList("队友").size());
		assertEquals(2, ContactHelper.getList("").size());
	}

	// 南纬写成4字节正数(360°偏移)；位置字符串经纬度、方向、速度各在其位；findString从start处找起
	@Test
	public void commonMethodFormatsLocationsAndFindsFromStart() {
		assertEquals("D5AEC24045243200000A0000FFFF", hezi.castBytesToHexString(
				CommonMethod.castLocationToByte(-1.5, 116.0, 10.0, 0f, 0f)));
		assertEquals("<longitude>113.2000000</longitude><latitude>23.1000000</latitude><altitude>10.00</altitude>"
				+ "<direction>90.50</direction><speed>3.25</speed>",
				CommonMethod.castLocationToString(23.1, 113.2, 10.0, 90.5f, 3.25f));
		assertEquals("1", CommonMethod.findString(0, "<v>1</v><v>22</v>", "<v>", "</v>"));
		assertEquals("22", CommonMethod.findString(8, "<v>1</v><v>22</v>", "<v>", "</v>"));
	}

	// 小数点用逗号的语言下MathHelper照样取位
	@Test
	public void mathHelperRoundsUnderCommaLocale() {
		Locale.setDefault(Locale.GERMANY);
		assertEquals(1.23, MathHelper.getTwoWei(1.234), 0);
		assertEquals(2.7183, MathHelper.getFourWei(2.71828), 0);
	}

	// 按模式振动只在要求重复时重复
	@Test
	public void vibratePatternRepeatsOnlyWhenAsked() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		Vibrator v = (Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE);
		CommonMethod.Vibrate(a, new long[] {0, 100, 50}, false);
		assertEquals(-1, shadowOf(v).getRepeat());
		CommonMethod.Vibrate(a, new long[] {0, 100, 50}, true);
		assertEquals(1, shadowOf(v).getRepeat());
	}
}
