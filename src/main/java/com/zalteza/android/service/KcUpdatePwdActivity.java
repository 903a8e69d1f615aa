/*
 * Password change screen. UpdatePwdSubmitListener sends its request through requestUpdatePwd, and
 * the forget link is handled by ForgetPwdClickListener. The stored password is replaced only when
 * the reply's result is 0.
 */
package com.zalteza.android.service;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.pp.sqdh.hc.R;
import com.zalteza.android.KcBaseActivity;
import com.zalteza.android.base.PrefsUtil;
import com.zalteza.android.lib.json.JsonException;
import com.zalteza.android.lib.json.JsonObject;

public class KcUpdatePwdActivity extends KcBaseActivity {

	EditText oldPasswordInput;
	EditText newPasswordInput;
	EditText confirmPasswordInput;
	/**
	 * onAnswer saves this value on success. Within this class it keeps the empty default.
	 */
	String newPassword = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_update_pwd);
		initTitleBar();
		setTitleText(getString(R.string.setting_update_pwd));
		oldPasswordInput = (EditText) findViewById(R.id.update_pwd_old_input);
		newPasswordInput = (EditText) findViewById(R.id.update_pwd_new_input);
		confirmPasswordInput = (EditText) findViewById(R.id.update_pwd_confirm_input);
		findViewById(R.id.update_pwd_submit).setOnClickListener(new UpdatePwdSubmitListener(this));
		findViewById(R.id.update_pwd_forget).setOnClickListener(new ForgetPwdClickListener(this));
	}

	void requestUpdatePwd(Bundle bundle) {
		requestService(bundle);
	}

	@Override
	protected void onAnswer(JsonObject json) throws JsonException {
		if ("0".equals(json.getString("result"))) {
			// Saved only on result 0, so a failed change leaves the stored password as it was.
			PrefsUtil.putString(context, "PREFS_PASSWORD_OF_KC", newPassword);
		}
		// The reason is toasted after any stored change, for success and failure alike.
		messageHelper.showMessage(json.getString("reason"), Toast.LENGTH_SHORT);
	}
}
