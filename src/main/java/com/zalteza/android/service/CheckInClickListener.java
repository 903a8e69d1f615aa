/*
 * Handles the first sign-in screen's button. If no check-in is recorded for today, it builds a
 * signed sign-in request and hands it to the activity; otherwise it shows the activity's stored
 * dialog title and message with a single confirm button.
 */
package com.zalteza.android.service;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.zalteza.android.DialogBuilder;
import com.zalteza.android.base.PrefsUtil;
import com.zalteza.android.util.SignUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;

class CheckInClickListener implements OnClickListener {

	final KcSigninFirstActivity activity;

	CheckInClickListener(KcSigninFirstActivity activity) {

		this.activity = activity;
	}

	public void onClick(View v) {
		int checkDate = PrefsUtil.getInt(activity.context,
				"checkInDate");
		Calendar c = Calendar.getInstance();
		
		// Today is formatted as a yyyyMMdd integer, so any earlier stored day compares smaller and
		// permits a check-in, while an equal or later stored value goes to the dialog instead.
		if(checkDate < Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(c.getTime()))){
		   activity.showProgress("正在签到,请稍候...");
				String uid = PrefsUtil.getString(activity.context, "PREFS_ID_OF_KC");
				String pwd = SignUtil.md5(PrefsUtil.getString(activity.context, "PREFS_PASSWORD_OF_KC"));
				// The signature is the MD5 of uid, the already hashed password and a fixed key,
				// concatenated; the same password hash is also sent on its own.
				String sign = SignUtil.md5(uid + pwd + "YOUR_SIGN_KEY");
				Bundle bundle = new Bundle();
				bundle.putString("action",
						"com.kc.logic.sign_in");
				bundle.putString("uid", uid);
				bundle.putString("pwd", pwd);
				bundle.putString("sign", sign);
			
				activity.requestSignIn(bundle);
		}else{
		DialogBuilder.Builder builder = new DialogBuilder.Builder(activity.context);
			builder.setTitle(activity.dialogTitle);
			builder.setMessage(activity.dialogMessage);
			builder.setPositiveButton("确定", null);
			builder.create().show();
		}
	}
}
