/*
 * Dials the clicked number of the shown contact through CallDialer, passing the contact name and
 * the matching location.
 */
package com.zalteza.android.contacts;

import android.view.View;
import android.widget.AdapterView;

import com.zalteza.android.call.CallDialer;

/**
 * Calls the number of the clicked row.
 */
class DetailsItemClickListener implements AdapterView.OnItemClickListener {
    final KcContactDetailsActivity activity;

    DetailsItemClickListener(KcContactDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        call(activity, position);
    }

    static void call(KcContactDetailsActivity activity, int position) {
        // localNames may hold fewer entries than numbers, and a position past its end uses "";
        // e.g. two numbers with one location give "" for position 1.
        String local = position < activity.localNames.size() ? (String) activity.localNames.get(position) : "";
        CallDialer.dial(activity.contactName, (String) activity.numbers.get(position), local, activity);
    }
}
