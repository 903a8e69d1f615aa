/*
 * Handles the dialog button that abandons a backup: it clears the activity's backing-up flag,
 * closes and drops the cancel dialog, and marks the screen as needing a refresh.
 */
package com.zalteza.android.service;

import android.content.DialogInterface;

/**
 * 否取消备份通讯录监听类
 */
class BakContactDialogListener implements DialogInterface.OnClickListener {
    BakContactDialogListener(KcBakContactActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        activity.backingUp = false;
        // 关闭对话框
        activity.cancelDialog.dismiss();
        // 删除对象
        activity.cancelDialog = null;
        // 刷新界面
        activity.refreshNeeded = true;
    }

    final KcBakContactActivity activity;
}
