/*
 * Opens KcFavourableActivity, the package-discount screen, when the view is clicked, using an
 * explicit intent built with the cost-info activity's context and started from that activity.
 */
package com.zalteza.android.service;

import android.content.Intent;
import android.view.View;

/**
 * 套餐优惠选择
 */
class CostInfoFavourableListener implements View.OnClickListener {
    CostInfoFavourableListener(KcCostInfoActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        // 跳转到套餐优惠画面
        Intent intent = new Intent();
        intent.setClass(activity.context, KcFavourableActivity.class);
        activity.startActivity(intent);
    }

    final KcCostInfoActivity activity;
}
