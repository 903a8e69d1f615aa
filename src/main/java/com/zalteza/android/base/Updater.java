/*
 * Starts DownloadService with the given download address in the "url" extra; it does nothing else.
 */
package com.zalteza.android.base;

import android.content.Context;
import android.content.Intent;

import com.zalteza.android.service.DownloadService;

/**
 * 启动升级文件的下载
 */
public class Updater {
	private final Context context;

	public Updater(Context context) {
		this.context = context;
	}

	public void startDownload(String url) {
		Intent intent = new Intent(context, DownloadService.class);
		intent.putExtra("url", url);
		context.startService(intent);
	}
}
