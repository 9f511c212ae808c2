package com.baidu.autoupdatesdk;

import android.content.Context;

/**
 * Stand-in for the Baidu auto-update SDK: there is no update service here, so the check finds
 * no update and completes at once.
 */
public class BDAutoUpdateSDK {

	public static void uiUpdateAction(Context context, UICheckUpdateCallback callback) {
		callback.onCheckComplete();
	}
}
