/*
 * Opens KcMakeMoneyActivity only when the activity's checkLogin, given the recommend-friends
 * prompt, returns true; no network check is made first.
 */
package com.zalteza.android.ui;

import android.content.Intent;
import android.view.View;

import com.pp.sqdh.hc.R;
import com.zalteza.android.recommend.KcMakeMoneyActivity;

class MakeMoneyClickListener implements View.OnClickListener {
    final KcMoreActivity activity;

    MakeMoneyClickListener(final KcMoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        if (this.activity.checkLogin(R.string.recommend_friends_prompt)) {
            this.activity.startActivity(new Intent(this.activity.context, KcMakeMoneyActivity.class));
        }
    }
}
