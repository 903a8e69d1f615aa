/*
 * Downloads a file from the start intent's URL on a background thread and saves it to external
 * storage under the last URL path segment. While it runs, it posts whole-percent progress to
 * notifyHandler as message 1, with the start id as arg1. After a successful download it opens the
 * file with the package installer. Whatever happens, message 2 with 100 is posted and the service
 * stops for that start id.
 */
package com.zalteza.android.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;

import com.zalteza.android.base.AppLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载升级文件, 在通知栏显示进度, 下载完成后打开安装
 */
public class DownloadService extends Service {

	/**
	 * These three fields are static, so their values are shared by every instance of the service;
	 * the notification manager and package name are reassigned on each start command.
	 */
	static Notification notification;
	static NotificationManager notificationManager;
	static String packageName;
	final Handler notifyHandler = new DownloadNotifyHandler();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		packageName = getPackageName();
		final String url = intent.getStringExtra("url");
		new Thread() {
			public void run() {
				download(url, startId);
			}
		}.start();
		// If the process is killed, the system does not restart the service to finish the
		// download.
		return START_NOT_STICKY;
	}

	void download(String url, int notifyId) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			int total = conn.getContentLength();
			// The file name is everything after the last '/', so a URL ending in /app.apk saves
			// app.apk. A URL with no slash gives -1 + 1 = 0 and uses the whole string.
			File file = new File(Environment.getExternalStorageDirectory(), url.substring(url.lastIndexOf('/') + 1));
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[4096];
			int done = 0;
			int percent = -1;
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				done += n;
				// The long multiply keeps done*100 from overflowing int on large files. A message
				// is sent only when the whole percent changes, and never when the server reports
				// no length (total is -1 or 0).
				if (total > 0 && done * 100L / total != percent) {
					percent = (int) (done * 100L / total);
					notifyHandler.obtainMessage(1, notifyId, percent).sendToTarget();
				}
			}
			out.close();
			in.close();
			conn.disconnect();
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(install);
		} catch (Exception e) {
			AppLog.error("DownloadService", e.getMessage(), e);
		} finally {
			// This runs on failure too, so the handler always gets the final message 2.
			// stopSelf(startId) stops the service only if no newer start request has arrived.
			notifyHandler.obtainMessage(2, notifyId, 100).sendToTarget();
			stopSelf(notifyId);
		}
	}
}
