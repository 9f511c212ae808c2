/*
 * Signs a user in and opens HomeActivity by one of three paths: a saved local account, a POST to
 * the server, or guest entry. onCreate wires the terminal dialog and the buttons, then calls init,
 * which restores the last saved user and may jump straight to HomeActivity. A login click goes
 * through Login, which accepts the credentials init loaded, or else calls fwLogin and Request to
 * run an AsyncTask. loginSuccess is the single exit; it records the user in UserHelper and
 * finishes.
 */
package com.bd.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.TextView;
import android.widget.Toast;

import com.bd.BDApp;
import com.bd.R;
import com.bd.dao.UserHelper;
import com.bd.util.HttpHelper;
import com.braleria.DisplayHelper;
import com.umeng.update.UmengUpdateAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 登陆、注册和访客登陆界面
 * <p/> 功能：
 * 登陆：用户名、密码、高级设置（选择终端）
 * 登陆成功后跳转主界面
 * 注册：进入注册界面，注册成功，继续登陆。
 * 访客登陆：访客登陆方式。
 */

public class LoginActivity extends Activity {
    // UI references.
    private EditText mUser;
    private EditText mPassword;
    private TextView gaoji;
    /**
     * loginBtn's label is also its mode: while it shows the login text a click starts a login, and
     * after Request's onPreExecute relabels it the same click cancels the running task instead.
     */
    private Button loginBtn, guestBtn, registerBtn;

    // 异步请求
    AsyncTask<Object, Object, String> mTask;

    SharedPreferences sp;
    SharedPreferences.Editor editor;

