/*
 * Watches touches on the dial tab. When a touch ends while that tab is already current, it toggles
 * KcDialActivity's number pad and sets the tab icon to match.
 */
package com.zalteza.android;

import android.view.MotionEvent;
import android.view.View;

import com.zalteza.android.view.KcDialActivity;

/**
 * Touching the dial tab while it is shown hides or shows its number pad; the tab icon follows.
 */
class DialTabTouchListener implements View.OnTouchListener {
    final NetPhoneMainTab tab;
    /** The pad starts shown. */
    private boolean padShown = true;

    DialTabTouchListener(NetPhoneMainTab tab) {
        this.tab = tab;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_UP counts, so one tap toggles once. A touch made while another tab is
        // current is left to the tab widget.
        if ((event.getAction() == MotionEvent.ACTION_UP)
                && (tab.getTabHost().getCurrentTab() == tab.dialTabIndex)) {
            KcDialActivity.togglePad();
            padShown = !padShown;
            tab.setDialTabIcon(!padShown);
        }
        // false: the tab widget still handles the touch as a tab click
        return false;
    }
}
