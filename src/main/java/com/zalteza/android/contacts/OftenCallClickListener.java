/*
 * On click, passes its row position to showContact of the KcOftenContactsActivity that owns the
 * clicked view; the view's context must be that activity.
 */
package com.zalteza.android.contacts;

import android.view.View;

/**
 * Calls the often-called entry at a position (its row's call button).
 */
class OftenCallClickListener implements View.OnClickListener {
    final int position;

    OftenCallClickListener(KcOftenContactsActivity.ContactsAdapter adapter, int position) {
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        ((KcOftenContactsActivity) v.getContext()).showContact(position);
    }
}
