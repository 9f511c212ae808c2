package com.bd.util;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;

import com.bd.BDApp;
import com.braleria.DisplayHelper;

import java.io.File;

/**
 * 应用更新：显示更新说明，确认后用DownloadManager把新版下载到应用外部文件目录的BD.apk，
 * 下载id存入BDApp.downloadId，下载完成后由BDApp.downRec安装
 */
public class UpdateAppManager {

	private Context context;

	public UpdateAppManager(Context context) {
		this.context = context;
	}

	public void showDownloadDialog2(final String link, String read) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("更新说明").setMessage(read);
		builder.setPositiveButton("立即下载", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				try {
					File apkfile = new File(context.getExternalFilesDir(null), "BD.apk");
					if (apkfile.exists()) {
						apkfile.delete();
					}
					DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
					DownloadManager.Request request = new DownloadManager.Request(Uri.parse(link));
					request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
					request.setVisibleInDownloadsUi(true);
					request.setDestinationInExternalFilesDir(context, null, "BD.apk");
					BDApp.downloadId = downloadManager.enqueue(request);
					DisplayHelper.Show(context, "正在下载新版本...");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		builder.setNegativeButton("以后再说", null);
		builder.create().show();
	}
}
