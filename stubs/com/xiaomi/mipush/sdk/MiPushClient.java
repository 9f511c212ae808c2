package com.xiaomi.mipush.sdk;

import android.content.Context;

/**
 * Stand-in for the Xiaomi push SDK's client: there is no push service to register with, so
 * registering does nothing; a push reaches the app as a broadcast to its PushMessageReceiver.
 */
public class MiPushClient {

	public static void registerPush(Context context, String appId, String appKey) {
	}
}
