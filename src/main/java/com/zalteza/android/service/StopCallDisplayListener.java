/*
 * Handles a click that asks to disable the call display service. With a network, it records the
 * stop operation type on the activity and opens a confirmation dialog. The dialog's confirm button
 * gets an OperateConfirmListener tagged "stop", and its other button only closes the dialog.
 * Without a network it shows a short toast instead.
 */
package com.zalteza.android.service;

import android.view.View;
import android.widget.Toast;

import com.zalteza.android.base.AppLog;
import com.zalteza.android.tools.NetworkChecker;
import com.pp.sqdh.hc.R;

/**
 * 取消去显显示触发
 */
class StopCallDisplayListener implements View.OnClickListener {
    StopCallDisplayListener(KcCallDisplayActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        // 是否取消去显
        AppLog.log("KcCallDisplayActivity", "显示是否取消去显...");

        if (NetworkChecker.isNetworkAvailable(activity.context)) {
            // 设置阅览状态
            activity.operateType = KcCallDisplayActivity.OperateType.OPERATE_STOP;
            // 显示对话框
            activity.showConfirmDialog(R.string.stop_calldisplay_confirm,
                    R.string.stop_calldisplay_confirm_info,
                    activity.new OperateConfirmListener("stop"),
                    new StopCallDisplayCancelListener(this));
        } else {
            // 显示无网络连接的对话框
            activity.messageHelper.showMessage(activity.getString(R.string.not_network_connon_msg), Toast.LENGTH_SHORT);
        }
    }

    final KcCallDisplayActivity activity;
}
