/*
 * Creates a server account and hands it back to the login screen. onCreate wires the name watcher
 * and a single button whose label marks idle or busy. A click with both fields filled calls
 * fwLogin, which posts through the AsyncTask in Request. On a successful reply, loginSuccess
 * returns user and password to LoginActivity as the activity result and finishes.
 */
package com.bd.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bd.R;
import com.bd.dao.UserHelper;
import com.bd.util.HttpHelper;
import com.braleria.DisplayHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册界面
 * <p/> 功能：
 * 注册：返回登陆，并显示密码。
 *
 */

public class RegisterActivity extends Activity {
    // UI references.
    private EditText mUser;
    private EditText mPassword;
    /**
     * register's label is its mode: the register text starts a request, and the cancel text set in
     * onPreExecute makes the same click cancel mTask.
     */
    private Button register;

    // 异步请求
    AsyncTask<Object, Object, String> mTask;

    SharedPreferences sp;
    SharedPreferences.Editor editor;

    String y_username = null;
    String y_password = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 无Title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 软件盘覆盖
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_register);

        // 数据库初始化
        UserHelper.initDatabase(RegisterActivity.this);
        // 初始化控件
        mUser = (EditText) findViewById(R.id.login_user_edit);
        mPassword = (EditText) findViewById(R.id.login_passwd_edit);
        register = (Button) findViewById(R.id.button1);
        // 初始化用户名输入检测
        init();
        // 按钮
        register.setText("注册");
        register.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (register.getText().toString().equals("注册")) {// 注册
                    String n = mUser.getText().toString();
                    String m = mPassword.getText().toString();
                    // Both fields must be non-empty. The value fwLogin returns is ignored, so with
                    // no network nothing is sent and no message is shown; otherwise the task's
                    // callbacks report the result.
                    if (!n.isEmpty() && !m.isEmpty()) {
                        //与服务器交互
                        fwLogin(n, m, "");
                    } else {
                        DisplayHelper.Show(RegisterActivity.this, "请输入完整信息。");
                    }
                } else {// 取消注册操作
                    mTask.cancel(true);
                }
            }
        });
    }

    // 注册成功，返回登陆界面
    private void loginSuccess(String n, String m) {
        // Nothing is saved locally here. The pair goes back through setResult with RESULT_OK, and
        // LoginActivity's onActivityResult copies it into its fields.
        Intent it = new Intent();
        it.putExtra("user", n);
        it.putExtra("password", m);
        setResult(RESULT_OK, it);
        finish();
    }

    // 文本框输入变化，检测提示
    public void init() {
        // A name that is already in UserHelper only triggers a hint. Any other name clears the
        // password field, so editing the name after typing a password erases the password.
        mUser.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 判断此用户是否存在数据库
                String name = s.toString();
                String pass = UserHelper.getPasswordOfUser(name);
                if (pass != null) {
                    DisplayHelper.Show(RegisterActivity.this, "该用户已存在，可直接登陆。");
                } else {
                    mPassword.setText("");
                }

            }
        });
    }

    /**
     * Posts user, password and card to the register endpoint; the only caller here passes an empty
     * card. Returns 1 without sending when there is no network, and 2 once the task has started.
     */
    public int fwLogin(String name, String mima, String card) {
        int i = 1;
        Boolean networkAvailable = HttpHelper.isNetworkAvailable(this);
        if (networkAvailable) {
            String url = "https://bdt-server.example/BDT/register.php";
            // 构造POST参数
            Map<String, Object> values = new HashMap<String, Object>();
            values.put("user", name);
            values.put("password", mima);
            values.put("card", card);
            Request(url, values);
            i = 2;
        }
        return i;
    }

    public void Request(Object... params) {
        mTask = new AsyncTask<Object, Object, String>() {

            @Override
            protected String doInBackground(Object... params) {
                if (params != null && params.length == 2) {// post
                    // Same argument handling as in LoginActivity.Request: two arguments are URL
                    // plus map, one is URL only, and any other count yields null.
                    return HttpHelper.post((String) params[0], (Map<String, Object>) params[1]);
                } else if (params != null && params.length == 1) {// 无参数post
                    return HttpHelper.post((String) params[0], null);
                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                DisplayHelper.Show(RegisterActivity.this, "正在注册，请稍候...");
                register.setText("取消");
            }

            @Override
            protected void onPostExecute(String result) {
                if (HttpHelper.getRetInfoFromJsonString(result)) {
                    Toast.makeText(getApplicationContext(), "注册成功", Toast.LENGTH_SHORT).show();
                    // The values passed on are the current field contents, read when the reply
                    // arrives.
                    loginSuccess(mUser.getText().toString(), mPassword.getText().toString());
                } else {
                    Toast.makeText(getApplicationContext(), "注册失败", Toast.LENGTH_SHORT).show();
                    register.setText("注册");
                }
            }

            @Override
            protected void onCancelled() {
                // After a cancel the task skips onPostExecute, so the label is restored here.
                register.setText("注册");
            }

        };
        mTask.execute(params);
    }

}
