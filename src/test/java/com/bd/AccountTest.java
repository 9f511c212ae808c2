package com.bd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.bd.activity.HomeActivity;
import com.bd.activity.LoginActivity;
import com.bd.activity.RegisterActivity;
import com.bd.activity.SplashActivity;
import com.bd.activity.UserSetActivity;
import com.bd.dao.UserHelper;
import com.bd.util.HttpHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.BdtServer;

/** Login, register and change password through the app's screens against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private BdtServer server;

	@Before
	public void setUp() throws Exception {
		server = BdtServer.start(0, null, null, null);
		System.setProperty("bdt.server", "http://127.0.0.1:" + server.getPort());
		BDApp.protocol = 0;
		BDApp.protocol_com = 0;
		BDApp.loginUserId = null;
		BDApp.loginSuccess = false;
		BDApp.agentListeners.clear();
		BDApp.listeners.clear();
	}

	@After
	public void tearDown() {
		System.clearProperty("bdt.server");
		server.stop();
	}

	/** Posts a form to the server stand-in the way the app does; true when it answers ret "0". */
	static boolean post(String endpoint, String... kv) {
		Map<String, Object> form = new HashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) form.put(kv[i], kv[i + 1]);
		return HttpHelper.getRetInfoFromJsonString(HttpHelper.post("http://host/BDT/" + endpoint, form));
	}

	/** Runs the main looper until the condition holds (AsyncTasks run on a background thread), at most 10 s. */
	static boolean waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		return done.getAsBoolean();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void registerReturnsToLoginWithUserAndPasswordFilled() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.button2).performClick();
		Intent toRegister = nextStarted();
		assertEquals(RegisterActivity.class.getName(), toRegister.getComponent().getClassName());

		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();
		type(reg, R.id.login_user_edit, "13800000004");
		type(reg, R.id.login_passwd_edit, "pw4");
		reg.findViewById(R.id.button1).performClick();
		assertTrue(waitFor(reg::isFinishing));
		assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
		assertTrue(post("login.php", "user", "13800000004", "password", "pw4"));

		shadowOf(login).receiveResult(toRegister, Activity.RESULT_OK, shadowOf(reg).getResultIntent());
		assertEquals("13800000004", ((TextView) login.findViewById(R.id.login_user_edit)).getText().toString());
		assertEquals("pw4", ((TextView) login.findViewById(R.id.login_passwd_edit)).getText().toString());

		// the server refuses a second registration of the same user: the screen stays open
		RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(again, R.id.login_user_edit, "13800000004");
		type(again, R.id.login_passwd_edit, "other");
		again.findViewById(R.id.button1).performClick();
		assertTrue(waitFor(() -> ShadowToast.showedToast("注册失败")));
		assertFalse(again.isFinishing());
	}

	@Test
	public void loginAgainstServerRefusesEmptyFieldAndWrongPassword() throws Exception {
		assertTrue(post("register.php", "user", "13800000001", "password", "pw1", "card", ""));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

		type(login, R.id.login_user_edit, "13800000001");
		login.findViewById(R.id.login_btn).performClick();
		assertEquals("请输入完整信息。", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());

		type(login, R.id.login_passwd_edit, "wrong");
		login.findViewById(R.id.login_btn).performClick();
		assertTrue(waitFor(() -> ShadowToast.showedToast("登陆失败")));
		assertNull(nextStarted());
		assertFalse(login.isFinishing());

		type(login, R.id.login_passwd_edit, "pw1");
		login.findViewById(R.id.login_btn).performClick();
		assertTrue(waitFor(login::isFinishing));
		Intent home = nextStarted();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("13800000001", home.getStringExtra("user"));
		assertEquals("pw1", UserHelper.getPasswordOfUser("13800000001"));
	}

	@Test
	public void localUserGuestAndAutoLogin() {
		// a user stored locally (unknown to the server) logs in without the server
		UserHelper.initDatabase(RuntimeEnvironment.getApplication());
		UserHelper.addOneUser("13800000002", "pw2");
		Intent afterLogout = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("auto", false);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, afterLogout).setup().get();
		assertNull(nextStarted());
		assertEquals("pw2", ((TextView) login.findViewById(R.id.login_passwd_edit)).getText().toString());
		login.findViewById(R.id.login_btn).performClick();
		assertEquals("13800000002", nextStarted().getStringExtra("user"));

		login = Robolectric.buildActivity(LoginActivity.class, afterLogout).setup().get();
		login.findViewById(R.id.button1).performClick();
		Intent guest = nextStarted();
		assertEquals(HomeActivity.class.getName(), guest.getComponent().getClassName());
		assertEquals("guest", guest.getStringExtra("user"));

		// started without "auto" (from the splash), the last user logs in at once
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertTrue(login.isFinishing());
		assertEquals("13800000002", nextStarted().getStringExtra("user"));
	}

	@Test
	public void terminalChoiceIsSavedForTheNextStart() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		int[][] expected = { { 1, 1 }, { 1, 0 }, { 0, 0 } };
		int[] choice = { 1, 2, 0 };
		for (int i = 0; i < choice.length; i++) {
			login.findViewById(R.id.textView2).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice[i]);
			BDApp.protocol = -1;
			BDApp.protocol_com = expected[i][1] == 0 ? 1 : 0;
			Robolectric.buildActivity(SplashActivity.class).create();
			assertEquals(expected[i][0], BDApp.protocol);
			if (expected[i][0] == 1) assertEquals(expected[i][1], BDApp.protocol_com);
		}
	}

	@Test
	public void changePasswordOnServer() throws Exception {
		assertTrue(post("register.php", "user", "13800000003", "password", "old", "card", ""));
		BDApp.loginUserId = "13800000003";
		UserSetActivity set = Robolectric.buildActivity(UserSetActivity.class).setup().get();
		set.findViewById(R.id.textView1).performClick();
		assertEquals("密码为空，请重新设置。", ShadowToast.getTextOfLatestToast());

		type(set, R.id.editText2, "new");
		set.findViewById(R.id.textView1).performClick();
		assertTrue(waitFor(set::isFinishing));
		assertTrue(post("login.php", "user", "13800000003", "password", "new"));
		assertFalse(post("login.php", "user", "13800000003", "password", "old"));
		assertEquals("new", UserHelper.getPasswordOfUser("13800000003"));
	}

	@Test
	public void userSearchPassesUsersSavedWithoutName() {
		// a login saves its user with no name
		UserHelper.initDatabase(RuntimeEnvironment.getApplication());
		UserHelper.addOneUser("13800000005", "pw5");
		UserHelper.addOneRecord("13800000006", "李四", "pw6");
		assertEquals(1, UserHelper.getList("李").size());
	}
}
