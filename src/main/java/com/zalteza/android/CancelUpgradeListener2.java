package com.zalteza.android;

import android.content.DialogInterface;

/**
 * The upgrade dialog's cancel button.
 */
class CancelUpgradeListener2 implements DialogInterface.OnClickListener {

    CancelUpgradeListener2(NetPhoneMainTab tab) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
