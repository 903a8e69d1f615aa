/*
 * Switches the collection screen to the often-called tab. It calls switchTab(1), restyles both tab
 * buttons, hides the all-contacts body and embeds KcOftenContactsActivity's window into
 * oftenBodyLayout.
 */
package com.zalteza.android.contacts;

import android.content.Intent;
import android.view.View;

import com.pp.sqdh.hc.R;

/**
 * Shows the collection's often-called tab.
 */
class LatestTabClickListener implements View.OnClickListener {
    final KcContactsCollectionActivity activity;

    LatestTabClickListener(KcContactsCollectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.switchTab(1);
        activity.latestTabButton.setBackgroundResource(R.drawable.contacts_title_2);
        activity.latestTabButton.setTextColor(activity.getResources().getColor(R.color.White));
        activity.allTabButton.setBackgroundResource(R.drawable.contacts_title_1);
        activity.allTabButton.setTextColor(activity.getResources().getColor(R.color.TextColor_New));
        activity.bodyLayout.setVisibility(View.GONE);
        activity.oftenBodyLayout.setVisibility(View.VISIBLE);
        // Cleared first so repeated clicks don't stack windows; a view that still has a parent
        // cannot be added again.
        activity.oftenBodyLayout.removeAllViews();
        // Started under the id "Module2" through the screen's LocalActivityManager, with
        // FLAG_ACTIVITY_CLEAR_TOP.
        activity.oftenBodyLayout.addView(activity.getLocalActivityManager().startActivity(
                "Module2",
                new Intent(activity, KcOftenContactsActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());
    }
}
