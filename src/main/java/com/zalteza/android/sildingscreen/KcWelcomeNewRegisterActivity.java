/*
 * Registers with a phone number. The button validates the input, then sends the number, the stored
 * invite value, and an MD5 sign of the number plus DfineKey. A successful answer stores the
 * returned id and password with the typed number and opens the main tab. While the screen is
 * alive, an SmsObserver is given the UI handler and watches the SMS inbox. Message 11 on that
 * handler also opens the main tab.
 */
package com.zalteza.android.sildingscreen;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pp.sqdh.hc.R;
import com.zalteza.android.KcBaseActivity;
import com.zalteza.android.NetPhoneMainTab;
import com.zalteza.android.base.PrefsUtil;
import com.zalteza.android.lib.json.JsonException;
import com.zalteza.android.lib.json.JsonObject;
import com.zalteza.android.service.CoreService;
import com.zalteza.android.tools.SmsObserver;
import com.zalteza.android.util.SignUtil;

public class KcWelcomeNewRegisterActivity extends KcBaseActivity {

	private EditText phoneInput;
	/**
	 * Keeps the number that was sent, because onAnswer stores it after the reply.
	 */
	private String phone = "";
	private SmsObserver smsObserver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_welcome_new_register);
		initTitleBar();
		setTitleText(getString(R.string.register_title));
		smsObserver = new SmsObserver(context, uiHandler);
		// notifyForDescendants is true, so changes to individual messages under the inbox URI are
		// reported. The observer is removed in onDestroy.
		getContentResolver().registerContentObserver(Uri.parse("content://sms/inbox"), true, smsObserver);
		phoneInput = (EditText) findViewById(R.id.register_phone_input);
		findViewById(R.id.register_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				phone = phoneInput.getText().toString().trim();
				if (phone.length() == 0) {
					messageHelper.showMessage(getString(R.string.register_phone_empty), Toast.LENGTH_SHORT);
				} else if (!CoreService.isMobileNumber(phone)) {
					messageHelper.showMessage(getString(R.string.register_phone_wrong), Toast.LENGTH_SHORT);
				} else {
					showProgress(getString(R.string.register_progress));
					Bundle bundle = new Bundle();
					bundle.putString("action", "com.kc.logic.register");
					bundle.putString("phone", phone);
					bundle.putString("invite", PrefsUtil.getString(context, "DfineInvite"));
					bundle.putString("sign", SignUtil.md5(phone + PrefsUtil.getString(context, "DfineKey")));
					requestService(bundle);
				}
			}
		});
	}

	@Override
	protected void onAnswer(JsonObject json) throws JsonException {
		if ("0".equals(json.getString("result"))) {
			PrefsUtil.putString(context, "PREFS_ID_OF_KC", json.getString("kcid"));
			// Unlike login, the stored password comes from the server reply, not from user input.
			PrefsUtil.putString(context, "PREFS_PASSWORD_OF_KC", json.getString("pwd"));
			PrefsUtil.putString(context, "PREFS_PHONE_NUMBER", phone);
			openMainTab();
		} else {
			messageHelper.showMessage(json.getString("reason"), Toast.LENGTH_SHORT);
		}
	}

	@Override
	protected void handleUiMessage(Message msg) {
		// super is not called, so the base class never sees any UI message on this screen.
		if (msg.what == 11) {
			openMainTab();
		}
	}

	private void openMainTab() {
		startActivity(new Intent(this, NetPhoneMainTab.class));
		// Finishing keeps back from returning to registration. The same path serves both the
		// server answer and message 11.
		finish();
	}

	@Override
	protected void onDestroy() {
		// The observer is removed before the base teardown, so it does not outlive the screen.
		getContentResolver().unregisterContentObserver(smsObserver);
		super.onDestroy();
	}
}
