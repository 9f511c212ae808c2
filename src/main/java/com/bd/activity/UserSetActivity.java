/*
 * Lets the logged-in user set a new password: it checks that the field is not empty, posts the
 * user id and new password, and when the reply is successful stores the pair in the local user
 * database and closes.
 */
package com.bd.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bd.BDApp;
import com.bd.R;
import com.bd.dao.UserHelper;
import com.bd.util.HttpHelper;
import com.braleria.DisplayHelper;

import java.util.HashMap;
import java.util.Map;

public class UserSetActivity extends Activity {
	
	EditText nameEditText;
	EditText passwordEditText;
	TextView save;
	
	AsyncTask<Object, Object, String> mTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// The content view is set only after requestWindowFeature, because Android requires window
		// features to be requested before content is added.
		setContentView(R.layout.activity_user_edit);
		nameEditText = (EditText) findViewById(R.id.editText1);
		passwordEditText = (EditText) findViewById(R.id.editText2);
		save = (TextView) findViewById(R.id.textView1);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String password = passwordEditText.getText().toString();
				// Only an empty field is refused; a password made only of spaces is still sent.
				if(password.isEmpty()){
					DisplayHelper.Show(UserSetActivity.this, "密码为空，请重新设置。");
				}
				else{
					String net3 = "https://bdservice.example/BDT/updateUserPassword.php";
					Map<String, Object> values = new HashMap<String, Object>();
				    values.put("user", BDApp.loginUserId); 
				    values.put("password", password); 
					Request(net3,values);
				}
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	public void Request(Object... params) {
		mTask = new AsyncTask<Object, Object, String>() {
			@Override
			protected String doInBackground(Object... params) {
				// Two arguments post the URL with the map, one posts it with a null map, and
				// anything else skips the request and gives null.
				if (params != null && params.length == 2)
					return HttpHelper.post((String) params[0], (Map) params[1]);
				else if (params != null && params.length == 1) {
					return HttpHelper.post((String) params[0], null);
				} else {
					return null;
				}
			}

			@Override
			protected void onPreExecute() {
				DisplayHelper.Show(UserSetActivity.this, "正在保存数据，请稍候...");
			}

			@Override
			protected void onPostExecute(String result) {
				// On success the local record is written from the field as it reads now, after the
				// request has finished, and the screen closes; on failure it stays open so the
				// user can try again.
				if (HttpHelper.getRetInfoFromJsonString(result)) {
					Toast.makeText(UserSetActivity.this, "修改密码成功！", Toast.LENGTH_SHORT).show();
					UserHelper.initDatabase(getApplicationContext());
					UserHelper.addOneUser(BDApp.loginUserId, passwordEditText.getText().toString());
					finish();
				} else {
					Toast.makeText(UserSetActivity.this, "失败，请重试！", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected void onCancelled() {
			}
		};
		mTask.execute(params);
	}

	
}
