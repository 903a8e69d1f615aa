/*
 * Requests the account balance only if checkLogin passes, then fills four labels from the answer.
 * A non-zero result only toasts the reason and leaves the labels untouched.
 */
package com.zalteza.android.service;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.pp.sqdh.hc.R;
import com.zalteza.android.KcBaseActivity;
import com.zalteza.android.lib.json.JsonException;
import com.zalteza.android.lib.json.JsonObject;

public class KcSearchBalanceActivity extends KcBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_search_balance);
		initTitleBar();
		setTitleText(getString(R.string.balance_title));
		if (checkLogin(R.string.balance_login_prompt)) {
			showProgress(getString(R.string.balance_progress));
			requestService(accountRequest(context, "com.kc.logic.search_balance"));
		}
	}

	@Override
	protected void onAnswer(JsonObject json) throws JsonException {
		if (!"0".equals(json.getString("result"))) {
			messageHelper.showMessage(json.getString("reason"), Toast.LENGTH_SHORT);
			return;
		}
		// basicbalance arrives in hundredths of the unit shown.
		String basicBalance = json.getString("basicbalance");
		try {
			// A numeric value is divided by 100, so 1234 becomes 12.34.
			basicBalance = String.valueOf(Double.parseDouble(basicBalance) / 100);
		} catch (Exception e) {
			// If parsing fails, a point is inserted before the last two characters instead, so
			// ab12 becomes ab.12.
			basicBalance = basicBalance.substring(0, basicBalance.length() - 2) + "." + basicBalance.substring(basicBalance.length() - 2);
		}
		showText(R.id.balance_basic_text, R.string.balance_basic, basicBalance);
		showText(R.id.balance_total_text, R.string.balance_total, json.getString("balance"));
		showText(R.id.balance_calltime_text, R.string.balance_calltime, json.getString("calltime"));
		// A missing vip_validtime is shown as an empty value.
		Object vipValidTime = json.opt("vip_validtime");
		showText(R.id.balance_vip_text, R.string.balance_vip, vipValidTime != null ? vipValidTime.toString() : "");
	}

	/**
	 * Formats the string resource with the value and puts the result in the given TextView.
	 */
	private void showText(int viewId, int formatId, String value) {
		((TextView) findViewById(viewId)).setText(getString(formatId, value));
	}
}