    /**
     * Credentials that init loads from the last saved user; Login treats an exact match on both as
     * already verified. The text watcher also overwrites y_password, but y_username keeps the
     * value from init.
     */
    String y_username = null;
    String y_password = null;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RegisterActivity finishes with a result that carries user and password, so the user can
        // log straight in. Setting mUser fires the init text watcher first, and the following
        // setText on mPassword then overrides whatever the watcher filled in.
        if (data != null) {
            if (data.hasExtra("user")) {
                String userString = data.getStringExtra("user");
                String password = data.getStringExtra("password");
                mUser.setText(userString);
                mPassword.setText(password);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 无Title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 软件盘覆盖
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_login);

        //友盟自动更新
        UmengUpdateAgent.update(this);

        // 数据库初始化
        UserHelper.initDatabase(LoginActivity.this);
        // 初始化控件
        mUser = (EditText) findViewById(R.id.login_user_edit);
        mPassword = (EditText) findViewById(R.id.login_passwd_edit);
        loginBtn = (Button) findViewById(R.id.login_btn);
        guestBtn = (Button) findViewById(R.id.button1);
        registerBtn = (Button) findViewById(R.id.button2);
        gaoji = (TextView) findViewById(R.id.textView2);
        // 高级设置：选择终端类型并保存
        gaoji.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The item index decides the terminal mode: 0 sets protocol to 0 and leaves
                // protocol_com as it was, 1 sets protocol 1 with protocol_com 1, and 2 sets
                // protocol 1 with protocol_com 0. Each choice is held in BDApp and also stored in
                // the private protocol preferences.
                final String[] cz = {"仿真调试", "北斗通", "北斗盒子"};
                AlertDialog.Builder aBuilder = new AlertDialog.Builder(LoginActivity.this);
                aBuilder.setTitle("请选择终端");
                aBuilder.setItems(cz, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            BDApp.protocol = 0;
                            SharedPreferences sharedPreferences = getSharedPreferences("protocol", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putInt("protocol", 0);
                            editor.commit();
                            dialog.dismiss();
                        } else if (which == 1) {
                            BDApp.protocol = 1;
                            BDApp.protocol_com = 1;
                            SharedPreferences sharedPreferences = getSharedPreferences("protocol", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putInt("protocol", 1);
                            editor.putInt("protocol_com", 1);
                            editor.commit();
                            dialog.dismiss();
                        } else {
                            BDApp.protocol = 1;
                            BDApp.protocol_com = 0;
                            SharedPreferences sharedPreferences = getSharedPreferences("protocol", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putInt("protocol", 1);
                            editor.putInt("protocol_com", 0);
                            editor.commit();
                            dialog.dismiss();
                        }
                    }
                });

                Dialog dialog = aBuilder.create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        });
        // 初始化开机自动登陆
        init();
        // 按钮
        loginBtn.setText("登陆");
        loginBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (loginBtn.getText().toString().equals("登陆")) {
                    String n = mUser.getText().toString();
                    String m = mPassword.getText().toString();
                    if (!n.isEmpty() && !m.isEmpty()) {
                        // Login returns 0 on a local match, 1 when there is no network and 2 once
                        // a request has started. On 2 nothing happens here, because the
                        // AsyncTask's onPostExecute reports the outcome and calls loginSuccess
                        // itself.
                        int isSucc = Login(n, m);// 1 网络不可用，2 网络可用，已向服务器发送请求
                        if (isSucc == 0) {// 登陆成功，转主界面
                            loginSuccess(n, m);
                        } else if (isSucc == 1) {
                            DisplayHelper.Show(LoginActivity.this, "登陆失败，请重新登陆。");
                        }
                    } else {
                        DisplayHelper.Show(LoginActivity.this, "请输入完整信息。");
                    }
                } else {
                    // Any label other than the login text means a request is in flight. Cancelling
                    // it leads to onCancelled, which restores the label.
                    mTask.cancel(true);
                }
            }
        });
        // 访客登陆
        guestBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, HomeActivity.class);
                intent.putExtra("user", "guest");
                startActivity(intent);
                DisplayHelper.Show(LoginActivity.this, "访客登陆");
                finish();
            }
        });
        // 注册
        registerBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, RegisterActivity.class);
                // Started for a result so that onActivityResult can receive the new account; the
                // request code 3 is not checked there.
                startActivityForResult(intent, 3);
                DisplayHelper.Show(LoginActivity.this, "进入注册");
            }
        });

    }

    // 登陆成功，跳转
    private void loginSuccess(String n, String m) {
        // Shared exit for every successful path (local match, server success, auto-login). It
        // opens HomeActivity with the user name and saves the pair through UserHelper.addOneUser.
        // It then finishes, so Back does not return to the login screen.
        Intent intent = new Intent();
        intent.setClass(LoginActivity.this, HomeActivity.class);
        intent.putExtra("user", n);
        startActivity(intent);
        // 添加一个user到本地数据库
        UserHelper.addOneUser(n, m);
        finish();
    }

    // 文本框输入变化，检测提示
    public void init() {
        // If the typed user name already has a password in UserHelper, that password is filled in;
        // any other name clears the password field. This runs on every edit, including the setText
        // calls below and in onActivityResult.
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
                    y_password = pass;
                    mPassword.setText(y_password);
                } else {
                    mPassword.setText("");
                }

            }
        });

        //自动登陆
        y_username = "";
        y_password = "";
        String n = UserHelper.getLastUser();
        String m = null;
        if (n != null) {
            y_username = n;
            m = UserHelper.getPasswordOfUser(n);
        }
        if (n != null) {
            mUser.setText(y_username);
        }
        if (m != null) {
            y_password = m;
            mPassword.setText(y_password);
        }
        // 自动登陆，跳过服务器校验
        String nn = mUser.getText().toString();
        String mm = mPassword.getText().toString();
        // Auto-login: when a saved user and password are present and the launching Intent has no
        // auto extra, loginSuccess runs at once and this screen finishes without contacting the
        // server. A caller that wants the form shown must put an auto extra on the Intent.
        if (!nn.isEmpty() && !mm.isEmpty()) {
            if (getIntent() != null) {
                if (!getIntent().hasExtra("auto")) {
                    loginSuccess(nn, mm);
                }
            } else {
                loginSuccess(nn, mm);
            }
        }
    }

    // 与本地保存的用户比对，不一致时向服务器请求
    // 0 成功
    // 1 网络不可用
    // 2 已向服务器发送请求
    public int Login(String name, String mima) {
        // Example: init loaded user a with password p. Entering a and p returns 0 at once, while
        // another name, or a with another password, goes to fwLogin. Another saved user also goes
        // to the server, because y_username keeps the value from init.
        if (y_username.equals(name) && y_password.equals(mima)) {
            return 0;
        } else {
            return fwLogin(name, mima);
        }
    }

    /**
     * With no network, as reported by HttpHelper, this returns 1 and sends nothing. Otherwise it
     * posts user and password through Request and returns 2 before the reply arrives.
     */
    public int fwLogin(String name, String mima) {
        int i = 1;
        Boolean networkAvailable = HttpHelper.isNetworkAvailable(this);
        if (networkAvailable) {
            String url = "https://bdt-server.example/BDT/login.php";
            // 构造POST参数
            Map<String, Object> values = new HashMap<String, Object>();
            values.put("user", name);
            values.put("password", mima);
            Request(url, values);
            i = 2;
        }
        return i;
    }

    /**
     * Wraps HttpHelper.post in a new AsyncTask kept in mTask so that the button can cancel it. The
     * varargs go straight to execute, so callers pass the URL and an optional parameter map.
     */
    public void Request(Object... params) {
        mTask = new AsyncTask<Object, Object, String>() {

            @Override
            protected String doInBackground(Object... params) {
                // Two arguments mean URL plus form map, and one means URL with a null map; any
                // other count returns null without a request.
                if (params != null && params.length == 2) {// post
                    return HttpHelper.post((String) params[0], (Map<String, Object>) params[1]);
                } else if (params != null && params.length == 1) {// 无参数post
                    return HttpHelper.post((String) params[0], null);
                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                DisplayHelper.Show(LoginActivity.this, "正在登陆，请稍候...");
                loginBtn.setText("取消");
            }

            @Override
            protected void onPostExecute(String result) {
                if (HttpHelper.getRetInfoFromJsonString(result)) {
                    Toast.makeText(getApplicationContext(), "登陆成功", Toast.LENGTH_SHORT).show();
                    // Success reads the fields as they are now, not the values that were sent, and
                    // hands them to loginSuccess, which stores them as the local account.
                    loginSuccess(mUser.getText().toString(), mPassword.getText().toString());
                } else {
                    Toast.makeText(getApplicationContext(), "登陆失败", Toast.LENGTH_SHORT).show();
                    loginBtn.setText("登陆");
                }
            }

            @Override
            protected void onCancelled() {
                loginBtn.setText("登陆");
            }

        };
        mTask.execute(params);
    }

}
