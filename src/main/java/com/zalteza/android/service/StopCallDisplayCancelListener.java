package com.zalteza.android.service;

import android.content.DialogInterface;

class StopCallDisplayCancelListener implements DialogInterface.OnClickListener {
    StopCallDisplayCancelListener(StopCallDisplayListener o) {
        owner = o;
    }

    /**
     * Only dismisses the dialog. operateType and other activity state are not changed.
     */
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    final StopCallDisplayListener owner;
}
