/*
 * Receiver that shows AppConfig.registerSuccessMsg in a dialog titled with the app name, then
 * empties it. Later broadcasts show nothing until the message is set again.
 */
package com.zalteza.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pp.sqdh.hc.R;
import com.zalteza.android.base.AppConfig;

/**
 * Shows the auto-register answer's message once.
 */
class SendMsgReceiver extends BroadcastReceiver {
    final NetPhoneMainTab tab;

    SendMsgReceiver(NetPhoneMainTab tab) {
        this.tab = tab;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AppConfig.registerSuccessMsg.length() > 0) {
            tab.showMessageDialog(tab.getString(R.string.app_name), AppConfig.registerSuccessMsg, null);
            AppConfig.registerSuccessMsg = "";
        }
    }
}
