package com.bd.activity;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * 地图界面的返回：关闭界面
 */
public class BackToHomeListener implements OnClickListener {
	private AMapActivity activity;

	public BackToHomeListener(AMapActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
