/*
 * Shows one stored contact, looked up by the name in the launching intent, and lets the user edit
 * it, chat with it or delete it. onCreate reads the contact's row from the local contact store
 * into the shared `man` holder and fills six text views. The edit and chat actions start another
 * screen and close this one. Delete sends the user number and contact name to a remote endpoint on
 * a background task. Only when the reply reports success does it remove the local row and close,
 * so `man` carries the name from the click handler to the async callback.
 */
package com.bd.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bd.BDApp;
import com.bd.R;
import com.bd.dao.ContactDB;
import com.bd.dao.ContactHelper;
import com.bd.util.HttpHelper;
import com.braleria.DisplayHelper;

import java.util.HashMap;
import java.util.Map;

public class ContactDetailActivity extends Activity {
	TextView nameTextView,wechatTextView, numberTextView, cardTextView,emailTextView,typeTextView;
	Button delete, modify, sendMsg;
	TextView save;
	AsyncTask<Object, Object, String> mTask;
	ImageView more;

	/**
	 * Plain holder for one contact's fields; unlike the edit screen's version, every field starts
	 * as null.
	 */
	public class contact {
		public String phone, name, type, card, email, wechat;
	};

	/**
	 * Shared by the click handlers and the task's onPostExecute, which reads man.name after the
	 * network call to delete the matching local row.
	 */
	public contact man = new contact();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
		getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);// 隐藏软键盘
		setContentView(R.layout.activity_contact_detail);
		nameTextView = (TextView) findViewById(R.id.textView2);
		numberTextView = (TextView) findViewById(R.id.textView3);
		cardTextView = (TextView) findViewById(R.id.textView4);
		typeTextView = (TextView) findViewById(R.id.textView5);
		emailTextView = (TextView) findViewById(R.id.textView6);
		wechatTextView = (TextView) findViewById(R.id.textView7);
		
		delete = (Button) findViewById(R.id.button1);
		modify = (Button) findViewById(R.id.button2);
		sendMsg = (Button) findViewById(R.id.button3);
		more=(ImageView)findViewById(R.id.imageView7);

		more.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Order matters: index 0 edits and any other index deletes, so adding or
				// reordering items changes what a tap does.
				final String cz[] = new String[] { "编辑联系人","删除联系人" };

				AlertDialog.Builder aBuilder = new AlertDialog.Builder(
						ContactDetailActivity.this);
				aBuilder.setItems(cz,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								if(which==0){//编辑联系人
									Intent intent = new Intent();
									intent.setClass(ContactDetailActivity.this,
													ContactEditActivity.class);
									intent.putExtra("name", man.name);
									startActivity(intent);
									dialog.dismiss();
									// Closing here keeps this screen off the back stack, so
									// leaving the editor does not return to it.
									finish();
								}
								else{//删除联系人
									String url = "https://contacts.example/BDT/deleteContact.php";
									Map<String, Object> values = new HashMap<String, Object>();
									values.put("user",BDApp.userNumber);
									values.put("name", man.name);									
									// Same request as the delete button; the dialog closes at
									// once, while the outcome arrives later in onPostExecute.
									Request(url, values);
									
									dialog.dismiss();
								}
								  
							}
						});

				Dialog dialog = aBuilder.create();
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
				
			}
		});
		sendMsg.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Re-reads the shown values into man; the chat screen receives them as the name,
				// number and card extras.
				man.phone = numberTextView.getText().toString();
				man.card = cardTextView.getText().toString();
				man.name = nameTextView.getText().toString();
				
					Intent intent = new Intent();
					intent.setClass(ContactDetailActivity.this,
							ChatActivity.class);

					intent.putExtra("name", man.name);
					intent.putExtra("number", man.phone);
					intent.putExtra("card", man.card);
					startActivity(intent);
					finish();
				
			}
		});
		delete.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// All six fields are refreshed, but only man.name goes into the request.
				man.phone = numberTextView.getText().toString();
				man.card = cardTextView.getText().toString();
				man.name = nameTextView.getText().toString();
				man.type = typeTextView.getText().toString();
				man.email = emailTextView.getText().toString();
				man.wechat = wechatTextView.getText().toString();
				
				String url = "https://contacts.example/BDT/deleteContact.php";
				Map<String, Object> values = new HashMap<String, Object>();
				values.put("user",BDApp.userNumber);
				values.put("name", man.name);
				Request(url, values);
			}
		});
		modify.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				man.phone = numberTextView.getText().toString();
				man.card = cardTextView.getText().toString();
				man.name = nameTextView.getText().toString();
				man.type = typeTextView.getText().toString();
				man.email = emailTextView.getText().toString();
				man.wechat = wechatTextView.getText().toString();
				
				Intent intent = new Intent();
				intent.setClass(ContactDetailActivity.this,
						ContactEditActivity.class);
				intent.putExtra("name", man.name);
				startActivity(intent);
				finish();
			}

		});
		// The launching intent must carry extras with a "name" string, which is the key for the
		// local lookup.
		Intent receivedIntent = this.getIntent();
		Bundle bundle = receivedIntent.getExtras();
		man.name = bundle.getString("name");

		// Given BDApp.userNumber, and must run before getOneRecordByName.
		ContactHelper.initDatabase(this, BDApp.userNumber);
		Cursor c = ContactHelper.getOneRecordByName(man.name);
		// If no row matches, man keeps the passed name and null for the other fields, which
		// TextView.setText shows as empty.
		if (c.moveToFirst()) {
			man.phone = c.getString(ContactDB.phone);
			man.card = c.getString(ContactDB.card);
			man.type = c.getString(ContactDB.type);
			man.name = c.getString(ContactDB.name);
			man.email = c.getString(ContactDB.email);
			man.wechat = c.getString(ContactDB.wechat);

		}
		nameTextView.setText(man.name);
		numberTextView.setText(man.phone);
		cardTextView.setText(man.card);
		typeTextView.setText(man.type);
		emailTextView.setText(man.email);
		wechatTextView.setText(man.wechat);

		if (man.type.equals("我的好友")) {
		} else if (man.type.equals("亲人")) {

		}
		// Closed only after every column has been copied into man.
		c.close();

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}
	
	/**
	 * Params go straight to execute: one element posts to the URL with no body, two post the URL
	 * with the map, and any other count yields a null result.
	 */
	public void Request(Object... params)
	{
		mTask = new AsyncTask<Object, Object, String>() {
			@Override
			protected String doInBackground(Object... params) {
				String ret = null;
				if (params != null && params.length == 2) {
					ret = HttpHelper.post((String) params[0],
							(Map<String, Object>) params[1]);
				} else if (params != null && params.length == 1) {
					ret = HttpHelper.post((String) params[0], null);
				}
				return ret;
			}

			@Override
			protected void onPostExecute(String result) {
				if (HttpHelper.getRetInfoFromJsonString(result)) {
					Toast.makeText(ContactDetailActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
					
					// The local row is removed only after the server confirms, so on failure both
					// copies keep the contact.
					ContactHelper.delRecordByName(man.name);
					finish();
				} else {
					Toast.makeText(ContactDetailActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected void onPreExecute() {
				DisplayHelper.Show(ContactDetailActivity.this,
						"正在更新数据，请稍候...");
			}

			@Override
			protected void onCancelled() {

			}
		};

		// Each call replaces mTask with a new task; a task started earlier is not cancelled.
		mTask.execute(params);
		
	}

}
