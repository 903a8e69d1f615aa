/*
 * Toggles the saved auto-backup preference on each click and shows or hides the activity's
 * auto-backup icon to match, so after any click the icon's visibility follows the stored flag.
 */
package com.zalteza.android.service;

import android.view.View;

import com.zalteza.android.base.PrefsUtil;

// 自动备份
class AutoBackupClickListener implements View.OnClickListener {
    AutoBackupClickListener(KcBakContactActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        // A missing preference counts as true, so the first click on a fresh install turns
        // auto-backup off and hides the icon.
        if (PrefsUtil.getBoolean(activity.context,
                "SelectAutoBackupIcon", true)) {
            // 取消自动备份
            PrefsUtil.putBoolean(activity.context,
                    "SelectAutoBackupIcon", false);
            activity.autoBackupIcon.setVisibility(View.GONE);
        } else {
            // 开始自动备份
            PrefsUtil.putBoolean(activity.context,
                    "SelectAutoBackupIcon", true);
            activity.autoBackupIcon.setVisibility(View.VISIBLE);
        }
    }

    final KcBakContactActivity activity;
}
