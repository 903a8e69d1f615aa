/*
 * Opens the bundled price page in the app's HTML activity, passing the asset URL, a title string
 * and a flag extra holding the string true rather than a boolean.
 */
package com.zalteza.android.service;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.zalteza.android.KcHtmlActivity;

class PriceInfoClickListener implements OnClickListener {

	final KcSettingActivity activity;
	PriceInfoClickListener(KcSettingActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		Intent intent = new Intent();
		intent.putExtra("flag", "true");
		intent.putExtra("url", "file:///android_asset/price.html");
		intent.putExtra("title", "\u8D44\u8D39\u8BF4\u660E");
		intent.setClass(activity.context, KcHtmlActivity.class);
		activity.startActivity(intent);
	}
}
