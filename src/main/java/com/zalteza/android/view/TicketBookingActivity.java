package com.zalteza.android.view;

import android.os.Bundle;
import android.webkit.WebView;

import com.pp.sqdh.hc.R;
import com.zalteza.android.KcBaseActivity;
import com.zalteza.android.base.PrefsUtil;

/**
 * 订票服务: 服务器的订票页面
 */
public class TicketBookingActivity extends KcBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_ticket_booking);
		setTitleText("订票服务");
		initTitleBar();
		((WebView) findViewById(R.id.ticket_webview)).loadUrl(PrefsUtil.getString(context, "DfineUri_prefix")
				+ "/ticket?uid=" + PrefsUtil.getString(context, "PREFS_ID_OF_KC"));
	}
}
