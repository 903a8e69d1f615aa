package com.zalteza.android.service;

import android.os.Bundle;
import android.widget.TextView;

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
			messageHelper.showMessage(json.getString("reason"), 0);
			return;
		}
		String bb = json.getString("basicbalance");
		try {
			bb = String.valueOf(Double.parseDouble(bb) / 100);
		} catch (Exception e) {
			bb = bb.substring(0, bb.length() - 2) + "." + bb.substring(bb.length() - 2);
		}
		showText(R.id.balance_basic_text, R.string.balance_basic, bb);
		showText(R.id.balance_total_text, R.string.balance_total, json.getString("balance"));
		showText(R.id.balance_calltime_text, R.string.balance_calltime, json.getString("calltime"));
		Object vt = json.opt("vip_validtime");
		showText(R.id.balance_vip_text, R.string.balance_vip, vt != null ? vt.toString() : "");
	}

	private void showText(int viewId, int formatId, String value) {
		((TextView) findViewById(viewId)).setText(getString(formatId, value));
	}
}
