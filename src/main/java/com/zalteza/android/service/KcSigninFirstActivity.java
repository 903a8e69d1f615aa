/*
 * First step of the daily check-in. onCreate asks the service for the check-in info using the
 * stored user id, an MD5 of the stored password, and a sign. The check-in button's listener sends
 * its request through requestSignIn. Both replies arrive in onSysMsgReceived and are told apart by
 * the broadcast action. The info reply fills the text. A successful check-in records today's date
 * and moves on to the second screen.
 */
package com.zalteza.android.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.pp.sqdh.hc.R;
import com.zalteza.android.KcBaseActivity;
import com.zalteza.android.base.AppLog;
import com.zalteza.android.base.PrefsUtil;
import com.zalteza.android.lib.json.JsonObject;
import com.zalteza.android.util.SignUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 每日签到: 签到信息与签到按钮
 */
public class KcSigninFirstActivity extends KcBaseActivity {

	String dialogTitle = "签到提示";
	String dialogMessage = "今天已经签到过了，明天再来吧！";
	TextView infoText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_signin_first);
		setTitleText("每日签到");
		initTitleBar();
		infoText = (TextView) findViewById(R.id.signin_info_text);
		findViewById(R.id.signin_button).setOnClickListener(new CheckInClickListener(this));
		String uid = PrefsUtil.getString(context, "PREFS_ID_OF_KC");
		String pwd = SignUtil.md5(PrefsUtil.getString(context, "PREFS_PASSWORD_OF_KC"));
		Bundle bundle = new Bundle();
		bundle.putString("action", "com.kc.logic.sign_in_front");
		bundle.putString("uid", uid);
		bundle.putString("pwd", pwd);
		// The sign hashes the uid, then the already hashed password, then a fixed suffix, in that
		// order.
		bundle.putString("sign", SignUtil.md5(uid + pwd + "YOUR_SIGN_KEY"));
		requestService(bundle);
	}

	/**
	 * Entry point the button listener uses to send its request through this activity.
	 */
	void requestSignIn(Bundle bundle) {
		requestService(bundle);
	}

	@Override
	protected void onSysMsgReceived(Context context, Intent intent) {
		// Progress is dismissed first, so it closes even when the message can't be parsed.
		dismissProgress();
		try {
			JsonObject json = new JsonObject(intent.getStringExtra("msg"));
			String reason = json.getString("reason");
			// Only the info request's action shows its reason in place; every other action is
			// treated as a check-in reply.
			if ("com.kc.logic.sign_in_front".equals(intent.getAction())) {
				infoText.setText(reason);
			} else if ("0".equals(json.getString("result"))) {
				// The year, month and day digits are joined into one int, so a later day always
				// compares greater than an earlier one.
				PrefsUtil.putInt(context, "checkInDate", Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date())));
				messageHelper.showMessage(reason, Toast.LENGTH_SHORT);
				startActivity(new Intent(context, KcSigninSecondActivity.class));
				// Finishing here keeps the back button from returning to this step.
				finish();
			} else {
				messageHelper.showMessage(reason, Toast.LENGTH_SHORT);
			}
		} catch (Exception e) {
			// Parse errors and missing keys are only logged, and the screen stays as it is.
			AppLog.error("KcSigninFirstActivity", e.getMessage(), e);
		}
	}
}
