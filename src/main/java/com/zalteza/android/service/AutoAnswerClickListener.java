/*
 * Opens the auto-answer settings screen when the bound view is clicked, building an explicit
 * intent from the owning settings activity's context.
 */
package com.zalteza.android.service;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

class AutoAnswerClickListener implements OnClickListener {

	final KcSettingActivity activity;
	AutoAnswerClickListener(KcSettingActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		Intent intent = new Intent();
        intent.setClass(activity.context, AutoAnswerSetting.class);
        activity.startActivity(intent);
	}
}
