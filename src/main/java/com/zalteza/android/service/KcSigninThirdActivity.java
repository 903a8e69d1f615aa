/*
 * Last step of the check-in. The promotion button sends its request through requestSignIn, and the
 * reply's reason replaces the result text whatever the result code is. The finish button is
 * handled by SigninFinishClickListener.
 */
package com.zalteza.android.service;

import android.os.Bundle;
import android.widget.TextView;

import com.pp.sqdh.hc.R;
import com.zalteza.android.KcBaseActivity;
import com.zalteza.android.lib.json.JsonException;
import com.zalteza.android.lib.json.JsonObject;

/**
 * 签到奖励: 领取优惠, 完成签到
 */
public class KcSigninThirdActivity extends KcBaseActivity {

	TextView resultText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_signin_third);
		setTitleText("签到奖励");
		initTitleBar();
		resultText = (TextView) findViewById(R.id.signin_result_text);
		findViewById(R.id.signin_promotion_button).setOnClickListener(new PromotionSignInClickListener(this));
		findViewById(R.id.signin_finish_button).setOnClickListener(new SigninFinishClickListener(this));
	}

	/**
	 * Package-private entry point that lets the listener classes send a request through this
	 * activity.
	 */
	void requestSignIn(Bundle bundle) {
		requestService(bundle);
	}

	@Override
	protected void onAnswer(JsonObject json) throws JsonException {
		// No result code is checked, so failures are shown here the same way as successes.
		resultText.setText(json.getString("reason"));
	}
}
