/*
 * On click, posts message 3 to the activity's shared handler to start a contact backup, but only
 * when the login check with the backup prompt passes.
 */
package com.zalteza.android.service;

import android.view.View;

import com.pp.sqdh.hc.R;

class BackupLoginClickListener implements View.OnClickListener {
    BackupLoginClickListener(KcBakContactActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        if (activity.checkLogin(R.string.bakup_login_prompt)) {
            KcBakContactActivity.handler.sendEmptyMessage(3);
        }
    }

    final KcBakContactActivity activity;
}
