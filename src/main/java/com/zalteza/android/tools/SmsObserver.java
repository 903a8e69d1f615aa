/*
 * Reacts to content changes: the handler passed to super is where onChange is delivered, and every
 * change starts its own new thread running SmsInboxChecker with this observer, so several checks
 * can run at once.
 */
package com.zalteza.android.tools;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

/**
 * Watches the SMS inbox: on a change, SmsInboxChecker looks for an account SMS and logs in with it,
 * then sends message 11 to the handler.
 */
public class SmsObserver extends ContentObserver {
	final Context context;
	final Handler handler;
	boolean registered = false;

	public SmsObserver(Context context, Handler handler) {
		super(handler);
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void onChange(boolean selfChange) {
		new Thread(new SmsInboxChecker(this)).start();
	}
}
