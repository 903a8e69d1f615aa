/*
 * Shows a read-only page whose text comes from DeviceInfo.getFavourableInfo for this context,
 * under a title bar set up by the base activity.
 */
package com.zalteza.android.service;

import android.os.Bundle;
import android.widget.TextView;

import com.pp.sqdh.hc.R;
import com.zalteza.android.DeviceInfo;
import com.zalteza.android.KcBaseActivity;

/**
 * 优惠活动
 */
public class KcFavourableActivity extends KcBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_favourable);
		setTitleText("优惠活动");
		initTitleBar();
		((TextView) findViewById(R.id.favourable_text)).setText(DeviceInfo.getFavourableInfo(context));
	}
}
