/*
 * Opens KcContactDetailsActivity for the call-log group at its row position. The number and name
 * come from the group's first entry, and the location from the group.
 */
package com.zalteza.android.contacts;

import android.content.Intent;
import android.view.View;

import com.zalteza.android.base.CallLogGroup;
import com.zalteza.android.base.CallLogItem;

/**
 * Opens the details of the often-called entry at a position.
 */
class OftenItemClickListener implements View.OnClickListener {
    final int position;

    OftenItemClickListener(KcOftenContactsActivity.ContactsAdapter adapter, int position) {
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The clicked view's context must be KcOftenContactsActivity, whose callLogs list is
        // indexed by the same position as the rows.
        KcOftenContactsActivity activity = (KcOftenContactsActivity) v.getContext();
        CallLogGroup grp = (CallLogGroup) activity.callLogs.get(position);
        CallLogItem log = grp.getFirst();
        Intent intent = new Intent(activity, KcContactDetailsActivity.class);
        intent.putExtra("NUM", log.number);
        intent.putExtra("NAME", log.name);
        intent.putExtra("LOCAL", grp.getLocalName());
        activity.startActivity(intent);
    }
}
