/*
 * Switches from the update-password screen to the find-password screen, passing an extra of 4,
 * then closes the update-password screen.
 */
package com.zalteza.android.service;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

class ForgetPwdClickListener implements OnClickListener {

	final KcUpdatePwdActivity activity;
	ForgetPwdClickListener(KcUpdatePwdActivity activity) {

		this.activity = activity;
	}

	public void onClick(View v) {
		Intent intent = new Intent();
		intent.setClass(activity.context, KcFindPwdActivity.class);
		intent.putExtra("ungointo_forgetPwd", 4);
		activity.startActivity(intent);
		// Finishing after starting the next activity removes the update-password screen from the
		// back stack.
		activity.finish();

	}

}
