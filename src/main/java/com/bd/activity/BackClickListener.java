package com.bd.activity;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * 终端测试界面的返回：关闭界面
 */
public class BackClickListener implements OnClickListener {
	private ZdTestActivity activity;

	public BackClickListener(ZdTestActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
