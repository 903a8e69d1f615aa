/*
 * Updates the download notification on the handler's thread, driven by messages whose arg1 is the
 * notification id and arg2 the percent done. Message 1 builds or reuses DownloadService's shared
 * Notification, gives it a fresh progress layout and posts it. Message 2 cancels the notification
 * with that id. Other message codes are ignored.
 */
package com.zalteza.android.service;

import android.app.Notification;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.pp.sqdh.hc.R;

/**
 * 在下载线程中显示通知的 Handler
 */
final class DownloadNotifyHandler extends Handler {
    public void handleMessage(Message msg) {
        // 取得消息附加的参数
        int notifyId = msg.arg1;
        int progress = msg.arg2;

        switch (msg.what) {
            // 更新进度
            case 1: {
                //创建 Notification 及 设定
                if (DownloadService.notification == null) {
                    // The Notification is shared static state, created once and then reused. Each
                    // progress message gives it a new RemoteViews, so an arg2 of 40 shows a bar at
                    // 40 of 100 with the text 进度40%.
                    DownloadService.notification = new Notification();
                }

                // 程序在有通知事件的时候在状态栏显示的图标
                DownloadService.notification.icon = R.drawable.download;
                // 通知可以设置标志位
                // 如FLAG_ONGOING_EVENT用于这个通知将会放置在通知面板最上面
                // 如FLAG_AUTO_CANCEL:当按下通知的方向键这个通知会自动删除
                DownloadService.notification.flags |= Notification.FLAG_AUTO_CANCEL;
                //创建RemoteViews
                DownloadService.notification.contentView = new RemoteViews(DownloadService.packageName, R.layout.custom_dialog);
                //设置图片
                DownloadService.notification.contentView.setImageViewResource(R.id.image,
                        R.drawable.download);
                // 设置进度条以及是否不定
                DownloadService.notification.contentView.setProgressBar(R.id.pb, 100, progress, false);
                // 设置文字
                DownloadService.notification.contentView.setTextViewText(R.id.tv, "进度" + progress + "%");

                //用来触发 Notification
                DownloadService.notificationManager.notify(notifyId, DownloadService.notification);
            }
            break;

            //下载完毕后变换通知形式
            case 2: {
                DownloadService.notificationManager.cancel(notifyId);
            }
            break;
        }
    }
}
