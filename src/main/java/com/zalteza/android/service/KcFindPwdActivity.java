/*
 * Sends a password-recovery request for the typed account and toasts the reason from whatever
 * answer comes back, success or not.
 */
package com.zalteza.android.service;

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

public class KcFindPwdActivity extends KcBaseActivity {

	private EditText accountInput;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_find_pwd);
		initTitleBar();
		setTitleText(getString(R.string.find_pwd_title));
		accountInput = (EditText) findViewById(R.id.find_pwd_account_input);
		findViewById(R.id.find_pwd_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String account = accountInput.getText().toString().trim();
				// Input made only of spaces counts as empty after trim, so no request is sent.
				if (account.length() == 0) {
					messageHelper.showMessage(getString(R.string.find_pwd_empty), Toast.LENGTH_SHORT);
					return;
				}
				showProgress(getString(R.string.find_pwd_progress));
				Bundle bundle = new Bundle();
				bundle.putString("action", "com.kc.logic.findpassword");
				bundle.putString("account", account);
				// The sign is the MD5 of the account followed by the stored DfineKey preference.
				// For account abc and key K, the hashed string is abcK.
				bundle.putString("sign", SignUtil.md5(account
						+ PrefsUtil.getString(context, "DfineKey")));
				requestService(bundle);
			}
		});
	}

	@Override
	protected void onAnswer(JsonObject json) throws JsonException {
		// No result code is checked and nothing is stored; the server's reason is the whole
		// outcome.
		messageHelper.showMessage(json.getString("reason"), Toast.LENGTH_SHORT);
	}
}
