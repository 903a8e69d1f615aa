package com.zalteza.android.service;

import android.os.Bundle;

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
	}
}
