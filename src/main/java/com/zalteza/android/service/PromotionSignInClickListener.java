/*
 * Sends the sign-in request from the third sign-in screen with sign_mode set to promotion; the
 * uid, MD5 password and signature are built the same way as in the other sign-in listeners.
 */
package com.zalteza.android.service;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.zalteza.android.base.PrefsUtil;
import com.zalteza.android.util.SignUtil;

//领取签到

class PromotionSignInClickListener implements OnClickListener {

	final KcSigninThirdActivity activity;
	PromotionSignInClickListener(KcSigninThirdActivity activity) {

		this.activity = activity;
	}

	public void onClick(View v) {
		
			activity.showProgress("正在签到,请稍候...");
			String uid = PrefsUtil.getString(activity.context, "PREFS_ID_OF_KC");
			String pwd = SignUtil.md5(PrefsUtil.getString(activity.context, "PREFS_PASSWORD_OF_KC"));
			String sign = SignUtil.md5(uid + pwd + "YOUR_SIGN_KEY");
			Bundle bundle = new Bundle();
			bundle.putString("action",
					"com.kc.logic.sign_in");
			bundle.putString("uid", uid);
			bundle.putString("pwd", pwd);
			bundle.putString("sign", sign);
			// This extra is the only field that sets the request apart from a normal sign-in,
			// which omits sign_mode.
			bundle.putString("sign_mode", "promotion");
			activity.requestSignIn(bundle);
		
	}
}
