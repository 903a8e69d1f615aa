/*
 * Calls the contact's number at position 0 through DetailsItemClickListener.call, so the numbers
 * list must not be empty.
 */
package com.zalteza.android.contacts;

import android.view.View;

/**
 * Calls the shown contact's first number.
 */
class DetailsCallListener implements View.OnClickListener {
    final KcContactDetailsActivity activity;

    DetailsCallListener(KcContactDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        DetailsItemClickListener.call(activity, 0);
    }
}
