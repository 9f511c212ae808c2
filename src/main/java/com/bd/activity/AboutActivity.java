package com.bd.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.bd.BDApp;
import com.bd.R;

/**
 * 关于：应用名称与版本
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about);
		((TextView) findViewById(R.id.textView1)).setText(R.string.app_name);
		((TextView) findViewById(R.id.textView3)).setText("版本：" + BDApp.getInstance().versionName);
	}
}
