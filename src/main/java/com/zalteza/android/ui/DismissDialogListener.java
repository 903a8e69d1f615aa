package com.zalteza.android.ui;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
    final KcMoreActivity activity;

    DismissDialogListener(final KcMoreActivity activity1) {
        this.activity = activity1;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int n) {
        dialogInterface.dismiss();
    }
}
