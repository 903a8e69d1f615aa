/*
 * Settings menu where each row opens a screen or starts an action. Six rows use dedicated listener
 * classes that are given this activity. Three rows only start another activity, through the shared
 * OpenClickListener, which builds an explicit intent for the class it holds.
 */
package com.zalteza.android.service;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pp.sqdh.hc.R;
import com.zalteza.android.KcBaseActivity;

public class KcSettingActivity extends KcBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_setting);
		initTitleBar();
		setTitleText(getString(R.string.setting_title));
		findViewById(R.id.setting_login).setOnClickListener(new LoginClickListener(this));
		findViewById(R.id.setting_register).setOnClickListener(new RegisterClickListener(this));
		findViewById(R.id.setting_auto_answer).setOnClickListener(new AutoAnswerClickListener(this));
		findViewById(R.id.setting_update_pwd).setOnClickListener(new SettingUpdatePwdListener(this));
		findViewById(R.id.setting_price_info).setOnClickListener(new PriceInfoClickListener(this));
		findViewById(R.id.setting_recharge_info).setOnClickListener(new RechargeInfoClickListener(this));
		// These three rows need nothing beyond launching their target activity.
		findViewById(R.id.setting_call_display).setOnClickListener(new OpenClickListener(KcCallDisplayActivity.class));
		findViewById(R.id.setting_upgrade).setOnClickListener(new OpenClickListener(KcUpgradeActivity.class));
		findViewById(R.id.setting_cost_info).setOnClickListener(new OpenClickListener(KcCostInfoActivity.class));
	}

	/** Opens a screen of its own (the rows without a listener of their own). */
	class OpenClickListener implements View.OnClickListener {
		/**
		 * The activity class to launch, fixed when the listener is constructed.
		 */
		final Class target;

		OpenClickListener(Class target) {
			this.target = target;
		}

		public void onClick(View v) {
			startActivity(new Intent(context, target));
		}
	}
}
