/*
 * When a network is available, builds an auto-login address from the stored id and password and
 * opens it in KcHtmlActivity titled VIP中心; otherwise shows the not-connected message.
 */
package com.zalteza.android.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.pp.sqdh.hc.R;
import com.zalteza.android.KcHtmlActivity;
import com.zalteza.android.base.AppConfig;
import com.zalteza.android.base.AppLog;
import com.zalteza.android.base.PrefsUtil;
import com.zalteza.android.tools.NetworkChecker;
import com.zalteza.android.util.SignUtil;

class VipClickListener implements View.OnClickListener {
    final KcMoreActivity activity;

    VipClickListener(final KcMoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        if (NetworkChecker.isNetworkAvailable(this.activity.context)) {
            final Intent intent = new Intent();
            final String kcId = PrefsUtil.getString(this.activity.context, "PREFS_ID_OF_KC");
            // The stored password is passed through SignUtil.encode before it goes into the query.
            final String encode = SignUtil.encode(PrefsUtil.getString(this.activity.context, "PREFS_PASSWORD_OF_KC"));
            final String targetUrl = Uri.encode("/vip");
            // The key parameter is SignUtil.encode over kcId, the encoded password and the encoded
            // target path joined in that order, so it covers the same three values sent with it;
            // partner comes from AppConfig.
            final String urlTo = "https://wap.call-service.example/autoLogin.php?kcId=" + kcId + "&pass=" + encode
                    + "&targetUrl=" + targetUrl + "&key=" + SignUtil.encode(kcId + encode + targetUrl)
                    + "&encode=64&partner=" + AppConfig.partner;
            // Logged under KcMoreActivity's logTag.
            AppLog.debug(this.activity.logTag, "targetUrl=" + targetUrl);
            intent.putExtra("flag", "false");
            intent.putExtra("url", urlTo);
            intent.putExtra("title", "VIP中心");
            intent.setClass(this.activity.context, KcHtmlActivity.class);
            this.activity.startActivity(intent);
        } else {
            this.activity.messageHelper.showMessage(this.activity.getResources().getString(R.string.not_network_connon_msg), Toast.LENGTH_SHORT);
        }
    }
}
