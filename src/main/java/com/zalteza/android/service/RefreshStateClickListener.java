/*
 * On click, shows the "getting state" text on the activity and then starts its state query, so the
 * label changes before the query begins.
 */
package com.zalteza.android.service;

import android.view.View;

import com.pp.sqdh.hc.R;

/**
 * 刷新状态事件
 */
class RefreshStateClickListener implements View.OnClickListener {
    RefreshStateClickListener(KcCallDisplayActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        // 状态查询
        activity.stateText.setText(R.string.get_state);
        activity.queryState();
    }

    final KcCallDisplayActivity activity;
}
