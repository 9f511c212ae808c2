package com.umeng.message;

import android.content.Context;

/**
 * Stand-in for the Umeng push SDK: there is no push service here, so enabling push
 * and reporting the app start do nothing.
 */
public class PushAgent {
	private static PushAgent instance;

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public void enable() {
	}

	public void onAppStart() {
	}
}
