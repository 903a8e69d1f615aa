/*
 * Forwards every change notification for whatever content it is registered on to the core service,
 * logging it and asking the service to reload contacts if needed.
 */
package com.zalteza.android.service;

import android.database.ContentObserver;
import android.os.Handler;

import com.zalteza.android.base.AppLog;

class CoreServiceContentObserver extends ContentObserver {

	final CoreService service;
	CoreServiceContentObserver(CoreService service, Handler handler) {
		super(handler);
		this.service =service;
	}
	
	@Override
	public void onChange(boolean selfChange) {
		AppLog.log("CoreService", "ContentObserver onChange");
		service.loadContactsIfNeeded();
	}
}
