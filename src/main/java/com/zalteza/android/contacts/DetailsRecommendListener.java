/*
 * Opens a new text message to the contact's first number, prefilled with the recommend text
 * resource.
 */
package com.zalteza.android.contacts;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.pp.sqdh.hc.R;

/**
 * Recommends the app to the shown contact by a text message to its first number.
 */
class DetailsRecommendListener implements View.OnClickListener {
    final KcContactDetailsActivity activity;

    DetailsRecommendListener(KcContactDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // ACTION_SENDTO with an smsto: URI targets messaging apps; numbers must hold at least one
        // entry.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + activity.numbers.get(0)));
        intent.putExtra("sms_body", activity.getString(R.string.contacts_recommend_sms));
        activity.startActivity(intent);
    }
}
