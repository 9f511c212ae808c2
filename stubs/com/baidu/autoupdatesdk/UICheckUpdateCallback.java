package com.baidu.autoupdatesdk;

/**
 * Stand-in for the Baidu auto-update SDK's callback: told when an update check has finished.
 */
public interface UICheckUpdateCallback {

	void onCheckComplete();
}
