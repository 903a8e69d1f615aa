/*
 * On its broadcast, builds the recharge result text from the messages and pending lists that
 * PrefsUtil holds in static fields. It then writes the pending order ids, cards and passwords to
 * prefs, clears the static fields, and shows a dialog if any text remains.
 */
package com.zalteza.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalteza.android.base.PrefsUtil;

/**
 * Reports the recharge orders that the system message settled, and keeps only the pending ones
 * stored for the next check.
 */
class OrderListReceiver extends BroadcastReceiver {
    final NetPhoneMainTab tab;

    OrderListReceiver(NetPhoneMainTab tab) {
        this.tab = tab;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String text = PrefsUtil.rechargeSuccessMsg;
        if (PrefsUtil.pendingCards.length() > 0) {
            text += "\n卡号为:" + PrefsUtil.pendingCards + "充值密码:" + PrefsUtil.pendingPwds + "\n正在充值中，请稍后查询！";
        }
        // Trimming means text made only of whitespace ends up empty, so no dialog is shown for it.
        text = (text + PrefsUtil.rechargeFailMsg).trim();
        PrefsUtil.putString(context, "ORDERID", PrefsUtil.pendingOrderIds);
        PrefsUtil.putString(context, "ORDERCARD", PrefsUtil.pendingCards);
        PrefsUtil.putString(context, "ORDERPWD", PrefsUtil.pendingPwds);
        // The static fields are cleared after saving, so a second broadcast with no new data
        // stores empty lists under ORDERID, ORDERCARD and ORDERPWD.
        PrefsUtil.pendingOrderIds = "";
        PrefsUtil.pendingCards = "";
        PrefsUtil.pendingPwds = "";
        if (text.length() > 0) {
            tab.showMessageDialog("充值结果", text, null);
        }
    }
}
