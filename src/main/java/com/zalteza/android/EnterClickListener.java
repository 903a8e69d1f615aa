/*
 * Click handler that keeps the SplashActivity it belongs to and calls its showSplashScreen on
 * every click, with no state of its own.
 */
package com.zalteza.android;

import android.view.View;

/**
 * The guide's enter button: leaves the guide for the splash, which routes on as usual.
 */
class EnterClickListener implements View.OnClickListener {
    final SplashActivity activity;

    EnterClickListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showSplashScreen();
    }
}
