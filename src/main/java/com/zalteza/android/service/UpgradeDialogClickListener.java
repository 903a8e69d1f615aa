/*
 * Dismisses the upgrade dialog whichever button is pressed.
 */
package com.zalteza.android.service;

import android.content.DialogInterface;

class UpgradeDialogClickListener extends KcUpgradeActivity.UpgradeDialogListener {

	final KcUpgradeActivity activity;
	UpgradeDialogClickListener(KcUpgradeActivity activity) {
		// The qualified super call is needed because UpgradeDialogListener is an inner class of
		// KcUpgradeActivity and requires an enclosing instance.
		activity.super();
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();

	}

}
