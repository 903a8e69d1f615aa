/*
 * Tab-host counterpart of KcBaseLibActivity. A Handler created with the activity forwards messages
 * to handleUiMessage, and an inner receiver forwards broadcasts to onSysMsgReceived. Both hooks
 * are empty here so the main tab screen can override them. Subclasses keep any receiver they
 * register in kcBroadcastReceiver so that onDestroy unregisters it.
 */
package com.zalteza.android;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

/**
 * Base of the main tab screen: its UI messages, the answers of CoreService and its dialogs.
 */
public class KcBaseLibTabActivity extends TabActivity {
	protected BroadcastReceiver kcBroadcastReceiver;

	public Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			handleUiMessage(msg);
		}
	};

	public class KcBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			onSysMsgReceived(context, intent);
		}
	}

	protected void handleUiMessage(Message msg) {
	}

	protected void onSysMsgReceived(Context context, Intent intent) {
	}

	protected void releaseReceiver() {
		if (kcBroadcastReceiver != null) {
			unregisterReceiver(kcBroadcastReceiver);
			// Cleared after unregistering, so a repeat call does nothing instead of throwing.
			kcBroadcastReceiver = null;
		}
	}

	public void showMessageDialog(String title, String msg, DialogInterface.OnClickListener listener) {
		new DialogBuilder.Builder(this).setTitle(title).setMessage(msg)
				.setPositiveButton("确定", listener).create().show();
	}

	@Override
	protected void onDestroy() {
		releaseReceiver();
		super.onDestroy();
	}
}
