/*
 * Click handler that forwards every click to KcDialActivity.callTypedNumber; the tab passed to the
 * constructor is not kept, so the listener holds no state.
 */
package com.zalteza.android;

import android.view.View;

import com.zalteza.android.view.KcDialActivity;

/**
 * The call panel's button: dials the number typed on the dial tab.
 */
class CallButtonClickListener implements View.OnClickListener {

    CallButtonClickListener(NetPhoneMainTab tab) {
    }

    @Override
    public void onClick(View v) {
        KcDialActivity.callTypedNumber();
    }
}
