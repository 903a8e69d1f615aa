/*
 * Makes sure the number-location data file exists on external storage, downloading it when absent,
 * then refreshes location names for call logs and contacts. The refreshes run whether or not a
 * download happened, so an existing file is reused without any network call.
 */
package com.zalteza.android.service;

import android.content.Context;
import android.os.Environment;

import com.zalteza.android.base.PrefsUtil;
import com.zalteza.android.tools.NetworkChecker;

import java.io.File;

/**
 * 电话号码本地区域归属信息下载线程
 */
final class PhoneNumberDownloader implements Runnable {
    final Context context;
    //构造函数
    PhoneNumberDownloader(Context context) {
        this.context = context;
    }

    public void run() {
        //检查SD卡上是否有号码归属信息
        String path = Environment
                .getExternalStorageDirectory().getPath()
                + "/pp/download/PhoneNumberQuery.dat";
        File file = new File(path);
        if (!file.exists()) {
            //不存在，马上下载
            boolean isUseWap = NetworkChecker.isWapNetwork(context);

            String downloadUrl = PrefsUtil.getString(context, "DfinePhoneNumberUrl");
            CoreService.downloadPhoneNumberData(downloadUrl, isUseWap, context);
        }
        //更新通话记录的号码归属地
        CoreService.refreshCallLogLocalNames(context);

        //更新联系人的号码归属地
        CoreService.refreshContactLocalNames(context);
    }
}
