/*
 * Opens the login screen from settings when a network is available; without one it shows a short
 * toast with the no-network string resource and does not navigate.
 */
package com.zalteza.android.service;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.pp.sqdh.hc.R;
import com.zalteza.android.tools.NetworkChecker;

class LoginClickListener implements OnClickListener {

	final KcSettingActivity activity;

	LoginClickListener(KcSettingActivity activity) {

		this.activity = activity;
	}

	public void onClick(View v) {
		if (NetworkChecker.isNetworkAvailable(activity.context)) {
			Intent intent = new Intent();
			intent.setClass(activity.context, KcLoginActivity.class);
			activity.startActivity(intent);
		} else {
			// The message text comes from resources, so it follows the device locale.
			activity.messageHelper.showMessage(
					activity.getResources().getString(R.string.not_network_connon_msg), Toast.LENGTH_SHORT);
		}
	}
}
