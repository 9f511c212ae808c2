package com.bd;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * PushMessageReceiver 是个抽象类，该类继承了 BroadcastReceiver。<br/>
 * 其中，onReceiveRegisterResult 函数用来接收客户端向服务器发送注册命令后的响应结果。<br/>
 * onReceivePassThroughMessage 函数用来接收服务器向客户端发送的消息。<br/>
 * 收到的内容都转交给 BDApp 的 Handler 处理。
 */
public class DemoMessageReceiver extends PushMessageReceiver {
	static String link=null,read=null,version=null;
	private String mRegId;
    private String mTopic;
    private String mAlias;
    private String mAccount;
    private String mStartTime;
    private String mEndTime;
    private String mCommand;
    private String mMessage;
    private String mContent;
    private long mResultCode = -1;
    private String mReason;

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        Log.v(BDApp.TAG,
                "onReceivePassThroughMessage is called. " + message.toString());
        mContent = message.getContent();
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }


        Message msg = Message.obtain();
        msg.obj = mContent;
        BDApp.getHandler().sendMessage(msg);
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        Log.v(BDApp.TAG, "onNotificationMessageClicked is called. " + message.toString());
        String log = message.getContent();
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }

        Message msg = Message.obtain();
        if (message.isNotified()) {
            msg.obj = log;
        }
        BDApp.getHandler().sendMessage(msg);
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        Log.v(BDApp.TAG, "onNotificationMessageArrived is called. " + message.toString());
        String log = message.getContent();
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }

        Message msg = Message.obtain();
        msg.obj = log;
        BDApp.getHandler().sendMessage(msg);
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        Log.v(BDApp.TAG,
                "onCommandResult is called. " + message.toString());
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        String log = "";
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("set-account".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAccount = cmdArg1;
            }
        } else if ("unset-account".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAccount = cmdArg1;
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("unsubscibe-topic".equals(command)) {
            message.getResultCode();
        } else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0L) {
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
            }
        } else {
            // 其他指令：把原因交给 Handler 显示
            log = message.getReason();
        }

        Message msg = Message.obtain();
        msg.obj = log;
        BDApp.getHandler().sendMessage(msg);
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        Log.v(BDApp.TAG, "onReceiveRegisterResult is called. " + message.toString());
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String log = null;
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
            }
        } else {
            log = message.getReason();
        }

        Message msg = Message.obtain();
        msg.obj = log;
        BDApp.getHandler().sendMessage(msg);
    }

    public static class DemoHandler extends Handler {

        private Context context;

        public DemoHandler(Context context) {
            this.context = context;
        }

        @Override
        public void handleMessage(Message msg) {
            String s = (String) msg.obj;
            if (!TextUtils.isEmpty(s)) {
                try{
                    JSONObject jObject=new JSONObject(s);
                    if(jObject!=null){
                        link=getValue(jObject, "link");
                        read=getValue(jObject, "read");
                        version=getValue(jObject, "version");
                    }
                }catch (Exception e){}
                if(link!=null) {
                    try {
                        File apkfile = new File(context.getExternalFilesDir(null), "BD.apk");
                        if (apkfile.exists()) {
                            apkfile.delete();
                        }
                        DownloadManager downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
                        Uri uri = Uri.parse(link);
                        DownloadManager.Request request = new DownloadManager.Request(uri);
                        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                        request.setVisibleInDownloadsUi(true);
                        request.setDestinationInExternalFilesDir(context, null, "BD.apk");
                        BDApp.downloadId = downloadManager.enqueue(request);
                    }catch (Exception e){}
                }
                Toast.makeText(context, s, Toast.LENGTH_LONG).show();
            }
        }
    }

    @SuppressLint("SimpleDateFormat")
	public static String getSimpleDate() {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd hh:mm:ss");
        return format.format(new Date());
    }

    public static String getValue(JSONObject o,String key){
        String secContext = null;
        try{
            if(o.has(key)) {
                secContext = o.getString(key);
            }
        }catch (Exception e){}
        return secContext;
    }

}
