/*
 * Hides the contact list's keypad, through a static call on KcContactsListActivity, as soon as the
 * user drags the list.
 */
package com.zalteza.android.contacts;

import android.widget.AbsListView;

/**
 * Hides the T9 keypad when the contact list starts to scroll.
 */
class ContactsScrollListener implements AbsListView.OnScrollListener {

    ContactsScrollListener(KcContactsListActivity activity) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only a finger drag counts; flings and the idle state leave the keypad alone.
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            KcContactsListActivity.hideKeyboardIfShown();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
