/*
 * Logs in with an account and a password. The click handler checks that both are filled, then
 * sends the account, an MD5 of the password, and an MD5 sign of the account plus the DfineKey
 * preference. The trimmed inputs are kept in fields because onAnswer needs them after the reply.
 * On result 0 the credentials are saved to preferences, a broadcast is sent and the screen closes.
 * Otherwise the reason is toasted.
 */
package com.zalteza.android.service;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pp.sqdh.hc.R;
import com.zalteza.android.KcBaseActivity;
import com.zalteza.android.base.PrefsUtil;
import com.zalteza.android.lib.json.JsonException;
import com.zalteza.android.lib.json.JsonObject;
import com.zalteza.android.util.SignUtil;

public class KcLoginActivity extends KcBaseActivity {

	private EditText accountInput;
	private EditText passwordInput;
	/**
	 * These hold the values of the last submitted attempt, which onAnswer reads again.
	 */
	private String account = "";
	private String password = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_login);
		initTitleBar();
		setTitleText(getString(R.string.login_title));
		accountInput = (EditText) findViewById(R.id.login_account_input);
		passwordInput = (EditText) findViewById(R.id.login_pwd_input);
		findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				account = accountInput.getText().toString().trim();
				password = passwordInput.getText().toString().trim();
				if (account.length() == 0 || password.length() == 0) {
					messageHelper.showMessage(getString(R.string.login_empty), Toast.LENGTH_SHORT);
					return;
				}
				showProgress(getString(R.string.login_progress));
				Bundle bundle = new Bundle();
				bundle.putString("action", "com.kc.logic.login");
				bundle.putString("account", account);
				bundle.putString("pwd", SignUtil.md5(password));
				bundle.putString("sign", SignUtil.md5(account
						+ PrefsUtil.getString(context, "DfineKey")));
				requestService(bundle);
			}
		});
	}

	@Override
	protected void onAnswer(JsonObject json) throws JsonException {
		if ("0".equals(json.getString("result"))) {
			// opt returns null for an absent key, which the fallbacks below rely on.
			Object kcid = json.opt("kcid");
			Object mobile = json.opt("mobile");
			// If the reply has no kcid, the typed account is used; a missing mobile is stored as
			// an empty string.
			PrefsUtil.putString(context, "PREFS_ID_OF_KC", kcid != null ? kcid.toString() : account);
			// The value saved is the typed password, not the MD5 that was sent to the server.
			PrefsUtil.putString(context, "PREFS_PASSWORD_OF_KC", password);
			PrefsUtil.putString(context, "PREFS_PHONE_NUMBER", mobile != null ? mobile.toString() : "");
			// The broadcast action is itself read from the DfineACTION_AUTO_REGISTER_SUCCESS
			// preference, so receivers must register for that stored value.
			sendBroadcast(new Intent(PrefsUtil.getString(context, "DfineACTION_AUTO_REGISTER_SUCCESS")));
			finish();
		} else {
			messageHelper.showMessage(json.getString("reason"), Toast.LENGTH_SHORT);
		}
	}
}
