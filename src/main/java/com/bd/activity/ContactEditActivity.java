/*
 * Edits one contact, or starts blank when launched without extras. With extras, the "name" extra
 * selects the local row and fills the fields. The name field is locked, and the stored type label
 * is mapped to 1, 2 or 3; types 2 and 3 hide the card field and its icon. Save copies the fields
 * into `man` and posts them with the user number to an update endpoint on a background task. Only
 * on a success reply does it write the same values to the local store and close.
 */
package com.bd.activity;

import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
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

public class ContactEditActivity extends Activity {
	TextView save,title_name;
	EditText nameEditText,numberEditText,cardEditText,emailEditText,wechatEditText;
	ImageView numberImageView,cardImageView;
	AsyncTask<Object, Object, String> mTask;

	public class contact {
		/**
		 * Empty-string defaults mean a blank screen posts empty values rather than null.
		 */
		public String phone = "", name = "", type = "", card = "",email="",wechat="";
	};

	public contact man = new contact();
	int type = 1;// 壹代表朋友．贰代表亲人，（叁代表队友）

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
		getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);// 隐藏软键盘
		setContentView(R.layout.activity_contact_edit);
		title_name=(TextView)findViewById(R.id.title_name);
		nameEditText=(EditText)findViewById(R.id.editText1);
		numberEditText=(EditText)findViewById(R.id.editText2);
		cardEditText=(EditText)findViewById(R.id.editText3);
		emailEditText=(EditText)findViewById(R.id.EditText01);
		wechatEditText=(EditText)findViewById(R.id.EditText02);
		numberImageView=(ImageView)findViewById(R.id.imageView2);
		cardImageView=(ImageView)findViewById(R.id.imageView3);
		
		// Default label for a new contact; loading a record replaces it.
		man.type="我的好友";
		save=(TextView)findViewById(R.id.textView1);
		save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Type is not read from the form; man.type keeps the loaded or default label.
				man.phone= numberEditText.getText().toString();
				man.card= cardEditText.getText().toString();
				man.name=nameEditText.getText().toString();
				man.email=emailEditText.getText().toString();
				man.wechat=wechatEditText.getText().toString();

				String url = "https://contacts.example/BDT/updateContact.php";
				Map<String, Object> values = new HashMap<String, Object>();
				values.put("user",BDApp.userNumber);
				values.put("phone", man.phone);
				values.put("card", man.card);
				values.put("type", man.type);
				values.put("name", man.name);
				values.put("email", man.email);
				values.put("wechat", man.wechat);
				Request(url, values);
					
			}
		});
		// Must run before the lookup below and before updateOneRecord in onPostExecute.
		ContactHelper.initDatabase(this, BDApp.userNumber);
		if (getIntent().getExtras() != null) {
			// The name is the lookup key, so it stays fixed while an existing record is edited.
			nameEditText.setEnabled(false);
			man.name = getIntent().getExtras().getString("name");

			Cursor c = ContactHelper.getOneRecordByName(man.name);
			// With no matching row, man keeps the passed name and the empty-string defaults.
			if (c.moveToFirst()) {
				man.phone = c.getString(ContactDB.phone);
				man.card = c.getString(ContactDB.card);
				man.type = c.getString(ContactDB.type);
				man.name = c.getString(ContactDB.name);
				man.email=c.getString(ContactDB.email);
				man.wechat=c.getString(ContactDB.wechat);
			}
			title_name.setText(man.name);
			nameEditText.setText(man.name);
			numberEditText.setText(man.phone);
			cardEditText.setText(man.card);
			
			// Example: a stored "亲人" gives type 2; an empty or unknown label gives 1 and is
			// rewritten below to "我的好友".
			if(man.type.equals("亲人")){
				type=2;
			}else if(man.type.equals("队友")){
				type=3;
			}else{
				type=1;
			}	
			emailEditText.setText(man.email);
			wechatEditText.setText(man.wechat);
			c.close();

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
				// The hidden card field still holds the loaded value, and save still sends it.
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

			}
		
		}

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	/**
	 * One param posts with no body, two post the map, and any other count gives a null result.
	 */
	public void Request(Object... params) {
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
					Toast.makeText(ContactEditActivity.this, "更新成功", Toast.LENGTH_SHORT).show();
					
					// Writes the values that were sent, and only after the server confirms them.
					ContactHelper.updateOneRecord(man.phone, man.name,man.type,man.card,man.email,man.wechat);
					finish();
				} else {
					Toast.makeText(ContactEditActivity.this, "失败，请重试！", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected void onPreExecute() {
				DisplayHelper.Show(ContactEditActivity.this,
						"正在保存数据，请稍候...");
			}

			@Override
			protected void onCancelled() {

			}
		};

		// Each save replaces mTask; an earlier task keeps running.
		mTask.execute(params);
	}

}
