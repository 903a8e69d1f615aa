/*
 * Toggles the contact list's keypad, entirely through static members of KcContactsListActivity.
 */
package com.zalteza.android.contacts;

import android.view.View;

/**
 * Shows the contact list's T9 keypad, or hides it when shown.
 */
class HideKeyboardClickListener implements View.OnClickListener {

    HideKeyboardClickListener(KcContactsListActivity activity) {
    }

    @Override
    public void onClick(View v) {
        // When hideKeyboardIfShown reports that nothing was hidden, the layout is shown and the
        // visible flag is set to match.
        if (!KcContactsListActivity.hideKeyboardIfShown()) {
            KcContactsListActivity.keyboardLayout.setVisibility(View.VISIBLE);
            KcContactsListActivity.setKeyboardVisible(true);
        }
    }
}
