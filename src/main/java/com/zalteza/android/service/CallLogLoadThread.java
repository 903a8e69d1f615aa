/*
 * Loads the system call log on a background thread, records in preferences that the load has been
 * done, and then refreshes contacts through the shared core service.
 */
package com.zalteza.android.service;

import android.content.Context;
import android.os.Build;

import com.zalteza.android.base.PrefsUtil;

final class CallLogLoadThread extends Thread {

	private final Context context;

	CallLogLoadThread(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		String model = Build.MODEL;
		CoreService.loadSystemCallLog(context);
		// On devices whose model starts with one of these prefixes, the flag is set only when at
		// least one call log entry was loaded, so an empty result leaves it unset; all other
		// devices always set it.
		if (model.startsWith("meizu") || model.startsWith("M9")
				|| model.startsWith("MX")) {
			if (CoreService.callLogs.size() > 0)
				PrefsUtil.putBoolean(context, "LoadedSysCallLog", true);

		} else {
			PrefsUtil.putBoolean(context, "LoadedSysCallLog", true);

		}
		CoreService.refreshContacts(context);
	}
}
