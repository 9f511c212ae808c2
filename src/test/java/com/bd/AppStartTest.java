package com.bd;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bd.activity.GuideViewActivity;
import com.bd.activity.LoginActivity;
import com.bd.activity.SplashActivity;
import com.bd.view.GuideScollLayout;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start from its manifest, the splash, the guide. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Before
	public void resetStatics() {
		BDApp.protocol = 0;
		BDApp.protocol_com = 0;
		BDApp.sentWaitSec = 0;
	}

	@After
	public void tearDown() {
		BDApp.protocol = 0; // BDApp.onTerminate (run at Robolectric's teardown) unregisters the BLE receiver when protocol is 1
	}

	private static Intent nextStarted(Application app) {
		return shadowOf(app).getNextStartedActivity();
	}

	// BDApp from the manifest; a first run goes splash → guide, a later one → login.
	@Test
	public void splashGoesToGuideOnFirstRunThenToLogin() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof BDApp);
		assertSame(app, BDApp.getInstance());
		assertEquals("1.0", BDApp.getInstance().versionName);
		assertFalse(shadowOf(app).getReceiversForIntent(new Intent("android.intent.action.DOWNLOAD_COMPLETE")).isEmpty());
		// the status timer counts the send cooldown down
		BDApp.getInstance().setTimer(2);
		for (int i = 0; i < 60 && BDApp.sentWaitSec > 1; i++) Thread.sleep(50);
		assertTrue(BDApp.sentWaitSec < 2);

		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertNull(nextStarted(app));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(GuideViewActivity.class.getName(), nextStarted(app).getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// the guide clears the first-run flag; the terminal choice was saved on login
		app.getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit().putBoolean("isFirstIn", false).commit();
		app.getSharedPreferences("protocol", Context.MODE_PRIVATE).edit().putInt("protocol", 1).commit();
		app.getSharedPreferences("protocol", Context.MODE_PRIVATE).edit().putInt("protocol_com", 1).commit();
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertEquals(1, BDApp.protocol);
		assertEquals(1, BDApp.protocol_com);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
		assertEquals(LoginActivity.class.getName(), nextStarted(app).getComponent().getClassName());
	}

	// a fast drag across v, then the frames the display draws while it settles
	static void swipe(View v, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		float y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		for (int i = 1; i <= 4; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 4, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, y, 0));
		frames(v);
	}

	static void frames(View v) {
		View root = v.getRootView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			root.draw(canvas);
		}
	}

	private static void assertPage(GuideViewActivity guide, int page) {
		LinearLayout dots = (LinearLayout) guide.findViewById(R.id.llayout);
		for (int i = 0; i < 3; i++) assertEquals("dot " + i, i != page, dots.getChildAt(i).isEnabled());
		if (page > 0) assertEquals(page == 2, guide.findViewById(R.id.enterAppbtn3).isShown());
	}

	// Three pages swiped, the dots follow, page 3's enter button marks the guide seen and opens login.
	@Test
	public void guidePagesBySwipeAndEnterOpensLogin() {
		Application app = RuntimeEnvironment.getApplication();
		GuideViewActivity guide = Robolectric.buildActivity(GuideViewActivity.class).setup().get();
		GuideScollLayout pages = (GuideScollLayout) guide.findViewById(R.id.ScorllLlayout);
		assertEquals(3, pages.getChildCount());
		assertTrue(pages.getWidth() > 0);
		float w = pages.getWidth();
		assertPage(guide, 0);

		swipe(pages, w * 0.8f, w * 0.2f);
		assertPage(guide, 1);
		swipe(pages, w * 0.8f, w * 0.2f);
		assertPage(guide, 2);
		swipe(pages, w * 0.8f, w * 0.2f);
		assertPage(guide, 2);
		swipe(pages, w * 0.2f, w * 0.8f);
		assertPage(guide, 1);
		swipe(pages, w * 0.8f, w * 0.2f);
		assertPage(guide, 2);
		assertEquals(2 * pages.getWidth(), pages.getScrollX());

		assertTrue(app.getSharedPreferences("first_pref", Context.MODE_PRIVATE).getBoolean("isFirstIn", true));
		guide.findViewById(R.id.enterAppbtn3).performClick();
		assertFalse(app.getSharedPreferences("first_pref", Context.MODE_PRIVATE).getBoolean("isFirstIn", true));
		assertEquals(LoginActivity.class.getName(), nextStarted(app).getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}

	// The enter button, transparent on the first pages, is drawn opaque on page 3
	@Test
	public void guideEnterButtonOpaqueOnThirdPage() {
		GuideViewActivity guide = Robolectric.buildActivity(GuideViewActivity.class).setup().get();
		GuideScollLayout pages = (GuideScollLayout) guide.findViewById(R.id.ScorllLlayout);
		float w = pages.getWidth();
		swipe(pages, w * 0.8f, w * 0.2f);
		swipe(pages, w * 0.8f, w * 0.2f);
		assertPage(guide, 2);
		assertEquals(255, ((ImageView) guide.findViewById(R.id.enterAppbtn3)).getImageAlpha());
	}
}
