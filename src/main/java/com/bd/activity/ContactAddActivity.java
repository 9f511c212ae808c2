/*
 * Form for adding a contact of one of three kinds, chosen by the "type" intent extra (1 when
 * absent); the kind sets the stored type label and whether the card input is shown. Saving copies
 * the fields into man and posts them with BDApp.userNumber through HttpHelper.post inside an
 * AsyncTask. If HttpHelper.getRetInfoFromJsonString accepts the reply, the same values are written
 * to the local ContactHelper store opened in onCreate and the activity finishes; otherwise a toast
 * is shown and the form stays open.
 */
package com.bd.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bd.BDApp;
import com.bd.R;
import com.bd.dao.ContactHelper;
import com.bd.util.HttpHelper;
import com.braleria.DisplayHelper;

import java.util.HashMap;
import java.util.Map;

public class ContactAddActivity extends Activity {
	/**
	 * Holder for the values being saved; onPostExecute reads it again, so it must still hold the
	 * submitted values when the request returns.
	 */
	public class contact {
		public String phone = "";
		public String name = "";
		public String type = "";
		public String card = "";
		public String email = "";
		public String wechat = "";
	}

	AsyncTask<Object, Object, String> mTask;
	EditText nameEditText;
	EditText numberEditText;
	EditText cardEditText;
	ImageView cardImageView;
	ImageView numberImageView;
	TextView save;
	EditText emailEditText;
	EditText wechatEditText;
	int type = 1;

	public contact man = new contact();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(
				LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_contact_add);
		nameEditText = (EditText) findViewById(R.id.editText1);
		numberEditText = (EditText) findViewById(R.id.editText2);
		cardEditText = (EditText) findViewById(R.id.editText3);
		emailEditText = (EditText) findViewById(R.id.EditText01);
		wechatEditText = (EditText) findViewById(R.id.EditText02);
		numberImageView = (ImageView) findViewById(R.id.imageView2);
		cardImageView = (ImageView) findViewById(R.id.imageView3);
		// Set before the switch so a type outside 1 to 3 still gets the friend label and the
		// layout's default visibilities.
		man.type = "我的好友";
		if (getIntent() != null && getIntent().hasExtra("type")) {
			type = getIntent().getIntExtra("type", 1);
		}
		// Example: type 2 or 3 hides the card input and its icon and keeps the number input.
		switch (type) {
		case 1:
			man.type = "我的好友";
			cardEditText.setVisibility(View.VISIBLE);
			numberEditText.setVisibility(View.VISIBLE);
			cardImageView.setVisibility(View.VISIBLE);
			numberImageView.setVisibility(View.VISIBLE);
			break;
		case 2:
			man.type = "亲人";
			cardEditText.setVisibility(View.GONE);
			numberEditText.setVisibility(View.VISIBLE);
			cardImageView.setVisibility(View.GONE);
			numberImageView.setVisibility(View.VISIBLE);
			break;
		case 3:
			man.type = "队友";
			cardEditText.setVisibility(View.GONE);
			numberEditText.setVisibility(View.VISIBLE);
			cardImageView.setVisibility(View.GONE);
			numberImageView.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		save = (TextView) findViewById(R.id.textView1);
		save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				man.phone = numberEditText.getText().toString();
				// Read even when hidden, so types 2 and 3 send whatever text that input holds.
				man.card = cardEditText.getText().toString();
				man.name = nameEditText.getText().toString();
				man.email = emailEditText.getText().toString();
				man.wechat = wechatEditText.getText().toString();
				String net3 = "https://server.example/BDT/addContact.php";
				// Keys are the form parameter names the server receives.
				Map<String, Object> values = new HashMap<String, Object>();
				values.put("user", BDApp.userNumber);
				values.put("phone", man.phone);
				values.put("card", man.card);
				values.put("type", man.type);
				values.put("name", man.name);
				values.put("email", man.email);
				values.put("wechat", man.wechat);
				Request(net3, values);
			}
		});
		// Opens the local contact store of the account the contacts tab shows, before any
		// addOneRecord call in onPostExecute.
		ContactHelper.initDatabase(this, BDApp.userNumber);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	public void Request(Object... params) {
		mTask = new AsyncTask<Object, Object, String>() {

			@SuppressWarnings("unchecked")
			@Override
			protected String doInBackground(Object... params) {
				// Two params mean URL plus form map, one means URL with no form, and anything else
				// yields a null result.
				if (params != null && params.length == 2) {
					return HttpHelper.post((String) params[0],
							(Map<String, Object>) params[1]);
				} else if (params != null && params.length == 1) {
					return HttpHelper.post((String) params[0], null);
				} else {
					return null;
				}

			}

			@Override
			protected void onPreExecute() {
				DisplayHelper.Show(ContactAddActivity.this, "正在保存数据，请稍候...");
			}

			@Override
			protected void onPostExecute(String result) {

				if (HttpHelper.getRetInfoFromJsonString(result)) {
					Toast.makeText(ContactAddActivity.this, "添加成功",
							Toast.LENGTH_SHORT).show();
					// Written locally only after the server accepts, using man as filled at click
					// time; a second tap before the reply overwrites man.
					ContactHelper.addOneRecord(man.phone, man.name, man.type,
							man.card, man.email, man.wechat);
					ContactAddActivity.this.finish();
				} else {
					Toast.makeText(ContactAddActivity.this, "失败，请重试！",
							Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			protected void onCancelled() {

			}
		};
		// A new task is created for every tap and mTask keeps only the latest.
		mTask.execute(params);
	}

}
