/*
 * Handles a dialog button by dismissing the dialog and nothing else, so the activity keeps
 * running; KcMoreActivity uses it as the cancel button of its exit dialog.
 */
package com.zalteza.android.ui;

import android.app.Activity;
import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener {
    final Activity activity;

    public DismissDialogListener(final Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int n) {
        dialogInterface.dismiss();
    }
}
