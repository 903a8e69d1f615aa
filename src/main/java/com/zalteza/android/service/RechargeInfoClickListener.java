/*
 * Opens the bundled recharge page in the app's HTML activity with the same extras as the price
 * page: the string flag true, the asset URL and a title.
 */
package com.zalteza.android.service;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.zalteza.android.KcHtmlActivity;

class RechargeInfoClickListener implements OnClickListener {

	final KcSettingActivity activity;
	RechargeInfoClickListener(KcSettingActivity activity) {
		this.activity = activity;

	}

	public void onClick(View v) {
		Intent intent = new Intent();
		intent.putExtra("flag", "true");
		intent.putExtra("url", "file:///android_asset/recharge.html");
		intent.putExtra("title", "\u5145\u503C\u8BF4\u660E");
		intent.setClass(activity.context, KcHtmlActivity.class);
		activity.startActivity(intent);
	}
}
