package com.bd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bd.activity.ChatActivity;
import com.bd.activity.CommandSelectListener;
import com.bd.activity.HomeActivity;
import com.bd.activity.MessageFragment;
import com.bd.activity.SOSSettingsActivity;
import com.bd.activity.SendSOSActivity;
import com.bd.activity.SendSafeActivity;
import com.bd.activity.ZdTestActivity;
import com.bd.dao.LocationHelper;
import com.bd.dao.MessageDB;
import com.bd.dao.MessageHelper;
import com.bd.protocal.simulate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessagingTest {
	private ActivityController<?> ctl;

	@Before
	public void setUp() {
		BDApp.protocol = 0;
		BDApp.agentListeners.clear();
		BDApp.listeners.clear();
		BDApp.userNumber = "100";
		BDApp.loginUserId = "100";
		BDApp.sentWaitSec = 0;
		simulate.FK_RET = 0;
		simulate.FK_WAIT = 60;
		simulate.SOS_NUMBER = "112112";
		simulate.SOS_TEXT = "身陷险情";
		CommandSelectListener.command = "";
		// 主页(MessageFragment)打开时初始化的消息库
		MessageHelper.initDatabase(RuntimeEnvironment.getApplication(), BDApp.userNumber);
	}

	@After
	public void tearDown() {
		// 停掉界面的倒计时刷新定时器
		if (ctl != null) {
			ctl.pause();
		}
	}

	private <T extends android.app.Activity> T start(Class<T> c, Intent i) {
		ActivityController<T> a = Robolectric.buildActivity(c, i).setup();
		ctl = a;
		return a.get();
	}

	private ChatActivity startChat() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
		i.putExtra("name", "张三");
		i.putExtra("number", "200");
		return start(ChatActivity.class, i);
	}

	private static int count(Cursor c) {
		int n = c.getCount();
		c.close();
		return n;
	}

	private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 100 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	// 发送文字，终端反馈后入库，发送键冷却；未连接终端时不发送
	@Test
	public void chatSendsTextStoredOnFeedbackThenCoolsDown() throws Exception {
		ChatActivity a = startChat();
		EditText edit = (EditText) a.findViewById(R.id.editText1);
		final Button send = (Button) a.findViewById(R.id.button1);
		edit.setText("你好");
		send.performClick();
		assertEquals("请先连接终端", ShadowToast.getTextOfLatestToast());
		assertEquals(0, count(MessageHelper.getOneRecord("200")));

		BDApp.getInstance().connectZd();
		send.performClick();
		Cursor c = MessageHelper.getOneRecord("200");
		assertTrue(c.moveToFirst());
		assertEquals("你好", c.getString(MessageDB.body));
		assertEquals(0, c.getInt(MessageDB.io));
		assertEquals(0, c.getInt(MessageDB.status));
		c.close();
		assertEquals("", edit.getText().toString());
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ((ListView) a.findViewById(R.id.listView1)).getAdapter().getCount());

		waitFor(() -> !send.isEnabled());
		assertFalse(send.isEnabled());
		assertTrue(send.getText().toString().matches("\\d+s"));
		BDApp.sentWaitSec = 0;
		waitFor(() -> send.isEnabled());
		assertEquals("发送", send.getText().toString());
	}

	// 发送本机位置(无定位时不发)；查看联系人最后存储的位置
	@Test
	public void chatSendsOwnPositionAndShowsContactsLastPosition() {
		BDApp.getInstance().connectZd();
		ChatActivity a = startChat();
		a.findViewById(R.id.imageView1).performClick();
		assertEquals("暂未定位，请定位后发送。", ShadowToast.getTextOfLatestToast());
		assertEquals(0, count(MessageHelper.getOneRecord("200")));

		BDApp.getInstance().gpsLongitude = 116.39;
		BDApp.getInstance().gpsLatitude = 39.91;
		a.findViewById(R.id.imageView1).performClick();
		Cursor c = MessageHelper.getOneRecord("200");
		assertTrue(c.moveToFirst());
		assertEquals(1, c.getInt(MessageDB.haveloc));
		assertEquals("116.39", c.getString(MessageDB.lng));
		assertEquals("39.91", c.getString(MessageDB.lat));
		assertEquals("1", c.getString(MessageDB.type));
		c.close();

		// 找队友得到的位置(NewsFragment存入)，最后一条为准
		LocationHelper.initDatabase(a, BDApp.loginUserId);
		a.findViewById(R.id.imageView3).performClick();
		assertEquals("未定位", ShadowToast.getTextOfLatestToast());
		LocationHelper.addOneRecord("200", "张三", 1, "113.1", "23.1", "0", 1000L);
		LocationHelper.addOneRecord("200", "张三", 1, "113.5", "23.5", "0", 2000L);
		a.findViewById(R.id.imageView3).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		String msg = shadowOf(d).getMessage().toString();
		assertTrue(msg, msg.startsWith("E:113.5\nN:23.5"));
	}

	// 收到的报文入库并显示；复制与删除(消息行的菜单)
	@Test
	public void chatReceivedMessageShownCopiedAndDeleted() {
		ChatActivity a = startChat();
		TellListener.recZdRecMsg(0, "200", "  收到了 ");
		ListView lv = (ListView) a.findViewById(R.id.listView1);
		assertEquals(1, lv.getAdapter().getCount());
		Cursor c = MessageHelper.getOneRecord("200");
		assertTrue(c.moveToFirst());
		assertEquals(1, c.getInt(MessageDB.io));
		assertEquals(3, c.getInt(MessageDB.status));
		c.close();

		View row = lv.getAdapter().getView(0, null, lv);
		TextView content = (TextView) row.findViewById(R.id.tv_chat_msg_chatcontent);
		assertEquals("  收到了 ", content.getText().toString());
		assertEquals("接收成功", ((TextView) row.findViewById(R.id.tv_chat_msg_sendstatus)).getText().toString());

		content.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("收到了", cm.getText().toString());

		content.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("已删除。", ShadowToast.getTextOfLatestToast());
		assertEquals(0, count(MessageHelper.getOneRecord("200")));
	}

	// 消息页每个号码只列最新一条，点一行打开该号码的聊天
	@Test
	public void messagesTabListsLatestPerNumberAndOpensChat() {
		MessageHelper.addOneRecord("200", "张三", "旧消息", 1, 3, 0, 0, "", "", "0");
		MessageHelper.addOneRecord("300", "李四", "你好", 1, 3, 0, 0, "", "", "0");
		MessageHelper.addOneRecord("200", "张三", "新消息", 0, 0, 0, 0, "", "", "0");
		MessageHelper.userID = "999";
		MessageHelper.addOneRecord("400", "别人", "不是我的", 1, 3, 0, 0, "", "", "0");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
		i.putExtra("user", "100");
		HomeActivity h = start(HomeActivity.class, i);
		shadowOf(Looper.getMainLooper()).idle();
		MessageFragment mf = null;
		for (Fragment f : h.getSupportFragmentManager().getFragments()) {
			if (f instanceof MessageFragment) {
				mf = (MessageFragment) f;
			}
		}
		ListView lv = (ListView) mf.getView().findViewById(R.id.listView1);
		assertEquals(2, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("200", ((TextView) row.findViewById(R.id.tv_number)).getText().toString());
		assertEquals("新消息", ((TextView) row.findViewById(R.id.tv_body)).getText().toString());

		lv.performItemClick(row, 0, 0);
		Intent next = shadowOf(h).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("200", next.getStringExtra("number"));
		assertEquals("张三", next.getStringExtra("name"));
	}

	// 主页打开时收到的报文入库，消息页列出
	@Test
	public void messageReceivedOnHomeIsStoredAndListed() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
		HomeActivity h = start(HomeActivity.class, i.putExtra("user", "100"));
		TellListener.recZdRecMsg(0, "18700001111", "山下等你");
		Cursor c = MessageHelper.getOneRecord("18700001111");
		assertTrue(c.moveToFirst());
		assertEquals("山下等你", c.getString(MessageDB.body));
		assertEquals(1, c.getInt(MessageDB.io));
		assertEquals(3, c.getInt(MessageDB.status));
		c.close();
		ListView lv = null;
		for (Fragment f : h.getSupportFragmentManager().getFragments()) {
			if (f instanceof MessageFragment) {
				lv = (ListView) f.getView().findViewById(R.id.listView1);
			}
		}
		assertEquals(1, lv.getAdapter().getCount());
	}

	// 仿真终端应答SOS，SendSOSActivity存下(空输入时用预设信息)
	@Test
	public void sosSentWithPresetTextAnsweredAndStored() {
		BDApp.getInstance().connectZd();
		SendSOSActivity a = start(SendSOSActivity.class, null);
		a.findViewById(R.id.button1).performClick();
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		Cursor c = MessageHelper.getOneRecord();
		assertTrue(c.moveToFirst());
		assertEquals("我遇到危险，请求救援！", c.getString(MessageDB.body));
		assertEquals("救援中心", c.getString(MessageDB.name));
		assertEquals("3", c.getString(MessageDB.type));
		assertEquals(0, c.getInt(MessageDB.status));
		c.close();
		assertEquals(60, BDApp.sentWaitSec, 2);
	}

	// SOS记录的号码是所选接收方在终端上的号码(救援中心为中心号码，紧急联系人为SOS号码)
	@Test
	public void sosRecordKeepsRecipientsNumber() {
		simulate.CENTER = "110110";
		BDApp.getInstance().connectZd();
		SendSOSActivity a = start(SendSOSActivity.class, null);
		a.findViewById(R.id.button1).performClick();
		a.findViewById(R.id.RadioButton02).performClick();
		a.findViewById(R.id.button1).performClick();
		Cursor c = MessageHelper.getOneRecord();
		assertTrue(c.moveToFirst());
		assertEquals("110110", c.getString(MessageDB.number));
		assertTrue(c.moveToNext());
		assertEquals("112112", c.getString(MessageDB.number));
		assertEquals("紧急联系人", c.getString(MessageDB.name));
		c.close();
	}

	// 报平安发送输入的文字；反馈失败存为失败并保留输入，成功后清空
	@Test
	public void safeMessageTypedTextFeedbackStored() {
		BDApp.getInstance().connectZd();
		SendSafeActivity a = start(SendSafeActivity.class, null);
		EditText edit = (EditText) a.findViewById(R.id.editText1);
		edit.setText("平安到达");
		simulate.FK_RET = 2;
		a.findViewById(R.id.button1).performClick();
		assertEquals("发送失败", ShadowToast.getTextOfLatestToast());
		assertEquals("平安到达", edit.getText().toString());
		simulate.FK_RET = 0;
		a.findViewById(R.id.button1).performClick();
		assertEquals("", edit.getText().toString());
		Cursor c = MessageHelper.getOneRecord();
		assertEquals(2, c.getCount());
		c.moveToFirst();
		assertEquals(2, c.getInt(MessageDB.status));
		c.moveToNext();
		assertEquals("平安到达", c.getString(MessageDB.body));
		assertEquals("2", c.getString(MessageDB.type));
		assertEquals(0, c.getInt(MessageDB.status));
		c.close();
	}

	// SOS号码和信息设到仿真终端并读回；不完整时拒绝
	@Test
	public void sosSettingsSetOnTerminalAndReadBack() {
		BDApp.getInstance().connectZd();
		SOSSettingsActivity a = start(SOSSettingsActivity.class, null);
		EditText text = (EditText) a.findViewById(R.id.editText1);
		EditText num = (EditText) a.findViewById(R.id.editText2);
		text.setText("山中被困");
		num.setText("");
		a.findViewById(R.id.button1).performClick();
		assertEquals("请输入完整信息", ShadowToast.getTextOfLatestToast());
		assertEquals("112112", simulate.SOS_NUMBER);

		num.setText("119");
		a.findViewById(R.id.button1).performClick();
		text.setText("");
		num.setText("");
		a.findViewById(R.id.button2).performClick();
		assertEquals("山中被困", text.getText().toString());
		assertEquals("119", num.getText().toString());
		assertEquals("已读取报警信息", ShadowToast.getTextOfLatestToast());
	}

	// 终端测试界面执行命令，记录仿真终端的应答；没有对应命令的记下终端没有
	@Test
	public void terminalTestScreenLogsAnswerAndMissingCommand() {
		ZdTestActivity a = start(ZdTestActivity.class, null);
		Spinner sp = (Spinner) a.findViewById(R.id.spinner1);
		TextView log = (TextView) a.findViewById(R.id.textView2);
		sp.setSelection(6); // 查询终端属性
		shadowOf(Looper.getMainLooper()).idle();
		a.findViewById(R.id.button1).performClick();
		assertTrue(log.getText().toString(), log.getText().toString()
				.startsWith("onZdVersion\n card:" + simulate.VER_SN));

		sp.setSelection(18); // 历史信息查询
		shadowOf(Looper.getMainLooper()).idle();
		a.findViewById(R.id.button1).performClick();
		assertTrue(log.getText().toString().startsWith("历史信息查询：终端没有此命令"));
	}
}
