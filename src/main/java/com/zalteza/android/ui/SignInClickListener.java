/*
 * Opens KcSigninFirstActivity after two checks in order: network first, then login.
 */
package com.zalteza.android.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.pp.sqdh.hc.R;
import com.zalteza.android.service.KcSigninFirstActivity;
import com.zalteza.android.tools.NetworkChecker;

class SignInClickListener implements View.OnClickListener {
    final KcMoreActivity activity;

    SignInClickListener(final KcMoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        // Checking the network first means an offline user sees the not-connected message and is
        // never shown the login prompt.
        if (NetworkChecker.isNetworkAvailable(this.activity.context)) {
            if (this.activity.checkLogin(R.string.sign_in_login_prompt)) {
                this.activity.startActivity(new Intent(this.activity.context, KcSigninFirstActivity.class));
            }
        } else {
            this.activity.messageHelper.showMessage(this.activity.getResources().getString(R.string.not_network_connon_msg), Toast.LENGTH_SHORT);
        }
    }
}
