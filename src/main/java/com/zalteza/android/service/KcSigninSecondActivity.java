/*
 * Second step of the check-in: two buttons choose normal or risk check-in, and their listener
 * classes send the request through requestSignIn.
 */
package com.zalteza.android.service;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.pp.sqdh.hc.R;
import com.zalteza.android.KcBaseActivity;
import com.zalteza.android.lib.json.JsonException;
import com.zalteza.android.lib.json.JsonObject;

/**
 * 签到方式: 普通签到或冒险签到
 */
public class KcSigninSecondActivity extends KcBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_signin_second);
		setTitleText("签到方式");
		initTitleBar();
		findViewById(R.id.signin_normal_button).setOnClickListener(new NormalSignInClickListener(this));
		findViewById(R.id.signin_risk_button).setOnClickListener(new RiskSignInClickListener(this));
	}

	void requestSignIn(Bundle bundle) {
		requestService(bundle);
	}

	@Override
	protected void onAnswer(JsonObject json) throws JsonException {
		// The reason is toasted for every answer, whether it succeeded or failed.
		messageHelper.showMessage(json.getString("reason"), Toast.LENGTH_SHORT);
		if ("0".equals(json.getString("result"))) {
			// Only result 0 moves on to the third screen. This screen then closes, so back does
			// not return to it.
			startActivity(new Intent(context, KcSigninThirdActivity.class));
			finish();
		}
	}
}
