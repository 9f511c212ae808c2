package com.umeng.fb;

import android.content.Context;

/**
 * Stand-in for the Umeng feedback SDK: there is no feedback service here, so syncing
 * and opening the feedback screen do nothing.
 */
public class FeedbackAgent {

	public FeedbackAgent(Context context) {
	}

	public void sync() {
	}

	public void startFeedbackActivity() {
	}
}
