/*
 * On click, posts message 4 to the activity's shared handler, but only when the login check with
 * the renew prompt passes.
 */
package com.zalteza.android.service;

import android.view.View;

import com.pp.sqdh.hc.R;

class RenewLoginClickListener implements View.OnClickListener {
    RenewLoginClickListener(KcBakContactActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        if (activity.checkLogin(R.string.renew_login_prompt)) {
            KcBakContactActivity.handler.sendEmptyMessage(4);
        }
    }

    final KcBakContactActivity activity;
}
