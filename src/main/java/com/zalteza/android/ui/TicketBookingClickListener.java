/*
 * Opens TicketBookingActivity only when checkLogin passes, reusing the sign-in login prompt
 * string; no network check is made.
 */
package com.zalteza.android.ui;

import android.content.Intent;
import android.view.View;

import com.pp.sqdh.hc.R;
import com.zalteza.android.view.TicketBookingActivity;

class TicketBookingClickListener implements View.OnClickListener {
    final KcMoreActivity activity;

    TicketBookingClickListener(final KcMoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        if (this.activity.checkLogin(R.string.sign_in_login_prompt)) {
            this.activity.startActivity(new Intent(this.activity.context, TicketBookingActivity.class));
        }
    }
}
