/*
 * Opens the recommendation page in KcHtmlActivity when a network is available, and otherwise shows
 * the not-connected message through the activity's messageHelper.
 */
package com.zalteza.android.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.pp.sqdh.hc.R;
import com.zalteza.android.KcHtmlActivity;
import com.zalteza.android.base.PrefsUtil;
import com.zalteza.android.tools.NetworkChecker;

class InviteClickListener implements View.OnClickListener {
    final KcMoreActivity activity;

    InviteClickListener(final KcMoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        if (NetworkChecker.isNetworkAvailable(this.activity.context)) {
            final Intent intent = new Intent();
            // The page address carries five stored preference values, the user id, DfinePv,
            // DfineV, DfineBrandid and DfineInvite, appended in that order as query parameters.
            final String url = "http://redirect.recommend-site.example/?id=1&uid="
                    + PrefsUtil.getString(this.activity.context, "PREFS_ID_OF_KC")
                    + "&pv=" + PrefsUtil.getString(this.activity.context, "DfinePv")
                    + "&v=" + PrefsUtil.getString(this.activity.context, "DfineV")
                    + "&brandid=" + PrefsUtil.getString(this.activity.context, "DfineBrandid")
                    + "&invite=" + PrefsUtil.getString(this.activity.context, "DfineInvite");
            // flag, url and title are the same extra keys that MoreItemClickListener and
            // VipClickListener pass to KcHtmlActivity.
            intent.putExtra("flag", "false");
            intent.putExtra("url", url);
            intent.putExtra("title", "精品推荐");
            intent.setClass(this.activity.context, KcHtmlActivity.class);
            this.activity.startActivity(intent);
        } else {
            this.activity.messageHelper.showMessage(this.activity.getResources().getString(R.string.not_network_connon_msg), Toast.LENGTH_SHORT);
        }
    }
}
