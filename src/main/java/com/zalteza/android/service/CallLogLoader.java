/*
 * Loads call history into CoreService's shared lists on a separate thread, then merges contact
 * data into them. The database is read only when both the call log list and the record list are
 * empty, so a later run reuses data that is already loaded.
 */
package com.zalteza.android.service;

import android.content.Context;
import android.net.Uri;

import com.zalteza.android.base.AppLog;
import com.zalteza.android.base.PrefsUtil;

/**
 * 通话记录加载线程类
 */
final class CallLogLoader extends Thread {
    //构造函数
    CallLogLoader(Context context) {
        this.context = context;
    }

    //加载通话记录数据子函数
    public void run() {
        AppLog.log("CoreService", "KcCallLogManagement.callLogs.size()="
                + CoreService.callLogs.size()
                + "KcCallLogManagement.callLogViewList.size()="
                + CoreService.recordList.size());
        if (CoreService.callLogs.size() == 0 && CoreService.recordList.size() == 0) {
            Uri uri = Uri.parse("content://"
                    + PrefsUtil.getString(context, "DfineProjectAUTHORITY")
                    + "/phonecallhistory");
            CoreService.loadCallLogsFromDb(context, uri);
        }
        // 加入联系人通话记录
        CoreService.refreshContacts(context);
    }

    final Context context;
}
