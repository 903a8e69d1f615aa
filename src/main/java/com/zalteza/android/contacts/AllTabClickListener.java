/*
 * Switches the collection screen to its all-contacts tab: it restyles both tab buttons, swaps
 * which body layout is visible and refreshes the list through showContactsList.
 */
package com.zalteza.android.contacts;

import android.view.View;

import com.pp.sqdh.hc.R;

/**
 * Shows the collection's "all contacts" tab.
 */
class AllTabClickListener implements View.OnClickListener {
    final KcContactsCollectionActivity activity;

    AllTabClickListener(KcContactsCollectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The active tab gets contacts_title_2 with white text and the other gets
        // contacts_title_1; LatestTabClickListener does the reverse.
        activity.allTabButton.setBackgroundResource(R.drawable.contacts_title_2);
        activity.allTabButton.setTextColor(activity.getResources().getColor(R.color.White));
        activity.latestTabButton.setBackgroundResource(R.drawable.contacts_title_1);
        activity.latestTabButton.setTextColor(activity.getResources().getColor(R.color.TextColor_New));
        activity.oftenBodyLayout.setVisibility(View.GONE);
        activity.bodyLayout.setVisibility(View.VISIBLE);
        activity.showContactsList();
    }
}
