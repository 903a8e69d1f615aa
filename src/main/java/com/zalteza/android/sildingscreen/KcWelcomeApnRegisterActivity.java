/*
 * Tries automatic registration as soon as the screen opens. It sends the auto-register action, and
 * the service's broadcast comes back in onSysMsgReceived. A non-empty reason is toasted. Result 0
 * leads to the main tab; anything else, including an unparsable reply, leads to manual
 * phone-number registration. Either way this screen finishes and passes isNormalFlow false to the
 * next one.
 */
package com.zalteza.android.sildingscreen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.pp.sqdh.hc.R;
import com.zalteza.android.KcBaseActivity;
import com.zalteza.android.NetPhoneMainTab;
import com.zalteza.android.base.AppLog;
import com.zalteza.android.lib.json.JsonObject;

public class KcWelcomeApnRegisterActivity extends KcBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_welcome_apn_register);
		initTitleBar();
		setTitleText(getString(R.string.register_title));
		showProgress(getString(R.string.auto_register_progress));
		Bundle bundle = new Bundle();
		bundle.putString("action", "com.hcsql.logic.auto.register");
		requestService(bundle);
	}

	@Override
	protected void onSysMsgReceived(Context context, Intent intent) {
		dismissProgress();
		// Manual registration is the default, so even a parse failure still moves the user on.
		Class next = KcWelcomeNewRegisterActivity.class;
		try {
			JsonObject json = new JsonObject(intent.getStringExtra("msg"));
			String reason = json.getString("reason");
			if (reason.length() > 0) {
				messageHelper.showMessage(reason, Toast.LENGTH_SHORT);
			}
			if ("0".equals(json.getString("result"))) {
				next = NetPhoneMainTab.class;
			}
		} catch (Exception e) {
			AppLog.error("KcWelcomeApnRegisterActivity", e.getMessage(), e);
		}
		startActivity(new Intent(this, next).putExtra("isNormalFlow", false));
		// Finishing here means back cannot return to this transient screen.
		finish();
	}
}
