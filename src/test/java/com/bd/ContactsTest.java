package com.bd;

import static com.bd.AccountTest.nextStarted;
import static com.bd.AccountTest.post;
import static com.bd.AccountTest.type;
import static com.bd.AccountTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.bd.activity.ChatActivity;
import com.bd.activity.ContactAddActivity;
import com.bd.activity.ContactDetailActivity;
import com.bd.activity.ContactEditActivity;
import com.bd.activity.ContactEditPreActivity;
import com.bd.activity.ContactsFragment;
import com.bd.activity.HomeActivity;
import com.bd.activity.LoginActivity;
import com.bd.activity.NewsFragment;
import com.bd.dao.ContactDB;
import com.bd.dao.ContactHelper;
import com.bd.protocal.simulate;
import com.bd.util.HttpHelper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.BdtServer;

/** Binding and contact download once a terminal connects, and the contacts tab. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
	private static final String USER = "13900000001";
	private BdtServer server;
	private ActivityController<HomeActivity> home;

	@Before
	public void setUp() throws Exception {
		server = BdtServer.start(0, null, null, null);
		System.setProperty("bdt.server", "http://127.0.0.1:" + server.getPort());
		BDApp.protocol = 0;
		BDApp.loginSuccess = false;
		BDApp.agentListeners.clear();
		BDApp.listeners.clear();
		HomeActivity.needForceClose = false;
		simulate.USER = "123456";
		simulate.CARD = "425773";
		assertTrue(post("register.php", "user", USER, "password", "pw", "card", ""));
	}

	@After
	public void tearDown() {
		if (home != null) home.get().finish();
		System.clearProperty("bdt.server");
		server.stop();
	}

	private HomeActivity startHome(String user) {
		home = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("user", user)).setup();
		return home.get();
	}

	private static View fragmentView(HomeActivity activity, Class<? extends Fragment> type) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) return f.getView();
		}
		throw new AssertionError(type.getSimpleName());
	}

	private static boolean storedLocally(String name) {
		Cursor c = ContactHelper.getOneRecordByName(name);
		boolean found = c.moveToFirst();
		c.close();
		return found;
	}

	private static String storedField(String name, int column) {
		Cursor c = ContactHelper.getOneRecordByName(name);
		c.moveToFirst();
		String value = c.getString(column);
		c.close();
		return value;
	}

	private static List<Map<String, Object>> onServer() {
		Map<String, Object> form = new HashMap<String, Object>();
		form.put("user", USER);
		return HttpHelper.getContactsFromJsonString(HttpHelper.post("http://host/BDT/updateContacts.php", form));
	}

	@Test
	public void connectedTerminalBindsLoginOnServerAndFetchesContacts() throws Exception {
		assertTrue(post("addContact.php", "user", USER, "name", "张三", "phone", "13900000011", "type", "我的好友",
				"card", "425001"));
		HomeActivity activity = startHome(USER);
		fragmentView(activity, NewsFragment.class).findViewById(R.id.Button1).performClick();

		// the terminal's user (123456) differs: updateUser.php binds it, then the terminal carries the login
		assertTrue(waitFor(() -> BDApp.loginSuccess));
		assertEquals(USER, simulate.USER);
		assertEquals(USER, BDApp.userNumber);
		assertTrue(waitFor(() -> storedLocally("张三")));
		assertEquals("425001", storedField("张三", ContactDB.card));

		// a login the server does not know is refused and sent back to the login screen
		activity.finish();
		BDApp.agentListeners.clear();
		BDApp.loginSuccess = false;
		simulate.USER = "123456";
		HomeActivity stranger = startHome("13900000099");
		fragmentView(stranger, NewsFragment.class).findViewById(R.id.Button1).performClick();
		assertTrue(waitFor(stranger::isFinishing));
		Intent next;
		do next = nextStarted(); while (next != null && !next.getComponent().getClassName().equals(LoginActivity.class.getName()));
		assertTrue(next != null);
		assertFalse(BDApp.loginSuccess);
	}

	@Test
	public void addFriendFamilyTeammateThroughServerThenRefresh() throws Exception {
		View tab = fragmentView(startHome(USER), ContactsFragment.class);
		String[] names = { "张三", "李四", "王五" };
		String[] types = { "我的好友", "亲人", "队友" };
		int[] rows = { R.id.RelativeLayout01, R.id.RelativeLayout02, R.id.RelativeLayout03 };
		for (int i = 0; i < names.length; i++) {
			tab.findViewById(R.id.iv_contact_add).performClick();
			ContactEditPreActivity pre = Robolectric.buildActivity(ContactEditPreActivity.class, nextStarted()).setup().get();
			pre.findViewById(rows[i]).performClick();
			ContactAddActivity add = Robolectric.buildActivity(ContactAddActivity.class, nextStarted()).setup().get();
			type(add, R.id.editText1, names[i]);
			type(add, R.id.editText2, "1390000002" + i);
			add.findViewById(R.id.textView1).performClick();
			assertTrue(waitFor(add::isFinishing));
			assertEquals(types[i], storedField(names[i], ContactDB.type));
			assertEquals(types[i], onServer().get(i).get("type"));
		}
		// back on the tab the contacts show in three groups
		home.pause().resume();
		assertEquals(3, ((ExpandableListView) tab.findViewById(R.id.expandableListView1)).getExpandableListAdapter().getGroupCount());

		// refresh replaces the local list with the server's
		assertTrue(post("deleteContact.php", "user", USER, "name", "王五"));
		assertTrue(post("addContact.php", "user", USER, "name", "赵六", "phone", "13900000030", "type", "亲人"));
		tab.findViewById(R.id.textView2).performClick();
		assertTrue(waitFor(() -> storedLocally("赵六")));
		assertFalse(storedLocally("王五"));
		assertEquals(2, ((ExpandableListView) tab.findViewById(R.id.expandableListView1)).getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void newContactFromTabIsCreatedOnServer() throws Exception {
		View tab = fragmentView(startHome(USER), ContactsFragment.class);
		tab.findViewById(R.id.textView1).performClick();
		ContactEditActivity edit = Robolectric.buildActivity(ContactEditActivity.class, nextStarted()).setup().get();
		type(edit, R.id.editText1, "秦川");
		type(edit, R.id.editText2, "13055556666");
		edit.findViewById(R.id.textView1).performClick();
		assertTrue(waitFor(edit::isFinishing));
		assertEquals("13055556666", onServer().get(0).get("phone"));
		tab.findViewById(R.id.textView2).performClick();
		assertTrue(waitFor(() -> storedLocally("秦川")));
	}

	@Test
	public void searchDetailEditDeleteAndSendMessage() throws Exception {
		assertTrue(post("addContact.php", "user", USER, "name", "张三", "phone", "13900000011", "type", "我的好友"));
		assertTrue(post("addContact.php", "user", USER, "name", "李四", "phone", "13900000012", "type", "亲人"));
		View tab = fragmentView(startHome(USER), ContactsFragment.class);
		tab.findViewById(R.id.textView2).performClick();
		assertTrue(waitFor(() -> storedLocally("李四")));

		// search shows the flat list of matches; a tap opens the detail
		((TextView) tab.findViewById(R.id.editText1)).setText("张");
		ListView found = (ListView) tab.findViewById(R.id.contactlist_lv_contact);
		assertEquals(View.VISIBLE, found.getVisibility());
		assertEquals(1, found.getAdapter().getCount());
		found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
		Intent toDetail = nextStarted();
		assertEquals("张三", toDetail.getStringExtra("name"));

		ContactDetailActivity detail = Robolectric.buildActivity(ContactDetailActivity.class, toDetail).setup().get();
		assertEquals("13900000011", ((TextView) detail.findViewById(R.id.textView3)).getText().toString());
		detail.findViewById(R.id.button3).performClick();
		Intent chat = nextStarted();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("13900000011", chat.getStringExtra("number"));

		// edit: the changed number goes to the server, then to the local store
		detail = Robolectric.buildActivity(ContactDetailActivity.class, toDetail).setup().get();
		detail.findViewById(R.id.button2).performClick();
		ContactEditActivity edit = Robolectric.buildActivity(ContactEditActivity.class, nextStarted()).setup().get();
		assertFalse(edit.findViewById(R.id.editText1).isEnabled());
		type(edit, R.id.editText2, "13900000019");
		edit.findViewById(R.id.textView1).performClick();
		assertTrue(waitFor(edit::isFinishing));
		assertEquals("13900000019", storedField("张三", ContactDB.phone));
		assertEquals("13900000019", onServer().get(0).get("phone"));

		// delete: removed on the server, then locally
		detail = Robolectric.buildActivity(ContactDetailActivity.class, toDetail).setup().get();
		detail.findViewById(R.id.button1).performClick();
		assertTrue(waitFor(detail::isFinishing));
		assertFalse(storedLocally("张三"));
		assertEquals(1, onServer().size());
	}

	@Test
	public void guestWithTerminalGetsTheTerminalUsersContacts() throws Exception {
		assertTrue(post("addContact.php", "user", USER, "name", "张三", "phone", "13900000011", "type", "我的好友"));
		simulate.USER = USER;
		HomeActivity activity = startHome("guest");
		fragmentView(activity, NewsFragment.class).findViewById(R.id.Button1).performClick();
		assertTrue(waitFor(() -> ShadowToast.showedToast("更新成功")));
		// the download is stored under the terminal's user, the key the tab reads
		home.pause().resume();
		View tab = fragmentView(activity, ContactsFragment.class);
		assertEquals(1, ((ExpandableListView) tab.findViewById(R.id.expandableListView1)).getExpandableListAdapter().getGroupCount());
		// its detail reads the same store, and delete goes to the terminal user's contacts on the server
		ContactDetailActivity detail = Robolectric.buildActivity(ContactDetailActivity.class, new Intent().putExtra("name", "张三")).setup().get();
		assertEquals("13900000011", ((TextView) detail.findViewById(R.id.textView3)).getText().toString());
		detail.findViewById(R.id.button1).performClick();
		assertTrue(waitFor(detail::isFinishing));
		assertEquals(0, onServer().size());
	}

	@Test
	public void refreshStoresContactLackingFieldsAndStopsWhenTabCloses() throws Exception {
		CountDownLatch[] gate = { new CountDownLatch(0) };
		byte[] reply = "{\"ret\":\"0\",\"contacts\":[{\"phone\":\"13900000011\",\"type\":\"亲人\",\"name\":\"张三\"}]}"
				.getBytes(StandardCharsets.UTF_8);
		HttpServer other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		other.createContext("/", x -> {
			try { gate[0].await(); } catch (InterruptedException e) { }
			x.sendResponseHeaders(200, reply.length);
			x.getResponseBody().write(reply);
			x.close();
		});
		other.start();
		try {
			System.setProperty("bdt.server", "http://127.0.0.1:" + other.getAddress().getPort());
			View tab = fragmentView(startHome(USER), ContactsFragment.class);
			tab.findViewById(R.id.textView2).performClick();
			assertTrue(waitFor(() -> storedLocally("张三")));
			assertEquals("", storedField("张三", ContactDB.email));

			// the tab closes while a refresh waits for its answer: the late answer is dropped
			gate[0] = new CountDownLatch(1);
			tab.findViewById(R.id.textView2).performClick();
			home.pause().stop().destroy();
			gate[0].countDown();
			AtomicBoolean after = new AtomicBoolean();
			AsyncTask.SERIAL_EXECUTOR.execute(() -> after.set(true));
			assertTrue(waitFor(after::get));
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			other.stop(0);
		}
	}
}
