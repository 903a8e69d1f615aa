/*
 * Shows the version-check progress, then posts message 0 to the activity's static handler after
 * 2000 milliseconds, which drives the check.
 */
package com.zalteza.android.service;

import android.view.View;
import android.view.View.OnClickListener;

class UpgradeCheckClickListener implements OnClickListener {

	final KcUpgradeActivity activity;
	UpgradeCheckClickListener(KcUpgradeActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.showProgress("正在检查版本，请稍候...");
		KcUpgradeActivity.handler.sendEmptyMessageDelayed(0, 2000);
	}

}
