/*
 * Handles the negative button of the enable-call-display confirmation dialog; a click only
 * dismisses the dialog and changes no activity state.
 */
package com.zalteza.android.service;

import android.content.DialogInterface;

class OpenCallDisplayCancelListener implements DialogInterface.OnClickListener {
    OpenCallDisplayCancelListener(OpenCallDisplayListener owner) {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    final OpenCallDisplayListener owner;
}
