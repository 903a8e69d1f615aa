/*
 * Handles the confirm button of the exit dialog: it broadcasts two close actions, restarts the
 * count service and finishes the activity.
 */
package com.zalteza.android.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

public final class ExitConfirmListener implements DialogInterface.OnClickListener {
    final Activity activity;

    public ExitConfirmListener(final Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int n) {
        this.activity.sendBroadcast(new Intent("com.close.register_activity_new_main"));
        this.activity.sendBroadcast(new Intent("com.close.register_activity_new_regiser"));
        // setPackage keeps the service intent inside this app's package; stopping here and
        // starting below restarts the service.
        this.activity.stopService(new Intent("com.zalteza.android.count.action").setPackage(this.activity.getPackageName()));
        try {
            // Pauses the calling thread 100 ms between stop and start; an interrupt is only
            // printed and the restart still happens.
            Thread.sleep(100L);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        this.activity.startService(new Intent("com.zalteza.android.count.action").setPackage(this.activity.getPackageName()));
        this.activity.finish();
    }
}
