package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Xiaomi push SDK's receiver: a push reaches the app as a broadcast whose
 * intent carries a MiPushMessage as the Serializable extra {@link #EXTRA_MESSAGE}
 * ("mipush_message"); onReceive hands it to onReceivePassThroughMessage. An intent without
 * that extra is ignored.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {
	public static final String EXTRA_MESSAGE = "mipush_message";

	@Override
	public void onReceive(Context context, Intent intent) {
		MiPushMessage message = (MiPushMessage) intent.getSerializableExtra(EXTRA_MESSAGE);
		if (message != null) {
			if (Logger.logger != null) {
				Logger.logger.log("pass-through message: " + message.getContent());
			}
			onReceivePassThroughMessage(context, message);
		}
	}

	public abstract void onReceivePassThroughMessage(Context context, MiPushMessage message);

	public abstract void onNotificationMessageClicked(Context context, MiPushMessage message);

	public abstract void onNotificationMessageArrived(Context context, MiPushMessage message);

	public abstract void onCommandResult(Context context, MiPushCommandMessage message);

	public abstract void onReceiveRegisterResult(Context context, MiPushCommandMessage message);
}
