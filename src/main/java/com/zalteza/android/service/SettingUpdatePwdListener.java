/*
 * Opens the update-password screen from settings only when a network is available and checkLogin
 * passes, passing old_goin as false; without a network it shows the no-network toast.
 */
package com.zalteza.android.service;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.pp.sqdh.hc.R;
import com.zalteza.android.tools.NetworkChecker;

class SettingUpdatePwdListener implements OnClickListener {

	final KcSettingActivity activity;
	SettingUpdatePwdListener(KcSettingActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		if (NetworkChecker.isNetworkAvailable(activity.context)) {
			// checkLogin receives a prompt resource, and when it returns false nothing is started
			// here.
			if (activity.checkLogin(R.string.update_pwd_login_prompt)) {
				Intent i = new Intent();
				i.setClass(activity.context, KcUpdatePwdActivity.class);
				i.putExtra("old_goin", false);
				activity.startActivity(i);
			}

		} else {
			activity.messageHelper.showMessage(
					activity.getResources().getString(R.string.not_network_connon_msg), Toast.LENGTH_SHORT);
		}

	}

}
