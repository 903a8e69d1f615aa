/*
 * Starts KcMakeMoneyActivity when the view is clicked; the held details activity serves as both
 * the launching context and the intent's source.
 */
package com.zalteza.android.contacts;

import android.content.Intent;
import android.view.View;

import com.zalteza.android.recommend.KcMakeMoneyActivity;

/**
 * Opens the recommend-to-friends screen.
 */
class DetailsClickListener implements View.OnClickListener {
    final KcContactDetailsActivity activity;

    DetailsClickListener(KcContactDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, KcMakeMoneyActivity.class));
    }
}
