/*
 * Closes the third sign-in screen and switches the main tab host to tab index 2 through the static
 * NetPhoneMainTab.selectTab call.
 */
package com.zalteza.android.service;

import android.view.View;
import android.view.View.OnClickListener;

import com.zalteza.android.NetPhoneMainTab;

//完成签到

class SigninFinishClickListener implements OnClickListener {

	final KcSigninThirdActivity activity;
	SigninFinishClickListener(KcSigninThirdActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {

		activity.finish();
		activity.finish();
		NetPhoneMainTab.selectTab(2);
	}

}
