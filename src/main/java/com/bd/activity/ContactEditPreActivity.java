/*
 * Offers three contact categories as tappable rows. Each tap starts ContactAddActivity with an int
 * "type" extra of 1, 2 or 3 and closes this chooser.
 */
package com.bd.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.bd.R;

public class ContactEditPreActivity extends Activity {
	
	RelativeLayout myfriendLayout, myfamilyLayout,myteamLayout;
	int ret = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
		getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);// 隐藏软键盘
		setContentView(R.layout.activity_contact_edit_pre);

		myfriendLayout = (RelativeLayout) findViewById(R.id.RelativeLayout01);
		myfamilyLayout = (RelativeLayout) findViewById(R.id.RelativeLayout02);
		myteamLayout=(RelativeLayout)findViewById(R.id.RelativeLayout03);

		myfriendLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				goToContactEditActivity(1);

			}
		});
		myfamilyLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				goToContactEditActivity(2);

			}
		});
		myteamLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				goToContactEditActivity(3);

			}
		});

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}
	
	/**
	 * The argument is passed through unchanged as the "type" extra, and finish keeps the chooser
	 * off the back stack.
	 */
	public void goToContactEditActivity(int i) {
		Intent intent = new Intent(ContactEditPreActivity.this,
				ContactAddActivity.class);
		intent.putExtra("type", i);// 壹代表朋友．贰代表亲人，（叁代表队友）
		startActivity(intent);
		finish();
	}

}
