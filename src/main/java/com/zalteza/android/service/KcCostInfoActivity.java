/*
 * Shows the tariff text from DeviceInfo.getPayInfo under its title bar, and wires the single
 * button to CostInfoFavourableListener with this activity.
 */
package com.zalteza.android.service;

import android.os.Bundle;
import android.widget.TextView;

import com.pp.sqdh.hc.R;
import com.zalteza.android.DeviceInfo;
import com.zalteza.android.KcBaseActivity;

/**
 * 资费说明
 */
public class KcCostInfoActivity extends KcBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_cost_info);
		setTitleText("资费说明");
		initTitleBar();
		((TextView) findViewById(R.id.cost_info_text)).setText(DeviceInfo.getPayInfo(context));
		findViewById(R.id.cost_info_favourable_button).setOnClickListener(new CostInfoFavourableListener(this));
	}
}
