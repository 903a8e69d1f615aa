/*
 * Shows the ticket-booking page: after the layout and the title bar are set up, a single text view
 * shows the account id stored under PREFS_ID_OF_KC behind a fixed label.
 */
package com.zalteza.android.view;

import android.os.Bundle;
import android.widget.TextView;

import com.pp.sqdh.hc.R;
import com.zalteza.android.KcBaseActivity;
import com.zalteza.android.base.PrefsUtil;

/**
 * 订票服务: 订票所用的账号
 */
public class TicketBookingActivity extends KcBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_ticket_booking);
		setTitleText("订票服务");
		initTitleBar();
		((TextView) findViewById(R.id.ticket_account_text)).setText("订票账号：" + PrefsUtil.getString(context, "PREFS_ID_OF_KC"));
	}
}
